package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.DriverFactory
import com.solnorio.obtatec.bd.MensajeLocal
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.initialize
import java.net.Proxy
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Lo que las pruebas del CRM hacen del lado de WhatsApp y del servidor: el puerto de control del
 * servidor local de stubs/ (mensajes que llegan, vinculación, lo que guardó) y su Firestore.
 */
object StubCrmPrueba {
    init {
        // Como Main.kt
        Firebase.initialize(
            context = Unit,
            options = FirebaseOptions(appId = "YOUR_APP_ID", apiKey = "YOUR_API_KEY", projectId = "YOUR_PROJECT_ID", storageBucket = "YOUR_STORAGE_BUCKET")
        )
    }

    val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val base = "http://127.0.0.1:${System.getProperty("stub.control.port", "8099")}"
    private val http = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()

    fun correoNuevo() = "crm-${System.nanoTime()}@lousm.test"
    fun numeroNuevo() = "58414${System.nanoTime() % 10_000_000}".padEnd(12, '0') + "@s.whatsapp.net"

    private fun llamar(req: Request): JSONObject? = http.newCall(req).execute().use {
        if (it.code == 404) null else JSONObject(it.body!!.string().also { b -> check(it.isSuccessful) { "${req.url}: ${it.code} $b" } })
    }

    fun post(ruta: String, cuerpo: JSONObject): JSONObject =
        llamar(Request.Builder().url(base + ruta).post(cuerpo.toString().toRequestBody("application/json".toMediaType())).build())!!

    /** Un mensaje que escribe el contacto en WhatsApp. */
    fun entrante(email: String, numero: String, texto: String, nombre: String): JSONObject =
        post("/_stub/crm/incoming", JSONObject(mapOf("email" to email, "numero" to numero, "texto" to texto, "nombre" to nombre))).getJSONObject("mensaje")

    /** El QR escaneado: la cuenta queda con su número vinculado. */
    fun vincular(email: String) = post("/_stub/crm/vincular", JSONObject(mapOf("email" to email, "numero" to "584120000001")))

    /** Lo que el servidor guardó de la cuenta: chats, contactos y número vinculado. */
    fun usuario(email: String): JSONObject =
        llamar(Request.Builder().url("$base/_stub/crm/usuario?email=$email").build())!!

    /** Un documento de Firestore (campos con tipo, como los da la API REST), o null si no existe. */
    fun documento(ruta: String): JSONObject? =
        llamar(Request.Builder().url("$base/v1/projects/any/databases/(default)/documents/$ruta").build())

    fun repositorioTemporal(email: String): CrmRepositorio {
        System.setProperty("user.home", Files.createTempDirectory("crm").toString())
        return CrmRepositorio(DriverFactory()).apply { inicializarUsuario(email) }
    }

    suspend fun esperar(condicion: () -> Boolean) = withTimeout(15_000) { while (!condicion()) delay(50) }
}

/**
 * El socket del CRM conectado al servidor local con los mismos manejadores que monta PantallaCRM:
 * estado, QR, código de vinculación y mensajes en vivo hacia la base local.
 */
class SocketCrmPrueba(email: String, repositorio: CrmRepositorio, scope: CoroutineScope) {
    val estadoConexion = mutableStateOf("Conectando...")
    val qr = mutableStateOf("")
    val codigoVinculacion = mutableStateOf("")
    val solicitandoCodigo = mutableStateOf(false)
    val socket = CrmSocket(URL_SOCKET_CRM)

    init {
        val mensajeCarga = mutableStateOf<String?>(null)
        socket.conectar(
            uid = email, email = email, onConectado = {},
            onEstado = { estado ->
                scope.launch(Dispatchers.IO) {
                    procesarEstadoCrm(
                        estado, repositorio, scope, mutableStateOf(emptyList<MensajeLocal>()), mutableStateOf(emptyList()), mutableStateOf(0),
                        codigoVinculacion, solicitandoCodigo, estadoConexion, mutableStateOf(Color.Gray), qr, mensajeCarga
                    )
                }
            },
            onQr = { QrLoadTask(it, qr, mensajeCarga).execute() },
            onNuevoMensaje = { texto ->
                scope.launch(Dispatchers.IO) {
                    procesarMensajeSocket(
                        StubCrmPrueba.json, texto, mutableStateMapOf(), repositorio, mutableStateMapOf(), mutableStateMapOf<String, Job>(),
                        scope, LazyListState(), mutableStateOf(null), mutableStateOf(true)
                    )
                }
            },
            onPairingCode = { mostrarCodigoVinculacion(it, codigoVinculacion, solicitandoCodigo) },
            onPairingError = { ocultarSolicitudCodigo(solicitandoCodigo) }
        )
    }
}
