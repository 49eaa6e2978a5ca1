/*
 * Converts Joda DateTime values to and from JSON strings for Gson. Serializing writes the value's
 * toString form, and deserializing parses that text back into a DateTime.
 */
package carsharing.anytime.datasource

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import java.lang.reflect.Type

class DateTimeTypeConverter : JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext?
    ): DateTime? {
        // A null element yields null instead of an error. Text that DateTime cannot parse makes
        // the constructor throw, so the whole Gson parse fails.
        return json?.asString?.let(::DateTime)
    }

    override fun serialize(
        src: DateTime,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(src.toString())
    }

}
