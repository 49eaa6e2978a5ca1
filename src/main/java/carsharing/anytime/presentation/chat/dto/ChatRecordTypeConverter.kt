/*
 * Gson adapter that writes a ChatRecordType as its typeName or as JSON null. Reading consumes a
 * null token explicitly and otherwise looks up the string with no case folding, unlike
 * ActionTypeConverter, so unknown names read as null.
 */
package carsharing.anytime.presentation.chat.dto

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class ChatRecordTypeConverter : TypeAdapter<ChatRecordType?>() {
    override fun write(writer: JsonWriter, type: ChatRecordType?) {
        if (type == null) writer.nullValue() else writer.value(type.typeName)
    }

    override fun read(reader: JsonReader): ChatRecordType? =
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            null
        } else
            ChatRecordType.findByTypeName(reader.nextString())
}
