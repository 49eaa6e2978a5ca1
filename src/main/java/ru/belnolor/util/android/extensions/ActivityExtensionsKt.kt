/*
 * Activity helpers for four jobs: back handling tied to a lifecycle, picking content and turning
 * the result into a PickResult, status bar styling, and reading the launch extra stored under
 * "params". openForSelect and createPickResult are linked only through the request code that the
 * caller passes back to them.
 */
package ru.belnolor.util.android.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import java.io.Serializable
import ru.belnolor.util.android.data.PickResult

/**
 * The callback stays enabled while callback returns true. When it returns false, the callback
 * disables itself and calls onBackPressed again, so the dispatcher skips it and the press goes to
 * the next handler or the default. Nothing here enables it again.
 */
fun FragmentActivity.addOnBackPressedCallback(owner: LifecycleOwner, callback: () -> Boolean) {
    onBackPressedDispatcher
        .addCallback(owner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                this.isEnabled = callback()
                if (!isEnabled) {
                    onBackPressed()
                }
            }
        })
}

/**
 * Returns false instead of throwing when the picker cannot be started, for example when no app
 * handles this MIME type.
 */
fun Activity.openForSelect(type: String, requestCode: Int): Boolean {
    try {
        val intent = Intent().apply { this.type = type }
        startActivityForResult(intent.setAction(Intent.ACTION_GET_CONTENT), requestCode)
        return true
    } catch (e: Throwable) {
        return false
    }
}

fun Activity.createPickResult(requestCode: Int, resultCode: Int, data: Intent?): PickResult {
    val uri: Uri? = data?.data
    // Selected needs both RESULT_OK and a data Uri; any other case, including a null intent, is
    // Cancelled.
    return if (resultCode == Activity.RESULT_OK && uri != null) {
        PickResult.Selected(requestCode, uri.toString())
    } else {
        PickResult.Cancelled(requestCode)
    }
}

fun Activity.setLightStatusBar(lightStatusBar: Boolean, color: Int) {
    // Does nothing below API 23. The light flag is set or cleared without touching other
    // visibility bits, and color is a resource id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val decorView = window.decorView
        decorView.systemUiVisibility =
            if (lightStatusBar) {
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        window.statusBarColor = ContextCompat.getColor(this, color)
    }
}

fun Activity.setStatusBarColor(color: Int) {
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = color
}

fun <T : Serializable> Activity.extractParams() = intent.getSerializableExtra("params") as T

fun <T : Parcelable> Activity.extractParcelParams() =
    intent.getParcelableExtra<Parcelable>("params") as T
