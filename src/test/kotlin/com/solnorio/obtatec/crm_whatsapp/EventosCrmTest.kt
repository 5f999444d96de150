/*
 * Covers socket event handling, history storage and chat-list filtering on a real CrmRepositorio,
 * with no network. Each repository is built after pointing user.home at a new temporary directory
 * and is then initialized for one user. Socket JSON strings go through procesarMensajeSocket via
 * the procesar helper. Results are checked either directly in the repository or after
 * procesarHistorialChats turns the stored messages into chats, the same step the list uses.
 * Filtering and local-path helpers are tested as plain functions.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.DriverFactory
import com.solnorio.obtatec.bd.MensajeLocal
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

/**
 * Eventos en vivo del socket y sincronización del historial, sobre la base local real (SQLite en
 * una carpeta temporal), sin red.
 */
class EventosCrmTest {
    /**
     * Lenient and ignoring unknown keys, so event and history JSON may carry fields the models
     * lack.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    private val numero = "584121234567@s.whatsapp.net"

    private fun repositorioTemporal(): CrmRepositorio {
        // user.home must change before DriverFactory builds the database, so the repository's
        // files land in a fresh temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("crm").toString())
        return CrmRepositorio(DriverFactory()).apply { inicializarUsuario("ana@correo.com") }
    }

    /**
     * An extension on the test's scope, so procesarMensajeSocket launches into runBlocking; all
     * state holders except reacciones are fresh and discarded after the call.
     */
    private suspend fun CoroutineScope.procesar(
        repo: CrmRepositorio,
        evento: String,
        reacciones: SnapshotStateMap<String, ReaccionesMensaje> = mutableStateMapOf()
    ) = procesarMensajeSocket(
        json, evento, reacciones, repo, mutableStateMapOf(), mutableStateMapOf<String, Job>(), this,
        LazyListState(), mutableStateOf(null), mutableStateOf(true)
    )

    /**
     * Builds chats only from this number's stored messages, through the same conversion the list
     * uses.
     */
    private suspend fun chats(repo: CrmRepositorio): Map<String, List<MensajeCrm>> {
        val historial = mutableStateOf<Map<String, List<MensajeCrm>>>(emptyMap())
        procesarHistorialChats(mutableStateOf(repo.obtenerMensajesDeChatSync(numero)), mutableMapOf(), historial)
        return historial.value
    }

    @Test
    fun unMensajeEntranteQuedaGuardadoYCuentaComoNoLeidoHastaVerlo() = runBlocking {
        val repo = repositorioTemporal()
        // Tras guardar, un mensaje entrante desplaza la lista de chats al inicio; sin una lista en
        // pantalla ese desplazamiento no termina, así que se corta cuando el guardado ya ocurrió.
        withTimeoutOrNull(3000) {
            procesar(repo, """{"numero":"$numero","nombre":"Luis","texto":"Hola","hora":"2026-12-01T10:00:00Z","tipo":"in","idOriginal":"W1"}""")
        }

        // The contact name comes from the event's nombre field.
        assertEquals("Luis", repo.obtenerContactoSync(numero)?.nombre)
        val mensajes = chats(repo).getValue(numero)
        assertEquals(listOf("W1" to "Hola"), mensajes.map { it.id to it.texto })
        // With no seen marker the message counts as unread; a marker equal to its hora leaves
        // zero.
        assertEquals(1, contarNoLeidos(mensajes, null))
        assertEquals(0, contarNoLeidos(mensajes, "2026-12-01T10:00:00Z"))
    }

    @Test
    fun elEcoDelServidorReemplazaLaCopiaLocalDelEnvio() = runBlocking {
        val repo = repositorioTemporal()
        // The local copy of an own send: local_ id, the true flag and remitente "me".
        repo.guardarMensaje("local_${numero}_1", numero, "Precio?", "2026-12-01T10:00:00Z", true, null, null, remitente = "me")
        // The echo repeats the text one second later with tipo "out" and the server id W2.
        procesar(repo, """{"numero":"$numero","texto":"Precio?","hora":"2026-12-01T10:00:01Z","tipo":"out","idOriginal":"W2"}""")

        val mensajes = chats(repo).getValue(numero)
        // Only W2 remains, so the local copy was replaced rather than kept beside the echo.
        assertEquals(listOf("W2"), mensajes.map { it.id })
        // Own messages never add to the unread count.
        assertEquals(0, contarNoLeidos(mensajes, null))
    }

    @Test
    fun unaReaccionPropiaSeGuardaYVaciaLaQuita() = runBlocking {
        val repo = repositorioTemporal()
        val reacciones = mutableStateMapOf<String, ReaccionesMensaje>()
        repo.guardarMensaje("W3", numero, "Listo", "2026-12-01T10:00:00Z", false, null, null)

        // A reaction from "me" lands both in the in-memory map and on the stored message.
        procesar(repo, """{"tipo":"reaccion","idOriginal":"W3","remitente":"me","texto":"👍"}""", reacciones)
        assertEquals("👍", reacciones["W3"]?.mia)
        assertEquals("👍", repo.obtenerMensajesDeChatSync(numero).single().reaccionMia)

        // An empty text removes the entry from the map; the stored message is not checked
        // afterwards.
        procesar(repo, """{"tipo":"reaccion","idOriginal":"W3","remitente":"me","texto":""}""", reacciones)
        assertNull(reacciones["W3"])
    }

