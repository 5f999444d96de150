/*
 * Tests the admin panel against the local server: editing a user's profile, turning modules off,
 * clearing server logs and opening the panel only for the admin role. Profiles and logs are seeded
 * with raw Firestore REST PATCH calls to the control port, bypassing the proxy, and are then read
 * and written through the app's own functions. Every test uses a new email, so seeded profiles
 * never collide across runs.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.net.Proxy
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// Panel de administración contra el servidor local de stubs/: los perfiles y logs de cada prueba se
// siembran por el puerto de control (http://127.0.0.1:8099, sin pasar por el proxy).
class PanelAdminTest {
    private val control = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()

    private fun correoNuevo() = "admin-prueba-${System.nanoTime()}@lousm.test"

    // Documento de Firestore con campos de texto, booleanos o enteros
    private fun sembrar(ruta: String, campos: Map<String, Any>) {
        // Booleans become booleanValue, numbers integerValue, which the Firestore REST format
        // writes as a quoted string, and everything else stringValue. For example mapOf("n" to
        // "x", "isCRM" to true) gives "n":{"stringValue":"x"},"isCRM":{"booleanValue":true}.
        val fields = campos.entries.joinToString(",") { (k, v) ->
            val valor = when (v) {
                is Boolean -> """{"booleanValue":$v}"""
                is Number -> """{"integerValue":"$v"}"""
                else -> """{"stringValue":"$v"}"""
            }
            "\"$k\":$valor"
        }
        // The port comes from the stub.control.port system property, or 8099 when it is not set. A
        // PATCH to the document path writes the given fields.
        val req = Request.Builder().url("http://127.0.0.1:${System.getProperty("stub.control.port", "8099")}/v1/projects/any/databases/(default)/documents/$ruta")
            .patch("""{"fields":{$fields}}""".toRequestBody("application/json".toMediaType())).build()
        // use closes the response. A non-2xx reply fails the test with the path and status code.
        control.newCall(req).execute().use { assertTrue(it.isSuccessful, "sembrar $ruta: ${it.code}") }
    }

    private fun <T> estado(v: T): MutableState<T> = mutableStateOf(v)

    @Test
    fun moduloEditadoPorElAdminSeLeeDeNuevo() = runBlocking {
        val email = correoNuevo()
        sembrar("user_profiles/$email", mapOf("name" to "Rosa", "phone" to "+584121112233", "role" to "user", "level" to "2"))
        val usuarios = estado(emptyList<UsuarioPerfilAdmin>())
        // This call takes a user list and a map, unlike the three-state form used by the materials
        // test.
        cargarUsuarios(usuarios, estado(emptyMap()))
        val u = usuarios.value.first { it.correo == email }

        // Los estados del editor, como los deja el panel al elegir el usuario, con los cambios
        val certificador = estado(true)
        val vence = estado("31/12/2030")
        val permisoIA = estado(true)
        val iaActiva = estado(true)
        var guardado = false
        // Positional states in the order guardarPerfilUsuarioAdmin takes them. The values kept in
        // named vals, plus the level "3", coins "25", accesses, discounts and the product map, are
        // the ones checked after rereading.
        guardarPerfilUsuarioAdmin(
            u, estado("04121112233"), estado(ListaPaises.todos.first()), estado(mapOf("agendaDocente1" to true)), estado(u.nombre), estado("Rosa Shop"),
            estado(u.rol), estado("3"), certificador, estado(false), estado(false), estado(false), estado(false), estado(listOf("mat1")),
            vence, estado(""), estado(""), estado(""), estado("25"), estado(mapOf("catalogo" to 10.0)),
            estado(false), estado(false), estado(false), estado(false), permisoIA, estado(false), estado(false), estado(false), estado(false), iaActiva,
            estado(true), onGuardado = { guardado = true }
        )
        assertTrue(guardado)

        val seleccionado = estado<UsuarioPerfilAdmin?>(null)
        val config = estado(ConfiguracionCrm())
        // ClickActualizarUsuario returns a function that is invoked at once. coroutineScope waits
        // for the work it launches, so seleccionado and config hold the reread values afterwards.
        coroutineScope { ClickActualizarUsuario(this, u, estado(false), config, seleccionado)() }
        val leido = seleccionado.value!!
        assertTrue(leido.isCertifier)
        assertEquals("31/12/2030", leido.isCertifierExpired)
        assertEquals("3", leido.nivel)
        // The coins were entered as the text "25" and read back as 25.0.
        assertEquals(25.0, leido.lousmCoin)
        assertEquals(listOf("mat1"), leido.accesos)
        assertEquals(mapOf("catalogo" to 10.0), leido.descuentos)
        assertEquals(true, leido.accesoProductos["agendaDocente1"])
        assertTrue(config.value.permisoIA && config.value.iaActiva)
        // The stored phone must still be the seeded international form after saving with the local
        // form "04121112233".
        assertEquals("+584121112233", LousmFirebase.obtenerPerfil(email)!!.phone)
        assertEquals("Rosa Shop", LousmFirebase.obtenerPerfil(email)!!.businessName)

        // Sin usuario elegido no se guarda nada ni se avisa como guardado
        var guardadoSinUsuario = false
        val cargando = estado(true)
        // With a null user the callback must not fire, and the loading state passed in as true
        // must end false.
        guardarPerfilUsuarioAdmin(
            null, estado(""), estado(ListaPaises.todos.first()), estado(emptyMap()), estado(""), estado(""), estado(""), estado(""),
            estado(false), estado(false), estado(false), estado(false), estado(false), estado(emptyList()), estado(""), estado(""), estado(""), estado(""),
            estado(""), estado(emptyMap()), estado(false), estado(false), estado(false), estado(false), estado(false), estado(false), estado(false),
            estado(false), estado(false), estado(false), cargando, onGuardado = { guardadoSinUsuario = true }
        )
        assertFalse(guardadoSinUsuario || cargando.value)
    }

    @Test
    fun desactivarModulosLosApagaEnElPerfil() = runBlocking {
        val email = correoNuevo()
        sembrar("user_profiles/$email", mapOf("name" to "Leo", "isCertifier" to true, "isCRM" to true, "isBookseller" to true, "isPacker" to true))
        desactivarCertificador(email)
        quitarRolLibrero(email)
        desactivarModuloPacker(email)
        val perfil = LousmFirebase.obtenerPerfil(email)!!
        assertFalse(perfil.isCertifier || perfil.isBookseller || perfil.isPacker)
        assertTrue(perfil.isCRM)
        desactivarCrm(email)
        assertFalse(LousmFirebase.obtenerPerfil(email)!!.isCRM)
    }

    @Test
    fun vaciarLogsLosBorraDelServidorYDeLaLista() = runBlocking {
        val ahora = System.currentTimeMillis()
        sembrar("logs_servidor/log_a_$ahora", mapOf("timestamp" to ahora, "tipo" to "Error", "mensaje" to "Fallo A"))
        sembrar("logs_servidor/log_b_$ahora", mapOf("timestamp" to ahora + 1, "tipo" to "Info", "mensaje" to "Aviso B"))
        val logs = estado(emptyList<LogServidorLousm>())
        val cargando = estado(true)
        refrescarLogs(logs, cargando)
        assertTrue(logs.value.map { it.mensaje }.containsAll(listOf("Fallo A", "Aviso B")))
        assertFalse(cargando.value)

        // Clearing must empty both the local list and a server read of up to 25 logs.
        limpiarLogsServidorEnMain(logs)
        assertTrue(logs.value.isEmpty())
        assertTrue(LousmFirebase.obtenerLogsServidor(25).isEmpty())
    }

    // El panel se abre solo si el observador de perfil de la app marca el rol "admin"
    private suspend fun abreElPanel(email: String): Boolean = coroutineScope {
        val esAdmin = estado(false)
        val cargando = estado(true)
        val observador = launch {
            // PerfilObserver returns a function that is invoked with the launched coroutine's
            // scope, so cancelling `observador` stops it.
            PerfilObserver(email, estado(""), estado(""), esAdmin, estado(false), estado(""), estado(false), estado(""), estado(0.0), cargando)(this)
        }
        withTimeout(15_000) { while (cargando.value) delay(50) }
        observador.cancel()
        esAdmin.value
    }

    @Test
    fun soloElRolAdminAbreElPanel() = runBlocking {
        val usuario = correoNuevo()
        sembrar("user_profiles/$usuario", mapOf("name" to "Ana", "role" to "user"))
        assertFalse(abreElPanel(usuario))

        val admin = correoNuevo()
        sembrar("user_profiles/$admin", mapOf("name" to "Jefa", "role" to "admin"))
        assertTrue(abreElPanel(admin))
    }
}
