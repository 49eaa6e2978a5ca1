/*
 * Plays a splash animation while it reads any push-notification payload, checks for an app update,
 * checks the token and loads the user's state, then opens the matching next screen. The chain runs
 * checkAppUpdate, then the appUpdate observer, then checkToken. A tokenMissingEvent leads to
 * openMain. A change in userLiveData leads to loadUserState, then handleUserStatus, then
 * routeByUserState. The push fields set by handleIntentExtras are read only at the final routing
 * step. Every delayed navigation goes through postWithMinDelay, so the animation stays on screen
 * for its minimum time.
 */
package carsharing.anytime.presentation.splash

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import carsharing.anytime.PushAction
import carsharing.anytime.PushType
import carsharing.anytime.R
import carsharing.anytime.base.BaseActivity
import carsharing.anytime.datasource.entities.Document
import carsharing.anytime.datasource.entities.STATUS_ANY
import carsharing.anytime.datasource.entities.TokenHolder
import carsharing.anytime.datasource.entities.profile.UserData
import carsharing.anytime.datasource.entities.profile.UserState
import carsharing.anytime.datasource.request.BusinessType
import carsharing.anytime.ext.bundleToMap
import carsharing.anytime.ext.showToast
import carsharing.anytime.presentation.entities.TypeStatusBar
import carsharing.anytime.utils.ActivityHelper
import carsharing.anytime.utils.UpdateVersionManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import timber.log.Timber
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.liveness2.ProfileViewModel
import presentation.profile.ProfileViewModel as SplashViewModel

class SplashActivity : BaseActivity() {

    companion object {
        /**
         * The clear-task and new-task flags make the splash the root of a fresh task, so any
         * activities already in the task are removed.
         */
        fun createIntent(context: Context) = Intent(context, SplashActivity::class.java)
            .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
    }

