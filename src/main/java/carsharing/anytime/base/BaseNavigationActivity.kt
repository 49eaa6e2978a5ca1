/*
 * A base activity for screens with a navigation drawer. It picks the B2B or B2C drawer layout from
 * the stored business type and wires header views and menu items to navigation calls on holder. It
 * mirrors ProfileViewModel's user and order LiveData into the header name, the balance and a
 * bookings counter. User state is reloaded on every onRestart and onResume, and a user whose
 * business type differs from the stored one sends the app back through SplashActivity. The
 * what's-new flow loads data through viewModel and preloads the slide images before the what's-new
 * screen opens.
 */
package carsharing.anytime.base

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import carsharing.anytime.R
import carsharing.anytime.R.id as ResourceIds
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.WhatsNew
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.splash.CurrentOrderData
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.presentation.concierge.HelpDialogFragment
import carsharing.anytime.presentation.splash.SplashActivity
import carsharing.anytime.utils.ActivityHelper
import carsharing.anytime.utils.ImagePreloader
import carsharing.anytime.utils.WhatsNewButton
import carsharing.anytime.ext.showToast
import com.google.android.material.navigation.NavigationView
import app.liveness2.ProfileViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseNavigationActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    private lateinit var userNameTextView: TextView
    private lateinit var goToProfileTextView: TextView
    private lateinit var replenishBalanceButton: TextView
    private lateinit var accountBalanceTextView: TextView
    /**
     * Protected so subclasses use the same instance: its userLiveData feeds the header, and its
     * currentOrdersLiveData feeds the bookings counter.
     */
    protected val profileViewModel: ProfileViewModel by viewModel()
    private lateinit var corporateHeaderTextView: TextView
    private lateinit var selfHeaderTextView: TextView

    private fun onAccountBalanceClick() {
        holder.openBalance(this, 0)
    }

    private fun onDrawerActionClick() {
        holder.openDrawerAction(this)
        // The drawer is closed after holder has handled the action, so the drawer does not stay
        // open over whatever the action opens.
        findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(Gravity.START)
    }

    /**
     * Kept as a field so that one observer instance is registered in onCreate; each emitted value
     * goes straight to showWhatsNew.
     */
    private val whatsNewObserver = Observer<WhatsNew> {
        showWhatsNew(it)
    }

    private fun onWhatsNewButtonClick() {
        viewModel.loadWhatsNew()
    }

    private fun onOrdersChanged(it: List<CurrentOrderData>) {
        // Only these four statuses count as active. For example, orders with IN_RENT, CONFLICTED
        // and a third status outside this list give a counter of 2.
        val activeStatuses = listOf(
            STATUS_ANY.DELIVERED,
            STATUS_ANY.IN_RENT,
            STATUS_ANY.EXTENDED,
            STATUS_ANY.CONFLICTED
        )

        val activeOrders = it.filter { order -> order.status in activeStatuses }

        updateActiveBookingsCounter(activeOrders)
    }

    private fun onUserNameClick() {
        // Until the user has loaded, the value is null and the click does nothing; the user name
        // and profile clicks behave the same way.
        profileViewModel.userLiveData.value?.let { holder.openProfile(this, it) }
    }

    private fun onGoToProfileClick() {
        profileViewModel.userLiveData.value?.let { holder.openProfile(this, it) }
    }

    private fun onReplenishBalanceClick() {
        holder.openBalance(this, 0)
    }

    private fun onCorporateHeaderClick() {
        val userData = profileViewModel.userLiveData.value
        if (userData != null) {
            // A null user ignores the click. A user without a company gets the B2B alert instead
            // of a switch, and only a user with a company can request B2B.
            if (userData.company == null) showB2BAlertDialog()
            else selectBusinessType(BusinessType.Type.B2B)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateUserData(userData: UserData) {
        // B2C shows the second space-separated word of the profile name, or the whole name when it
        // has fewer words. B2B shows the company title instead.
        userNameTextView.text =
            if (userData.businessType == BusinessType.Type.B2C.value) userData.profile.name.split(" ").getOrElse(1) { userData.profile.name }
            else userData.companyTitle

        // B2C users see their personal balance, and every other type sees the company's actual
        // balance. A null balance or amount is shown as "0" followed by the ruble string.
        val accountBalance =
            if (userData.businessType == BusinessType.Type.B2C.value) userData.balance
            else userData.companyActualBalance
        accountBalanceTextView.text = "${
            accountBalance?.amount ?: 0
        } ${getString(R.string.ruble)}"

        // The same amount is stored in TokenHolder, with 0 stored when the amount is null.
        TokenHolder.userAccountBalance = accountBalance?.amount ?: 0

        findViewById<DrawerLayout>(ResourceIds.drawerLayout).alpha = 1.0f

        // The layout was picked in onCreate from the stored type. When the loaded user's type
        // differs, the activity starts SplashActivity and finishes itself instead of reusing the
        // wrong layout.
        if (windowHelper.getBusinessType() != userData.businessType) {
            val intent = Intent(this, SplashActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The dialog has three actions: share the app, write an email, and a close action that has no
     * callback.
     */
    private fun showB2BAlertDialog() {
        val alertDialog = ActionAlertDialog()
        alertDialog.title = resources.getString(R.string.alert_text_b2b)

        alertDialog.firstAction = (ActionAlertDialog.Action(
            text = resources.getString(R.string.share_with_colleague),
            callback = {
                shareApp()
            }
        ))

        alertDialog.secondAction = (ActionAlertDialog.Action(
            text = resources.getString(R.string.write_mail),
            callback = {
                sendB2bEmail()
            }
        ))

        alertDialog.ninthAction = (ActionAlertDialog.Action(
            text = resources.getString(R.string.close)
        ))

        alertDialog.showOn(supportFragmentManager)
    }

    private fun showWhatsNew(whatsNew: WhatsNew?) {
        if (whatsNew != null) {
            // The received version is stored even when there are no slides, and the version check
            // in onCreate compares against this stored value.
            windowHelper.setWhatsNewVersion(whatsNew.version)

            if (whatsNew.slides.size > 0) {
                findViewById<WhatsNewButton>(ResourceIds.whatsNewButton).showLoading()

                // The first lambda hides the button's loading state and opens the what's-new
                // screen. The second shows the message it receives, if there is one, and also
                // hides the loading state.
                val preloader = ImagePreloader(
                    this,
                    {
                        findViewById<WhatsNewButton>(ResourceIds.whatsNewButton).hideLoading()
                        holder.openWhatsNew(this, whatsNew)
                    },
                    {
                        if (it != null) showToast(it)
                        findViewById<WhatsNewButton>(ResourceIds.whatsNewButton).hideLoading()
                    }
                )

                // Slides without an image are dropped, so only slides that have an image
                // contribute a URL to the preload.
                val imageUrls = whatsNew.slides.asSequence()
                    .filter { it.image != null }
                    .map { it.image!!.url }
                    .toList()

                preloader.preloadImages(imageUrls)
            }
        }
    }

    private fun updateActiveBookingsCounter(activeOrders: List<CurrentOrderData>) {
        val navigationView = findViewById<NavigationView>(ResourceIds.navigationView)
        val activeBookingsMenuItem = navigationView.menu.findItem(R.id.nav_bookings)
        val activeBookingsMenuItemContent =
            activeBookingsMenuItem.actionView.findViewById<TextView>(R.id.activeBookingsCounter)
        // INVISIBLE rather than GONE keeps the counter's space in the menu item when there are no
        // active orders.
        if (activeOrders.isEmpty()) activeBookingsMenuItemContent.visibility = View.INVISIBLE
        else {
            activeBookingsMenuItemContent.text = activeOrders.size.toString()
            activeBookingsMenuItemContent.visibility = View.VISIBLE
        }
    }

    private fun onUserDataChanged(userData: UserData) {
        updateUserData(userData)
    }

    private fun onSelfHeaderClick() {
        selectBusinessType(BusinessType.Type.B2C)
    }

    protected fun selectBusinessType(type: BusinessType.Type) {
        profileViewModel.loadBusinessTypeInfo(BusinessType(type.value))
    }

    /**
     * Every item closes the drawer and is reported as handled, including ids not listed here,
     * which do nothing else.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_choose_car -> holder.openChooseCar(this)
            R.id.nav_bookings -> holder.openBookings(this)
            R.id.nav_help -> {
                // The dialog receives the current user, which may be null, and the current orders,
                // or an empty list when none have loaded.
                val helpDialog = HelpDialogFragment(
                    activity = this,
                    user = profileViewModel.userLiveData.value,
                    orders = profileViewModel.currentOrdersLiveData.value ?: listOf()
                )

                helpDialog.showOn(supportFragmentManager)
            }
            R.id.nav_map_zones -> holder.openMapZones(this)
        }

        findViewById<DrawerLayout>(ResourceIds.drawerLayout).closeDrawer(Gravity.START)

        return true
    }

    /**
     * windowHelper must exist before the business type is read, and the layout must be set before
     * any findViewById call, because all the view wiring below depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        windowHelper = ActivityHelper(this)

        if (windowHelper.getBusinessType() == BusinessType.Type.B2B.value) {
            setContentView(R.layout.activity_b2b_navigation)
        } else setContentView(R.layout.activity_base_navigation)

        profileViewModel.userLiveData.observe(this) { onUserDataChanged(it) }
        profileViewModel.currentOrdersLiveData.observe(this) { onOrdersChanged(it) }

        val navigationView = findViewById<NavigationView>(ResourceIds.navigationView)
        navigationView.setNavigationItemSelectedListener(this)

        val headerView = navigationView.getHeaderView(0)
        userNameTextView = headerView.findViewById(R.id.userNameTextView)
        userNameTextView.setOnClickListener { onUserNameClick() }
        goToProfileTextView = headerView.findViewById(R.id.goToProfileTextView)
        goToProfileTextView.setOnClickListener { onGoToProfileClick() }
        replenishBalanceButton = headerView.findViewById(R.id.replenishBalanceButton)
        replenishBalanceButton.setOnClickListener { onReplenishBalanceClick() }
        corporateHeaderTextView = headerView.findViewById(R.id.nav_header_corporate)
        corporateHeaderTextView.setOnClickListener { onCorporateHeaderClick() }
        selfHeaderTextView = headerView.findViewById(R.id.nav_header_self)
        selfHeaderTextView.setOnClickListener { onSelfHeaderClick() }
        accountBalanceTextView = headerView.findViewById(R.id.accountBalanceTextView)
        // In B2B the balance text is disabled, so its click listener does not fire there.
        if (windowHelper.getBusinessType() == BusinessType.Type.B2B.value) accountBalanceTextView.isEnabled = false
        accountBalanceTextView.setOnClickListener { onAccountBalanceClick() }

        findViewById<TextView>(ResourceIds.drawerActionButton).setOnClickListener { onDrawerActionClick() }
        viewModel.getWhatsNewLiveData().observe(this, whatsNewObserver)

        findViewById<WhatsNewButton>(ResourceIds.whatsNewButton).setOnClickListener { onWhatsNewButtonClick() }

        // Requests the what's new slides while the stored version differs from this one
        if (windowHelper.getWhatsNewVersion() != "1.31.2") viewModel.loadWhatsNew()
    }

    /**
     * This and onResume reload user state whenever the activity comes back. The observers then
     * refresh the header and the bookings counter, and may restart the activity through
     * updateUserData.
     */
    override fun onRestart() {
        super.onRestart()
        profileViewModel.loadUserState()
    }

    override fun onResume() {
        super.onResume()
        profileViewModel.loadUserState()
    }
}
