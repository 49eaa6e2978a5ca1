/*
 * Keeps GeoJSON unparsed: the whole JSON element is turned back into text and wrapped in a
 * GeoJson.
 */
package carsharing.anytime.datasource

import carsharing.anytime.datasource.entities.zone.GeoJson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class GeoJsonDeserializer : JsonDeserializer<GeoJson> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): GeoJson {
        // A null element gives GeoJson(null) rather than a null result.
        return GeoJson(json?.toString())
    }
}
