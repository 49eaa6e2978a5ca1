/*
 * Gson adapter between ActionType and its type string that writes the string or JSON null. On
 * read, it lowercases with the default locale before lookup, so "TEXT" becomes "text" and maps to
 * TEXT.
 */
package carsharing.anytime.presentation.chat.dto

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.Locale

class ActionTypeConverter : TypeAdapter<ActionType?>() {
    override fun write(writer: JsonWriter, type: ActionType?) {
        if (type == null) writer.nullValue() else writer.value(type.type)
    }

    override fun read(reader: JsonReader): ActionType? =
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            null
        } else
            ActionType.findByType(reader.nextString().lowercase(Locale.getDefault()))
}
