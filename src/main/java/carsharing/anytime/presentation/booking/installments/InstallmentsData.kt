/*
 * Parcelable booking request for the installments screen; a null currentInterval means there is no
 * preselected interval.
 */
package carsharing.anytime.presentation.booking.installments

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InstallmentsData(
    val packageTeplateId: String,
    val manufacturerId: String,
    val start: String,
    val end: String,
    val currentInterval: Int?
) : Parcelable
