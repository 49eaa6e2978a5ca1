/*
 * Builds the app's Koin dependency graph: appModule hands the Module it is building to
 * AppModuleDefinition, which registers one binding per type. Each binding takes its construction
 * lambda from a definition value that is not declared in this file; most are imported under a
 * lowercase alias. There are three kinds of binding. Singles are shared for the container's
 * lifetime, factories are rebuilt on every lookup, and factories flagged as view models are
 * rebuilt the same way. No definition runs while the module is registered; each runs only when
 * Koin resolves its type, so the order of declarations sets no construction order.
 */
package carsharing.anytime.koin

import ru.belnolor.core.domain.ResourceManager as ResourceProvider
import android.content.SharedPreferences
import android.location.Geocoder
import carsharing.anytime.base.ServicesViewModel
import carsharing.anytime.datasource.CarSharingApi
import carsharing.anytime.datasource.RegionsApi
import carsharing.anytime.datasource.RegistrationApi
import carsharing.anytime.datasource.TokenProvider
import carsharing.anytime.map.CarMarkerFactory
import carsharing.anytime.map.MapController
import carsharing.anytime.presentation.app.FeedbackViewModel
import carsharing.anytime.presentation.auth.CodeViewModel
import carsharing.anytime.presentation.auth.LoginViewModel
import carsharing.anytime.presentation.auth.captcha.CaptchaViewModel
import carsharing.anytime.presentation.booking.installments.InstallmentsViewModel
import carsharing.anytime.presentation.booking.map.CarsMapRepository
import carsharing.anytime.presentation.booking.map.CarsMapViewModel
import carsharing.anytime.presentation.booking.newcalendar.NewCalendarViewModel
import carsharing.anytime.presentation.booking.packages.PackagesViewModel
import carsharing.anytime.presentation.booking.payment.PaymentViewModel
import carsharing.anytime.presentation.booking.pickup_now.PickupNowViewModel
import carsharing.anytime.presentation.booking.places.vm.PlaceViewModel
import carsharing.anytime.presentation.booking.replacecar.ReplaceCarViewModel
import carsharing.anytime.presentation.chat.ChatViewModel
import carsharing.anytime.presentation.discount.DiscountViewModel
import carsharing.anytime.presentation.key.CarControlViewModel
import carsharing.anytime.presentation.parking.ParkingLotViewModel
import carsharing.anytime.presentation.replenishment.BuyTimesViewModel
import carsharing.anytime.presentation.zone_area.ZoneViewModel
import carsharing.anytime.utils.ActivityHelper as StatusBarHelper
import com.google.gson.Gson
import viewmodel.ActivityViewModel
import app.installments.InstallmentsIntervalMapper
import app.installments.PaymentSource
import app.repository.AddressResolver
import app.repository.AppInfoApi
import app.repository.AttachmentApi
import app.repository.AuthRemoteSource
import app.repository.AuthorizedApiClient
import app.repository.BonusesApi
import app.repository.CarServiceApi
import app.repository.CarsApi
import app.repository.CurrentOrdersApi
import app.repository.DeliveryRepository
import app.repository.DocumentApi
import app.repository.GeoZoneApi
import app.repository.KeyActiveStore
import app.repository.MultiDriverRepository
import app.repository.OpenCarApi
import app.repository.OrderApi
import app.repository.ParkingZoneApi
import app.repository.ProfileApi
import app.repository.RentApi
import app.repository.RouteApi
import app.repository.ServiceClient
import app.installments.InstallmentsRepository
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.joda.time.format.DateTimeFormatter
import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import viewmodel.BookingHistoryViewModel as ScreenViewModel
import app.liveness2.LivenessViewModel
import app.interactor.ActiveOrderViewModel
import app.interactor.CarsInteractor
import app.interactor.OrderViewModel
import bankcards.BankCardsViewModel
import presenter.ActiveOrdersPresenter
import carsharing.anytime.koin.OkHttpClientDefinition as plainClientDefinition
import carsharing.anytime.koin.GsonDefinition as gsonDefinition
import carsharing.anytime.koin.CarSharingApiDefinition as carSharingApiDefinition
import carsharing.anytime.koin.RegistrationApiDefinition as registrationApiDefinition
import carsharing.anytime.koin.RegionsApiDefinition as regionsApiDefinition
import carsharing.anytime.koin.ResourceProviderDefinition as resourceProviderDefinition
import carsharing.anytime.koin.SharedPreferencesDefinition as sharedPreferencesDefinition
import carsharing.anytime.koin.OpenCarApiDefinition as openCarApiDefinition
import carsharing.anytime.koin.CarServiceApiDefinition as carServiceApiDefinition
import carsharing.anytime.koin.ActiveOrdersPresenterDefinition as activeOrdersPresenterDefinition
import carsharing.anytime.koin.ParkingZoneApiDefinition as parkingZoneApiDefinition
import carsharing.anytime.koin.GeoZoneApiDefinition as geoZoneApiDefinition
import carsharing.anytime.koin.ServiceClientDefinition as serviceClientDefinition
import carsharing.anytime.koin.CarRepositoryDefinition as carsApiDefinition
import carsharing.anytime.koin.GeocoderAddressResolverDefinition as addressResolverDefinition
import carsharing.anytime.koin.DeliveryRepositoryDefinition as deliveryRepositoryDefinition
import carsharing.anytime.koin.CarsMapRepositoryDefinition as carsMapRepositoryDefinition
import carsharing.anytime.koin.MapControllerDefinition as mapControllerDefinition
import carsharing.anytime.koin.TariffRepositoryDefinition as installmentsRepositoryDefinition
import carsharing.anytime.koin.InstallmentsIntervalMapperDefinition as installmentsIntervalMapperDefinition
import carsharing.anytime.koin.PaymentSourceDefinition as paymentSourceDefinition
import carsharing.anytime.koin.ActivityHelperDefinition as statusBarHelperDefinition
import carsharing.anytime.koin.MultiDriverRepositoryDefinition as multiDriverRepositoryDefinition
import carsharing.anytime.koin.CarMarkerFactoryDefinition as carMarkerFactoryDefinition
import carsharing.anytime.koin.ActivityViewModelDefinition as activityViewModelDefinition
import carsharing.anytime.koin.LoginViewModelDefinition as loginViewModelDefinition
import carsharing.anytime.koin.CodeViewModelDefinition as codeViewModelDefinition
import carsharing.anytime.koin.ChatViewModelDefinition as chatViewModelDefinition
import carsharing.anytime.koin.BuyTimesViewModelDefinition as buyTimesViewModelDefinition
import carsharing.anytime.koin.PlaceViewModelDefinition as placeViewModelDefinition
import carsharing.anytime.koin.BookingHistoryViewModelDefinition as screenViewModelDefinition
import carsharing.anytime.koin.DocumentsProfileViewModelDefinition as documentsProfileViewModelDefinition
import carsharing.anytime.koin.ProfileViewModelDefinition as profileViewModelDefinition
import carsharing.anytime.koin.CarControlViewModelDefinition as carControlViewModelDefinition
import carsharing.anytime.koin.BankCardsViewModelDefinition as bankCardsViewModelDefinition
import carsharing.anytime.koin.ZoneViewModelDefinition as zoneViewModelDefinition
import carsharing.anytime.koin.PaymentViewModelDefinition as paymentViewModelDefinition
import carsharing.anytime.koin.FeedbackViewModelDefinition as feedbackViewModelDefinition
import carsharing.anytime.koin.DiscountViewModelDefinition as discountViewModelDefinition
import carsharing.anytime.koin.LivenessViewModelDefinition as livenessViewModelDefinition
import carsharing.anytime.koin.DocumentsCarControlViewModelDefinition as documentsCarControlViewModelDefinition
import carsharing.anytime.koin.OrderViewModelDefinition as orderViewModelDefinition
import carsharing.anytime.koin.CarsInteractorDefinition as carsInteractorDefinition
import carsharing.anytime.koin.ActiveOrderViewModelDefinition as activeOrderViewModelDefinition
import carsharing.anytime.koin.ServicesViewModelDefinition as servicesViewModelDefinition
import carsharing.anytime.koin.ParkingLotViewModelDefinition as parkingLotViewModelDefinition
import carsharing.anytime.koin.ReplaceCarViewModelDefinition as replaceCarViewModelDefinition
import carsharing.anytime.koin.PackagesViewModelDefinition as packagesViewModelDefinition
import carsharing.anytime.koin.NewCalendarViewModelDefinition as newCalendarViewModelDefinition
import carsharing.anytime.koin.CarsMapViewModelDefinition as carsMapViewModelDefinition
import carsharing.anytime.koin.InstallmentsViewModelDefinition as installmentsViewModelDefinition
import carsharing.anytime.koin.CaptchaViewModelDefinition as captchaViewModelDefinition
import carsharing.anytime.koin.PickupNowViewModelDefinition as pickupNowViewModelDefinition

