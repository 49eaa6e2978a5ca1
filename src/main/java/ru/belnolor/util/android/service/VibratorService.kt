/*
 * Vibrates the device once for the given number of milliseconds, using VibrationEffect at default
 * strength from Android O on and the older call before that.
 */
package ru.belnolor.util.android.service

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibratorService(context: Context) {

    /**
     * Null when the system returns no Vibrator; vibrate then does nothing.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    @Suppress("DEPRECATION")
    fun vibrate(millis: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(millis)
        }
    }
}
