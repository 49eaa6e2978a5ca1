/*
 * Bundles an app configuration and a country result so both can travel together through an Android
 * Parcel; writeToParcel and CREATOR.createFromParcel must keep the same field order.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.os.Parcel
import android.os.Parcelable

import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.domain.CountryResultData

data class CountriesData(
    val appConfig: AppConfig,
    val countriesData: CountryResultData
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // appConfig goes first and countriesData second, and createFromParcel reads them back in
        // that order, so reordering either side breaks the other.
        dest.writeParcelable(appConfig, flags)
        dest.writeParcelable(countriesData, flags)
    }

    companion object CREATOR : Parcelable.Creator<CountriesData> {
        override fun createFromParcel(parcel: Parcel): CountriesData {
            val appConfig = parcel.readParcelable<AppConfig>(CountriesData::class.java.classLoader)
            val countriesData = parcel.readParcelable<CountryResultData>(CountriesData::class.java.classLoader)
            // Both reads must yield non-null values, or !! throws NullPointerException.
            return CountriesData(appConfig!!, countriesData!!)
        }

        override fun newArray(size: Int): Array<CountriesData?> {
            return arrayOfNulls(size)
        }
    }
}
