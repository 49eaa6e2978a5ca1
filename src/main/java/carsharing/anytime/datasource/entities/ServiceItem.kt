/*
 * Sealed parcelable base, so its subclasses must share this package and module.
 */
package carsharing.anytime.datasource.entities

import android.os.Parcelable

sealed class ServiceItem : Parcelable {
}
