// A small stand-in for the gitlive Firebase SDK (app part), talking to the local stub server over
// REST. It keeps the options given to Firebase.initialize and the one HTTP client that the
// Firestore, Auth and Storage stand-ins share. The client uses OkHttp, which honours the JVM's
// -DsocksProxyHost settings, so the real Google host names reach the stub server.
package dev.gitlive.firebase

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Entry point, as in the SDK: `Firebase.firestore`, `Firebase.auth`, `Firebase.storage`. */
object Firebase

data class FirebaseOptions(
    val appId: String,
    val apiKey: String,
    val databaseUrl: String? = null,
    val gaTrackingId: String? = null,
    val storageBucket: String? = null,
    val projectId: String? = null,
    val gcmSenderId: String? = null,
    val authDomain: String? = null,
)

class FirebaseApp internal constructor(val name: String, val options: FirebaseOptions)

open class FirebaseException(message: String?) : Exception(message)

/** Stores the options; no network call is made here. */
fun Firebase.initialize(context: Any? = null, options: FirebaseOptions, name: String = "[DEFAULT]"): FirebaseApp {
    FirebaseRest.options = options
    return FirebaseApp(name, options)
}

val Firebase.app: FirebaseApp get() = FirebaseApp("[DEFAULT]", FirebaseRest.options)

/** Shared HTTP plumbing of the stand-in (not part of the SDK's API). */
internal object FirebaseRest {
    @Volatile var options = FirebaseOptions(appId = "local", apiKey = "local", projectId = "local-project", storageBucket = "local-bucket")
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true; allowSpecialFloatingPointValues = true }
    val http by lazy { HttpClient(OkHttp) { expectSuccess = false } }

    val projectId get() = options.projectId?.takeIf { it.isNotBlank() } ?: "local-project"
    val bucket get() = options.storageBucket?.takeIf { it.isNotBlank() } ?: "local-bucket"

    class Reply(val status: Int, val text: String) {
        val ok get() = status in 200..299
        fun json(): JsonElement = json.parseToJsonElement(text.ifBlank { "{}" })
        /** Google-style error text: `{"error":{"message":"…"}}`, or the raw body. */
        fun errorMessage(): String = runCatching {
            json().jsonObject["error"]?.jsonObject?.get("message")?.jsonPrimitive?.content
        }.getOrNull() ?: "HTTP $status ${text.take(300)}"
    }

    suspend fun call(
        method: HttpMethod, url: String, jsonBody: JsonElement? = null, bearer: String? = null,
        block: HttpRequestBuilder.() -> Unit = {},
    ): Reply {
        val res = http.request(url) {
            this.method = method
            if (bearer != null) header("Authorization", "Bearer $bearer")
            if (jsonBody != null) { contentType(ContentType.Application.Json); setBody(jsonBody.toString()) }
            block()
        }
        return Reply(res.status.value, res.bodyAsText())
    }

    fun obj(vararg pairs: Pair<String, JsonElement?>) = JsonObject(pairs.filter { it.second != null }.associate { it.first to it.second!! })
}
