/*
 * Builds AnalyticEvent objects for app actions and screens. Each one pairs a fixed name string
 * from the companion constants with a map of identifiers read from the injected ActivityHelper.
 * Every override creates a new event on each call, and nothing is cached between calls, so the
 * identifiers are whatever the helper returns at that moment. There are two parameter sets: the
 * full set with the user id, and a session-plus-device set used by seven welcome, phone, code and
 * auth events. Two events add one extra Int value to the full set, and the class builds events
 * without dispatching them itself.
 */
package carsharing.anytime.analytics

import carsharing.anytime.utils.ActivityHelper
import ru.belnolor.analytics.AnalyticEvent

/**
 * The helper reference is the only state. All identifiers are read through it, so no per-event
 * data is kept, and the methods can be called any number of times, in any order.
 */
internal class AnalyticsEvents(
    private val identity: ActivityHelper
) : AnalyticEvents {
    // Session, device and user identifiers attached to most events.
    private fun commonParams() = mapOf(
        sessionIdPair(),
        deviceIdPair(),
        userIdPair()
    )

    /**
     * This custom getter has no backing field, so every read calls getDeviceId again, and a
     * changed device id shows up in the next event built. If the helper throws, building the event
     * throws too, because nothing here catches it.
     */
    private val deviceId: String
        get() = identity.getDeviceId()

    /**
     * Pairs the device_id key with the current device id. Both parameter sets use it, and it is
     * always their second entry.
     */
    private fun deviceIdPair() = DEVICE_ID to deviceId
    /**
     * Read on every access, like deviceId. Both parameter maps list this pair first, so
     * getSessionId is called before getDeviceId, and before getUserId in the full set.
     */
    private val sessionId: String
        get() = identity.getSessionId()

    // Session and device identifiers only, without the user id.
    private fun sessionAndDeviceParams() = mapOf(
        sessionIdPair(),
        deviceIdPair()
    )

    private fun sessionIdPair() = SESSION_ID to sessionId
    /**
     * Only commonParams reads this. The seven events built from sessionAndDeviceParams never call
     * getUserId, so a failure in that getter cannot affect them.
     */
    private val userId: String
        get() = identity.getUserId()

    private fun userIdPair() = USER_ID to userId
    /**
     * Most overrides take this one-line form: a companion constant as the name and a newly built
     * parameter map. Methods ending in Screen use an s_ constant and those ending in Event use an
     * e_ constant, and a new method should keep that pairing.
     */
    override fun galleryOpenEvent() = AnalyticEvent(E_GALLERY_OPEN, commonParams())
    override fun carWashTapEvent() = AnalyticEvent(E_CAR_WASH_TAP, commonParams())
    override fun bookingAutosScreen() = AnalyticEvent(S_BOOKING_AUTOS, commonParams())
    override fun gallerySwipeEvent() = AnalyticEvent(E_GALLERY_SWIPE, commonParams())
    override fun regDriverLicenceFirstUploadedEvent() = AnalyticEvent(E_REG_DRIVER_LICENCE_FIRST_UPLOADED, commonParams())
    override fun bookingDeclinedScreen() = AnalyticEvent(S_BOOKING_DECLINED, commonParams())
    override fun regPassportFirstUploadedEvent() = AnalyticEvent(E_REG_PASSPORT_FIRST_UPLOADED, commonParams())
    override fun unlimitedMileagePurchasedScreen() = AnalyticEvent(S_UNLIMITED_MILEAGE_PURCHASED, commonParams())
    /**
     * Uses the reduced set, so the map has two entries, session_id then device_id, and no user_id
     * key.
     */
    override fun addCodeScreen() = AnalyticEvent(S_ADD_CODE, sessionAndDeviceParams())
    override fun regTermsConfirmedEvent() = AnalyticEvent(E_REG_TERMS_CONFIRMED, commonParams())
    /**
     * The plus operator copies the three common entries into a new map and appends bill_summ last.
     * For billSumm = 1500 the result is session_id, device_id, user_id, then bill_summ mapped to
     * the Int 1500, not to a string. The key here is a literal, not a companion constant.
     */
    override fun bookingPaymentDetailsScreen(billSumm: Int) = AnalyticEvent(
        S_BOOKING_PAYMENT_DETAILS,
        commonParams() + ("bill_summ" to billSumm)
    )

    override fun carOpenEvent() = AnalyticEvent(E_CAR_OPEN, commonParams())
    override fun selfieRequestScreen() = AnalyticEvent(S_SELFIE_REQUEST, commonParams())
    override fun authAddPhoneButtonEvent() = AnalyticEvent(E_AUTH_ADD_PHONE_BUTTON, sessionAndDeviceParams())
    override fun regBankcardAddedEvent() = AnalyticEvent(E_REG_BANKCARD_ADDED, commonParams())
    override fun supportWhatsappTapEvent() = AnalyticEvent(E_SUPPORT_WHATSAPP_TAP, commonParams())
    override fun bookingDatesScreen() = AnalyticEvent(S_BOOKING_DATES, commonParams())
    override fun rentExtensionPurchaseScreen() = AnalyticEvent(S_RENT_EXTENTION_PURCHASE, commonParams())
    override fun regEmailAddedEvent() = AnalyticEvent(E_REG_EMAIL_ADDED, commonParams())
    override fun regMainScreen() = AnalyticEvent(S_REG_MAIN, commonParams())
    override fun carClosedEvent() = AnalyticEvent(E_CAR_CLOSED, commonParams())
    /**
     * Follows the same pattern as bookingPaymentDetailsScreen but uses the RENT_COUNTER key. For
     * example, rentCarEndEvent(3) yields session_id, device_id, user_id and rent_counter = 3. A
     * zero or negative counter passes through unchanged, because no range is checked here.
     */
    override fun rentCarEndEvent(rentCounter: Int) = AnalyticEvent(
        E_RENT_CAR_END,
        commonParams() + (RENT_COUNTER to rentCounter)
    )

    override fun supportRegistrationPhoneTapEvent() = AnalyticEvent(E_SUPPORT_REGISTRATION_PHONE_TAP, commonParams())
    override fun selfieRentSentEvent() = AnalyticEvent(E_SELFIE_RENT_SENT, commonParams())
    override fun supportChatTapEvent() = AnalyticEvent(E_SUPPORT_CHAT_TAP, commonParams())
    override fun bookingAddressScreen() = AnalyticEvent(S_BOOKING_ADDRESS, commonParams())
    override fun regWaitingForConfirmationEvent() = AnalyticEvent(E_REG_WAITNG_FOR_CONFIRMATION, commonParams())
    override fun deliveredCarScreen() = AnalyticEvent(S_DELIVERED_CAR, commonParams())
    override fun supportRegistrationChatTapEvent() = AnalyticEvent(E_SUPPORT_REGISTRATION_CHAT_TAP, commonParams())
    override fun regDocsRetakenEvent() = AnalyticEvent(E_REG_DOCS_RETAKED, commonParams())
    override fun parkingFinishEvent() = AnalyticEvent(E_PARKING_FINISH, commonParams())
    override fun carWashPurchasedScreen() = AnalyticEvent(S_CAR_WASH_PURCHASED, commonParams())
    override fun welcomeScreen() = AnalyticEvent(S_WELCOME, sessionAndDeviceParams())
    override fun regPassportSelfieUploadedEvent() = AnalyticEvent(E_REG_PASSPORT_SELFIE_UPLOADED, commonParams())
    override fun deliveredCancelPenaltyScreen() = AnalyticEvent(S_DELIVERED_CANCEL_PENALTY, commonParams())
    override fun bookingAllPickupTapEvent() = AnalyticEvent(E_BOOKING_ALLPICKUP_TAP, commonParams())
    override fun supportBotcarsTapEvent() = AnalyticEvent(E_SUPPORT_BOTCARS_TAP, commonParams())
    override fun menuStoriesShownScreen() = AnalyticEvent(S_MENU_STORIES_SHOWN, commonParams())
    override fun rentExtensionTapEvent() = AnalyticEvent(E_RENT_EXTENTION_TAP, commonParams())
    override fun authProfileBlockedEvent() = AnalyticEvent(E_AUTH_PROFILE_BLOCKED, sessionAndDeviceParams())
    override fun supportPhoneTapEvent() = AnalyticEvent(E_SUPPORT_PHONE_TAP, commonParams())
    override fun bookingTimeScreen() = AnalyticEvent(S_BOOKING_TIME, commonParams())
    override fun extensionPurchaseTapEvent() = AnalyticEvent(E_EXTENTION_PURCHASE_TAP, commonParams())
    override fun deliveredProblemsScreen() = AnalyticEvent(S_DELIVERED_PROBLEMS, commonParams())
    override fun bookingDeliveryConfirmedScreen() = AnalyticEvent(S_BOOKING_DELIVERY_CONFIRMED, commonParams())
    override fun regDriverLicenceSecondUploadedEvent() = AnalyticEvent(E_REG_DRIVER_LICENCE_SECOND_UPLOADED, commonParams())
    override fun rentStartTapEvent() = AnalyticEvent(E_RENT_START_TAP, commonParams())
    override fun regSuccessfulScreen() = AnalyticEvent(S_REG_SUCCESSFUL, commonParams())
    override fun deliveredCheckScreen() = AnalyticEvent(S_DELIVERED_CHECK, commonParams())
    override fun reg21_2ConfirmedEvent() = AnalyticEvent(E_REG_21_2_CONFIRMED, commonParams())
    override fun authNewTermsAcceptedEvent() = AnalyticEvent(E_AUTH_NEW_TERMS_ACCEPTED, sessionAndDeviceParams())
    override fun unlimitedMileageTapEvent() = AnalyticEvent(E_UNLIMITED_MILEAGE_TAP, commonParams())
    override fun parkingStartEvent() = AnalyticEvent(E_PARKING_START, commonParams())
    override fun rentExtensionSuccessScreen() = AnalyticEvent(S_RENT_EXTENTION_SUCCESS, commonParams())
    override fun cameraAccessDeniedEvent() = AnalyticEvent(E_CAMERA_ACCESS_DENIED, commonParams())
    override fun supportRegistrationBotcarsTapEvent() = AnalyticEvent(E_SUPPORT_REGISTRATION_BOTCARS_TAP, commonParams())
    override fun selfieSentEvent() = AnalyticEvent(E_SELFIE_SENT, commonParams())
    override fun damageRentSentScreen() = AnalyticEvent(S_DAMAGE_RENT_SENT, commonParams())
    override fun ftrConfirmedEvent() = AnalyticEvent(E_FTR_CONFIRMED, commonParams())
    override fun regPassportSecondUploadedEvent() = AnalyticEvent(E_REG_PASSPORT_SECOND_UPLOADED, commonParams())
    override fun deliveredProblemsFixedScreen() = AnalyticEvent(S_DELIVERED_PROBLEMS_FIXED, commonParams())
    override fun bookingConfirmationToPaymentScreen() = AnalyticEvent(S_BOOKING_CONFIRMATION_TO_PAYMENT, commonParams())
    override fun authAddCodeSuccessfulEvent() = AnalyticEvent(E_AUTH_ADD_CODE_SUCCESSFUL, sessionAndDeviceParams())
    override fun bookingListScreen() = AnalyticEvent(S_BOOCKING_LIST, commonParams())
    override fun regBankcardScreen() = AnalyticEvent(S_REG_BANKCARD, commonParams())
    override fun addPhoneScreen() = AnalyticEvent(S_ADD_PHONE, sessionAndDeviceParams())
    override fun deliveredProblemsCancelScreen() = AnalyticEvent(S_DELIVERED_PROBLEMS_CANCEL, commonParams())
    override fun rentExtensionDatesScreen() = AnalyticEvent(S_RENT_EXTENTION_DATES, commonParams())
    /**
     * Each call re-reads all three identifiers. Repeated calls can therefore produce events with
     * different ids if the helper's values change between them.
     */
    override fun appActiveEvent() = AnalyticEvent(E_APP_ACTIVE, commonParams())

    /**
     * The private constants hold parameter keys first, then event names. The event carries the
     * string value, not the constant's name. Editing a value changes the name on every event built
     * from it, while renaming a constant changes nothing the event carries.
     */
    companion object {
        // These keys are shared by both parameter maps. Each key appears at most once per map,
        // because the pairs given to mapOf use distinct keys.
        private const val DEVICE_ID = "device_id"
        private const val SESSION_ID = "session_id"
        private const val USER_ID = "user_id"
        // Only rentCarEndEvent uses this key. If it ever equalled one of the identifier keys, plus
        // would overwrite that entry instead of adding a fourth.
        private const val RENT_COUNTER = "rent_counter"

        // Event-name constants are listed in the same order as the overrides that use them, and
        // each is used by exactly one override.
        private const val E_GALLERY_OPEN = "e_gallery_open"
        private const val E_CAR_WASH_TAP = "e_car_wash_tap"
        private const val S_BOOKING_AUTOS = "s_booking_autos"
        private const val E_GALLERY_SWIPE = "e_gallery_swipe"
        private const val E_REG_DRIVER_LICENCE_FIRST_UPLOADED = "e_reg_driver_licence_first_uploaded"
        private const val S_BOOKING_DECLINED = "s_booking_declined"
        private const val E_REG_PASSPORT_FIRST_UPLOADED = "e_reg_passport_first_uploaded"
        private const val S_UNLIMITED_MILEAGE_PURCHASED = "s_unlimited_mileage_purchased"
        private const val S_ADD_CODE = "s_add_code"
        private const val E_REG_TERMS_CONFIRMED = "e_reg_terms_confirmed"
        private const val S_BOOKING_PAYMENT_DETAILS = "s_booking_payment_details"
        private const val E_CAR_OPEN = "e_car_open"
        private const val S_SELFIE_REQUEST = "s_selfie_request"
        private const val E_AUTH_ADD_PHONE_BUTTON = "e_auth_add_phone_button"
        private const val E_REG_BANKCARD_ADDED = "e_reg_bankcard_added"
        private const val E_SUPPORT_WHATSAPP_TAP = "e_support_whatsapp_tap"
        private const val S_BOOKING_DATES = "s_booking_dates"
        private const val S_RENT_EXTENTION_PURCHASE = "s_rent_extention_purchase"
        private const val E_REG_EMAIL_ADDED = "e_reg_email_added"
        private const val S_REG_MAIN = "s_reg_main"
        private const val E_CAR_CLOSED = "e_car_closed"
        private const val E_RENT_CAR_END = "e_rent_car_end"
        private const val E_SUPPORT_REGISTRATION_PHONE_TAP = "e_support_registration_phone_tap"
        private const val E_SELFIE_RENT_SENT = "e_selfie_rent_sent"
        private const val E_SUPPORT_CHAT_TAP = "e_support_chat_tap"
        private const val S_BOOKING_ADDRESS = "s_booking_address"
        private const val E_REG_WAITNG_FOR_CONFIRMATION = "e_reg_waitng_for_confirmation"
        private const val S_DELIVERED_CAR = "s_delivered_car"
        private const val E_SUPPORT_REGISTRATION_CHAT_TAP = "e_support_registration_chat_tap"
        private const val E_REG_DOCS_RETAKED = "e_reg_docs_retaked"
        private const val E_PARKING_FINISH = "e_parking_finish"
        private const val S_CAR_WASH_PURCHASED = "s_car_wash_purchased"
        private const val S_WELCOME = "s_welcome"
        private const val E_REG_PASSPORT_SELFIE_UPLOADED = "e_reg_passport_selfie_uploaded"
        private const val S_DELIVERED_CANCEL_PENALTY = "s_delivered_cancel_penalty"
        private const val E_BOOKING_ALLPICKUP_TAP = "e_booking_allpickup_tap"
        private const val E_SUPPORT_BOTCARS_TAP = "e_support_botcars_tap"
        private const val S_MENU_STORIES_SHOWN = "s_menu_stories_shown"
        private const val E_RENT_EXTENTION_TAP = "e_rent_extention_tap"
        private const val E_AUTH_PROFILE_BLOCKED = "e_auth_profile_blocked"
        private const val E_SUPPORT_PHONE_TAP = "e_support_phone_tap"
        private const val S_BOOKING_TIME = "s_booking_time"
        private const val E_EXTENTION_PURCHASE_TAP = "e_extention_purchase_tap"
        private const val S_DELIVERED_PROBLEMS = "s_delivered_problems"
        private const val S_BOOKING_DELIVERY_CONFIRMED = "s_booking_delivery_confirmed"
        private const val E_REG_DRIVER_LICENCE_SECOND_UPLOADED = "e_reg_driver_licence_second_uploaded"
        private const val E_RENT_START_TAP = "e_rent_start_tap"
        private const val S_REG_SUCCESSFUL = "s_reg_successful"
        private const val S_DELIVERED_CHECK = "s_delivered_check"
        private const val E_REG_21_2_CONFIRMED = "e_reg_21_2_confirmed"
        private const val E_AUTH_NEW_TERMS_ACCEPTED = "e_auth_new_terms_accepted"
        private const val E_UNLIMITED_MILEAGE_TAP = "e_unlimited_mileage_tap"
        private const val E_PARKING_START = "e_parking_start"
        private const val S_RENT_EXTENTION_SUCCESS = "s_rent_extention_success"
        private const val E_CAMERA_ACCESS_DENIED = "e_camera_access_denied"
        private const val E_SUPPORT_REGISTRATION_BOTCARS_TAP = "e_support_registration_botcars_tap"
        private const val E_SELFIE_SENT = "e_selfie_sent"
        private const val S_DAMAGE_RENT_SENT = "s_damage_rent_sent"
        private const val E_FTR_CONFIRMED = "e_ftr_confirmed"
        private const val E_REG_PASSPORT_SECOND_UPLOADED = "e_reg_passport_second_uploaded"
        private const val S_DELIVERED_PROBLEMS_FIXED = "s_delivered_problems_fixed"
        private const val S_BOOKING_CONFIRMATION_TO_PAYMENT = "s_booking_confirmation_to_payment"
        private const val E_AUTH_ADD_CODE_SUCCESSFUL = "e_auth_add_code_successful"
        private const val S_BOOCKING_LIST = "s_boocking_list"
        private const val S_REG_BANKCARD = "s_reg_bankcard"
        private const val S_ADD_PHONE = "s_add_phone"
        private const val S_DELIVERED_PROBLEMS_CANCEL = "s_delivered_problems_cancel"
        private const val S_RENT_EXTENTION_DATES = "s_rent_extention_dates"
        // The last name constant, used by appActiveEvent. Like most events, it carries the full
        // three-identifier parameter set.
        private const val E_APP_ACTIVE = "e_app_active"
    }
}
