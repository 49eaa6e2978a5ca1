package ru.belnolor.core.data

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Mean radius in metres; makeCircle and computeOffset divide by it to get angular distance.
 */
const val EARTH_RADIUS = 6371009.0

//шаг для построения круга
const val STEP_FOR_CIRCLE = 0.3

/**
 * Flat approximation with steps of 0.3 radians from 0.0 to 6.0, giving 21 points; the last point
 * does not repeat the first.
 */
fun makeCircle(centre: LatLon, radius: Double): List<LatLon> {
    val result = mutableListOf<LatLon>()
    val degToRad = 0.017453292519943295 //PI / 180.0
    val lat1 = centre.lat * degToRad
    val lng1 = centre.lon * degToRad
    val rad = radius / EARTH_RADIUS
    var angle = 0.0
    while (angle <= 2 * PI) {
        val lat2 = lat1 + rad * sin(angle)
        // Dividing by cos(lat1) widens longitude offsets to match narrowing meridian spacing, so
        // near the poles they grow without bound.
        val lng2lat = lng1 + rad * cos(angle) / cos(lat1)
        result.add(LatLon(lat2 / degToRad, lng2lat / degToRad))

        angle += STEP_FOR_CIRCLE
    }

    return result
}

/**
 * Vincenty inverse formula on the WGS-84 ellipsoid; inputs in degrees, result in metres.
 */
fun distanceBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
    val a = 6378137.0
    val b = 6356752.3142
    val f = 1 / 298.257223563
    val degToRad = PI / 180.0
    val L = degToRad * lon2 - lon1 * degToRad
    val u1 = atan(tan(lat1 * degToRad) * (1 - f))
    val u2 = atan((1 - f) * tan(lat2 * degToRad))
    val cosU1 = cos(u1)
    val cosU2 = cos(u2)
    val sinU1 = sin(u1)
    val sinU2 = sin(u2)
    val cosU1cosU2 = cosU1 * cosU2
    val sinU1sinU2 = sinU1 * sinU2
    var sigma = 0.0
    var deltaSigma = 0.0
    var aDouble = 0.0
    var lambda = L
    var cosSigma = 0.0
    var sinSigma = 0.0
    var cosSqAlpha = 0.0
    var cos2SigmaM = 0.0
    // Vincenty iteration, at most 20 steps
    for (i in 0..19) {
        val cosLambda = cos(lambda)
        val sinLambda = sin(lambda)
        val t1 = cosU2 * sinLambda
        val t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda
        val sinSqSigma = t1 * t1 + t2 * t2
        sinSigma = sqrt(sinSqSigma)
        cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda
        sigma = atan2(sinSigma, cosSigma)
        val sinAlpha =
            if (sinSigma == 0.0) 0.0 else cosU1cosU2 * sinLambda / sinSigma
        cosSqAlpha = 1.0 - sinAlpha * sinAlpha
        cos2SigmaM =
            if (cosSqAlpha == 0.0) 0.0 else cosSigma - 2 * sinU1sinU2 / cosSqAlpha
        val uSquared = cosSqAlpha * ((a * a - b * b) / (b * b))
        aDouble = 1 + uSquared / 16384 * (4096 + uSquared * (-768 + uSquared * (320 - 175 * uSquared)))
        val bDouble = uSquared / 1024 * (256 + uSquared * (-128 + uSquared * (74 - 47 * uSquared)))
        val C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha))
        val cos2SigmaMSquared = cos2SigmaM * cos2SigmaM
        deltaSigma = bDouble * sinSigma * (cos2SigmaM + bDouble / 4 * (cosSigma * (-1 + 2 * cos2SigmaMSquared) -
                bDouble / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaMSquared)))
        val lambdaPrime = lambda
        lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)))
        // Stops once lambda changes by less than one part in 10^12, or after 20 passes.
        if (abs((lambda - lambdaPrime) / lambda) < 1E-12 || i >= 19) break
    }

    val dist = b * aDouble * (sigma - deltaSigma)
    return dist.toFloat()
}

/**
 * True if any vertex lies within radius metres of the point; an empty list gives false.
 */
