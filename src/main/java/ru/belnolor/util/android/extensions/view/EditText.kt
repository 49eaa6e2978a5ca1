/*
 * Two EditText helpers: one reports each text change as a plain String, and the other sets the
 * cursor drawable through the public API from Android Q on and through reflection on older
 * versions.
 */
package ru.belnolor.util.android.extensions.view

import android.os.Build
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.widget.doOnTextChanged
import timber.log.Timber

fun EditText.onTextChanged(action: (String) -> Unit) {
    doOnTextChanged { text, _, _, _ -> action(text.toString()) }
}

fun EditText.setCursorDrawableRes(@DrawableRes drawableRes: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        setTextCursorDrawable(drawableRes)
    } else {
        // Before Q the cursor drawable is only reachable through TextView's private field.
        try {
            TextView::class.java.getDeclaredField("mCursorDrawableRes")
                .apply { isAccessible = true }
                .setInt(this, drawableRes)
        } catch (e: Exception) {
            // Any failure, such as a missing or inaccessible field, is only logged, and the cursor
            // keeps the drawable it had.
            Timber.e(e)
        }
    }
}
