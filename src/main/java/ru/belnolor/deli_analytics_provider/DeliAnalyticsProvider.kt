/*
 * Hands out one DeliAnalytics implementation per provider instance, chosen from the backend that
 * AnalyticsServiceResolver reports: Firebase, HMS, or a stub when neither is available.
 */
package ru.belnolor.deli_analytics_provider

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.analytics.HiAnalytics
import ru.belnolor.deli_analytics_provider.analytics.DeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.FirebaseDeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.HmsDeliAnalytics
import ru.belnolor.deli_analytics_provider.analytics.StubDeliAnalytics
import ru.belnolor.deli_analytics_provider.data.AnalyticsService

class DeliAnalyticsProvider(private val context: Context) {

  /**
   * Resolved on first access and cached for this instance, so the service check and SDK
   * getInstance calls run once; each new provider repeats them.
   */
  private val vendorAnalytics: DeliAnalytics by lazy {
    when (AnalyticsServiceResolver.resolve(context)) {
        is AnalyticsService.Firebase -> FirebaseDeliAnalytics(FirebaseAnalytics.getInstance(context))
        is AnalyticsService.Hms -> HmsDeliAnalytics(
          HiAnalytics.getInstance(context),
          HmsInstanceId.getInstance(context)
        )
        is AnalyticsService.Unknown -> StubDeliAnalytics()
    }
  }

  fun getDeliAnalytics(): DeliAnalytics = vendorAnalytics
}
