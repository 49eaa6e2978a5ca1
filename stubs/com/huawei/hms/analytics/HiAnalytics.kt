// Stand-in for Huawei Analytics' HiAnalytics entry point (com.huawei.hms:hianalytics), which is
// published only in Huawei's own repository. Without Huawei services there is nothing to report
// to, so the instance it returns drops what it is given.
package com.huawei.hms.analytics

import android.content.Context

object HiAnalytics {
    private val instance = HiAnalyticsInstance()

    @JvmStatic
    fun getInstance(context: Context): HiAnalyticsInstance = instance
}
