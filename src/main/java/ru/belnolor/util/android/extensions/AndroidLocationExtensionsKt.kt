/*
 * Joins the street and the house number into one line, so "Main St" and "5" give "Main St, 5".
 */
package ru.belnolor.util.android.extensions

import android.location.Address

fun Address.toShortAddressString(): String = listOf(
    thoroughfare,
    subThoroughfare
).joinToString(", ")