fun List<LatLon>.intersectCircle(latitude: Double, longitude: Double, radius: Double): Boolean {
    forEach {
        if (distanceBetween(latitude, longitude, it.lat, it.lon) <= radius) {
            return true
        }
    }

    return false
}

/** Haversine distance in meters between two points given in degrees. */
fun LatLon.distanceTo(other: LatLon): Double {
    val lat1 = Math.toRadians(lat)
    val lon1 = Math.toRadians(lon)
    val lat2 = Math.toRadians(other.lat)
    val lon2 = Math.toRadians(other.lon)
    // Serves both to halve the differences and to double the arcsine.
    val d = 2.0
    // Uses the equatorial radius, not EARTH_RADIUS, so results differ slightly from computeOffset
    // distances.
    return d * asin(
        sqrt(
            sin((lat2 - lat1) / d).pow(2.0) +
                    cos(lat1) * cos(lat2) * sin((lon2 - lon1) / d).pow(2.0)
        )
    ) * 6378137.0
}

fun buildBounds(latLong: LatLon, radius: Double): List<LatLon> {

    // Headings of 0, 90, 180 and 270 degrees point north, east, south and west, returned in that
    // order.
    val northeast = computeOffset(latLong, radius, 0.0)
    val southwest = computeOffset(latLong, radius, 90.0)
    val northwest = computeOffset(latLong, radius, 180.0)
    val southeast = computeOffset(latLong, radius, 270.0)

    return listOf(northeast, southwest, northwest, southeast)

}

/**
 * Spherical destination point from a start, a distance and a heading measured clockwise from
 * north.
 */
private fun computeOffset(from: LatLon, distanceMeters: Double, headingDeg: Double): LatLon {
    val distance = distanceMeters / EARTH_RADIUS
    val heading = Math.toRadians(headingDeg)
    val fromLatLng = from
    val fromLatitude = Math.toRadians(fromLatLng.lat)
    val fromLongitude = Math.toRadians(fromLatLng.lon)
    val cosDistance = cos(distance)
    val sinDistance = sin(distance)
    val sinFromLatitude = sin(fromLatitude)
    val cosFromLatitude = cos(fromLatitude)
    val sinLatitude = cosDistance * sinFromLatitude + sinDistance * cosFromLatitude * cos(heading)
    val dLongitude = atan2(
        sinDistance * cosFromLatitude * sin(heading),
        cosDistance - sinFromLatitude * sinLatitude
    )
    return LatLon(
        lat = Math.toDegrees(asin(sinLatitude)),
        lon = Math.toDegrees(fromLongitude + dLongitude)
    )
}

fun List<LatLon>.containsCircleLocation(circle: List<LatLon>, geodesic: Boolean): Boolean {
    // Also keeps containsLocation from indexing an empty list.
    if (isEmpty()) return false
    circle.forEach {
        if (containsLocation(it.lat, it.lon, geodesic)) return true
    }
    return false
}

fun List<LatLon>.containsHoleCircleLocation(circle: List<LatLon>, geodesic: Boolean): Boolean {
    // Also keeps containsLocation from indexing an empty list; an empty circle then gives true.
    if (isEmpty()) return false
    circle.forEach {
        if (!containsLocation(it.lat, it.lon, geodesic)) return false
    }
    return true
}

/**
 * Counts edges crossed by the meridian from the point down to the South Pole; an odd count means
 * inside. An empty list throws at this[size - 1].
 */
fun List<LatLon>.containsLocation(latitude: Double, longitude: Double, geodesic: Boolean): Boolean {
    val lat3 = Math.toRadians(latitude)
    val lng3 = Math.toRadians(longitude)
    // Starting from the last vertex makes the closing edge back to the first one count.
    val prev = this[size - 1]
    var lat1 = Math.toRadians(prev.lat)
    var lng1 = Math.toRadians(prev.lon)
    var nIntersect = 0
    forEach {
        val dLng3 = wrap(lng3 - lng1, -Math.PI, Math.PI)
        // Special case: point equal to vertex is inside.
        if (lat3 == lat1 && dLng3 == 0.0) {
            return true
        }
        val lat2 = Math.toRadians(it.lat)
        val lng2 = Math.toRadians(it.lon)

        // Offset longitudes by -lng1.
        if (intersects(lat1, lat2, wrap(lng2 - lng1, -Math.PI, Math.PI), lat3, dLng3, geodesic)) {
            ++nIntersect
        }
        lat1 = lat2
        lng1 = lng2
    }
    return nIntersect and 1 != 0
}

