/*
 * Registers the analytics components in Koin as singletons and combines two of them into one
 * Analytics. getModule exposes the module for the app's Koin setup.
 */
package carsharing.anytime.analytics

import analytics.AnalyticsRouter
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.belnolor.analytics.Analytics
import ru.belnolor.analytics.CompositeAnalytics
import ru.belnolor.analytics.HmsFirebaseAnalytics
import ru.belnolor.analytics.appsflyer.AppsFlyerAnalytics
import ru.belnolor.deli_analytics_provider.DeliAnalyticsProvider
import ru.belnolor.deli_analytics_provider.analytics.DeliAnalytics

object AnalyticsModule {
    private val analyticsModule = module {
        single<DeliAnalytics> { DeliAnalyticsProvider(get()).getDeliAnalytics() }
        single<HmsFirebaseAnalytics> { AnalyticsRouter(get()) }
        single<AppsFlyerAnalytics> {
            AppsFlyerAnalytics(
                get(),
                "YOUR_APPSFLYER_DEV_KEY"
            )
        }
        // Lists AppsFlyer before the router. DeliAnalytics is bound on its own and is not part of
        // this list.
        single<Analytics> { CompositeAnalytics(listOf(get<AppsFlyerAnalytics>(), get<HmsFirebaseAnalytics>())) }
        single<AnalyticEvents> { AnalyticsEvents (get()) }
    }

    fun getModule(): Module = analyticsModule
}
