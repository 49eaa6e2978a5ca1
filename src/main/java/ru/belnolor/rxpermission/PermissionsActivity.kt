/*
 * Records whether a rationale would be shown before requesting the intent's permission, and reads
 * the same flag again once the answer arrives. Both values go with the grant result to the shared
 * DeliRxPermission, which uses them to tell Denied from DeniedNotShown, and the activity then
 * finishes. The before-request flag is saved in the instance state, so the comparison still works
 * if the activity is recreated while the system dialog is up.
 */
package ru.belnolor.rxpermission

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

// Activity that only asks for a single permission and passes the answer to DeliRxPermission
@TargetApi(23)
class PermissionsActivity : Activity() {

    private var shouldShowRequestPermissionRationale: Boolean = false

    private fun handleIntent(intent: Intent) {
        // An intent without the permission extra triggers no request, so nothing here calls finish
        // and no answer is sent.
        intent.getStringExtra(ARG_PERMISSION)?.also { permission ->
            shouldShowRequestPermissionRationale = rationale(permission)
            requestPermissions(arrayOf(permission), REQUEST_CODE)
        }
    }

    private fun rationale(permission: String) =
        shouldShowRequestPermissionRationale(permission)

    override fun finish() {
        super.finish()
        // Passing zero resource ids turns off the closing animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a fresh start issues the request. After recreation, only the saved before-request
        // flag is restored, so the permission is not asked for a second time.
        if (savedInstanceState == null) {
            handleIntent(intent)
        } else {
            shouldShowRequestPermissionRationale = savedInstanceState.getBoolean(SAVE_RATIONALE)
        }
    }

    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (requestCode == REQUEST_CODE) {
            val permission = permissions.firstOrNull() ?: intent.getStringExtra(ARG_PERMISSION)
            // -1 equals PackageManager.PERMISSION_DENIED, so an empty result array is never
            // treated as granted.
            val grantResult = grantResults.firstOrNull() ?: -1

            // The requested permission stands in for an empty answer, so the caller always hears back.
            permission?.also {
                // This is the after-answer value; shouldShowRequestPermissionRationale holds the
                // value taken before the request.
                val isRationaleShown = rationale(it)
                DeliRxPermission
                    .getInstance(application)
                    .onRequestPermissionsResult(
                        grantResult,
                        shouldShowRequestPermissionRationale,
                        isRationaleShown,
                        it,
                    )
            }

            // Finishes whenever the request code matches, even if no permission name could be
            // found.
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVE_RATIONALE, shouldShowRequestPermissionRationale)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_PERMISSION = "permission"
        private const val REQUEST_CODE = 42
        private const val SAVE_RATIONALE = "save-rationale"

        /**
         * FLAG_ACTIVITY_NEW_TASK is required because DeliRxPermission starts this activity from an
         * Application context, not an Activity.
         */
        fun start(context: Context, permission: String) {
            context.startActivity(
                Intent(context, PermissionsActivity::class.java)
                    .putExtra(ARG_PERMISSION, permission)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
