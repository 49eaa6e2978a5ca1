/*
 * Builds a FromTo from a JSON object with "from" and "to" fields, each parsed with a
 * year-month-day pattern.
 */
package carsharing.anytime.datasource

import carsharing.anytime.datasource.entities.FromTo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import java.lang.reflect.Type

class FromToTypeConverter : JsonDeserializer<FromTo> {
    /**
     * The pattern has no time or zone part, so each parsed value falls at midnight in the default
     * time zone.
     */
    private val dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext?
    ): FromTo? {

        // A null element yields a null FromTo. A missing field hands null to the formatter instead
        // of being skipped.
        return json?.asJsonObject?.let { fromTo ->
            FromTo(
                from = dateFormatter.parseDateTime(fromTo["from"]?.asString),
                to = dateFormatter.parseDateTime(fromTo["to"]?.asString)
            )
        }
    }
}
