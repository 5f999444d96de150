package com.solnorio.obtatec

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.russhwolf.settings.Settings
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import java.awt.Desktop
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Sesión de Meta en escritorio: el token que App recibe (tokenMeta) y los dos callbacks que lo
// piden y lo borran. Se guarda en los ajustes, como el SDK de Facebook lo guarda en el teléfono.
object SesionMetaDesktop {
    private val settings = Settings()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var tokenMeta by mutableStateOf(settings.getStringOrNull("token_meta"))
        private set

    fun iniciarLogin() {
        scope.launch {
            val token = iniciarSesionMetaNativo() ?: return@launch
            settings.putString("token_meta", token)
            withContext(Dispatchers.Main) { tokenMeta = token }
        }
    }

    fun cerrarSesion() {
        settings.remove("token_meta")
        tokenMeta = null
    }
}

private const val PUERTO_LOGIN_META = 11025
private const val ID_APP_META = "YOUR_META_APP_ID"

// Como el acceso con Google (puerto 11024): abre el diálogo de inicio de sesión de Facebook en el
// navegador y espera en un puerto local la redirección con el código, que se canjea por el token
// del usuario con PKCE (sin secreto de la app). null si se cancela, falla o no llega a tiempo.
// -Dmeta.dialogo=http://127.0.0.1:8099 abre el diálogo en el servidor local de stubs/.
suspend fun iniciarSesionMetaNativo(
    abrirNavegador: (String) -> Unit = { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI(it)) }
): String? = withContext(Dispatchers.IO) {
    try {
        val redireccion = "http://localhost:$PUERTO_LOGIN_META/meta"
        val (codigo, verificador) = esperarCodigoPkce(PUERTO_LOGIN_META, "Sesión de Meta lista: vuelve a Lousm.", abrirNavegador) { estado, reto ->
            System.getProperty("meta.dialogo", "https://facebook.com") +
                "/v26.0/dialog/oauth?client_id=$ID_APP_META&redirect_uri=${URLEncoder.encode(redireccion, "UTF-8")}" +
                "&state=$estado&response_type=code&scope=ads_management,ads_read,pages_show_list" +
                "&code_challenge=$reto&code_challenge_method=S256"
        } ?: return@withContext null

        val respuesta = ktorClient.get("https://graph.facebook.com/v26.0/oauth/access_token") {
            parameter("client_id", ID_APP_META)
            parameter("redirect_uri", redireccion)
            parameter("code_verifier", verificador)
            parameter("code", codigo)
        }.bodyAsText()
        Json.parseToJsonElement(respuesta).jsonObject["access_token"]?.jsonPrimitive?.content
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

// PKCE en el navegador, sin secreto de la app: abre el diálogo que arma dialogo(estado, reto) y espera
// en el puerto local la redirección. Devuelve (código, verificador), o null si el estado no coincide;
// pasados 5 minutos sin redirección, accept() lanza SocketTimeoutException.
internal fun esperarCodigoPkce(
    puerto: Int,
    avisoNavegador: String,
    abrirNavegador: (String) -> Unit,
    dialogo: (estado: String, reto: String) -> String
): Pair<String, String>? {
    val base64 = Base64.getUrlEncoder().withoutPadding()
    fun aleatorio() = base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
    val verificador = aleatorio()
    val estado = aleatorio()
    val reto = base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verificador.toByteArray()))
    return ServerSocket(puerto, 50, InetAddress.getLoopbackAddress()).use { servidor ->
        servidor.soTimeout = 5 * 60_000
        abrirNavegador(dialogo(estado, reto))
        servidor.accept().use { socket ->
            // "GET /ruta?code=…&state=… HTTP/1.1"
            val ruta = socket.getInputStream().bufferedReader().readLine().orEmpty().split(" ").getOrElse(1) { "" }
            val params = ruta.substringAfter("?", "").split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            socket.getOutputStream().write(
                "HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nConnection: close\r\n\r\n$avisoNavegador".toByteArray()
            )
            params["code"]?.takeIf { params["state"] == estado }?.let { it to verificador }
        }
    }
}
