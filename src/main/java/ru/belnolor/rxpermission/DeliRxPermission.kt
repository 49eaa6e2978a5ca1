/*
 * Implements RxPermission by answering from the platform's permission state where it can, and
 * otherwise launching PermissionsActivity and waiting for its reply on a relay.
 * PermissionsActivity reports back through getInstance, so a request only gets an answer when it
 * is made on that shared instance. Below API 23, every permission counts as granted and none as
 * revoked by policy.
 */
package ru.belnolor.rxpermission

import android.annotation.TargetApi
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Single

class DeliRxPermission(
    private val application: Application,
) : RxPermission {

    /**
     * Carries (permission name, outcome) pairs from onRequestPermissionsResult to waiting
     * requests. A PublishRelay keeps no past value, so an answer emitted before anyone subscribes
     * is lost.
     */
    private val relay = PublishRelay.create<Pair<String, Permission>>()
    private val isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @TargetApi(23)
    private fun isGrantedOnM(permission: String) =
        application.checkSelfPermission(permission) == PERMISSION_GRANTED

    @TargetApi(23)
    private fun isRevokedOnM(permission: String) =
        application.packageManager.isPermissionRevokedByPolicy(permission, application.packageName)

    @TargetApi(23)
    private fun requestOnM(permission: String): Single<Permission> {
        return when {
            // Below API 23, isGranted is true, so the method returns here before any API-23-only
            // call runs.
            isGranted(permission) -> Single.just(Permission.Granted(permission))

            isRevokedByPolicy(permission) -> Single.just(
                Permission.RevokedByPolicy(
                    permission,
                ),
            )

            else -> {
                // The activity starts when request is called, not when the Single is subscribed,
                // so the caller must subscribe before the activity answers. Concurrent requests
                // for the same name all take the first matching pair.
                startShadowActivity(permission)
                // the result arrives from PermissionsActivity via onRequestPermissionsResult
                return relay.filter { it.first == permission }.map { it.second }.take(1).singleOrError()
            }
        }
    }

    private fun startShadowActivity(permission: String) {
        PermissionsActivity.start(application, permission)
    }

    override fun isGranted(permission: String): Boolean =
        !isMarshmallow || isGrantedOnM(permission)

    override fun isRevokedByPolicy(permission: String): Boolean =
        isMarshmallow && isRevokedOnM(permission)

    override fun request(permission: String): Single<Permission> =
        requestOnM(permission)

    fun onRequestPermissionsResult(
        grantResult: Int,
        wasRationaleShown: Boolean,
        isRationaleShown: Boolean,
        permission: String,
    ) {
        // A grant takes priority. If no rationale showed either before or after the request
        // (false, false), the result is DeniedNotShown. Any other mix, for example false then
        // true, is Denied.
        when {
            grantResult == PERMISSION_GRANTED -> relay.accept(permission to Permission.Granted(permission))
            !wasRationaleShown && !isRationaleShown ->
                relay.accept(permission to Permission.DeniedNotShown(permission))

            else -> relay.accept(permission to Permission.Denied(permission))
        }
    }

    companion object {
        private var instance: DeliRxPermission? = null

        /**
         * Lazily creates one shared instance. The Application from the first call is kept, and
         * later arguments are ignored.
         */
        fun getInstance(application: Application): DeliRxPermission {
            if (instance == null) {
                instance = DeliRxPermission(application)
            }
            return checkNotNull(instance)
        }
    }
}
