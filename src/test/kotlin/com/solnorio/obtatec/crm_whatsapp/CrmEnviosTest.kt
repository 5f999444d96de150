/*
 * Checks outgoing CRM operations against the stub server: quoted replies, delete-for-everyone,
 * bulk tagging, contact renaming and tag deletion. Each test seeds data with entrante and then
 * compares up to three places. These are the stub's user record read through usuario, cloud
 * documents under user_profiles/<email> read through documento, and a temporary local repository.
 * Only the first test opens a socket. The others sync history explicitly with
 * sincronizarHistorialCrm, and where a value must come back from the cloud they use a second
 * temporary repository.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.ArchivosLocalesDesktop
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.documento
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.entrante
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.esperar
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.json
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.repositorioTemporal
import com.solnorio.obtatec.crm_whatsapp.StubCrmPrueba.usuario
import com.solnorio.obtatec.ktorClient
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

/**
 * CRM de WhatsApp: envíos, borrado para todos, contactos y etiquetas, contra el servidor
 * local de stubs/ (bash stubs/start).
 */
class CrmEnviosTest {
    private val email = StubCrmPrueba.correoNuevo()
    private val numero = StubCrmPrueba.numeroNuevo()

    /**
     * Returns the stub's message array for one jid as a list of JSON objects; getJSONArray throws
     * if the jid has no array, so it is only called after a send.
     */
    private fun mensajesEnServidor(jid: String) = usuario(email).getJSONObject("mensajes").getJSONArray(jid).let { a -> List(a.length()) { a.getJSONObject(it) } }

    /**
     * Null when the document is missing or has no values array; a missing fields or etiquetas key
     * throws instead of returning null.
     */
    private fun etiquetasEnNube(jid: String): List<String>? = documento("user_profiles/$email/crm_contactos/$jid")
        ?.getJSONObject("fields")?.getJSONObject("etiquetas")?.getJSONObject("arrayValue")?.optJSONArray("values")
        ?.let { a -> List(a.length()) { a.getJSONObject(it).getString("stringValue") } }

    @Test
    fun unaRespuestaEnviadaLaRegistraElServidorYQuedaGuardada() = runBlocking {
        StubCrmPrueba.vincular(email)
        val repo = repositorioTemporal(email)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val s = SocketCrmPrueba(email, repo, scope)
        try {
            esperar { s.estadoConexion.value == "Operativo" }
            // entrante returns the server's JSON for the message, so its id and hora let the reply
            // quote it exactly.
            val pregunta = entrante(email, numero, "¿Les quedan agendas?", "Ana")
            esperar { repo.obtenerMensajesDeChatSync(numero).isNotEmpty() }
            val citado = MensajeCrm(id = pregunta.getString("id"), texto = "¿Les quedan agendas?", hora = pregunta.getString("hora"), tipo = "in")
            // Starts true, so the assertion below proves that the send reset it through the first
            // lambda.
            val enviando = mutableStateOf(true)

            // A text-only send quoting citado; the first lambda receives the sending flag and the
            // second is ignored.
            enviarEntradaChat(null, "", ArchivosLocalesDesktop(), numero, repo, "Sí, quedan 3", citado, email, ktorClient, { enviando.value = it }, { })

            // The reply is the last entry in the server's array for this jid.
            val enviado = mensajesEnServidor(numero).last()
            assertEquals("out" to "Sí, quedan 3", enviado.getString("tipo") to enviado.getString("texto"))
            assertEquals(citado.id, enviado.getString("replyToId"))
            assertFalse(enviando.value)
            // El eco del servidor por el socket lo guarda como propio, con su cita
            esperar { repo.obtenerMensajesDeChatSync(numero).any { it.esMio } }
            // single fails if the echo and the send left two own copies.
            val guardado = repo.obtenerMensajesDeChatSync(numero).single { it.esMio }
            // The stored copy carries the server's id, the text and the quoted id, all three at
            // once.
            assertEquals(listOf(enviado.getString("id"), "Sí, quedan 3", citado.id), listOf(guardado.idMensaje, guardado.texto, guardado.replyToId))
        } finally {
            s.socket.desconectar()
            scope.cancel()
        }
    }

    @Test
    fun eliminarParaTodosSoloMarcaLoQueElServidorBorro() = runBlocking {
        StubCrmPrueba.vincular(email)
        entrante(email, numero, "Hola", "Ana")
        val repo = repositorioTemporal(email)
        // Sent without an open socket; the sync that follows brings it into the repository under
        // its server id.
        enviarEntradaChat(null, "", ArchivosLocalesDesktop(), numero, repo, "Te escribo luego", null, email, ktorClient, { }, { })
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }
        val propio = repo.obtenerMensajesDeChatSync(numero).single { it.esMio }
        // The id follows the local_<jid>_<n> pattern of copies the server never received.
        val pendiente = MensajeCrm(id = "local_${numero}_1", texto = "sin enviar", hora = "2026-12-01T10:00:00Z", tipo = "out")
        // The true argument stores it as an own message, like the synced one.
        repo.guardarMensaje(pendiente.id, numero, pendiente.texto, pendiente.hora, true, null, null)

