/*
 * Shows a confirmation screen after a purchase. It hides the close button, asks ProfileViewModel
 * to load the user data, and writes the current balance in rubles whenever a non-null value
 * arrives. The confirm button hands RESULT_OK back to the caller and finishes the screen.
 */
package carsharing.anytime.presentation.replenishment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.liveness2.ProfileViewModel

class ArrivalBuyTimesActivity : AppCompatActivity() {
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_times_arrival)
        FirebaseAnalytics.getInstance(this)

        // The close button is hidden, so the confirm button is the visible way off this screen,
        // even though the close listener below is still attached.
        findViewById<TextView>(ResourceIds.closeButton).visibility = View.GONE

        replenishmentViewModel.loadUserData()
        replenishmentViewModel.userLiveData.observe(this) { data ->
            if(data != null) {
                findViewById<TextView>(ResourceIds.balanceText).text = "ВАШ ТЕКУЩИЙ БАЛАНС ${data.balance?.amount} ${getString(R.string.ruble)}"
            }
        }

        findViewById<Button>(ResourceIds.confirmButton).setOnClickListener {
            // BuyTimesActivity.onActivityResult waits for this RESULT_OK before it finishes itself
            // with the same result.
            setResult(RESULT_OK)
            finish()
        }
        findViewById<TextView>(ResourceIds.closeButton).setOnClickListener {
            Log.d("accepted", "onBackPressed")
            onBackPressed()
        }
    }

    /**
     * Koin resolves this lazily on first access, which happens in onCreate after super.onCreate.
     */
    private val replenishmentViewModel by viewModel<ProfileViewModel>()
}
