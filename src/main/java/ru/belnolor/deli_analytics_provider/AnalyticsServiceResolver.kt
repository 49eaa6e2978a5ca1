/*
 * Picks the analytics backend the device supports by querying Google Play services first, then
 * Huawei Mobile Services, and falls back to Unknown.
 */
package ru.belnolor.deli_analytics_provider

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability
import ru.belnolor.deli_analytics_provider.data.AnalyticsService

object AnalyticsServiceResolver {

  fun resolve(context: Context): AnalyticsService {
    val googleAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
    val isGoogleServicesAvailable = googleAvailability == ConnectionResult.SUCCESS
    // A device with both services gets Firebase because the Google branch is tested first; any
    // non-SUCCESS Google status counts as unavailable.
    return when {
      isGoogleServicesAvailable -> AnalyticsService.Firebase
      // HMS is only queried when Google services are unavailable
      HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) ==
          com.huawei.hms.api.ConnectionResult.SUCCESS -> AnalyticsService.Hms
      else -> AnalyticsService.Unknown
    }
  }
}