/** Wraps the given value into the inclusive-exclusive interval between min and max.  */
fun wrap(n: Double, min: Double, max: Double): Double {
    // Example: wrap(4.0, -PI, PI) gives 4.0 - 2 * PI, about -2.283.
    return if (n >= min && n < max) n else mod(n - min, max - min) + min
}

/** Returns the non-negative remainder of x / m.  */
fun mod(x: Double, m: Double): Double {
    // Kotlin % keeps the dividend's sign, and adding m makes it non-negative, e.g. mod(-1.0, 3.0)
    // = 2.0.
    return (x % m + m) % m
}


/**
 * Returns the Mercator Y coordinate for a given latitude in radians.
 */
fun mercator(lat: Double): Double {
    // Zero at the equator and infinite at the poles; intersects excludes poles before calling it.
    return ln(tan(lat * 0.5 + PI / 4))
}

/**
 * Returns true if the meridian segment from point C down to the South Pole crosses segment AB.
 * Longitudes are offset so that point A lies on longitude 0.
 *
 * point A: (lat1, 0)
 * point B: (lat2, lng2)
 * point C: (lat3, dLng3)
 *
 * @param geodesic If false, AB is interpreted as a straight line in Mercator projection. Otherwise,
 * AB is interpreted as a geodesic.
 */
private fun intersects(
    lat1: Double, lat2: Double, lng2: Double, lat3: Double, dLng3: Double, geodesic: Boolean
): Boolean {
    // Both ends on the same side of the y-axis.
    if (dLng3 >= 0 && dLng3 >= lng2 || dLng3 < 0 && dLng3 < lng2) {
        return false
    }
    // Point is South Pole.
    if (lat3 <= -PI * 0.5) {
        return false
    }
    // Any segment end is a pole.
    if (lat1 <= -PI * 0.5 || lat2 <= -PI * 0.5 || lat1 >= PI * 0.5 || lat2 >= PI * 0.5) {
        return false
    }
    // wrap keeps lng2 in [-PI, PI), so this only catches an edge spanning exactly 180 degrees.
    if (lng2 <= -PI) {
        return false
    }
    // Dividing by lng2 is safe here, because a zero lng2 always returns at the first check.
    val linearLat = (lat1 * (lng2 - dLng3) + lat2 * dLng3) / lng2
    // Northern hemisphere and point under lat-lng line.
    if (lat1 >= 0 && lat2 >= 0 && lat3 < linearLat) {
        return false
    }
    // Southern hemisphere and point above lat-lng line.
    if (lat1 <= 0 && lat2 <= 0 && lat3 >= linearLat) {
        return true
    }
    // North Pole.
    if (lat3 >= PI * 0.5) {
        return true
    }

    // Compare lat3 with latitude on the GC/Rhumb segment corresponding to the same longitude.
    return if (geodesic) {
        tan(lat3) >= tanLatGC(lat1, lat2, lng2, dLng3)
    } else {
        mercator(lat3) >= mercatorLatRhumb(lat1, lat2, lng2, dLng3)
    }
}

/**
 * Returns the tangent of the latitude at longitude dLng on the great circle through (lat1, 0) and
 * (lat2, lng2).
 */
private fun tanLatGC(lat1: Double, lat2: Double, lng2: Double, dLng: Double): Double {
    // Here lng2 is non-zero and inside (-PI, PI), so sin(lng2) is non-zero.
    return (tan(lat1) * sin(lng2 - dLng) + tan(lat2) * sin(dLng)) / sin(lng2)
}

/**
 * Returns the Mercator Y at longitude dLng on the Rhumb line through (lat1, 0) and (lat2, lng2).
 */
private fun mercatorLatRhumb(lat1: Double, lat2: Double, lng2: Double, dLng: Double): Double {
    return (mercator(lat1) * (lng2 - dLng) + mercator(lat2) * dLng) / lng2
}
