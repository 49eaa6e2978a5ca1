/*
 * Hosts the zone map screen. When created, it requests fine and coarse location access if either
 * is missing, and once access is granted it adds one ZoneMapFragment in start or finish mode,
 * chosen by the launching intent. Permission results are forwarded to EasyPermissions, which calls
 * the annotated setup method again when every permission for request 124 is granted.
 */
package carsharing.anytime.presentation.zone_area

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import carsharing.anytime.R
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.SendData
import carsharing.anytime.presentation.entities.TypeStatusBar
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class ZoneActivity : BaseActivity() {

    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private var fragment: ZoneMapFragment? = null

    companion object {
        fun createIntent(context: Context) =
            Intent(context, ZoneActivity::class.java)
    }

    /**
     * This method can run twice, from onCreate and again after a grant, so the container check
     * stops a second fragment from being added. The same check skips adding after recreation, when
     * the fragment manager has already restored the existing fragment.
     */
    @AfterPermissionGranted(124)
    private fun initUI() {
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            if (hasLocationPermission()) {
                // Only the value "finish" passes the parcelable data extra on. Any other or absent
                // value opens start mode with null data.
                fragment = when (intent.getStringExtra("extra_product_variant")) {
                    "finish" -> ZoneMapFragment.newInstance("finish", intent.getParcelableExtra<SendData>("extra_data"))
                    else -> ZoneMapFragment.newInstance("start", null)
                }

                fragment?.apply {
                    supportFragmentManager
                        .beginTransaction()
                        .add(R.id.container, this)
                        .commit()
                }
            } else {
                // This may show the themed rationale dialog before the system prompt. The outcome
                // returns through onRequestPermissionsResult under the same code, 124.
                EasyPermissions.requestPermissions(
                    PermissionRequest
                        .Builder(this, 124, *permissions)
                        .setRationale("Для корректной работы приложения нужно разрешение на отслеживание местоположения")
                        .setPositiveButtonText("OK")
                        .setTheme(R.style.LocationAlertDialog)
                        .build()
                )
            }
        }
    }

    private fun hasLocationPermission() = EasyPermissions.hasPermissions(this, *permissions)

    override val statusBarType get() = TypeStatusBar.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area)
        initUI()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this activity lets EasyPermissions find and invoke the method annotated with the
        // matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
