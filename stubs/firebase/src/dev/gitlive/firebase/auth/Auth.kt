// A small stand-in for the gitlive Firebase SDK (Auth part), talking to the local stub server over
// REST: Identity Toolkit accounts:signUp / accounts:signInWithPassword and the Secure Token
// refresh endpoint. The signed-in user is kept in memory and in ~/.lousm/firebase_session.json,
// so a restart keeps the session; signOut clears both.
package dev.gitlive.firebase.auth

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseException
import dev.gitlive.firebase.FirebaseRest
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

open class FirebaseAuthException(message: String?) : FirebaseException(message)
class FirebaseAuthInvalidCredentialsException(message: String?) : FirebaseAuthException(message)
class FirebaseAuthInvalidUserException(message: String?) : FirebaseAuthException(message)
class FirebaseAuthUserCollisionException(message: String?) : FirebaseAuthException(message)
class FirebaseAuthWeakPasswordException(message: String?) : FirebaseAuthException(message)

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.instance

class AuthResult internal constructor(val user: FirebaseUser?)

@Serializable
internal data class Session(
    val uid: String, val email: String? = null, val displayName: String? = null,
    val idToken: String, val refreshToken: String, val expiresAt: Long,
)

class FirebaseUser internal constructor(@Volatile internal var session: Session) {
    val uid: String get() = session.uid
    val email: String? get() = session.email
    val displayName: String? get() = session.displayName
    /**
     * Fixed at false in this stub, which offers no anonymous sign-in, unlike the SDK, where it is
     * true for a user signed in anonymously.
     */
    val isAnonymous: Boolean get() = false

    /** The id token, refreshed through securetoken.googleapis.com when asked or near expiry. */
    suspend fun getIdToken(forceRefresh: Boolean): String? = FirebaseAuth.instance.token(this, forceRefresh)
}

class FirebaseAuth private constructor() {
    private val file = File(System.getProperty("user.home"), ".lousm/firebase_session.json")
    private val lock = Mutex()
    private val state = MutableStateFlow(load()?.let(::FirebaseUser))

    val currentUser: FirebaseUser? get() = state.value
    val authStateChanged: Flow<FirebaseUser?> get() = state
    /**
     * This is the same flow as authStateChanged, so it emits only on sign-in and sign-out. A token
     * refresh in token() replaces the user's session without putting a new value into the state
     * flow. The SDK's idTokenChanged also emits when the id token is refreshed.
     */
    val idTokenChanged: Flow<FirebaseUser?> get() = state

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult =
        account("accounts:signInWithPassword", email, password)

    suspend fun createUserWithEmailAndPassword(email: String, password: String): AuthResult =
        account("accounts:signUp", email, password)

    suspend fun signOut() = lock.withLock { state.value = null; file.delete(); Unit }

    private suspend fun account(op: String, email: String, password: String): AuthResult {
        val body = FirebaseRest.obj("email" to JsonPrimitive(email), "password" to JsonPrimitive(password),
            "returnSecureToken" to JsonPrimitive(true))
        val reply = FirebaseRest.call(HttpMethod.Post, "https://identitytoolkit.googleapis.com/v1/$op?key=${FirebaseRest.options.apiKey}", body)
        if (!reply.ok) throw authError(reply.errorMessage())
        val o = reply.json().jsonObject
        fun s(k: String) = o[k]?.jsonPrimitive?.content
        val session = Session(uid = s("localId") ?: error("no localId"), email = s("email") ?: email,
            displayName = s("displayName")?.ifBlank { null }, idToken = s("idToken") ?: error("no idToken"),
            refreshToken = s("refreshToken") ?: "", expiresAt = expiry(s("expiresIn")))
        val user = FirebaseUser(session)
        lock.withLock { save(session); state.value = user }
        return AuthResult(user)
    }

    internal suspend fun token(user: FirebaseUser, force: Boolean): String? = lock.withLock {
        val s = user.session
        if (!force && System.currentTimeMillis() < s.expiresAt - 60_000) return@withLock s.idToken
        val reply = FirebaseRest.call(HttpMethod.Post, "https://securetoken.googleapis.com/v1/token?key=${FirebaseRest.options.apiKey}") {
            setBody(FormDataContent(Parameters.build { append("grant_type", "refresh_token"); append("refresh_token", s.refreshToken) }))
        }
        if (!reply.ok) {
            val msg = reply.errorMessage()
            if (reply.status in 400..499) { state.value = null; file.delete() }
            throw authError(msg)
        }
        val o = reply.json().jsonObject
        fun v(k: String) = o[k]?.jsonPrimitive?.content
        val fresh = s.copy(idToken = v("id_token") ?: s.idToken, refreshToken = v("refresh_token") ?: s.refreshToken,
            expiresAt = expiry(v("expires_in")))
        user.session = fresh
        save(fresh)
        fresh.idToken
    }

    /** Bearer token for the other stand-ins, or null when nobody is signed in or it can't be had. */
    internal suspend fun bearer(): String? = currentUser?.let { runCatching { it.getIdToken(false) }.getOrNull() }

    private fun expiry(seconds: String?) = System.currentTimeMillis() + (seconds?.toLongOrNull() ?: 3600L) * 1000

    private fun load(): Session? = runCatching {
        if (file.isFile) FirebaseRest.json.decodeFromString(Session.serializer(), file.readText()) else null
    }.getOrNull()

    private fun save(s: Session) {
        runCatching { file.parentFile.mkdirs(); file.writeText(FirebaseRest.json.encodeToString(Session.serializer(), s)) }
    }

    private fun authError(message: String): FirebaseAuthException {
        val code = message.substringBefore(' ').substringBefore(':')
        return when (code) {
            "INVALID_LOGIN_CREDENTIALS", "INVALID_PASSWORD", "INVALID_EMAIL", "MISSING_PASSWORD", "MISSING_EMAIL" ->
                FirebaseAuthInvalidCredentialsException(message)
            "EMAIL_NOT_FOUND", "USER_DISABLED", "USER_NOT_FOUND", "TOKEN_EXPIRED", "INVALID_REFRESH_TOKEN" ->
                FirebaseAuthInvalidUserException(message)
            "EMAIL_EXISTS" -> FirebaseAuthUserCollisionException(message)
            "WEAK_PASSWORD" -> FirebaseAuthWeakPasswordException(message)
            else -> FirebaseAuthException(message)
        }
    }

    companion object { internal val instance by lazy { FirebaseAuth() } }
}
