// Stand-in for Huawei Analytics' HiAnalyticsInstance (com.huawei.hms:hianalytics), which is
// published only in Huawei's own repository. Events and user profile values are dropped.
package com.huawei.hms.analytics

import android.os.Bundle

class HiAnalyticsInstance internal constructor() {

    fun onEvent(eventName: String, params: Bundle) = Unit

    fun setUserProfile(name: String, value: String) = Unit
}