/**
 * Inside the module lambda, the receiver is the Module being filled. with(AppModuleDefinition)
 * makes the object the implicit receiver, so the labelled this@module is needed to pass the Module
 * itself rather than the object. Calling the object's invoke on it registers every binding below
 * into appModule.
 */
val appModule = module {
    with(AppModuleDefinition) { invoke(this@module) }
}

/**
 * Implements Function1<Module, Unit> so that the whole registration list can be applied to any
 * Module with a single invoke call. The object holds no state, so applying it is only a sequence
 * of single and factory calls.
 */
private object AppModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // Scopes the single and factory calls to the given Module, so each call adds a definition
        // there and not to some other receiver.
        with(module) {
            // The String is bound only under the qualifier named("appVersion"). A plain
            // get<String>() with no qualifier does not match this binding; callers must pass the
            // same named qualifier to reach it.
            single<String>(named("appVersion"), definition = appVersionDefinition)
            // The two OkHttpClient bindings differ only by qualifier, named("default") versus
            // named("plain"). Neither is unqualified, so injection must name one. Both are
            // factories, so every lookup runs the definition again and returns a new client
            // object.
            factory<OkHttpClient>(named("default"), definition = defaultClientDefinition)
            factory<OkHttpClient>(named("plain"), definition = plainClientDefinition)
            // A single: the definition runs on the first lookup, and every later lookup returns
            // that same Gson. A null qualifier makes this the default, unnamed binding for the
            // type.
            single<Gson>(
                qualifier = null,
                definition = gsonDefinition
            )
            // A factory: every get or inject of CarSharingApi calls carSharingApiDefinition again.
            // Two consumers therefore never share one instance through this binding.
            factory<CarSharingApi>(
                qualifier = null,
                definition = carSharingApiDefinition
            )
            factory<RegistrationApi>(
                qualifier = null,
                definition = registrationApiDefinition
            )
            factory<RegionsApi>(
                qualifier = null,
                definition = regionsApiDefinition
            )
            // ResourceProvider is only an import alias for
            // ru.belnolor.core.domain.ResourceManager. Koin keys bindings by the real class, so
            // consumers must ask for ResourceManager, under either name, to receive this factory.
            factory<ResourceProvider>(
                qualifier = null,
                definition = resourceProviderDefinition
            )
            // Registered as a factory, so the definition is re-run on each injection instead of
            // its result being cached by Koin.
            factory<SharedPreferences>(
                qualifier = null,
                definition = sharedPreferencesDefinition
            )
            // A single: all consumers of TokenProvider receive the same object. Any state kept
            // inside it is therefore seen by every holder.
            single<TokenProvider>(
                qualifier = null,
                definition = tokenProviderDefinition
            )
            // This is the only Interceptor binding in this module, with no qualifier, and it is a
            // single. Every unqualified get<Interceptor>() resolved here yields one shared
            // instance, created on first request.
            single<Interceptor>(
                qualifier = null,
                definition = okHttpComponentDefinition
            )
            // Geocoder, the Android platform class, is built fresh by geocoderDefinition on each
            // lookup.
            factory<Geocoder>(
                qualifier = null,
                definition = geocoderDefinition
            )
            // This binds the Joda-Time DateTimeFormatter type from the org.joda.time.format
            // import, not java.time's formatter. A consumer asking for the java.time type does not
            // reach this definition.
            factory<DateTimeFormatter>(
                qualifier = null,
                definition = dateTimeFormatterDefinition
            )
            // A factory: each consumer gets its own KeyActiveStore object. Fields held in one
            // instance are not visible through another.
            factory<KeyActiveStore>(
                qualifier = null,
                definition = keyActiveStoreDefinition
            )
            factory<AuthRemoteSource>(
                qualifier = null,
                definition = authRemoteSourceDefinition
            )
            factory<BonusesApi>(
                qualifier = null,
                definition = bonusesApiDefinition
            )
            factory<OrderApi>(
                qualifier = null,
                definition = orderApiDefinition
            )
            // AuthorizedApiClient is a factory like the API bindings around it. Whatever it
            // depends on is resolved anew each time this definition runs, except for the
            // dependencies bound as singles.
            factory<AuthorizedApiClient>(
                qualifier = null,
                definition = authorizedApiClientDefinition
            )
            factory<CurrentOrdersApi>(
                qualifier = null,
                definition = currentOrdersApiDefinition
            )
            factory<DocumentApi>(
                qualifier = null,
                definition = documentApiDefinition
            )
            factory<AttachmentApi>(
                qualifier = null,
                definition = attachmentApiDefinition
            )
            factory<ProfileApi>(
                qualifier = null,
                definition = profileApiDefinition
            )
            factory<RouteApi>(
                qualifier = null,
                definition = routeApiDefinition
            )
            factory<AppInfoApi>(
                qualifier = null,
                definition = appInfoApiDefinition
            )
            factory<RentApi>(
                qualifier = null,
                definition = rentApiDefinition
            )
            factory<OpenCarApi>(
                qualifier = null,
                definition = openCarApiDefinition
            )
            factory<CarServiceApi>(
                qualifier = null,
                definition = carServiceApiDefinition
            )
            // ActiveOrdersPresenter is registered as a plain factory without the view-model flag.
            // Each request creates a new presenter.
            factory<ActiveOrdersPresenter>(
                qualifier = null,
                definition = activeOrdersPresenterDefinition
            )
            factory<ParkingZoneApi>(
                qualifier = null,
                definition = parkingZoneApiDefinition
            )
            factory<GeoZoneApi>(
                qualifier = null,
                definition = geoZoneApiDefinition
            )
            factory<ServiceClient>(
                qualifier = null,
                definition = serviceClientDefinition
            )
            // The type argument, CarsApi, decides the key under which this is found. The alias
            // carsApiDefinition points to the imported CarRepositoryDefinition, and consumers look
            // up CarsApi.
            factory<CarsApi>(
                qualifier = null,
                definition = carsApiDefinition
            )
            // The AddressResolver key is filled by the definition imported as
            // GeocoderAddressResolverDefinition. The lookup is made by the interface type alone.
            factory<AddressResolver>(
                qualifier = null,
                definition = addressResolverDefinition
            )
            factory<DeliveryRepository>(
                qualifier = null,
                definition = deliveryRepositoryDefinition
            )
            factory<CarsMapRepository>(
                qualifier = null,
                definition = carsMapRepositoryDefinition
            )
            factory<MapController>(
                qualifier = null,
                definition = mapControllerDefinition
            )
            // Bound under InstallmentsRepository. The definition value is
            // TariffRepositoryDefinition, imported under the alias
            // installmentsRepositoryDefinition, so the lowercase name does not match the real
            // definition's name.
            factory<InstallmentsRepository>(
                qualifier = null,
                definition = installmentsRepositoryDefinition
            )
            factory<InstallmentsIntervalMapper>(
                qualifier = null,
                definition = installmentsIntervalMapperDefinition
            )
            factory<PaymentSource>(
                qualifier = null,
                definition = paymentSourceDefinition
            )
            // StatusBarHelper is an alias of carsharing.anytime.utils.ActivityHelper, which is the
            // class Koin keys on. As a single, the one helper is shared by everything that injects
            // it.
            single<StatusBarHelper>(
                qualifier = null,
                definition = statusBarHelperDefinition
            )
            // A single, so every consumer that injects MultiDriverRepository receives the same
            // repository object.
            single<MultiDriverRepository>(
                qualifier = null,
                definition = multiDriverRepositoryDefinition
            )
            // The last plain factory before the view-model group. Every marker-factory request
            // builds a new CarMarkerFactory.
            factory<CarMarkerFactory>(
                qualifier = null,
                definition = carMarkerFactoryDefinition
            )
            // View models: factory definitions flagged for the Android ViewModel store
            factory<ActivityViewModel>(
                qualifier = null,
                definition = activityViewModelDefinition
            ).also { it.setIsViewModel() }
            // Calling factory and then setIsViewModel on the returned definition is what Koin's
            // viewModel { } DSL does internally. Each lookup still runs the definition, and the
            // flag marks the entry as a view model.
            factory<LoginViewModel>(
                qualifier = null,
                definition = loginViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<CodeViewModel>(
                qualifier = null,
                definition = codeViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<ChatViewModel>(
                qualifier = null,
                definition = chatViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<BuyTimesViewModel>(
                qualifier = null,
                definition = buyTimesViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<PlaceViewModel>(
                qualifier = null,
                definition = placeViewModelDefinition
            ).also { it.setIsViewModel() }
            // ScreenViewModel is an alias of viewmodel.BookingHistoryViewModel. The binding is
            // keyed by BookingHistoryViewModel, and its definition is imported as
            // BookingHistoryViewModelDefinition.
            factory<ScreenViewModel>(
                qualifier = null,
                definition = screenViewModelDefinition
            ).also { it.setIsViewModel() }
            // Two distinct ProfileViewModel classes are bound, one from app.liveness2 and one from
            // presentation.profile. They are written fully qualified so the names do not clash.
            // Being different classes, they form separate keys with separate definitions.
            factory<app.liveness2.ProfileViewModel>(
                qualifier = null,
                definition = documentsProfileViewModelDefinition
            ).also { it.setIsViewModel() }
            // This is the presentation.profile class. Consumers must import this exact type to
            // receive profileViewModelDefinition rather than documentsProfileViewModelDefinition.
            factory<presentation.profile.ProfileViewModel>(
                qualifier = null,
                definition = profileViewModelDefinition
            ).also { it.setIsViewModel() }
            // Unqualified here, CarControlViewModel is the imported
            // carsharing.anytime.presentation.key class. The app.liveness2 class of the same
            // simple name is registered separately further down.
            factory<CarControlViewModel>(
                qualifier = null,
                definition = carControlViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<BankCardsViewModel>(
                qualifier = null,
                definition = bankCardsViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<ZoneViewModel>(
                qualifier = null,
                definition = zoneViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<PaymentViewModel>(
                qualifier = null,
                definition = paymentViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<FeedbackViewModel>(
                qualifier = null,
                definition = feedbackViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<DiscountViewModel>(
                qualifier = null,
                definition = discountViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<LivenessViewModel>(
                qualifier = null,
                definition = livenessViewModelDefinition
            ).also { it.setIsViewModel() }
            // This is the app.liveness2 CarControlViewModel, backed by
            // documentsCarControlViewModelDefinition. A consumer that imports the key-package
            // class instead receives the earlier binding.
            factory<app.liveness2.CarControlViewModel>(
                qualifier = null,
                definition = documentsCarControlViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<OrderViewModel>(
                qualifier = null,
                definition = orderViewModelDefinition
            ).also { it.setIsViewModel() }
            // CarsInteractor is registered with the view-model flag like its neighbours. It is
            // therefore resolved the same way as the surrounding view models, a new instance per
            // lookup.
            factory<CarsInteractor>(
                qualifier = null,
                definition = carsInteractorDefinition
            ).also { it.setIsViewModel() }
            factory<ActiveOrderViewModel>(
                qualifier = null,
                definition = activeOrderViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<ServicesViewModel>(
                qualifier = null,
                definition = servicesViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<ParkingLotViewModel>(
                qualifier = null,
                definition = parkingLotViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<ReplaceCarViewModel>(
                qualifier = null,
                definition = replaceCarViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<PackagesViewModel>(
                qualifier = null,
                definition = packagesViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<NewCalendarViewModel>(
                qualifier = null,
                definition = newCalendarViewModelDefinition
            ).also { it.setIsViewModel() }
            // Each view-model binding is a factory, so Koin itself caches none of them. Any reuse
            // across configuration changes depends on how the caller retrieves them, not on this
            // registration.
            factory<CarsMapViewModel>(
                qualifier = null,
                definition = carsMapViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<InstallmentsViewModel>(
                qualifier = null,
                definition = installmentsViewModelDefinition
            ).also { it.setIsViewModel() }
            factory<CaptchaViewModel>(
                qualifier = null,
                definition = captchaViewModelDefinition
            ).also { it.setIsViewModel() }
            // Like every view-model entry from ActivityViewModel onward, this one is unqualified.
            // There is exactly one PickupNowViewModel binding, reachable by its type alone.
            factory<PickupNowViewModel>(
                qualifier = null,
                definition = pickupNowViewModelDefinition
            ).also { it.setIsViewModel() }
        }
    }
}
