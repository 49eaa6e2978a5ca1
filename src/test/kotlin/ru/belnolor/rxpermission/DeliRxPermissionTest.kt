/*
 * Drives DeliRxPermission without a real system dialog. A permission already granted on the shadow
 * application is emitted at once. An ungranted one starts PermissionsActivity and emits nothing
 * until onRequestPermissionsResult is called with the result and two boolean flags, which choose
 * between DeniedNotShown and Denied.
 */
package ru.belnolor.rxpermission

import android.Manifest
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeliRxPermissionTest {

    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun `a granted permission answers at once, otherwise the activity's result decides`() {
        val rx = DeliRxPermission(application)
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        rx.request(Manifest.permission.CAMERA).test()
            .assertValue(Permission.Granted(Manifest.permission.CAMERA))

        val location = Manifest.permission.ACCESS_FINE_LOCATION
        val denied = rx.request(location).test()
        assertEquals(PermissionsActivity::class.java.name, shadowOf(application).nextStartedActivity.component?.className)
        denied.assertNoValues()
        // Denied with both flags false maps to DeniedNotShown.
        rx.onRequestPermissionsResult(PackageManager.PERMISSION_DENIED, false, false, location)
        denied.assertValue(Permission.DeniedNotShown(location))

        val shown = rx.request(location).test()
        // A new request for the same permission gets a fresh observer; denied with both flags true
        // maps to Denied.
        rx.onRequestPermissionsResult(PackageManager.PERMISSION_DENIED, true, true, location)
        shown.assertValue(Permission.Denied(location))
    }
}
