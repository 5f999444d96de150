/*
 * Exercises the WhatsApp CRM connection against the local stub server, using a per-instance email
 * and number from correoNuevo and numeroNuevo. Live tests build a SocketCrmPrueba on their own
 * SupervisorJob IO scope and poll with esperar until the observed state matches. Each finally
 * block then disconnects the socket and cancels the scope, so a failed assertion leaves no socket
 * running. History tests instead seed incoming messages with entrante and call
 * sincronizarHistorialCrm straight into a temporary repository, then read it back synchronously.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.base64ToImageBitmap
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.entrante
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.esperar
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.json
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.repositorioTemporal
import com.solnorio.obtatec.ktorClient
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * CRM de WhatsApp: vinculación, historial, mensajes en vivo y visto, contra el servidor
 * local de stubs/ (bash stubs/start).
 */
class CrmConexionTest {
    /**
     * Computed once per test-class instance; every stub call, repository and cloud path below is
     * keyed by this email.
     */
    private val email = StubCrmPrueba.correoNuevo()
    private val numero = StubCrmPrueba.numeroNuevo()

    @Test
    fun elCodigoDeVinculacionSeMuestraYWhatsAppQuedaOperativo() = runBlocking {
        // With SupervisorJob, one failing child coroutine does not cancel the socket's other work;
        // the finally block cancels the whole scope at once.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val s = SocketCrmPrueba(email, repositorioTemporal(email), scope)
        try {
            // Sin número vinculado el servidor manda el QR como imagen
            esperar { s.estadoConexion.value == "Desconectado" && s.qr.value.isNotBlank() }
            // The QR payload must decode into an image; a non-null bitmap is the pass condition,
            // not merely a non-blank string.
            assertNotNull(base64ToImageBitmap(s.qr.value))

            // Un número inválido se rechaza sin código
            s.solicitandoCodigo.value = true
            // A five-digit value, much shorter than the twelve-digit number used next, which the
            // stub answers without a code.
            s.socket.solicitarCodigoVinculacion(email, "58412")
            esperar { !s.solicitandoCodigo.value }
            // The flag has dropped yet codigoVinculacion is still empty, so the rejection produced
            // no code.
            assertEquals("", s.codigoVinculacion.value)

            s.solicitandoCodigo.value = true
            s.socket.solicitarCodigoVinculacion(email, "584121234567")
            esperar { s.codigoVinculacion.value.isNotBlank() }
            // Expected shape is two groups of four uppercase letters or digits joined by a hyphen,
            // e.g. ABCD-1234; the actual value is printed on failure.
            assertTrue(Regex("[A-Z0-9]{4}-[A-Z0-9]{4}").matches(s.codigoVinculacion.value), s.codigoVinculacion.value)
            assertFalse(s.solicitandoCodigo.value)

            // El usuario escribe el código en el teléfono
            esperar { s.estadoConexion.value == "Operativo" }
            // Server-side check that the linked number is the accepted one, not the rejected
            // five-digit value.
            assertEquals("584121234567", StubCrmPrueba.usuario(email).getJSONObject("vinculado").getString("numero"))
        } finally {
            s.socket.desconectar()
            scope.cancel()
        }
    }

    @Test
    fun elHistorialDelServidorQuedaEnLaBaseLocalSinRepetirse() = runBlocking {
        // Links the account directly on the stub, skipping the QR and code flow of the first test.
        StubCrmPrueba.vincular(email)
        entrante(email, numero, "Hola", "Marta Gil")
        entrante(email, numero, "¿Tienen agendas?", "Marta Gil")
        val repo = repositorioTemporal(email)

        // The trailing callback receives (jid, visto) pairs during sync; they are ignored here.
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }
        assertEquals(listOf("Hola", "¿Tienen agendas?"), repo.obtenerMensajesDeChatSync(numero).map { it.texto })
        assertEquals("Marta Gil", repo.obtenerContactoSync(numero)?.nombre)

