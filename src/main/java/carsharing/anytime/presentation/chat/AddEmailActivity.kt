/*
 * Screen that asks for an email address and checks it against the platform email pattern. When the
 * address matches, it returns it to the caller as the "email" extra with RESULT_OK and finishes.
 * When it does not, the screen stays open and shows a toast.
 */
package carsharing.anytime.presentation.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar

class AddEmailActivity : BaseActivity() {

    override val statusBarType = TypeStatusBar.LIGHT

    /**
     * Empty input is rejected before the pattern runs.
     */
    private fun isValidEmail(target: CharSequence) = if (TextUtils.isEmpty(target)) {
        false
    } else {
        Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_email)

        findViewById<Button>(ResourceIds.actionButton).setOnClickListener {
            val email = findViewById<AppCompatEditText>(ResourceIds.emailInput).text.toString()
            if (isValidEmail(email)) {
                // ChatActivity reads this extra when its request code 33 returns OK; an invalid
                // address sets no result and leaves the screen open.
                Intent().also {
                    it.putExtra("email", email)
                    setResult(Activity.RESULT_OK, it)
                }
                analytics.send(analyticsTracker.regEmailAddedEvent())
                finish()
            } else {
                Toast.makeText(this, "Введите правильный email", Toast.LENGTH_LONG).show()
            }
        }

    }

}
