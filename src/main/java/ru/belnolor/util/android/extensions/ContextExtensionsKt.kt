/*
 * Context helpers for resources, bitmaps, permissions, launching system or other apps' screens,
 * and the soft keyboard. The launch helpers build an Intent and start it from the given context,
 * and most of them catch any failure, so a missing handler does nothing or returns false. The
 * keyboard helpers act only for an Activity context and a view attached to a window. changeLocale
 * rewrites the Resources configuration of the context it is given.
 */
package ru.belnolor.util.android.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.appcompat.content.res.AppCompatResources
import java.util.Locale

fun Context.getDimen(dimenRes: Int): Int =
    resources.getDimensionPixelSize(dimenRes)

/**
 * Renders the drawable into an ARGB_8888 bitmap of its intrinsic size and returns null only when
 * the drawable cannot be loaded.
 */
fun Context.getBitmapFromVector(
    drawableResId: Int
): Bitmap? =
    ContextCompat.getDrawable(this, drawableResId)
        ?.let {
            Bitmap.createBitmap(
                it.intrinsicWidth,
                it.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            ).apply {
                val canvas = Canvas(this)
                it.setBounds(0, 0, canvas.width, canvas.height)
                it.draw(canvas)
            }
        }

fun Context.getBitmapForDrawable(
    drawableResId: Int
): Bitmap {
    // Unlike getBitmapFromVector, a missing drawable throws NullPointerException here instead of
    // giving null.
    val drawable = AppCompatResources.getDrawable(this, drawableResId)!!
    return Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight,
        Bitmap.Config.ARGB_8888
    ).also {
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(Canvas(it))
    }
}

fun Context.compatColor(id: Int): Int = ContextCompat.getColor(this, id)

/**
 * When isAbove23() is false, the check is skipped and the permission counts as granted. Otherwise
 * the runtime grant state decides.
 */
fun Context.hasPermission(permission: String) =
    !isAbove23() || applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/**
 * Can open android implicit Intent
 */
fun Context.canOpen(intent: Intent) = intent.resolveActivity(packageManager) != null

/**
 * Opens this app's details screen in system settings; any failure to start it is ignored.
 */
fun openAppSettings(context: Context) {
    val intent = Intent().apply {
        action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", context.packageName, null)
    }
    try {
        context.startActivity(intent)
    } catch (e: Throwable) {
    }
}

fun openLocationSettings(context: Context) = try {
    context.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
} catch (e: Throwable) {
}

/**
 * Tries the market: link first and falls back to the web page only on ActivityNotFoundException.
 * The fallback start is not caught, so its exception reaches the caller. Returns the receiver for
 * chaining.
 */
fun Context.openAppInPlayMarket(): Context = apply {
    val appPackageName = packageName
    try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$appPackageName")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            )
        )
    }
}

fun Context.openForView(link: String): Boolean {
    try {
        val url = if (Uri.parse(link).scheme == null) "http://$link" else link
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    } catch (e: Throwable) {
        return false
    }
}

fun openDial(context: Context, phone: String) {
    // ACTION_DIAL only fills the dialer with the number; it does not place the call.
    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse("tel:$phone")
    try {
        context.startActivity(intent)
    } catch (e: Throwable) {

    }
}

/**
 * The keyboard is shown only for an Activity context and a view with a window token; in any other
 * case nothing happens.
 */
fun showKeyboard(context: Context?, view: View) {
    if (context is Activity) {
        if (view.windowToken != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, 0)
        }
    }
}

/**
 * Uses the same guards as showKeyboard and hides the keyboard through the view's window token.
 */
fun hideKeyboard(context: Context?, view: View) {
    if (context is Activity) {
        if (view.windowToken != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}

fun changeLocale(context: Context, locale: Locale) {
    // Sets the process default locale and updates this context's Resources configuration in place,
    // so resources loaded afterwards use the new locale.
    Locale.setDefault(locale)
    val configuration: Configuration = context.getResources().getConfiguration()
    configuration.setLocale(locale)
    context.getResources()
        .updateConfiguration(configuration, context.getResources().getDisplayMetrics())
}
