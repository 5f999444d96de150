/*
 * Drives the CRM's Autobot and reminders through the same top-level functions the screens call,
 * then inspects the stub server's state through StubFlujosCrm. Each test gets a fresh account and
 * chat id, saves a reply template and a keyword rule or a reminder definition, and checks them in
 * the callback list, CacheCRM, the loaders and the stored documents. Bot switching and incoming
 * replies are checked by polling with esperar; the cases that must show no reply use a fixed
 * Thread.sleep, since there is nothing to poll for.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.crm_whatsapp.StubFlujosCrm.esperar
import com.solnorio.obtatec.ktorClient
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * Reglas del Autobot, su encendido y apagado, y los recordatorios (definición y programación para
 * un contacto) contra el servidor local de stubs/.
 */
class AutobotYRecordatoriosCrmTest {
    private val stub = StubFlujosCrm
    private val json = stub.json

    /**
     * Saves a rule in contiene mode that replies with the given template for any of the words; the
     * other states are fixed, and onUpdate receives the updated list of rules.
     */
    private suspend fun guardarRegla(email: String, palabras: List<String>, idPlantilla: String, lista: List<AutomatizacionCrm>, onUpdate: (List<AutomatizacionCrm>) -> Unit) {
        guardarAutomatizacion(
            mutableStateListOf(*palabras.toTypedArray()), mutableStateListOf(), mutableStateListOf(), email, ktorClient, lista,
            mutableStateOf(null), mutableStateOf("contiene"), mutableStateOf(idPlantilla), mutableStateOf("siempre"), mutableStateOf("cliente"),
            mutableStateOf(false), mutableStateOf(false), mutableStateOf(false), mutableStateOf(1), mutableStateOf(true), mutableStateOf(0),
            onUpdate, { }, json
        )
    }

    /**
     * Saves a one-message sequence with zero delay under the given id, so that a rule can reply
     * with its text.
     */
    private suspend fun plantilla(email: String, id: String, texto: String) {
        GuardarSecuenciaAccion(
            mutableStateListOf(MensajePlantilla(idLocal = "m_$id", texto = texto, delayMin = "0", delayMax = "0")), email, id, id,
            mutableStateListOf(), mutableStateListOf(), emptyList(), mutableStateListOf(), ktorClient, emptyList(), mutableStateMapOf(),
            mutableStateOf(true), mutableStateOf("#F8A72B"), mutableStateOf(null), EliminarArchivoStorageRef, { }, { }, mutableStateMapOf(), { },
            mutableStateOf(true), json
        ).ejecutar()
    }

    /**
     * The bot settings sit under config.automatizaciones of the stub's user document; the !! makes
     * a missing key fail the test.
     */
    private fun configBot(email: String): JsonObject = stub.usuario(email)["config"]!!.jsonObject["automatizaciones"]!!.jsonObject

    /**
     * Counts outgoing messages in the chat that carry the template text, which are the bot's
     * replies.
     */
    private fun respuestas(email: String, jid: String) = stub.mensajes(email, jid).count { it.first == "out" && it.second == "Nuestros precios" }

    @Test
    fun unaReglaGuardadaSeListaYRespondeConElBotEncendido() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        plantilla(email, "tpl_precios", "Nuestros precios")
        var reglas = emptyList<AutomatizacionCrm>()

        guardarRegla(email, listOf("precio", "costo"), "tpl_precios", emptyList()) { reglas = it }

        val regla = reglas.single()
        // The keyword list is stored joined with a comma and a space.
        assertEquals("precio, costo", regla.palabraClave)
        assertEquals(regla, CacheCRM.automatizaciones.single())
        var listadas = emptyList<AutomatizacionCrm>()
        cargarAutomatizaciones(ktorClient, email, json) { listadas = it }
        assertEquals(listOf(regla), listadas)
        // Decoding the raw JSON from obtenerAutomatizacionesCrm must give the same rule as the
        // callback loader.
        assertEquals(listOf(regla), json.decodeFromString<List<AutomatizacionCrm>>(obtenerAutomatizacionesCrm(ktorClient, email)))

        // Encendido desde el interruptor del gestor: el servidor responde a la palabra clave
        stub.vincular(email)
        var botActivo = false
        cambiarBot({ }, { botActivo = it }, CoroutineScope(Job()), ktorClient, email, true)
        assertTrue(botActivo)
        // Waits for the saved flag in Firestore's typed value form, booleanValue.
        assertTrue(esperar { stub.documento("user_profiles/$email/crm_config/automatizaciones")?.get("activo")?.jsonObject?.get("booleanValue")?.jsonPrimitive?.boolean == true })
        stub.entrante(email, jid, "cuál es el precio?")
        // The message contains precio, so exactly one reply is expected.
        assertTrue(esperar { respuestas(email, jid) == 1 })

