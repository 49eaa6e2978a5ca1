package carsharing.anytime.ext

import android.content.Context
import android.location.Geocoder
import app.repository.GeocoderAddressResolver

/**
 * The street address at the point, found by the device's geocoder; empty when none is found or
 * the geocoder fails.
 */
fun Context.formatLocation(lat: Double, lng: Double): String =
    GeocoderAddressResolver(Geocoder(this)).resolveAddress(lat, lng).onErrorReturnItem("").blockingGet()

@JvmName("formatLocationIn")
fun formatLocation(context: Context, lat: Double, lng: Double) = context.formatLocation(lat, lng)
