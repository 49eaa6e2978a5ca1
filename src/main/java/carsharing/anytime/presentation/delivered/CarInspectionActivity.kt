/*
 * Screen for the car inspection step. It reads the order and user data from the intent and sets up
 * a toolbar with a back arrow and a help action. It shows one CarInspectionFragment under the tag
 * "Car inspection", kept as the only back stack entry, and a back press closes the screen only
 * while exactly that one entry is on the stack.
 */
package carsharing.anytime.presentation.delivered

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.presentation.concierge.HelpDialogFragment
import carsharing.anytime.presentation.delivered.child.CarInspectionFragment
import carsharing.anytime.presentation.entities.TypeStatusBar

class CarInspectionActivity : BaseActivity(){

    override val statusBarType get() = TypeStatusBar.DARK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_inspection)
        // Cast without a null check, so the intent has to carry ORDER_DATA; USER_DATA may be
        // absent and is passed on as null.
        val currentOrderData = intent.getSerializableExtra("ORDER_DATA") as CurrentOrderData
        val userData = intent.getSerializableExtra("USER_DATA") as UserData?

        findViewById<TextView>(ResourceIds.TextViewTitle).text = getString(R.string.car_inspection)
        findViewById<ImageView>(ResourceIds.ImageViewBack).visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.ImageViewBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(ResourceIds.TextViewRight).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.TextViewRight).text = getString(R.string.help)
        findViewById<TextView>(ResourceIds.TextViewRight).setOnClickListener {
            HelpDialogFragment(this, userData, listOf(currentOrderData)).showOn(supportFragmentManager)
        }

        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // A fragment already found under the tag, as after recreation, is reused instead of
        // building a new one from the intent.
        var fragment = fragmentManager.findFragmentByTag("Car inspection")
        if (fragment != null) {
            transaction.replace(ResourceIds.container, fragment, "Car inspection")
        } else {
            fragment = CarInspectionFragment.newInstance(currentOrderData)
            transaction.replace(ResourceIds.container, fragment, "Car inspection")
        }
        // Pushed only when the stack is empty, so a first launch goes from 0 to 1 entry. A
        // recreated screen whose restored stack already holds an entry stays at 1.
        if (fragmentManager.backStackEntryCount == 0) transaction.addToBackStack("Car inspection")
        transaction.commit()
    }


    override fun onBackPressed() {
        // With exactly one entry the screen detaches itself through holder and finishes; any other
        // count does nothing here.
        if (supportFragmentManager.backStackEntryCount == 1) {
            holder.detach(this)
            finish()
        }
    }

    companion object Navigator {

        fun createIntent(context: Context, userData: UserData?, currentOrderData: CurrentOrderData?): Intent {
            val intent = Intent(context, CarInspectionActivity::class.java)
            // If this screen is already in the task, CLEAR_TOP closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("USER_DATA", userData)
            intent.putExtra("ORDER_DATA", currentOrderData)
            return intent
        }
    }

}
