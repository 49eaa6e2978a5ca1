// Stand-in for the Google Places SDK model type (see api/Places.kt).
package com.google.android.libraries.places.api.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle

class AutocompletePrediction(val placeId: String, private val primaryText: String, private val secondaryText: String) {

    fun getPrimaryText(style: CharacterStyle?): SpannableString = styled(primaryText, style)

    fun getSecondaryText(style: CharacterStyle?): SpannableString = styled(secondaryText, style)

    private fun styled(text: String, style: CharacterStyle?) = SpannableString(text).apply {
        // Styles the whole text, unlike Places, which styles only query matches.
        if (style != null) setSpan(style, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
