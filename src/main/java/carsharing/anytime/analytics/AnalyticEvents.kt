/*
 * Declares the set of analytics events the app can produce, with one factory method per event that
 * returns an AnalyticEvent. The interface only builds event objects. AnalyticsModule binds it to
 * AnalyticsEvents as a Koin singleton, so every consumer that injects AnalyticEvents shares that
 * one implementation. Only bookingPaymentDetailsScreen and rentCarEndEvent need data from the
 * caller.
 */
package carsharing.anytime.analytics

import ru.belnolor.analytics.AnalyticEvent

/**
 * No member has a default body, so each new method added here must also be implemented in
 * AnalyticsEvents, or that class stops compiling. The order of members means nothing to the code.
 */
interface AnalyticEvents {
    /**
     * Methods ending in Screen and methods ending in Event share the same return type, so the
     * suffix is only a naming convention and the type system does not tell the two kinds apart.
     */
    fun galleryOpenEvent(): AnalyticEvent
    fun carWashTapEvent(): AnalyticEvent
    fun bookingAutosScreen(): AnalyticEvent
    fun gallerySwipeEvent(): AnalyticEvent
    fun regDriverLicenceFirstUploadedEvent(): AnalyticEvent
    fun bookingDeclinedScreen(): AnalyticEvent
    fun regPassportFirstUploadedEvent(): AnalyticEvent
    fun unlimitedMileagePurchasedScreen(): AnalyticEvent
    fun addCodeScreen(): AnalyticEvent
    fun regTermsConfirmedEvent(): AnalyticEvent
    /**
     * Unlike most events here, this one takes an argument, the bill sum. No range is enforced at this
     * level, so the implementation decides how zero or negative values are handled.
     */
    fun bookingPaymentDetailsScreen(billSumm: Int): AnalyticEvent
    fun carOpenEvent(): AnalyticEvent
    fun selfieRequestScreen(): AnalyticEvent
    fun authAddPhoneButtonEvent(): AnalyticEvent
    fun regBankcardAddedEvent(): AnalyticEvent
    fun supportWhatsappTapEvent(): AnalyticEvent
    fun bookingDatesScreen(): AnalyticEvent
    fun rentExtensionPurchaseScreen(): AnalyticEvent
    fun regEmailAddedEvent(): AnalyticEvent
    fun regMainScreen(): AnalyticEvent
    fun carClosedEvent(): AnalyticEvent
    /**
     * Takes a count argument, like bookingPaymentDetailsScreen.
     */
    fun rentCarEndEvent(rentCounter: Int): AnalyticEvent
    fun supportRegistrationPhoneTapEvent(): AnalyticEvent
    fun selfieRentSentEvent(): AnalyticEvent
    fun supportChatTapEvent(): AnalyticEvent
    fun bookingAddressScreen(): AnalyticEvent

    fun regWaitingForConfirmationEvent(): AnalyticEvent
    fun deliveredCarScreen(): AnalyticEvent
    fun supportRegistrationChatTapEvent(): AnalyticEvent
    fun regDocsRetakenEvent(): AnalyticEvent
    fun parkingFinishEvent(): AnalyticEvent
    fun carWashPurchasedScreen(): AnalyticEvent
    fun welcomeScreen(): AnalyticEvent
    fun regPassportSelfieUploadedEvent(): AnalyticEvent
    fun deliveredCancelPenaltyScreen(): AnalyticEvent
    fun bookingAllPickupTapEvent(): AnalyticEvent
    fun supportBotcarsTapEvent(): AnalyticEvent
    fun menuStoriesShownScreen(): AnalyticEvent
    fun rentExtensionTapEvent(): AnalyticEvent
    fun authProfileBlockedEvent(): AnalyticEvent
    fun supportPhoneTapEvent(): AnalyticEvent
    fun bookingTimeScreen(): AnalyticEvent
    fun extensionPurchaseTapEvent(): AnalyticEvent
    fun deliveredProblemsScreen(): AnalyticEvent
    fun bookingDeliveryConfirmedScreen(): AnalyticEvent
    fun regDriverLicenceSecondUploadedEvent(): AnalyticEvent
    fun rentStartTapEvent(): AnalyticEvent
    fun regSuccessfulScreen(): AnalyticEvent
    fun deliveredCheckScreen(): AnalyticEvent
    fun reg21_2ConfirmedEvent(): AnalyticEvent
    fun authNewTermsAcceptedEvent(): AnalyticEvent
    fun unlimitedMileageTapEvent(): AnalyticEvent
    fun parkingStartEvent(): AnalyticEvent
    fun rentExtensionSuccessScreen(): AnalyticEvent
    fun cameraAccessDeniedEvent(): AnalyticEvent
    fun supportRegistrationBotcarsTapEvent(): AnalyticEvent
    fun selfieSentEvent(): AnalyticEvent
    fun damageRentSentScreen(): AnalyticEvent
    fun ftrConfirmedEvent(): AnalyticEvent
    fun regPassportSecondUploadedEvent(): AnalyticEvent
    fun deliveredProblemsFixedScreen(): AnalyticEvent
    fun bookingConfirmationToPaymentScreen(): AnalyticEvent
    fun authAddCodeSuccessfulEvent(): AnalyticEvent
    fun bookingListScreen(): AnalyticEvent
    fun regBankcardScreen(): AnalyticEvent
    fun addPhoneScreen(): AnalyticEvent
    fun deliveredProblemsCancelScreen(): AnalyticEvent
    fun rentExtensionDatesScreen(): AnalyticEvent
    /**
     * The interface sets no rule on how often any event may be requested, so the implementation
     * decides whether each call builds a new AnalyticEvent.
     */
    fun appActiveEvent(): AnalyticEvent
}
