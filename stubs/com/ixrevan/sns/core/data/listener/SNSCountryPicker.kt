// Stand-in for the identity-verification SDK's country picker types (com.ixrevan.sns.core.data.listener;
// its core module is not in the tree): a country item and the listener told of a choice.
package com.ixrevan.sns.core.data.listener

object SNSCountryPicker {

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
}
