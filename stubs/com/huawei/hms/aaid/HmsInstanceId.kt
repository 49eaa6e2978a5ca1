// Stand-in for Huawei's HmsInstanceId (com.huawei.hms:opendevice), which is published only in
// Huawei's own repository. The id is made on this device and kept for the app's process.
package com.huawei.hms.aaid

import android.content.Context
import java.util.UUID

class HmsInstanceId private constructor() {

    val id: String = UUID.randomUUID().toString()

    companion object {
        private val instance = HmsInstanceId()

        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = instance
    }
}
