/*
 * Screen where the user types into an OtpView to park a car or change its parking, depending on
 * the mode carried by the launching intent. Launch intents come from the companion's two
 * factories, which set the car id, an optional zone and the mode. Confirm sends the car id and the
 * typed text to the view model. The activity then reacts to the view model's loading state, error
 * text and success signal by showing a progress bar, showing a toast or finishing.
 */
package carsharing.anytime.presentation.parking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.ext.onTextChanged2
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.presentation.entities.ViewState
import com.mukesh.OtpView
import org.koin.androidx.viewmodel.ext.android.viewModel

class ParkingLotActivity : BaseActivity() {

    override val statusBarType: TypeStatusBar
        get() = TypeStatusBar.LIGHT

    private val parkingViewModel: ParkingLotViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_lot)

        findViewById<ImageView>(ResourceIds.closeButton).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(ResourceIds.infoButton).setOnClickListener {
            val dialog = ParkingInfoDialogFragment()
            dialog.show(supportFragmentManager, ParkingInfoDialogFragment.getDialogTag())
        }
        // The zone is optional because newIntent may store null. When it is absent, the parking
        // number label keeps whatever visibility the layout gives it.
        intent.getStringExtra(EXTRA_PARKING_ZONE)?.let { zone ->
            findViewById<TextView>(ResourceIds.parkingNumber).text = getString(R.string.parking_number, zone)
            findViewById<TextView>(ResourceIds.parkingNumber).visibility = View.VISIBLE
        }
        // This cast throws if the mode extra is missing, so the activity must be started through
        // newIntent or changeIntent.
        val mode = intent.getSerializableExtra(EXTRA_SCREEN_MODE) as ScreenMode
        // Both branches read the car id (an empty string if it is missing) and the OtpView text at
        // click time, not when the screen is created.
        findViewById<Button>(ResourceIds.confirmButton).setOnClickListener {
            when (mode) {
                ScreenMode.NEW -> parkingViewModel.parkCar(
                    intent.getStringExtra(EXTRA_CAR_ID) ?: "", findViewById<OtpView>(ResourceIds.otpView).text.toString()
                )
                ScreenMode.CHANGE -> parkingViewModel.changeParkingCar(
                    intent.getStringExtra(EXTRA_CAR_ID) ?: "", findViewById<OtpView>(ResourceIds.otpView).text.toString()
                )
            }
        }
        findViewById<OtpView>(ResourceIds.otpView).requestFocus()
        // The completion listener only enables the button, and the text watcher below only
        // disables it. Together they keep confirm enabled just while every cell is filled.
        findViewById<OtpView>(ResourceIds.otpView).setOtpCompletionListener {
            findViewById<Button>(ResourceIds.confirmButton).isEnabled = true
        }
        findViewById<OtpView>(ResourceIds.otpView).onTextChanged2 {
            // For example, with 4 cells, deleting one character from "1234" leaves length 3, which
            // is below 4, so confirm is disabled again.
            if (it.length < findViewById<OtpView>(ResourceIds.otpView).itemCount) {
                findViewById<Button>(ResourceIds.confirmButton).isEnabled = false
            }
        }

        parkingViewModel.errorMessage.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
        // Only LoadingState shows the progress bar. FinishState and NormalState both hide it.
        parkingViewModel.viewState.observe(this) {
            when (it) {
                ViewState.LoadingState -> findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.VISIBLE
                ViewState.FinishState,
                ViewState.NormalState -> findViewById<ProgressBar>(ResourceIds.progressBar).visibility = View.GONE
            }
        }
        // Any success emission closes the screen without passing a result back to the caller.
        parkingViewModel.success.observe(this) {
            finish()
        }
    }

    enum class ScreenMode {
        NEW,
        CHANGE
    }

    companion object {
        private const val EXTRA_CAR_ID = "extra_car_id"
        private const val EXTRA_SCREEN_MODE = "extra_screen_mode"
        private const val EXTRA_PARKING_ZONE = "extra_parking_zone"

        /**
         * Here the zone may be null, while changeIntent requires one.
         */
        fun newIntent(context: Context, carId: String, parkingZone: String?): Intent {
            return buildIntent(context, carId, parkingZone).apply {
                putExtra(EXTRA_SCREEN_MODE, ScreenMode.NEW)
            }
        }

        fun changeIntent(context: Context, carId: String, parkingZone: String): Intent {
            return buildIntent(context, carId, parkingZone).apply {
                putExtra(EXTRA_SCREEN_MODE, ScreenMode.CHANGE)
            }
        }

        private fun buildIntent(context: Context, carId: String, parkingZone: String?): Intent {
            val intent = Intent(context, ParkingLotActivity::class.java)
            intent.putExtra(EXTRA_CAR_ID, carId)
            intent.putExtra(EXTRA_PARKING_ZONE, parkingZone)
            return intent
        }
    }
}
