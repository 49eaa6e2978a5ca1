/*
 * Tests the LatLon polygon helpers on a one-degree square from 55 to 56 latitude and 37 to 38
 * longitude. It covers point-in-polygon with geodesic and straight edges, makeCircle circles
 * tested against the square with one-point and all-point rules, and the two distance functions.
 */
package ru.belnolor.core.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PolyUtilTest {

    private val square = listOf(LatLon(55.0, 37.0), LatLon(55.0, 38.0), LatLon(56.0, 38.0), LatLon(56.0, 37.0))

    @Test
    fun `containsLocation tells inside from outside, counts a vertex as inside, on both edge kinds`() {
        for (geodesic in listOf(true, false)) {
            assertTrue(square.containsLocation(55.5, 37.5, geodesic))
            // A corner of the square counts as inside.
            assertTrue(square.containsLocation(55.0, 37.0, geodesic))
            assertFalse(square.containsLocation(54.5, 37.5, geodesic))
            assertFalse(square.containsLocation(55.5, 38.5, geodesic))
        }
    }

    @Test
    fun `circle checks need one point inside for contains and all points for hole`() {
        val inside = makeCircle(LatLon(55.5, 37.5), 1000.0)
        val onEdge = makeCircle(LatLon(55.0, 37.5), 1000.0)
        val away = makeCircle(LatLon(50.0, 30.0), 1000.0)

        assertEquals(21, inside.size)
        // Each of the 21 points lies 1000 m from the centre, within 10 m.
        inside.forEach { assertEquals(1000.0, distanceBetween(55.5, 37.5, it.lat, it.lon).toDouble(), 10.0) }
        assertTrue(square.containsCircleLocation(inside, true) && square.containsHoleCircleLocation(inside, true))
        // A circle centred on the south edge has points both inside and outside the square. It
        // therefore passes the one-point check and fails the all-point check.
        assertTrue(square.containsCircleLocation(onEdge, true))
        assertFalse(square.containsHoleCircleLocation(onEdge, true))
        assertFalse(square.containsCircleLocation(away, true))
        // An empty polygon contains no circle under either rule.
        assertFalse(emptyList<LatLon>().containsCircleLocation(inside, true))
        assertFalse(emptyList<LatLon>().containsHoleCircleLocation(inside, true))
    }

    @Test
    fun `distances are metres on WGS-84 (Vincenty) and on the equatorial sphere (haversine)`() {
        // On WGS-84 one degree of longitude at the equator is 111319.49 m and one degree of
        // latitude is 110574.39 m.
        assertEquals(111319.49, distanceBetween(0.0, 0.0, 0.0, 1.0).toDouble(), 0.05)
        assertEquals(110574.39, distanceBetween(0.0, 0.0, 1.0, 0.0).toDouble(), 0.05)
        // distanceTo uses a sphere of the equatorial radius, so one degree of latitude gives the
        // WGS-84 longitude figure.
        assertEquals(111319.49, LatLon(0.0, 0.0).distanceTo(LatLon(1.0, 0.0)), 0.01)

        // The first centre lies on the south edge, so a 1000 m circle crosses it. The square's
        // centre is tens of kilometres from every edge, so that circle does not.
        assertTrue(square.intersectCircle(55.0, 37.01, 1000.0))
        assertFalse(square.intersectCircle(55.5, 37.5, 1000.0))
    }
}
