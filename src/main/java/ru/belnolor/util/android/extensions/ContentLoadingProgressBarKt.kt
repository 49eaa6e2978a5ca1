/*
 * Animates the change on API 24 and above, where setProgress(int, boolean) exists, and sets the
 * value plainly on older versions.
 */
package ru.belnolor.util.android.extensions

import android.os.Build
import androidx.core.widget.ContentLoadingProgressBar

fun ContentLoadingProgressBar.setPercents(percents: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(percents, true)
    } else {
        progress = percents
    }
}
