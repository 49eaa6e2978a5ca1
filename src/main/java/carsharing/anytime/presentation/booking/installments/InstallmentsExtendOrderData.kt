/*
 * Parcelable extend-order request; orderId and days go to byOrder, and currentInterval seeds the
 * selection.
 */
package carsharing.anytime.presentation.booking.installments

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InstallmentsExtendOrderData(
    val orderId: String,
    val days: String,
    val currentInterval: Int?
) : Parcelable
