package ru.belnolor.core.extensions

import android.app.Activity

// Does nothing in this build.
fun Activity.allowRotateInDebug() {
}
