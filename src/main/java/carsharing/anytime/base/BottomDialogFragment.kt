/*
 * A base dialog fragment whose dialog has no frame, uses PrimeDialogStyle and has its window
 * anchored to the bottom of the screen.
 */
package carsharing.anytime.base

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import carsharing.anytime.R

abstract class BottomDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.apply {
            gravity = Gravity.BOTTOM
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.PrimeDialogStyle)
    }
}
