// Stands in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which is served
// here only in versions that need a newer Kotlin and Firebase than the app's. Crash reports go to
// the device log instead of Google's servers: each recorded exception is written with the custom
// keys set before it.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {
    private val keys = linkedMapOf<String, String>()

    fun setCustomKey(key: String, value: Int) = setCustomKey(key, value.toString())

    fun setCustomKey(key: String, value: String) {
        keys[key] = value
    }

    fun recordException(throwable: Throwable) {
        Log.w("Crashlytics", "non-fatal $keys", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
