/*
 * When invoked, starts DocumentActivity for the stored OSAGO document string, with the intent
 * built from the root context and launched through the dialog.
 */
package carsharing.anytime.presentation.finish

import android.content.Context
import carsharing.anytime.presentation.replenishment.DocumentActivity

internal class OsagoDocumentAction(
    private val dialog: RentControlDialog,
    private val rootContext: Context,
    private val osago: String
) : Function0<Unit> {

    override fun invoke() {
        dialog.startActivity(DocumentActivity.createIntent(rootContext, osago))
    }
}
