package carsharing.anytime.datasource

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Picks the subtype of baseType by the label in the typeFieldName field when reading, and writes
 * the label of the value's class into that field when writing.
 */
class RuntimeTypeAdapterFactory<T> private constructor(
    private val baseType: Class<*>,
    private val typeFieldName: String
) : TypeAdapterFactory {

    private val labelToSubtype = LinkedHashMap<String, Class<*>>()
    private val subtypeToLabel = LinkedHashMap<Class<*>, String>()

    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        return this
    }

    override fun <R> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != baseType) return null
        val delegates = labelToSubtype.mapValues { gson.getDelegateAdapter(this, TypeToken.get(it.value)) }
        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R? {
                val element = Streams.parse(reader)
                if (element.isJsonNull) return null
                val label = element.asJsonObject.get(typeFieldName)?.asString
                    ?: throw JsonParseException("no $typeFieldName field in $baseType")
                val delegate = delegates[label]
                    ?: throw JsonParseException("unknown $typeFieldName '$label' for $baseType")
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(element) as R
            }

            override fun write(out: JsonWriter, value: R?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                val label = subtypeToLabel[(value as Any).javaClass]
                    ?: throw JsonParseException("${value.javaClass} is not registered for $baseType")
                @Suppress("UNCHECKED_CAST")
                val tree: JsonElement = (delegates.getValue(label) as TypeAdapter<Any>).toJsonTree(value)
                tree.asJsonObject.add(typeFieldName, JsonPrimitive(label))
                Streams.write(tree, out)
            }
        }
    }

    companion object {
        fun <T> of(baseType: Class<T>, typeFieldName: String): RuntimeTypeAdapterFactory<T> =
            RuntimeTypeAdapterFactory(baseType, typeFieldName)
    }
}