    @Test
    fun elAcuseDeLecturaMarcaLeidosLosPropiosAnteriores() = runBlocking {
        val repo = repositorioTemporal()
        // Two own messages, A before B.
        repo.guardarMensaje("A", numero, "uno", "2026-12-01T10:00:00Z", true, null, null)
        repo.guardarMensaje("B", numero, "dos", "2026-12-01T10:05:00Z", true, null, null)
        val locales = mutableStateOf<List<MensajeLocal>>(repo.obtenerMensajesDeChatSync(numero))
        val estadoConexion = mutableStateOf("")

        procesarEstadoCrm(
            "check_${numero}_4_B", repo, this, locales, mutableStateOf(emptyList()), mutableStateOf(0),
            mutableStateOf(""), mutableStateOf(false), estadoConexion, mutableStateOf(Color.Red),
            mutableStateOf(""), mutableStateOf(null)
        )

        // Both end with estado 3, including A, which precedes the acknowledged B.
        assertEquals(listOf(3L, 3L), repo.obtenerMensajesDeChatSync(numero).map { it.estado })
    }

    @Test
    fun elHistorialSeGuardaSinDevolverLoBorradoEnEsteEquipo() {
        val repo = repositorioTemporal()
        val respuesta = json.decodeFromString<HistorialCrmResponse>(
            """{"historial":{"$numero":[
                {"idOriginal":"H1","texto":"viejo","hora":"2026-11-30T09:00:00Z","tipo":"in","estado":4},
                {"idOriginal":"H2","texto":"borrado aquí","hora":"2026-11-30T09:01:00Z","tipo":"in"},
                {"idOriginal":"H3","texto":"mío","hora":"2026-11-30T09:02:00Z","tipo":"out","estado":3}]},
              "nombres":{"$numero":"Luis"}}"""
        )

        // The third argument lists ids deleted on this machine, so H2 must not be stored.
        repo.guardarHistorialCompletoEnLote(respuesta.nombres, respuesta.historial, listOf("H2"))

        val guardados = repo.obtenerMensajesDeChatSync(numero)
        assertEquals(listOf("H1", "H3"), guardados.map { it.idMensaje })
        // The stored estado values are 3 and 2 as asserted, not copies of the 4 and 3 received.
        assertEquals(listOf(3L, 2L), guardados.map { it.estado })
        assertEquals("Luis", repo.obtenerContactoSync(numero)?.nombre)
        // The newest stored hora is H3's, the point a later sync starts from.
        assertEquals("2026-11-30T09:02:00Z", repo.obtenerUltimaHoraSync())
    }

    @Test
    fun losFiltrosDeLaListaRespetanNoLeidosEtiquetaYBusqueda() {
        val otro = "584249999999@s.whatsapp.net"
        val historial = mapOf(
            numero to listOf(MensajeCrm(id = "1", texto = "hola", hora = "2026-12-01T10:00:00Z", tipo = "in")),
            otro to listOf(MensajeCrm(id = "2", texto = "pedido listo", hora = "2026-12-01T11:00:00Z", tipo = "out"))
        )
        val etiquetas = listOf(EtiquetaSync("vip", "VIP", "#F8A72B"))
        // The otro chat has the vip tag, and "grupos" is passed in the set.
        fun estado(filtro: String, busqueda: String = "") = calcularEstadoChats(
            historial, emptyMap(), etiquetas, mapOf(otro to setOf("vip")), listOf("vip"), setOf("grupos"),
            filtro, busqueda, emptyMap(), 100
        )

        // The custom tag filter comes before the fixed ones, and "grupos" does not appear.
        assertEquals(listOf("vip", "todos", "no_leidos"), estado("todos").todosLosFiltros.map { it.id })
        // The chat whose message is at 11:00 sorts before the one at 10:00.
        assertEquals(listOf(otro, numero), estado("todos").chatsFiltrados.map { it.key })
        // Only the chat whose message is incoming counts as unread.
        assertEquals(listOf(numero), estado("no_leidos").chatsFiltrados.map { it.key })
        assertEquals(listOf(otro), estado("vip").chatsFiltrados.map { it.key })
        // The search matches message text, and each hit pairs with the message as its second
        // element.
        assertEquals(listOf("2"), estado("todos", "pedido").mensajesEncontrados.map { it.second.id })
    }

    @Test
    fun unEntranteConElMismoTextoNoBorraLaCopiaLocalDelEnvio() = runBlocking {
        val repo = repositorioTemporal()
        repo.guardarMensaje("local_${numero}_1", numero, "Precio?", "2026-12-01T10:00:00Z", true, null, null, remitente = "me")
        // Same cut-off as the first test, since an incoming message also starts the list scroll.
        withTimeoutOrNull(3000) {
            procesar(repo, """{"numero":"$numero","nombre":"Luis","texto":"Precio?","hora":"2026-12-01T10:00:01Z","tipo":"in","idOriginal":"W9"}""")
        }
        // Both ids remain: an incoming message with the same text does not replace the own local
        // copy the way an outgoing echo does.
        assertEquals(setOf("local_${numero}_1", "W9"), chats(repo).getValue(numero).map { it.id }.toSet())
    }

    @Test
    fun unDocumentoDelChatSeAbreDesdeSuRutaAbsoluta() {
        val documento = java.io.File(Files.createTempDirectory("crm").toFile(), "Lista de precios.pdf")
        // toURI percent-encodes the spaces, e.g. Lista%20de%20precios.pdf, and limpiarRutaLocal
        // must turn the file: URI back into the plain absolute path.
        assertEquals(documento.absolutePath, com.solnorio.obtatec.limpiarRutaLocal(documento.toURI().toString()))
    }
}
