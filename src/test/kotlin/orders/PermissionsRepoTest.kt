/*
 * Checks that PermissionsRepoImpl turns each RxPermission answer into a PermissionResult and asks
 * for the right Android permission from each request method. The fake RxPermission built by
 * answering reports nothing granted or revoked and answers every request through the given
 * function. That way the repo's mapping alone decides each result.
 */
package orders

import android.Manifest
import app.repository.PermissionsRepoImpl
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.belnolor.core.domain.entity.PermissionResult
import ru.belnolor.rxpermission.Permission
import ru.belnolor.rxpermission.RxPermission

/**
 * The permission requests the car inspection's liveness check rests on: RxPermission's answer
 * maps to a PermissionResult, and a denial that can't be asked again is told apart.
 */
class PermissionsRepoTest {

    /**
     * isGranted and isRevokedByPolicy both return false, so a result can only come from request's
     * answer. request wraps that answer in an already-completed Single, so blockingGet returns at
     * once.
     */
    private fun answering(answer: (String) -> Permission) = PermissionsRepoImpl(object : RxPermission {
        override fun isGranted(permission: String) = false
        override fun isRevokedByPolicy(permission: String) = false
        override fun request(permission: String): Single<Permission> = Single.just(answer(permission))
    })

    @Test
    fun `each answer maps to its result and the request names the permission asked for`() {
        val asked = mutableListOf<String>()
        val cases = listOf(
            { p: String -> Permission.Granted(p) } to PermissionResult.Allowed,
            { p: String -> Permission.Denied(p) } to PermissionResult.Denied,
            { p: String -> Permission.DeniedNotShown(p) } to PermissionResult.DeniedForever,
            { p: String -> Permission.RevokedByPolicy(p) } to PermissionResult.DeniedForever,
        )
        // Each case builds a fresh repo and asks for the camera, so the four cases put CAMERA into
        // asked four times before the other requests run.
        cases.forEach { (answer, expected) ->
            val repo = answering { asked += it; answer(it) }
            assertEquals(expected, repo.requestCameraPermissionResult().blockingGet())
        }
        val repo = answering { asked += it; Permission.Granted(it) }
        repo.requestGeoPermissionResult().blockingGet()
        repo.requestWriteExternalStoragePermissionResult().blockingGet()
        repo.requestReadExternalStoragePermissionResult().blockingGet()
        // Expected order is the four CAMERA entries from the loop, then fine location, write
        // storage and read storage in call order, so each request method names one permission.
        assertEquals(
            List(4) { Manifest.permission.CAMERA } + listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ),
            asked,
        )
    }
}