        // La siguiente sincronización pide desde el último mensaje guardado
        entrante(email, numero, "¿Precio?", "Marta Gil")
        // Second sync after a third message: the list must hold exactly three entries in order,
        // with no second copy of the first two.
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }
        assertEquals(listOf("Hola", "¿Tienen agendas?", "¿Precio?"), repo.obtenerMensajesDeChatSync(numero).map { it.texto })
    }

    @Test
    fun unMensajeQueLlegaPorElSocketEntraEnLaListaConSuConteo() = runBlocking {
        StubCrmPrueba.vincular(email)
        val repo = repositorioTemporal(email)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val s = SocketCrmPrueba(email, repo, scope)
        try {
            // Waiting for Operativo before seeding the message ensures the live event reaches an
            // open socket.
            esperar { s.estadoConexion.value == "Operativo" }
            entrante(email, numero, "Buenas, ¿hacen envíos?", "Luis Pérez")
            // The message can only arrive through the socket, since this test never syncs history.
            esperar { repo.obtenerMensajesDeChatSync(numero).isNotEmpty() }

            // Como la pantalla: mensajes de la base local → chats → lista con el filtro de no leídos
            val historial = mutableStateOf<Map<String, List<MensajeCrm>>>(emptyMap())
            // obtenerTodosLosMensajes is a flow; first() takes its current snapshot instead of
            // collecting forever.
            procesarHistorialChats(mutableStateOf(repo.obtenerTodosLosMensajes().first()), mutableMapOf(), historial)
            val contactos = repo.obtenerTodosLosContactosSync().associateBy { it.numeroContacto }
            // The empty arguments leave only the "no_leidos" filter shaping the result, so the new
            // chat must be the single one listed.
            val lista = calcularEstadoChats(historial.value, contactos, emptyList(), emptyMap(), emptyList(), emptySet(), "no_leidos", "", emptyMap(), 100)

            assertEquals(listOf(numero), lista.chatsFiltrados.map { it.key })
            // With null as the seen marker, the one incoming message counts as unread.
            assertEquals(1, contarNoLeidos(lista.chatsFiltrados.single().value, null))
            assertEquals("Luis Pérez", contactos[numero]?.nombre)
        } finally {
            s.socket.desconectar()
            scope.cancel()
        }
    }

    @Test
    fun marcarVistoLoGuardaEnLaNubeYLoAvisaAlServidor() = runBlocking {
        StubCrmPrueba.vincular(email)
        entrante(email, numero, "¿Siguen abiertos?", "Rosa")
        val repo = repositorioTemporal(email)
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }
        // The hora of the newest stored message becomes the seen marker.
        val hora = repo.obtenerMensajesDeChatSync(numero).last().hora

        marcarVisto(email, numero, hora)

        // The cloud contact document stores the marker as the string field vistoPorMi, in the
        // fields/stringValue document shape.
        assertEquals(hora, StubCrmPrueba.documento("user_profiles/$email/crm_contactos/$numero")!!
            .getJSONObject("fields").getJSONObject("vistoPorMi").getString("stringValue"))
        // The stub's contact entry must gain ultimaLectura; only its presence is checked, not its
        // value.
        assertTrue(StubCrmPrueba.usuario(email).getJSONObject("contactos").getJSONObject(numero).has("ultimaLectura"))

        // En otro equipo el visto vuelve con los contactos y el chat queda sin pendientes
        val vistos = mutableMapOf<String, String>()
        // A fresh, empty repository for the same email, so the seen marker can only reach it
        // through the sync.
        val otro = repositorioTemporal(email)
        sincronizarHistorialCrm(ktorClient, json, otro, email, emptyList()) { jid, visto -> vistos[jid] = visto }
        // Every message is mapped as incoming, so all of them would count as unread without the
        // synced marker.
        val mensajes = otro.obtenerMensajesDeChatSync(numero).map { MensajeCrm(id = it.idMensaje, texto = it.texto, hora = it.hora, tipo = "in") }
        // The marker equals the last message's hora, so nothing remains unread.
        assertEquals(0, contarNoLeidos(mensajes, vistos[numero]))
    }
}