        // Borrada: ya no se lista
        eliminarItemCrmEnNube("automatizacion", regla, ktorClient, regla.id, email, emptyList(), { }, reglas, { reglas = it },
            emptyList(), { }, emptyList(), { }, emptyList(), { }, { })
        // The delete calls back with the list minus the rule and removes the rule from the stub.
        assertEquals(emptyList(), reglas)
        assertEquals(0, stub.lista(email, "automatizaciones").size)
    }

    @Test
    fun apagarElAutobotEnviaLaEleccionDeResponderLosPendientes() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        plantilla(email, "tpl_precios", "Nuestros precios")
        guardarRegla(email, listOf("precio"), "tpl_precios", emptyList()) { }
        stub.vincular(email)
        val scope = CoroutineScope(Job())
        val modal = mutableStateOf(true)
        var botActivo = true
        // enviar serves as the switch-on here, so the bot is running before it is turned off.
        ContenidoListasIzquierdaPost(ktorClient, email).enviar()

        // "SÍ, RESPONDER AL ENCENDER": apagado con los pendientes por responder
        apagarBotBloqueA({ botActivo = it }, scope, modal, email, ktorClient)
        // Besides closing the modal and the switch, the stored config must show the bot off with
        // pending messages kept and a positive apagadoDesde time.
        assertFalse(modal.value)
        assertFalse(botActivo)
        assertTrue(esperar { configBot(email)["activo"]!!.jsonPrimitive.boolean.not() && configBot(email)["procesarPendientes"]!!.jsonPrimitive.boolean })
        assertTrue(configBot(email)["apagadoDesde"]!!.jsonPrimitive.long > 0)
        stub.entrante(email, jid, "precio")
        // No reply is expected, so there is nothing to poll for; a fixed wait gives the server
        // time to answer if it were going to.
        Thread.sleep(1500)
        assertEquals(0, respuestas(email, jid))
        // Al encenderlo, el mensaje que llegó apagado recibe su respuesta
        ContenidoListasIzquierdaPost(ktorClient, email).enviar()
        assertTrue(esperar { respuestas(email, jid) == 1 })

        // "NO, SOLO APAGAR": apagado sin pendientes; al encender no se responde lo de mientras
        modal.value = true
        apagarBotBloqueB({ botActivo = it }, scope, modal, email, ktorClient)
        assertFalse(modal.value)
        assertTrue(esperar { !configBot(email)["activo"]!!.jsonPrimitive.boolean && !configBot(email)["procesarPendientes"]!!.jsonPrimitive.boolean })
        stub.entrante(email, jid, "precio otra vez")
        ContenidoListasIzquierdaPost(ktorClient, email).enviar()
        Thread.sleep(2000)
        // The count stays at the 1 from the earlier round.
        assertEquals(1, respuestas(email, jid))
    }

    @Test
    fun unRecordatorioGuardadoSeProgramaParaUnContactoYSeCancela() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        var recordatorios = emptyList<RecordatorioCrm>()
        var cerrado = false
        val guardando = mutableStateOf(true)

        // Of the four numbers 0, 2, 0, 0, the timestamp check below shows that the 2 counts as
        // days; the cerrado label ends up in noResponderSiEtiquetas.
        guardarRecordatorio(
            mutableStateListOf(MensajePlantilla(idLocal = "r1", texto = "¿Seguimos con tu pedido?")), email, "rec_1", "Seguimiento",
            0, 2, 0, 0, mutableStateListOf(), mutableStateListOf(), mutableStateListOf(), mutableStateListOf("cerrado"),
            emptyList(), mutableStateListOf(), ktorClient, mutableStateMapOf(), mutableStateOf("#8E24AA"), mutableStateOf(false),
            mutableStateOf(""), { recordatorios = it }, mutableStateMapOf(), { cerrado = true }, guardando, json
        )

        // The close callback ran, so the save finished.
        assertTrue(cerrado)
        val rec = recordatorios.single()
        assertEquals(listOf("cerrado"), rec.noResponderSiEtiquetas)
        assertEquals(listOf(rec), json.decodeFromString<List<RecordatorioCrm>>(loadRecordatorios(ktorClient, email)))

        // Programado para el contacto: el documento pendiente queda en Firestore con su hora (como
        // lo lee el sondeo del escritorio) y en el mapa de la pantalla
        val activos = mutableStateMapOf<String, Pair<Long, String>>()
        val antes = System.currentTimeMillis()
        programarRecordatorioContacto(recordatorios, jid, true, email, rec.id, activos)
        val idDoc = "act_${jid.replace(Regex("[^a-zA-Z0-9]"), "")}_${rec.id}"
        val doc = stub.documento("user_profiles/$email/crm_recordatorios_activos/$idDoc")!!
        // Firestore's REST value form keeps integers as strings inside integerValue, hence
        // content.toLong().
        val ts = doc["timestampEjecucion"]!!.jsonObject["integerValue"]!!.jsonPrimitive.content.toLong()
        // Two days after the call, with a one-minute margin for the time the call takes.
        assertTrue(ts >= antes + 2 * 86_400_000L && ts < antes + 2 * 86_400_000L + 60_000L)
        assertEquals("pendiente", doc["estado"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content)
        // The screen map is keyed by jid and holds the run time and the reminder id.
        assertEquals(ts to rec.id, activos[jid])

        // Cancelado: deja de estar pendiente y sale del mapa
        cancelarRecordatorioContacto(ktorClient, email, jid, activos)
        assertNull(activos[jid])
        // The document is kept and only its estado changes; it is not deleted.
        assertEquals("cancelado", stub.documento("user_profiles/$email/crm_recordatorios_activos/$idDoc")!!["estado"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content)

        // Borrado de la definición
        eliminarItemCrmEnNube("recordatorio", rec, ktorClient, rec.id, email, emptyList(), { }, emptyList(), { },
            recordatorios, { recordatorios = it }, emptyList(), { }, emptyList(), { }, { })
        assertEquals(emptyList(), recordatorios)
        // The delete also clears the reminders in the CRM cache.
        assertEquals(emptyList(), CacheCRM.recordatorios)
        assertEquals(0, stub.lista(email, "recordatorios").size)
    }
}
