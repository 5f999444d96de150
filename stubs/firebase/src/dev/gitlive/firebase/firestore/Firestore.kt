// A small stand-in for the gitlive Firebase SDK (Firestore part), talking to the local stub server
// over the Firestore REST v1 API: GET / PATCH (updateMask.fieldPaths) / DELETE documents, collection
// listing (pageSize/pageToken), `:runQuery` for where/orderBy/limit, and `:commit` for batches and
// FieldValue sentinels (update + updateTransforms). `snapshots` flows poll every 2 s and emit when
// the data changes.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.FirebaseRest
import dev.gitlive.firebase.auth.FirebaseAuth
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestoreException(message: String?, val httpStatus: Int) : FirebaseException(message)

enum class ServerTimestampBehavior { ESTIMATE, NONE, PREVIOUS }
enum class Direction { ASCENDING, DESCENDING }

class FieldValue private constructor(internal val kind: String, private val operand: Any?) {
    /** The `updateTransforms` entry for this sentinel at [path]; null for `delete`. */
    internal fun toTransform(path: String): JsonObject? = when (kind) {
        "delete" -> null
        "serverTimestamp" -> FirebaseRest.obj("fieldPath" to JsonPrimitive(path), "setToServerValue" to JsonPrimitive("REQUEST_TIME"))
        "increment" -> FirebaseRest.obj("fieldPath" to JsonPrimitive(path), "increment" to Values.encode(operand))
        else -> FirebaseRest.obj("fieldPath" to JsonPrimitive(path), kind to
            JsonObject(mapOf("values" to JsonArray((operand as List<*>).map { Values.encode(it)!! }))))
    }

    companion object {
        val delete = FieldValue("delete", null)
        val serverTimestamp = FieldValue("serverTimestamp", null)
        fun increment(value: Number) = FieldValue("increment", value)
        fun arrayUnion(vararg elements: Any?) = FieldValue("appendMissingElements", elements.toList())
        fun arrayRemove(vararg elements: Any?) = FieldValue("removeAllFromArray", elements.toList())
    }
}

/** REST addresses and calls (not part of the SDK's API). */
internal object Rest {
    val root get() = "projects/${FirebaseRest.projectId}/databases/(default)/documents"
    val base get() = "https://firestore.googleapis.com/v1/$root"
    private val keep = Regex("[A-Za-z0-9\\-._~@!$&'()*+,;=:]")
    /** Percent-encodes what may not stand in a path segment; the rest (e.g. `@` of e-mail ids) stays. */
    fun enc(path: String) = path.split('/').joinToString("/") { seg ->
        seg.map { c -> if (keep.matches(c.toString())) c.toString()
            else c.toString().toByteArray().joinToString("") { "%%%02X".format(it) } }.joinToString("")
    }
    fun url(path: String) = "$base/${enc(path)}"
    fun name(path: String) = "$root/$path"
    fun pathOf(name: String) = name.substringAfter("/documents/")

    suspend fun call(method: HttpMethod, url: String, body: JsonElement? = null, params: List<Pair<String, String>> = emptyList()): FirebaseRest.Reply =
        FirebaseRest.call(method, url, body, FirebaseAuth.instance.bearer()) { params.forEach { parameter(it.first, it.second) } }

    fun fail(r: FirebaseRest.Reply): Nothing = throw FirebaseFirestoreException(r.errorMessage(), r.status)

    suspend fun commit(writes: List<Write>) {
        if (writes.isEmpty()) return
        val r = call(HttpMethod.Post, "$base:commit", FirebaseRest.obj("writes" to JsonArray(writes.map { it.toJson() })))
        if (!r.ok) fail(r)
    }

    fun snapshotOf(doc: JsonObject): DocumentSnapshot = DocumentSnapshot(
        DocumentReference(pathOf(doc["name"]!!.jsonPrimitive.content)),
        doc["fields"] as? JsonObject ?: JsonObject(emptyMap()))

    /** Repeats [fetch] every 2 s and emits when [key] changes; network trouble is retried, HTTP 4xx ends the flow. */
    fun <T> poll(key: (T) -> Any?, fetch: suspend () -> T): Flow<T> = flow {
        var last: Any? = Unit
        while (true) {
            val v = try { fetch() } catch (e: CancellationException) { throw e
            } catch (e: FirebaseFirestoreException) { if (e.httpStatus in 400..499) throw e else null
            } catch (e: Exception) { null }
            if (v != null) { val k = key(v); if (k != last) { last = k; emit(v) } }
            delay(2000)
        }
    }
}