    /**
     * This is the aliased presentation.profile.ProfileViewModel, a different class from the
     * liveness ProfileViewModel below. It is resolved through Koin the first time onCreate touches
     * it.
     */
    private val splashViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<SplashViewModel>() }

    /**
     * A Handler built with no Looper binds to the thread that constructs it, which is the main
     * thread for an activity, so posted navigation runs on the UI thread.
     */
    private val handler = Handler()
    /**
     * Starts at construction time and is reset once the animation composition loads. If the
     * composition never loads, the minimum delay counts from construction.
     */
    private var startTime = System.currentTimeMillis()

    /**
     * Extra arguments for the orders screen. Only a parking-start push puts values into it.
     */
    private var pushExtras: Bundle? = null
    private var carId: String? = null
    private var orderId: String? = null
    /**
     * Passed unchanged to openOrders so that the orders screen can run the action requested by the
     * push.
     */
    private var pendingAction: PushAction? = null
    /**
     * Stays null when the push has no orderBusinessType or when the value names no enum constant.
     */
    private var orderBusinessType: BusinessType.Type? = null

    override val statusBarType get() = TypeStatusBar.NULL

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        // Runs before the observers are registered, so carId, orderId and pendingAction are
        // already set when any routing callback fires.
        handleIntentExtras()
        setupAnimation()
        windowHelper = ActivityHelper(this)

        splashViewModel.document.observe(this) { onDocumentReceived(it) }
        splashViewModel.userState.observe(this) { onUserStateUpdated(it) }
        splashViewModel.acceptedMessage.observe(this) { Timber.d("accepted: $it") }
        // Without a token, the app goes to the main screen, still subject to the minimum splash
        // time.
        splashViewModel.tokenMissingEvent.observe(this) { postWithMinDelay { navigateOnLaunch() } }
        splashViewModel.updateCheckErrorEvent.observe(this) { showConnectionError() }
        splashViewModel.appUpdate.observe(this) { onAppUpdateAvailable(it) }
        // The emitted user is ignored. Any emission only triggers a reload of the user state,
        // which then drives routing.
        profileViewModel.userLiveData.observe(this) { onUserDataUpdated(it) }

        // Runs asynchronously. The holder gets an empty string when the token is null, but
        // resendToken is called only for a non-null token.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Timber.d("fcm token accepted: ${task.result?.token}")
                TokenHolder.fcmToken = task.result?.token.orEmpty()
                task.result?.token?.let { splashViewModel.resendToken(it) }
            }
        }

        FirebaseMessaging.getInstance().subscribeToTopic("task")
            .addOnCompleteListener { if (it.isSuccessful) Timber.d("FCM Task Topic Subscription: SUCCESS") }

        analytics.send(analyticsTracker.welcomeScreen())
        // Starts the launch chain: the update result arrives through appUpdate, and a failure
        // shows the retry dialog.
        splashViewModel.checkAppUpdate()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleIntentExtras parses the new push and not the
        // one that first launched the activity.
        setIntent(intent)
        handleIntentExtras()
    }

    private fun handleIntentExtras() {
        // Prefers a serialized map stored under extra_push_data. If that key is absent, all plain
        // extras are converted into a map instead.
        val assocMap = (intent?.extras?.getSerializable("extra_push_data") as HashMap<String, String>?)
            ?: intent?.extras?.let { bundleToMap(it) }

        assocMap?.let { map ->
            val type = map["type"] ?: return@let

            pushExtras = Bundle()

            map["orderBusinessType"]?.let { value ->
                orderBusinessType = try {
                    BusinessType.Type.valueOf(value)
                } catch (_: IllegalArgumentException) {
                    null
                }
            }

            // Picks which id to remember and which action to pass on. The washing and
            // custom-notification pushes set only orderId, which only preselects an order.
            when (PushType.findByName(type)) {
                PushType.PARKING_START_SUGGESTION -> {
                    carId = map["carId"]
                    pendingAction = PushAction.START_PARKING
                    pushExtras?.putString("zoneNumber", map["zoneNumber"])
                    pushExtras?.putString("tariff", map["tariff"])
                }

                PushType.PARKING_STOP_SUGGESTION -> {
                    carId = map["carId"]
                    pendingAction = PushAction.FINISH_PARKING
                }

                PushType.WASHING_SUGGESTION -> {
                    orderId = map["orderId"]
                    pendingAction = PushAction.WASHING_SUGGESTION
                }

                PushType.WASHING_START,
                PushType.WASHING_END,
                PushType.WASHING_REMIND,
                PushType.ORDER_CUSTOM_NOTIFICATION -> {
                    orderId = map["orderId"]
                }

                else -> {}
            }

        }

        // extras returns a copy, so removing the payload takes effect only through replaceExtras.
        // This stops the same payload from being parsed again later.
        intent?.let { original ->
            val cleared = original.extras?.apply { remove("extra_push_data") } ?: Bundle()
            original.replaceExtras(cleared)
        }

        // Any extras that remain, without the serialized payload, are handed to the view model.
        intent.extras?.let(splashViewModel::onPushClicked)
    }

    private fun onDocumentReceived(document: Document) {
        postWithMinDelay { openDocument(document) }
    }

    private fun onUserStateUpdated(state: UserState) {
        handleUserStatus(state)
    }

    private fun onUserDataUpdated(user: UserData?) {
        splashViewModel.loadUserState()
    }

    private fun navigateOnLaunch() {
        holder.openMain(this)
    }

    private fun showConnectionError() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.connection_error))
            .setPositiveButton(getString(R.string.btn_retry)) { _, _ ->
                splashViewModel.checkAppUpdate()
            }
            .create()
            .show()
    }

    private fun onAppUpdateAvailable(update: UserData.AppUpdate) {
        UpdateVersionManager.handleVersionCheck(this, update) {
            splashViewModel.checkToken()
        }
    }

    private fun handleUserStatus(state: UserState) {
        val user = state.user
        // With no user, the auth screen opens at once, without the minimum delay.
        if (user == null) {
            holder.openAuth(this, "")
            return
        }

        windowHelper.setBusinessType(user.businessType)

        // A status of ARCHIVED, or any status not listed, starts no navigation, and the splash
        // stays open.
        when (user.status) {
            "BLOCKED" -> postWithMinDelay { showBlockedUser() }
            "ON_CONFIRMATION" -> postWithMinDelay { showConfirmationPending() }
            "ACTIVE" -> {
                // The appActive event is sent only once, because the flag is cleared right after
                // it is read.
                if (windowHelper.isPendingStart()) {
                    windowHelper.setPendingStart(false)
                    analytics.send(analyticsTracker.appActiveEvent())
                }
                // A missing document counts as confirmed, and only an explicit false blocks entry.
                // For example, a null PDPAgreement with confirmed terms still proceeds.
                if (user.PDPAgreement?.confirmed != false && user.termsOfUse?.confirmed != false) {
                    val targetType = orderBusinessType
                    // If the push's business type differs from the user's, business-type info is
                    // loaded instead of routing.
                    if (targetType != null && targetType.value != user.businessType) {
                        profileViewModel.loadBusinessTypeInfo(BusinessType(targetType.value))
                    } else {
                        postWithMinDelay { proceedWithState(state) }
                    }
                } else {
                    // Each unconfirmed document is loaded separately. Every loaded document is
                    // later opened through the document observer, after the minimum delay.
                    if (user.PDPAgreement?.confirmed == false) splashViewModel.loadDocument(user.PDPAgreement.type)
                    if (user.termsOfUse?.confirmed == false) splashViewModel.loadDocument(user.termsOfUse.type)
                    showToast(this, "Документы не подписаны")
                }
            }
            "ARCHIVED" -> { /* ignore */ }
        }
    }

    private fun proceedWithState(state: UserState) {
        routeByUserState(state)
    }

    /**
     * Routing checks, in this order, for driver invites, then no orders, then a default order that
     * is still new or assigned, and then the active orders.
     */
    private fun routeByUserState(state: UserState) {
        val orders = state.orders

        val pendingInvites = state.incomingMultdriverRequests
        if (!pendingInvites.isNullOrEmpty()) {
            holder.openDriverInvites(this, pendingInvites)
            return
        }

        if (orders.isEmpty()) {
            holder.openHome(this)
            return
        }

        val startOrder = orders.firstOrNull { it.isDefault }
        // When there is no default order, startOrder is null, null is not in the list, and routing
        // falls through to the active orders.
        if (startOrder?.status in listOf(STATUS_ANY.NEW, STATUS_ANY.ASSIGNED)) {
            holder.openOrderStart(this, startOrder)
            return
        }

        val relevant = orders.filter {
            it.status in listOf(
                STATUS_ANY.DELIVERED,
                STATUS_ANY.IN_RENT,
                STATUS_ANY.EXTENDED,
                STATUS_ANY.CONFLICTED
            )
        }

        if (relevant.isEmpty()) {
            holder.openHome(this)
            return
        }

        // carId wins over orderId. For example, with relevant orders on cars c1 and c2 and carId
        // c2, the index is 1. The index is -1 when there was no push id or when nothing matches.
        val index = when {
            carId != null -> relevant.indexOfFirst { it.car._id == carId }
            orderId != null -> relevant.indexOfFirst { it._id == orderId }
            else -> -1
        }

        holder.openOrders(this, relevant, index, pendingAction, pushExtras)
    }

    /**
     * finish removes the splash, so pressing back does not return to it.
     */
    private fun showConfirmationPending() {
        holder.openAuth(this, "")
        finish()
    }

    private fun showBlockedUser() {
        holder.openBlocked(this)
        finish()
    }

    private fun openDocument(document: Document) {
        holder.openDocument(this, document)
    }

    // Keeps the splash screen visible for at least two seconds after the animation started
    private fun postWithMinDelay(action: Runnable) {
        val elapsed = System.currentTimeMillis() - startTime
        // If the animation started 500 ms ago, the delay is 1500 ms. If it started 3000 ms ago,
        // the delay is clamped to 0 and the action runs as soon as possible.
        val delay = maxOf(0L, 2000 - elapsed)
        handler.postDelayed(action, delay)
    }

    private fun setupAnimation() {
        findViewById<LottieAnimationView>(R.id.lottie_image).apply {
            // The animation's bitmap images are looked up in this folder under the app's assets.
            setImageAssetsFolder("images/")
            setRenderMode(RenderMode.HARDWARE)
            setAnimation("lottie_splash_screen.json")
            addLottieOnCompositionLoadedListener {
                playAnimation()
                // The start time is reset to the moment playback begins, so any time spent loading
                // the composition does not count toward the minimum delay.
                startTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * This is the liveness-package view model, declared last but created lazily. Its first use is
     * the userLiveData observer in onCreate.
     */
    private val profileViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<ProfileViewModel>() }
}
