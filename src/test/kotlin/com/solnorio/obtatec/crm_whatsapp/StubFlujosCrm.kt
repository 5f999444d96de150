package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.initialize
import java.net.Proxy
import java.nio.file.Files
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Puerto de control del servidor local de stubs/ (sin pasar por el proxy) para las pruebas del
 * gestor de flujos: vincula el WhatsApp de una cuenta, hace llegar mensajes, lee lo que el backend
 * del CRM guardó y lee o siembra documentos de Firestore.
 */
object StubFlujosCrm {
    private val control = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()
    private val base = "http://127.0.0.1:${System.getProperty("stub.control.port", "8099")}"
    val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

    init {
        // Como Main.kt; la sesión de Auth va a una carpeta temporal
        Firebase.initialize(
            context = Unit,
            options = FirebaseOptions(appId = "YOUR_APP_ID", apiKey = "YOUR_API_KEY", projectId = "YOUR_PROJECT_ID", storageBucket = "YOUR_STORAGE_BUCKET")
        )
        val home = System.getProperty("user.home")
        System.setProperty("user.home", Files.createTempDirectory("crm-flujos-auth").toString())
        Firebase.auth
        System.setProperty("user.home", home)
    }

    fun correoNuevo() = "flujos-${System.nanoTime()}@lousm.test"

    fun jidNuevo() = "58412${(System.nanoTime() % 10_000_000).toString().padStart(7, '0')}@s.whatsapp.net"

    private fun llamar(metodo: String, ruta: String, cuerpo: String? = null): String {
        val req = Request.Builder().url("$base$ruta").method(metodo, cuerpo?.toRequestBody("application/json".toMediaType())).build()
        control.newCall(req).execute().use {
            val texto = it.body?.string().orEmpty()
            check(it.isSuccessful) { "$metodo $ruta: ${it.code} $texto" }
            return texto
        }
    }

    /** El teléfono de la cuenta escanea el QR. */
    fun vincular(email: String, numero: String = "584140000001") {
        llamar("POST", "/_stub/crm/vincular", """{"email":"$email","numero":"$numero"}""")
    }

    /** Llega un mensaje de un contacto. */
    fun entrante(email: String, jid: String, texto: String, nombre: String = "Cliente") {
        llamar("POST", "/_stub/crm/incoming", """{"email":"$email","numero":"$jid","texto":"$texto","nombre":"$nombre"}""")
    }

    /** Productos del catálogo de WhatsApp Business de la cuenta (lista JSON). */
    fun catalogo(email: String, productosJson: String) {
        llamar("POST", "/_stub/crm/catalogo", """{"email":"$email","productos":$productosJson}""")
    }

    /** Lo que el backend del CRM guarda de la cuenta (listas, chats, sesiones de menú, ajustes). */
    fun usuario(email: String): JsonObject = json.parseToJsonElement(llamar("GET", "/_stub/crm/usuario?email=$email")).jsonObject

    fun lista(email: String, nombre: String): JsonArray = usuario(email)[nombre]!!.jsonArray

    /** Mensajes del chat guardados por el backend: (tipo, texto, mediaUrl). */
    fun mensajes(email: String, jid: String): List<Triple<String, String?, String?>> =
        usuario(email)["mensajes"]?.jsonObject?.get(jid)?.jsonArray.orEmpty().map {
            val m = it.jsonObject
            Triple(m["tipo"]!!.jsonPrimitive.content, m["texto"]?.jsonPrimitive?.contentOrNullSafe(), m["mediaUrl"]?.jsonPrimitive?.contentOrNullSafe())
        }

    private fun kotlinx.serialization.json.JsonPrimitive.contentOrNullSafe() = if (this is kotlinx.serialization.json.JsonNull) null else content

    /** Campos de un documento de Firestore tal como los guarda (valores tipados), o null si no existe. */
    fun documento(ruta: String): JsonObject? {
        val req = Request.Builder().url("$base/v1/projects/any/databases/(default)/documents/$ruta").get().build()
        control.newCall(req).execute().use {
            if (it.code == 404) return null
            check(it.isSuccessful) { "GET $ruta: ${it.code}" }
            return json.parseToJsonElement(it.body!!.string()).jsonObject["fields"]?.jsonObject ?: JsonObject(emptyMap())
        }
    }

    /** Crea o reemplaza un documento de Firestore con campos ya tipados ({"x":{"booleanValue":true}}). */
    fun sembrar(ruta: String, camposTipados: String) {
        llamar("PATCH", "/v1/projects/any/databases/(default)/documents/$ruta", """{"fields":$camposTipados}""")
    }

    /** Objeto de Firebase Storage a partir de su URL de descarga: true si existe. */
    fun existeEnStorage(urlDescarga: String): Boolean {
        val ruta = urlDescarga.substringAfter("firebasestorage.googleapis.com").substringBefore("?")
        val req = Request.Builder().url("$base$ruta").header("X-Stub-Host", "firebasestorage.googleapis.com").get().build()
        control.newCall(req).execute().use { return it.isSuccessful }
    }

    /** Espera (hasta [ms]) a que [condicion] se cumpla. */
    fun esperar(ms: Long = 15000, condicion: () -> Boolean): Boolean {
        val fin = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < fin) {
            if (condicion()) return true
            Thread.sleep(250)
        }
        return condicion()
    }
}
