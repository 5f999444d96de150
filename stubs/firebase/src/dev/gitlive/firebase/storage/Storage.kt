// A small stand-in for the gitlive Firebase SDK (Storage part), talking to the local stub server
// over the Firebase Storage REST API: upload `POST /v0/b/{bucket}/o?name=`, metadata
// `GET /v0/b/{bucket}/o/{encoded}` (its downloadTokens make the download URL
// `…/o/{encoded}?alt=media&token=…`) and `DELETE`. The bucket is the one given to Firebase.initialize.
package dev.gitlive.firebase.storage

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.FirebaseRest
import dev.gitlive.firebase.auth.FirebaseAuth
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.ByteArrayContent
import java.net.URLConnection
import java.net.URLEncoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Each StorageReference keeps a slash-joined path, encodes it into an object URL for the
 * configured bucket and sends uploads, metadata reads and deletes with the user's bearer token,
 * raising FirebaseStorageException with the HTTP status on failure.
 */
val Firebase.storage: FirebaseStorage get() = FirebaseStorage.instance

class FirebaseStorageException(message: String?, val httpStatus: Int) : FirebaseException(message)

/** Bytes to upload with [StorageReference.putData]. */
class Data(val data: ByteArray)

/**
 * Only contentType exists in this stub; the gitlive metadata class also has fields such as
 * cacheControl and customMetadata.
 */
class FirebaseStorageMetadata { var contentType: String? = null }
fun storageMetadata(init: FirebaseStorageMetadata.() -> Unit) = FirebaseStorageMetadata().apply(init)

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")
    fun reference(location: String) = StorageReference(location.trim('/'))

    companion object { internal val instance by lazy { FirebaseStorage() } }
}

class StorageReference internal constructor(val path: String) {
    val name: String get() = path.substringAfterLast('/')
    val bucket: String get() = FirebaseRest.bucket
    val root: StorageReference get() = StorageReference("")
    val parent: StorageReference? get() = if (path.isEmpty()) null else StorageReference(path.substringBeforeLast('/', ""))
    fun child(path: String) = StorageReference(listOf(this.path, path.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    private val base get() = "https://firebasestorage.googleapis.com/v0/b/${FirebaseRest.bucket}/o"
    private val encoded get() = URLEncoder.encode(path, Charsets.UTF_8).replace("+", "%20")

    suspend fun putData(data: Data, metadata: FirebaseStorageMetadata? = null) {
        val type = metadata?.contentType ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        val r = FirebaseRest.call(HttpMethod.Post, "$base?name=$encoded", bearer = FirebaseAuth.instance.bearer()) {
            setBody(ByteArrayContent(data.data, ContentType.parse(type)))
        }
        if (!r.ok) throw FirebaseStorageException(r.errorMessage(), r.status)
    }

    /** The public download URL, carrying the object's first download token. */
    suspend fun getDownloadUrl(): String {
        val r = FirebaseRest.call(HttpMethod.Get, "$base/$encoded", bearer = FirebaseAuth.instance.bearer())
        if (r.status == 404) throw FirebaseStorageException("Object does not exist at location: $path", 404)
        if (!r.ok) throw FirebaseStorageException(r.errorMessage(), r.status)
        val token = r.json().jsonObject["downloadTokens"]?.jsonPrimitive?.content?.substringBefore(',')?.ifBlank { null }
        return "$base/$encoded?alt=media" + (token?.let { "&token=$it" } ?: "")
    }

    suspend fun delete() {
        val r = FirebaseRest.call(HttpMethod.Delete, "$base/$encoded", bearer = FirebaseAuth.instance.bearer())
        if (r.status == 404) throw FirebaseStorageException("Object does not exist at location: $path", 404)
        if (!r.ok) throw FirebaseStorageException(r.errorMessage(), r.status)
    }
}
