/*
 * Implements PermissionsRepo on top of RxPermission for fine location, camera, and write and read
 * external storage. Each permission has a request reduced to a Boolean and a request mapped to
 * PermissionResult. Each permission except read storage also has a synchronous granted check. All
 * of them go through three private helpers that differ only in how the RxPermission outcome is
 * mapped.
 */
package app.repository

import android.Manifest
import ru.belnolor.core.domain.PermissionsRepo
import ru.belnolor.core.domain.entity.PermissionResult
import ru.belnolor.rxpermission.Permission
import ru.belnolor.rxpermission.RxPermission
import io.reactivex.Single

class PermissionsRepoImpl(
    private val rxPermission: RxPermission,
) : PermissionsRepo {

    /**
     * Location means ACCESS_FINE_LOCATION only; coarse location is not checked.
     */
    override fun isGrantedGeoPermissions(): Boolean = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun requestGeoPermissions(): Single<Boolean> = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun requestGeoPermissionResult(): Single<PermissionResult> =
        requestPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION)

    override fun isGrantedCameraPermission(): Boolean = checkPermission(Manifest.permission.CAMERA)

    override fun requestCameraPermission(): Single<Boolean> = requestPermission(Manifest.permission.CAMERA)

    override fun requestCameraPermissionResult(): Single<PermissionResult> =
        requestPermissionResult(Manifest.permission.CAMERA)

    override fun isGrantedWriteExternalPermissions(): Boolean = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun requestWriteExternalStoragePermission(): Single<Boolean> =
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun requestWriteExternalStoragePermissionResult(): Single<PermissionResult> =
        requestPermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun requestReadExternalStoragePermission(): Single<Boolean> =
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun requestReadExternalStoragePermissionResult(): Single<PermissionResult> =
        requestPermissionResult(Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun checkPermission(permission: String): Boolean = rxPermission.isGranted(permission)

    /**
     * Collapses the outcome to true only for Granted; a temporary denial and a permanent one both
     * become false.
     */
    private fun requestPermission(permission: String): Single<Boolean> =
        rxPermission.request(permission)
            .map(::isGrantedResult)

    /**
     * Keeps a denial that may be requested again apart from a permanent one, as mapped in
     * toPermissionResult.
     */
    private fun requestPermissionResult(permission: String): Single<PermissionResult> =
        rxPermission.request(permission)
            .map(::toPermissionResult)

    /**
     * A denial with "don't ask again" or one the device policy enforces can't be asked again.
     */
    private fun toPermissionResult(permission: Permission): PermissionResult = when (permission) {
        is Permission.Granted -> PermissionResult.Allowed
        is Permission.Denied -> PermissionResult.Denied
        is Permission.DeniedNotShown, is Permission.RevokedByPolicy -> PermissionResult.DeniedForever
    }

    /**
     * For example, Permission.DeniedNotShown maps to false here but to DeniedForever in
     * toPermissionResult.
     */
    private fun isGrantedResult(permission: Permission): Boolean {
        return permission is Permission.Granted
    }
}
