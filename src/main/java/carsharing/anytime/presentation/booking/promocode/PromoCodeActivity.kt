/*
 * Shows a promo code entry screen and returns a non-empty entered code to the calling screen as an
 * activity result. The back button closes the screen without a result. Apply finishes only when
 * the input has text, and the caller then receives RESULT_OK with the code under PROMO_CODE_EXTRA.
 */
package carsharing.anytime.presentation.booking.promocode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar

class PromoCodeActivity : BaseActivity() {

    override val statusBarType get() = TypeStatusBar.LIGHT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promocode)

        // The back button is set visible here, so whether it shows does not depend on the layout's
        // own visibility setting.
        findViewById<ImageView>(ResourceIds.backButton).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { closeScreen() }
        findViewById<Button>(ResourceIds.applyButton).setOnClickListener { applyPromoCode() }
    }

    /**
     * Finishing without setResult leaves the caller with the default canceled result and no code.
     */
    private fun closeScreen() {
        finish()
    }

    private fun applyPromoCode() {
        val code = findViewById<EditText>(ResourceIds.promoCodeInput)?.text?.toString()
        // If the input is empty or missing, nothing happens: the screen stays open and no result
        // is set.
        if (code.isNullOrEmpty().not()) {
            val intent = Intent().putExtra(PROMO_CODE_EXTRA, code)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    companion object {
        /**
         * The key under which the caller reads the code from the result Intent.
         */
        const val PROMO_CODE_EXTRA = "promo_code_extra"
    }
}
