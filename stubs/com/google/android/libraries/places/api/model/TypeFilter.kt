// Stand-in for the Google Places SDK model type (see api/Places.kt).
package com.google.android.libraries.places.api.model

enum class TypeFilter { ADDRESS }
