// A small stand-in for the gitlive Firebase SDK (Firestore values), talking to the local stub server
// over REST. Maps Kotlin values to Firestore's typed JSON (stringValue, integerValue, doubleValue,
// booleanValue, nullValue, arrayValue, mapValue; @Serializable objects go through
// kotlinx-serialization first) and typed JSON back to JsonElement (for serializers) or to plain
// Kotlin values (Long, Double, String, Boolean, List, Map) where the caller asks for Any.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.FirebaseRest
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

/** FieldValue sentinels met while encoding: transforms for `:commit`, deletions for the mask. */
internal class Sentinels {
    val transforms = mutableListOf<JsonObject>()
    val deletes = mutableListOf<String>()
}

internal object Values {
    private val simpleKey = Regex("[A-Za-z_][A-Za-z_0-9]*")
    val nullTyped = JsonObject(mapOf("nullValue" to JsonNull))

    /** One segment of a field path, back-quoted when it is not a plain identifier. */
    fun seg(key: String) = if (simpleKey.matches(key)) key else "`" + key.replace("\\", "\\\\").replace("`", "\\`") + "`"
    fun join(prefix: String, key: String) = if (prefix.isEmpty()) seg(key) else "$prefix.${seg(key)}"

    private fun typed(kind: String, v: JsonElement) = JsonObject(mapOf(kind to v))
    fun mapValue(fields: JsonObject) = typed("mapValue", JsonObject(mapOf("fields" to fields)))
    fun arrayValue(values: List<JsonObject>) = typed("arrayValue", JsonObject(mapOf("values" to JsonArray(values))))

    /** A Kotlin value as a typed value; a sentinel (only where [s] is given) is recorded and gives null. */
    fun encode(value: Any?, path: String = "", s: Sentinels? = null): JsonObject? = when (value) {
        null -> nullTyped
        is FieldValue -> {
            requireNotNull(s) { "FieldValue.${value.kind} is not allowed here" }
            value.toTransform(path)?.let { s.transforms += it } ?: run { s.deletes += path }
            null
        }
        is JsonElement -> fromJson(value)
        is Boolean -> typed("booleanValue", JsonPrimitive(value))
        is String, is Char -> typed("stringValue", JsonPrimitive(value.toString()))
        is Byte, is Short, is Int, is Long -> typed("integerValue", JsonPrimitive(value.toString()))
        is Number -> typed("doubleValue", JsonPrimitive(value.toDouble()))
        is Enum<*> -> typed("stringValue", JsonPrimitive(value.name))
        is Map<*, *> -> mapValue(encodeMap(value, path, s))
        is Iterable<*> -> arrayValue(value.map { encode(it)!! })
        is Array<*> -> arrayValue(value.map { encode(it)!! })
        is IntArray -> arrayValue(value.map { encode(it)!! })
        is LongArray -> arrayValue(value.map { encode(it)!! })
        is DoubleArray -> arrayValue(value.map { encode(it)!! })
        else -> fromJson(toJson(value))
    }

    fun encodeMap(map: Map<*, *>, prefix: String = "", s: Sentinels? = null): JsonObject =
        JsonObject(map.entries.mapNotNull { (k, v) ->
            encode(v, join(prefix, k.toString()), s)?.let { k.toString() to it }
        }.toMap())

    /** A @Serializable object (or anything kotlinx-serialization knows by its class) as JSON. */
    fun toJson(value: Any): JsonElement = FirebaseRest.json.encodeToJsonElement(serializer(value::class.java), value)

    /** The fields a write stores: a Map as given, or an object's JSON properties. */
    fun fieldMap(data: Any): Map<*, *> = when (data) {
        is Map<*, *> -> data
        else -> toJson(data) as? JsonObject ?: throw IllegalArgumentException("${data::class} is not a document")
    }

    fun fromJson(e: JsonElement): JsonObject = when (e) {
        is JsonNull -> nullTyped
        is JsonObject -> mapValue(JsonObject(e.mapValues { fromJson(it.value) }))
        is JsonArray -> arrayValue(e.map { fromJson(it) })
        is JsonPrimitive -> when {
            e.isString -> typed("stringValue", e)
            e.booleanOrNull != null -> typed("booleanValue", e)
            e.content.toLongOrNull() != null -> typed("integerValue", JsonPrimitive(e.content))
            else -> typed("doubleValue", JsonPrimitive(e.content.toDouble()))
        }
    }

    /** Typed value → JsonElement, for decoding with a serializer. */
    fun toJsonElement(t: JsonObject?): JsonElement {
        val (kind, v) = t?.entries?.firstOrNull() ?: return JsonNull
        return when (kind) {
            "integerValue" -> JsonPrimitive(v.jsonPrimitive.content.toLong())
            "doubleValue" -> JsonPrimitive(v.jsonPrimitive.content.toDouble())
            "booleanValue" -> JsonPrimitive(v.jsonPrimitive.content.toBoolean())
            "nullValue" -> JsonNull
            "arrayValue" -> JsonArray((v.jsonObject["values"] as? JsonArray).orEmpty().map { toJsonElement(it.jsonObject) })
            "mapValue" -> JsonObject((v.jsonObject["fields"] as? JsonObject).orEmpty().mapValues { toJsonElement(it.value.jsonObject) })
            "geoPointValue" -> v
            else -> JsonPrimitive(v.jsonPrimitive.content) // string, timestamp, reference, bytes
        }
    }

    /** Typed value → plain Kotlin value (Long, Double, String, Boolean, List, Map, null). */
    fun toPlain(t: JsonObject?): Any? = plain(toJsonElement(t))
    private fun plain(e: JsonElement): Any? = when (e) {
        is JsonNull -> null
        is JsonObject -> e.mapValues { plain(it.value) }
        is JsonArray -> e.map { plain(it) }
        is JsonPrimitive -> when {
            e.isString -> e.content
            e.booleanOrNull != null -> e.booleanOrNull
            else -> e.content.toLongOrNull() ?: e.content.toDouble()
        }
    }

    /** Looks up a dotted field path (`a.b.c`, back-quoted segments allowed) in document fields. */
    fun lookup(fields: JsonObject?, path: String): JsonObject? {
        var cur: JsonObject? = fields ?: return null
        val parts = Regex("`((?:[^`\\\\]|\\\\.)*)`|[^.]+").findAll(path).map { m ->
            m.groups[1]?.value?.replace(Regex("\\\\(.)"), "$1") ?: m.value
        }.toList()
        parts.forEachIndexed { i, p ->
            val v = cur?.get(p)?.jsonObject ?: return null
            if (i == parts.lastIndex) return v
            cur = v["mapValue"]?.jsonObject?.get("fields")?.jsonObject
        }
        return null
    }

    private fun mentionsAny(type: KType): Boolean =
        (type.classifier as? KClass<*>) == Any::class || type.arguments.any { a -> a.type?.let(::mentionsAny) ?: true }

    /** Decodes a typed value as [type]: plain values where the type names Any, a serializer otherwise. */
    fun decode(t: JsonObject?, type: KType): Any? =
        if (mentionsAny(type)) toPlain(t)
        else FirebaseRest.json.decodeFromJsonElement(serializer(type), toJsonElement(t))
}

@PublishedApi
internal fun decodeTyped(t: JsonObject?, type: KType): Any? = Values.decode(t, type)
