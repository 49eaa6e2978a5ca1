/*
 * Confirmation screen shown after registration. Its continue button asks ActiveOrdersPresenter to
 * open the next screen, then finishes itself so back does not return here.
 */
package carsharing.anytime.presentation.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import presenter.ActiveOrdersPresenter

class SuccessfulRegistrationActivity : AppCompatActivity() {

    private var registrationRouter: ActiveOrdersPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_successful_registration)

        // Created before the click listener is attached, so the non-null assertion in the click
        // handler holds for this activity's lifetime.
        registrationRouter = ActiveOrdersPresenter()

        findViewById<android.widget.Button>(ResourceIds.continueButton)
            .setOnClickListener {
                registrationRouter!!.openNextScreen(this)
                finish()
            }
    }

    companion object {
        fun newIntent(context: Context) = Intent(
            context,
            SuccessfulRegistrationActivity::class.java
        )
    }
}