/** One document write: PATCH when it can, `:commit` when it has transforms (or comes in a batch). */
internal class Write(
    val path: String, val fields: JsonObject? = null, val mask: List<String>? = null,
    val transforms: List<JsonObject> = emptyList(), val mustExist: Boolean = false, val delete: Boolean = false,
) {
    fun toJson(): JsonObject = if (delete) FirebaseRest.obj("delete" to JsonPrimitive(Rest.name(path))) else FirebaseRest.obj(
        "update" to FirebaseRest.obj("name" to JsonPrimitive(Rest.name(path)), "fields" to (fields ?: JsonObject(emptyMap()))),
        "updateMask" to mask?.let { m -> JsonObject(mapOf("fieldPaths" to JsonArray(m.map(::JsonPrimitive)))) },
        "updateTransforms" to transforms.takeIf { it.isNotEmpty() }?.let(::JsonArray),
        "currentDocument" to if (mustExist) JsonObject(mapOf("exists" to JsonPrimitive(true))) else null)

    suspend fun run() {
        if (mustExist && !DocumentReference(path).get().exists) throw FirebaseFirestoreException("NOT_FOUND: No document to update: ${Rest.name(path)}", 404)
        if (delete) { val r = Rest.call(HttpMethod.Delete, Rest.url(path)); if (!r.ok && r.status != 404) Rest.fail(r); return }
        if (transforms.isNotEmpty() || mask?.isEmpty() == true) return Rest.commit(listOf(this))
        val params = mask.orEmpty().map { "updateMask.fieldPaths" to it } +
            (if (mustExist) listOf("currentDocument.exists" to "true") else emptyList())
        val r = Rest.call(HttpMethod.Patch, Rest.url(path), FirebaseRest.obj("fields" to (fields ?: JsonObject(emptyMap()))), params)
        if (!r.ok) Rest.fail(r)
    }

    companion object {
        /** set(): the whole document, or with merge only its top-level keys. */
        fun set(path: String, data: Any, merge: Boolean): Write {
            val s = Sentinels()
            val map = Values.fieldMap(data)
            val fields = Values.encodeMap(map, "", s)
            val mask = if (merge) fields.keys.map(Values::seg) + s.deletes else null
            return Write(path, fields, mask, s.transforms)
        }

        /** update(): each key is a dotted field path; the document must exist. */
        fun update(path: String, pairs: List<Pair<String, Any?>>): Write {
            val s = Sentinels()
            val tree = mutableMapOf<String, Any>()
            val mask = mutableListOf<String>()
            for ((fieldPath, value) in pairs) {
                val typed = Values.encode(value, fieldPath, s) ?: continue
                val keys = fieldPath.split('.')
                var node = tree
                keys.dropLast(1).forEach { k -> @Suppress("UNCHECKED_CAST") (node.getOrPut(k) { mutableMapOf<String, Any>() } as MutableMap<String, Any>).also { node = it } }
                node[keys.last()] = typed
                mask += fieldPath
            }
            fun toFields(m: Map<String, Any>): JsonObject = JsonObject(m.mapValues { (_, v) ->
                @Suppress("UNCHECKED_CAST") if (v is JsonObject) v else Values.mapValue(toFields(v as Map<String, Any>))
            })
            return Write(path, toFields(tree), mask + s.deletes, s.transforms, mustExist = true)
        }
    }
}

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath.trim('/'))
    fun document(documentPath: String) = DocumentReference(documentPath.trim('/'))
    fun batch() = WriteBatch()

    companion object { internal val instance by lazy { FirebaseFirestore() } }
}

class WriteBatch internal constructor() {
    private val writes = mutableListOf<Write>()
    fun set(documentRef: DocumentReference, data: Any, merge: Boolean = false) = apply { writes += Write.set(documentRef.path, data, merge) }
    fun update(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += Write.update(documentRef.path, data.toList()) }
    fun delete(documentRef: DocumentReference) = apply { writes += Write(documentRef.path, delete = true) }
    suspend fun commit() = Rest.commit(writes.toList())
}

