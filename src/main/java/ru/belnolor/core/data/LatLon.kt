/*
 * Serializable latitude and longitude pair whose text form prints each value to six decimals.
 */
package ru.belnolor.core.data

import java.io.Serializable

data class LatLon(
    val lat: Double,
    val lon: Double
) : Serializable {

    val stringRepresentation = formatDouble(lat) + ", " + formatDouble(lon)

    /**
     * Swapping the comma keeps a dot separator even under decimal-comma locales, so 1.5 prints as
     * "1.500000".
     */
    private fun formatDouble(value: Double) =
        String.format("%.6f", value).replace(',', '.')
}
