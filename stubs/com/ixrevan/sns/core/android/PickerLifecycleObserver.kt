// Stand-in for the identity-verification SDK's gallery picker (com.ixrevan.sns.core.android; its
// core module is not in the tree): picks one image of the given types through the activity result
// registry and gives its uri, with the request id, to the callback.
package com.ixrevan.sns.core.android

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class PickerLifecycleObserver(
    private val registry: ActivityResultRegistry,
    private val mimeTypes: Array<String>,
    private val callback: (String?, Uri?) -> Unit,
) : LifecycleEventObserver {

    private var requestId: String? = null
    private lateinit var launcher: ActivityResultLauncher<String>

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            launcher = registry.register(KEY, owner, ActivityResultContracts.GetContent()) { uri -> callback(requestId, uri) }
        }
    }

    fun pick(id: String) {
        requestId = id
        launcher.launch(mimeTypes.firstOrNull { it.contains('/') } ?: "image/*")
    }

    fun restoreRequestId(id: String) {
        requestId = id
    }

    fun lastRequestId(): String? = requestId

    private companion object {
        const val KEY = "sns_picker"
    }
}
