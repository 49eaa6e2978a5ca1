// Stand-in for the identity-verification SDK's country picker (com.ixrevan.sns.core.data.listener;
// its core module is not in the tree): a country item, the listener told of a choice, and the
// picker the SDK opens (by default a plain list dialog).
package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

interface SNSCountryPicker {

    fun pickCountry(context: Context, countries: List<CountryItem>, listener: CountryPickerListener)

    data class CountryItem(val code: String, val name: String) {
        override fun toString() = name

        companion object {
            /** Country code to name, sorted by name. */
            fun fromMap(countries: Map<String, String>): List<CountryItem> =
                countries.map { (code, name) -> CountryItem(code, name) }.sortedBy { it.name }
        }
    }

    interface CountryPickerListener {
        fun onCountrySelected(country: CountryItem)
    }

    object Default : SNSCountryPicker {
        override fun pickCountry(context: Context, countries: List<CountryItem>, listener: CountryPickerListener) {
            AlertDialog.Builder(context)
                .setItems(countries.map { it.name }.toTypedArray()) { _, which -> listener.onCountrySelected(countries[which]) }
                .show()
        }
    }
}

/** The country's flag: the app's drawable named sns_flag_<code>, if there is one. */
fun SNSCountryPicker.CountryItem.getFlagDrawable(context: Context): Drawable? {
    val id = context.resources.getIdentifier("sns_flag_${code.lowercase()}", "drawable", context.packageName)
    return if (id == 0) null else ContextCompat.getDrawable(context, id)
}
