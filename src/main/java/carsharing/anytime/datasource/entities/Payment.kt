/*
 * Holds a day count with its price and display title, and is parcelable through @Parcelize.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Payment(
    val days: Int,
    val price: Cost,
    val priceTitle:String
): Parcelable
