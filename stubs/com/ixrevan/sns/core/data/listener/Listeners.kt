// Stand-in for the identity-verification SDK's listener interfaces
// (com.ixrevan.sns.core.data.listener), whose core module is not in the tree: the token expiration
// handler the app gives the builder, the icon handler and the instructions view handler.
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

/** Asked for a new access token when the backend refuses the current one; null gives up. */
interface TokenExpirationHandler {
    fun onTokenExpired(): String?
}

interface SNSIconHandler {

    fun getIcon(context: Context, key: String): Drawable?

    enum class SNSCommonIcons(val imageName: String) {
        ATTACHMENT("sns_ic_attachment"), DELETE("sns_ic_delete"), GALLERY("sns_ic_gallery"),
        IMAGE("sns_ic_image"), MORE("sns_ic_more"),
    }

    enum class SNSResultIcons(val imageName: String) {
        FAILURE("sns_ic_failure"), WARNING("sns_ic_warning"),
    }

    /** Icons are the app's drawables named by the key. */
    object Default : SNSIconHandler {
        override fun getIcon(context: Context, key: String): Drawable? {
            val id = context.resources.getIdentifier(key, "drawable", context.packageName)
            return if (id == 0) null else ContextCompat.getDrawable(context, id)
        }
    }
}

interface SNSInstructionsViewHandler {

    fun getView(context: Context, step: String, idDocType: String?, scene: String, position: String): View?

    enum class Position(val value: String) { FULLSCREEN("fullscreen") }
}
