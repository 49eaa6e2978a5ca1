// Stand-in for Huawei Mobile Services' HuaweiApiAvailability (com.huawei.hms:base), which is
// published only in Huawei's own repository. It always reports the services as missing, so the
// analytics resolver takes its Firebase (or stub) branch.
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {

    fun isHuaweiMobileServicesAvailable(context: Context): Int = ConnectionResult.SERVICE_MISSING

    companion object {
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }
}
