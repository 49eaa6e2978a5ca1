// Stand-in for Huawei Mobile Services' ConnectionResult codes (com.huawei.hms:base), which is
// published only in Huawei's own repository.
package com.huawei.hms.api

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}