class DocumentReference internal constructor(val path: String) {
    val id: String get() = path.substringAfterLast('/')
    val parent: CollectionReference get() = CollectionReference(path.substringBeforeLast('/'))
    fun collection(collectionPath: String) = CollectionReference("$path/${collectionPath.trim('/')}")

    suspend fun get(): DocumentSnapshot {
        val r = Rest.call(HttpMethod.Get, Rest.url(path))
        if (r.status == 404) return DocumentSnapshot(this, null)
        if (!r.ok) Rest.fail(r)
        return DocumentSnapshot(this, r.json().jsonObject["fields"] as? JsonObject ?: JsonObject(emptyMap()))
    }

    suspend fun set(data: Any, merge: Boolean = false) = Write.set(path, data, merge).run()
    suspend fun <T> set(strategy: SerializationStrategy<T>, data: T, merge: Boolean = false) =
        Write.set(path, FirebaseRest.json.encodeToJsonElement(strategy, data), merge).run()
    suspend fun update(data: Map<String, Any?>) = Write.update(path, data.toList()).run()
    suspend fun updateFields(vararg fieldsAndValues: Pair<String, Any?>) = Write.update(path, fieldsAndValues.toList()).run()
    suspend fun delete() = Write(path, delete = true).run()

    val snapshots: Flow<DocumentSnapshot> get() = snapshots()
    /**
     * The includeMetadataChanges argument is ignored in this stub. Changes are found by re-reading
     * the document every 2 s, and a snapshot is emitted only when its fields differ from the last
     * one emitted. The SDK's listener pushes each change as it happens and, when the argument is
     * true, also emits for metadata-only changes.
     */
    fun snapshots(includeMetadataChanges: Boolean = false): Flow<DocumentSnapshot> = Rest.poll({ it.fields }) { get() }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "DocumentReference($path)"
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, @PublishedApi internal val fields: JsonObject?) {
    val id: String get() = reference.id
    val exists: Boolean get() = fields != null

    /**
     * The serverTimestampBehavior argument is ignored in this stub. In the SDK it decides whether
     * a server timestamp still pending from a local write reads as null, a local estimate or the
     * previous value.
     */
    inline fun <reified T> get(field: String, serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decodeTyped(typedField(field), typeOf<T>()) as T

    /**
     * serverTimestampBehavior is ignored here as well, unlike the SDK, where it governs how
     * pending server timestamps in the returned data are read.
     */
    inline fun <reified T> data(serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decodeTyped(typedField(null), typeOf<T>()) as T

    fun contains(field: String): Boolean = Values.lookup(fields, field) != null

    /** The typed value at a field path, or the whole document as a map value when [field] is null. */
    @PublishedApi internal fun typedField(field: String?): JsonObject? =
        if (field == null) fields?.let(Values::mapValue) else Values.lookup(fields, field)
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

sealed class Filter {
    internal class Field(val path: String, val op: String, val value: JsonObject) : Filter()
    internal class Composite(val op: String, val filters: List<Filter>) : Filter()

    internal fun toJson(): JsonObject = when (this) {
        is Field -> FirebaseRest.obj("fieldFilter" to FirebaseRest.obj("field" to FirebaseRest.obj("fieldPath" to JsonPrimitive(path)),
            "op" to JsonPrimitive(op), "value" to value))
        is Composite -> FirebaseRest.obj("compositeFilter" to FirebaseRest.obj("op" to JsonPrimitive(op),
            "filters" to JsonArray(filters.map { it.toJson() })))
    }
}

/** The `where { "field" equalTo value }` DSL. */
class FilterBuilder internal constructor() {
    private fun f(path: String, op: String, value: Any?): Filter = Filter.Field(path, op, Values.encode(value)!!)
    infix fun String.equalTo(value: Any?) = f(this, "EQUAL", value)
    infix fun String.notEqualTo(value: Any?) = f(this, "NOT_EQUAL", value)
    infix fun String.lessThan(value: Any) = f(this, "LESS_THAN", value)
    infix fun String.greaterThan(value: Any) = f(this, "GREATER_THAN", value)
    infix fun String.lessThanOrEqualTo(value: Any) = f(this, "LESS_THAN_OR_EQUAL", value)
    infix fun String.greaterThanOrEqualTo(value: Any) = f(this, "GREATER_THAN_OR_EQUAL", value)
    infix fun String.contains(value: Any?) = f(this, "ARRAY_CONTAINS", value)
    infix fun String.containsAny(values: List<Any?>) = f(this, "ARRAY_CONTAINS_ANY", values)
    infix fun String.inArray(values: List<Any?>) = f(this, "IN", values)
    infix fun String.notInArray(values: List<Any?>) = f(this, "NOT_IN", values)
    infix fun Filter.and(right: Filter): Filter = Filter.Composite("AND", listOf(this, right))
    infix fun Filter.or(right: Filter): Filter = Filter.Composite("OR", listOf(this, right))
    fun all(vararg filters: Filter): Filter = Filter.Composite("AND", filters.toList())
    fun any(vararg filters: Filter): Filter = Filter.Composite("OR", filters.toList())
}

internal data class QuerySpec(val filters: List<Filter> = emptyList(), val orders: List<Pair<String, Direction>> = emptyList(), val limit: Int? = null)

open class Query internal constructor(internal val collectionPath: String, internal val spec: QuerySpec) {
    fun where(builder: FilterBuilder.() -> Filter?): Query =
        FilterBuilder().builder()?.let { Query(collectionPath, spec.copy(filters = spec.filters + it)) } ?: this
    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) = Query(collectionPath, spec.copy(orders = spec.orders + (field to direction)))
    fun limit(limit: Number) = Query(collectionPath, spec.copy(limit = limit.toInt()))

    suspend fun get(): QuerySnapshot = QuerySnapshot(if (spec == QuerySpec()) list() else runQuery())

    val snapshots: Flow<QuerySnapshot> get() = snapshots()
    /**
     * As with documents, includeMetadataChanges is ignored in this stub. The query is re-run every
     * 2 s and a snapshot is emitted only when the list of document paths and their fields changes,
     * whereas the SDK's listener delivers each change as it occurs.
     */
    fun snapshots(includeMetadataChanges: Boolean = false): Flow<QuerySnapshot> =
        Rest.poll({ s -> s.documents.map { it.reference.path to it.fields } }) { get() }

    /** Plain collection listing, page by page. */
    private suspend fun list(): List<DocumentSnapshot> {
        val out = mutableListOf<DocumentSnapshot>()
        var token: String? = null
        do {
            val r = Rest.call(HttpMethod.Get, Rest.url(collectionPath), params = listOf("pageSize" to "300") + listOfNotNull(token?.let { "pageToken" to it }))
            if (r.status == 404) break
            if (!r.ok) Rest.fail(r)
            val o = r.json().jsonObject
            (o["documents"] as? JsonArray)?.forEach { out += Rest.snapshotOf(it.jsonObject) }
            token = o["nextPageToken"]?.jsonPrimitive?.content?.ifEmpty { null }
        } while (token != null)
        return out
    }

    private suspend fun runQuery(): List<DocumentSnapshot> {
        val parent = collectionPath.substringBeforeLast('/', "")
        val where = when (spec.filters.size) { 0 -> null; 1 -> spec.filters[0].toJson(); else -> Filter.Composite("AND", spec.filters).toJson() }
        val query = FirebaseRest.obj(
            "from" to JsonArray(listOf(FirebaseRest.obj("collectionId" to JsonPrimitive(collectionPath.substringAfterLast('/'))))),
            "where" to where,
            "orderBy" to spec.orders.takeIf { it.isNotEmpty() }?.let { o -> JsonArray(o.map { (f, d) ->
                FirebaseRest.obj("field" to FirebaseRest.obj("fieldPath" to JsonPrimitive(f)), "direction" to JsonPrimitive(d.name)) }) },
            "limit" to spec.limit?.let(::JsonPrimitive))
        val url = (if (parent.isEmpty()) Rest.base else Rest.url(parent)) + ":runQuery"
        val r = Rest.call(HttpMethod.Post, url, FirebaseRest.obj("structuredQuery" to query))
        if (!r.ok) Rest.fail(r)
        return (r.json() as? JsonArray).orEmpty().mapNotNull { (it.jsonObject["document"] as? JsonObject)?.let(Rest::snapshotOf) }
    }
}

class CollectionReference internal constructor(path: String) : Query(path, QuerySpec()) {
    val path: String get() = collectionPath
    val id: String get() = collectionPath.substringAfterLast('/')
    fun document(documentPath: String) = DocumentReference("$collectionPath/${documentPath.trim('/')}")
}
