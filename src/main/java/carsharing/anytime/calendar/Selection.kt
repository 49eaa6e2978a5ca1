/*
 * Holds an optional from/to pair of instants, both null by default, parcelable.
 */
package carsharing.anytime.calendar

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

@Parcelize
data class Selection(
    val from: DateTime? = null,
    val to: DateTime? = null
) : Parcelable