        // One server-known message and one local-only message are deleted together, so each must
        // be handled on its own.
        eliminarMensajesSalientes(
            listOf(MensajeCrm(id = propio.idMensaje, texto = propio.texto, hora = propio.hora, tipo = "out"), pendiente),
            ktorClient, repo, numero, email
        )

        // The server keeps the entry and marks its mediaType "deleted" instead of removing it.
        assertEquals("deleted", mensajesEnServidor(numero).single { it.getString("id") == propio.idMensaje }.getString("mediaType"))
        val locales = repo.obtenerMensajesDeChatSync(numero).associateBy { it.idMensaje }
        // Locally the text is replaced by "Eliminaste este mensaje" and mediaType becomes
        // "deleted".
        assertEquals("Eliminaste este mensaje" to "deleted", locales.getValue(propio.idMensaje).let { it.texto to it.mediaType })
        // El servidor no conoce el mensaje pendiente: queda como estaba
        assertEquals("sin enviar" to null, locales.getValue(pendiente.id).let { it.texto to it.mediaType })
    }

    @Test
    fun etiquetadoMasivoDeDosContactos() = runBlocking {
        StubCrmPrueba.vincular(email)
        val otro = StubCrmPrueba.numeroNuevo()
        entrante(email, numero, "Hola", "Ana")
        entrante(email, otro, "Buenas", "Beto")
        val repo = repositorioTemporal(email)
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }
        var etiquetas = emptyList<EtiquetaSync>()
        // Each callback replaces etiquetas, and the second call receives the list already holding
        // VIP, so both end up in it.
        crearListaEtiquetaCRM(true, email, "VIP", "#F8A72B", ktorClient, repo, etiquetas, { etiquetas = it }, { })
        crearListaEtiquetaCRM(true, email, "Frío", "#12A19A", ktorClient, repo, etiquetas, { etiquetas = it }, { })
        // Destructuring relies on creation order: VIP first, Frío second.
        val (vip, frio) = etiquetas.map { it.id }
        // Only the first chat starts with Frío locally; the other has no tags.
        repo.limpiarYVincularEtiquetasChat(numero, listOf(frio))
        val procesando = mutableStateOf(true)
        var finalizado = false

        // Adds vip and removes frio for both chats, so afterwards each must carry only VIP in the
        // cloud and locally, even the chat that never had frio.
        AplicarEtiquetasMasivo(mutableStateOf(setOf(vip)), mutableStateOf(setOf(frio)), setOf(numero, otro), repo, email, { finalizado = true }, { }, procesando)

        for (jid in listOf(numero, otro)) {
            assertEquals(listOf(vip), etiquetasEnNube(jid))
            assertEquals(listOf("VIP"), repo.obtenerEtiquetasDeChatSync(jid).map { it.nombre })
        }
        assertTrue(finalizado)
        // The processing flag, set true beforehand, must be cleared when the bulk operation
        // finishes.
        assertFalse(procesando.value)
    }

    @Test
    fun elNombrePuestoAUnContactoSeGuardaYVuelveEnOtroEquipo() = runBlocking {
        StubCrmPrueba.vincular(email)
        entrante(email, numero, "Hola", "Pedro")
        val repo = repositorioTemporal(email)
        sincronizarHistorialCrm(ktorClient, json, repo, email, emptyList()) { _, _ -> }

        // The new name is written locally and to the contact's cloud document as
        // nombrePersonalizado.
        sincronizarContactoCrm(repo, numero, "Pedro (mayorista)", null, true, email, ktorClient) { }

        assertEquals("Pedro (mayorista)", repo.obtenerContactoSync(numero)?.nombre)
        assertEquals("Pedro (mayorista)", documento("user_profiles/$email/crm_contactos/$numero")!!
            .getJSONObject("fields").getJSONObject("nombrePersonalizado").getString("stringValue"))
        // This empty repository can only learn the custom name through the sync below.
        val otroEquipo = repositorioTemporal(email)
        sincronizarHistorialCrm(ktorClient, json, otroEquipo, email, emptyList()) { _, _ -> }
        assertEquals("Pedro (mayorista)", otroEquipo.obtenerContactoSync(numero)?.nombre)
    }

    @Test
    fun unaEtiquetaBorradaSeVaDeLaNubeYDeLosChats() = runBlocking {
        // No vincular call: creating and deleting tags does not need a linked WhatsApp account.
        val repo = repositorioTemporal(email)
        var etiquetas = emptyList<EtiquetaSync>()
        crearListaEtiquetaCRM(true, email, "Pagado", "#C70A0A", ktorClient, repo, etiquetas, { etiquetas = it }, { })
        val id = etiquetas.single().id
        repo.limpiarYVincularEtiquetasChat(numero, listOf(id))

        borrarListaEtiquetaCRM(true, email, id, ktorClient, repo)

        // The tag document must be gone from the cloud, not just emptied.
        assertNull(documento("user_profiles/$email/crm_etiquetas/$id"))
        // The local chat link set by limpiarYVincularEtiquetasChat must be removed as well.
        assertTrue(repo.obtenerEtiquetasDeChatSync(numero).isEmpty())
    }
}
