/*
 * Shows the blocked-account screen, reports that it opened to analytics and offers a button that
 * phones support. A tap checks the CALL_PHONE permission. When it is granted the call starts
 * directly; otherwise the permission is requested through EasyPermissions with a rationale dialog.
 */
package carsharing.anytime.presentation.ban

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.presentation.entities.TypeStatusBar
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class BlockedAccountActivity : BaseActivity() {

    companion object {

        private val PERMISSIONS = arrayOf(Manifest.permission.CALL_PHONE)

        /**
         * Builds a plain intent with no extras; the screen reads no input.
         */
        fun createIntent(context: Context): Intent = Intent(context, BlockedAccountActivity::class.java)
    }

    private fun hasCallPermission() =
            EasyPermissions.hasPermissions(this, *PERMISSIONS)

    /**
     * Bound as the support button's click listener through a method reference, which is why it
     * takes a View parameter.
     */
    private fun onCallClicked(view: View) {
        if (hasCallPermission()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE),
                        123)
            } else {
                // ACTION_CALL dials at once without a confirmation step, which is why CALL_PHONE
                // must be granted first.
                startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:+70000000000")))
            }
        } else {
            EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(
                            this, 124, *PERMISSIONS)
                            .setRationale("Для корректной работы приложения нужно разрешение на звонки")
                            .setPositiveButtonText("OK")
                            .setTheme(R.style.LocationAlertDialog)
                            .build())
        }
    }

    /**
     * Asks BaseActivity for the dark status bar style.
     */
    override val statusBarType get() = TypeStatusBar.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_account)
        // analytics and analyticsTracker are inherited from BaseActivity.
        analytics.send(analyticsTracker.authProfileBlockedEvent())
        findViewById<ConstraintLayout>(ResourceIds.callSupportButton).setOnClickListener(this::onCallClicked)
    }
}
