package carsharing.anytime.ext

import carsharing.anytime.datasource.entities.zone.GeoJson
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import ru.belnolor.core.data.LatLon
import ru.belnolor.core.data.containsLocation as ringContains

/**
 * True when the point lies inside one of the zone's polygons (outside its holes). The zone is the
 * raw GeoJSON text: a FeatureCollection, a Feature or a bare Polygon/MultiPolygon geometry.
 */
fun GeoJson.containsLocation(point: LatLng): Boolean {
    val text = json ?: return false
    return polygons(JsonParser.parseString(text)).any { rings ->
        rings.firstOrNull()?.ringContains(point.latitude, point.longitude, false) == true &&
            rings.drop(1).none { it.ringContains(point.latitude, point.longitude, false) }
    }
}

private fun polygons(element: JsonElement): List<List<List<LatLon>>> {
    if (!element.isJsonObject) return emptyList()
    val obj: JsonObject = element.asJsonObject
    return when (obj.get("type")?.asString) {
        "FeatureCollection" -> obj.getAsJsonArray("features").flatMap { polygons(it) }
        "Feature" -> obj.get("geometry")?.let { polygons(it) }.orEmpty()
        "Polygon" -> listOf(rings(obj.getAsJsonArray("coordinates")))
        "MultiPolygon" -> obj.getAsJsonArray("coordinates").map { rings(it.asJsonArray) }
        else -> emptyList()
    }
}

// GeoJSON positions are [longitude, latitude].
private fun rings(coordinates: com.google.gson.JsonArray): List<List<LatLon>> = coordinates.map { ring ->
    ring.asJsonArray.map { LatLon(it.asJsonArray[1].asDouble, it.asJsonArray[0].asDouble) }
}

/** Every vertex of the zone's polygons, in order (for fitting the camera to the zone). */
fun GeoJson.toLatLngs(): List<LatLng> {
    val text = json ?: return emptyList()
    return polygons(JsonParser.parseString(text)).flatten().flatten().map { LatLng(it.lat, it.lon) }
}
