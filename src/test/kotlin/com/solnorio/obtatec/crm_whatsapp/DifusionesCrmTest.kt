/*
 * Tests broadcast campaigns end to end on StubFlujosCrm: an immediate send to everyone with a tag,
 * a daily schedule that moves itself forward, and a late campaign turned into a draft and deleted.
 * A final test covers the warning shown before the builder opens. Tag membership is seeded
 * straight into each contact's cloud document by etiquetar, the account is linked, and
 * guardarDifusion receives the same mutable state objects the form would hold. Scheduled cases use
 * a time two minutes in the past at UTC-4, so the campaign is already due. Results are read back
 * from the stub's message log and from obtenerDifusiones.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.crm_whatsapp.StubFlujosCrm.esperar
import com.solnorio.obtatec.ktorClient
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Difusiones contra el servidor local de stubs/: envío inmediato a los contactos de una etiqueta,
 * programación diaria, campañas atrasadas que pasan a borrador, borrado y la advertencia que se
 * acepta una vez.
 */
class DifusionesCrmTest {
    private val stub = StubFlujosCrm
    private val json = stub.json

    /**
     * Writes a contact document holding only an etiquetas array; tags "vip","nuevo" give values
     * [{"stringValue":"vip"},{"stringValue":"nuevo"}].
     */
    private fun etiquetar(email: String, jid: String, vararg tags: String) = stub.sembrar(
        "user_profiles/$email/crm_contactos/$jid",
        """{"etiquetas":{"arrayValue":{"values":[${tags.joinToString(",") { """{"stringValue":"$it"}""" }}]}}}"""
    )

    // Hora de Venezuela (UTC-4) de hace dos minutos, con los campos del selector de la campaña
    private fun haceDosMinutosVET(): Map<String, String> {
        // Two minutes back, so the scheduled time is already past when the campaign is saved.
        val t = OffsetDateTime.now(ZoneOffset.ofHours(-4)).minusMinutes(2)
        // Converts to a 12-hour clock: hour 0 gives 12, 13 gives 1 and 12 stays 12; amPm below
        // uses the 24-hour value, so 12 is PM.
        val h12 = (t.hour % 12).let { if (it == 0) 12 else it }
        // Month, day, hour and minute are zero-padded to two digits, e.g. 9 becomes "09"; the year
        // is not padded.
        return mapOf(
            "anio" to t.year.toString(), "mes" to t.monthValue.toString().padStart(2, '0'), "dia" to t.dayOfMonth.toString().padStart(2, '0'),
            "hora" to h12.toString().padStart(2, '0'), "minuto" to t.minute.toString().padStart(2, '0'), "amPm" to if (t.hour < 12) "AM" else "PM"
        )
    }

    /**
     * Saves a scheduled campaign with one template, zero delays and a single target tag; tipo
     * carries "diaria" or "unica". Unlike the immediate send, this call passes the hour, am/pm,
     * year, month, day and minute states.
     */
    private suspend fun programar(email: String, nombre: String, tipo: String, etiqueta: String, onUpdate: (List<DifusionGuardada>) -> Unit) {
        val f = haceDosMinutosVET()
        guardarDifusion(
            null, email, mutableStateListOf(), mutableStateListOf(), ktorClient, emptyList(), mutableStateOf(f.getValue("hora")),
            mutableStateOf(f.getValue("amPm")), mutableStateOf(f.getValue("anio")), mutableStateOf(f.getValue("mes")), mutableStateOf(f.getValue("dia")),
            mutableStateOf(f.getValue("minuto")), mutableStateListOf(), mutableStateListOf(MensajePlantilla(idLocal = "d1", texto = "Oferta $nombre", delayMin = "0", delayMax = "0")),
            mutableStateOf(nombre), mutableStateOf(emptySet()), mutableStateOf(setOf(etiqueta)), mutableStateOf(tipo), onUpdate, json,
            mutableStateMapOf(), mutableStateMapOf(), { }, mutableStateOf(2)
        )
    }

    /**
     * Decodes the stub's campaign list into DifusionGuardada objects.
     */
    private suspend fun listadas(email: String) = json.decodeFromString<List<DifusionGuardada>>(obtenerDifusiones(ktorClient, email))

    @Test
    fun enviarAUnaEtiquetaMandaUnMensajePorContactoEtiquetado() = runBlocking {
        val email = stub.correoNuevo()
        val (ana, luis, otro) = List(3) { stub.jidNuevo() }
        // Ana has vip, Luis has vip and nuevo, and the third contact only nuevo, so targeting vip
        // must reach exactly Ana and Luis.
        etiquetar(email, ana, "vip")
        etiquetar(email, luis, "vip", "nuevo")
        etiquetar(email, otro, "nuevo")
        stub.vincular(email)
        var difusiones = emptyList<DifusionGuardada>()
        var cerrado = false
        // Starts at 1 and must read 0 after the save.
        val accion = mutableStateOf(1)

        // Immediate send: no date or time states are passed and vip is the only target tag.
        guardarDifusion(
            null, email, mutableStateListOf("cliente"), mutableStateListOf(), ktorClient, emptyList(), mutableStateListOf(),
            mutableStateListOf(MensajePlantilla(idLocal = "d1", texto = "Promo de hoy", delayMin = "0", delayMax = "0")), mutableStateOf("Promo"),
            mutableStateOf(emptySet()), mutableStateOf(setOf("vip")), { difusiones = it }, json, mutableStateMapOf(), mutableStateMapOf(),
            { cerrado = true }, accion
        )

        assertTrue(cerrado)
        assertEquals(0, accion.value)
        // Here esperar returns a Boolean; it polls until each vip contact has exactly one outgoing
        // message, so Luis counts once despite holding two tags.
        assertTrue(esperar { listOf(ana, luis).all { jid -> stub.mensajes(email, jid).count { it.first == "out" } == 1 } })
        assertEquals(listOf("Promo de hoy"), stub.mensajes(email, ana).map { it.second })
        assertEquals(0, stub.mensajes(email, otro).size)
        // Exactly one campaign is stored, it is completed and it has the id handed to the
        // callback.
        val guardada = listadas(email).single()
        assertEquals("completada", guardada.estado)
        assertEquals(difusiones.single().id, guardada.id)
        // The creation timestamp must fall within the last 120 seconds.
        assertTrue(Instant.parse(guardada.fechaCreacionIso) > Instant.now().minusSeconds(120))
    }

    @Test
    fun unaProgramacionDiariaSeEnviaYQuedaParaElDiaSiguiente() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        etiquetar(email, jid, "vip")
        stub.vincular(email)
        // Called before scheduling; the late-campaign test does not call it, so there the due time
        // passes unsent.
        actualizarEstadoDifusionesActivo(email)
        var difusiones = emptyList<DifusionGuardada>()

        programar(email, "Diaria", "diaria", "vip") { difusiones = it }

        val programada = difusiones.single()
        assertEquals("programado", programada.estado)
        assertEquals("diaria", programada.tipoProgramacion)
        // The stored time has whole-minute precision with the -04:00 offset, so its seconds part
        // reads :00.000.
        assertTrue(programada.fechaProgramadaIso!!.endsWith(":00.000-04:00"), programada.fechaProgramadaIso)
        // El motor la envía a su hora y la deja programada para mañana a la misma hora
        assertTrue(esperar { stub.mensajes(email, jid).any { it.first == "out" && it.second == "Oferta Diaria" } })
        val despues = listadas(email).single()
        assertEquals("programado", despues.estado)
        // Compared as instants: the next due time is exactly one day after the first.
        assertEquals(
            OffsetDateTime.parse(programada.fechaProgramadaIso).plusDays(1).toInstant(),
            OffsetDateTime.parse(despues.fechaProgramadaIso).toInstant()
        )
    }

    @Test
    fun unaCampanaAtrasadaPasaABorradorSeListaYNoSeEnvia() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        etiquetar(email, jid, "vip")
        stub.vincular(email)
        var difusiones = emptyList<DifusionGuardada>()
        // Programada mientras el motor está apagado: su hora pasa sin enviarse
        programar(email, "Atrasada", "unica", "vip") { difusiones = it }

        // Al encender el motor se detecta la atrasada y se pregunta antes de encender
        var atrasadas = emptyList<DifusionGuardada>()
        val mostrarModal = mutableStateOf(false)
        var motor = false
        // The final true requests activation; with a due campaign present it goes to the first
        // callback and the modal opens, while the engine callback is not turned on.
        cambiarDifusiones(difusiones, { atrasadas = it }, { mostrarModal.value = it }, { motor = it }, CoroutineScope(Job()), email, true)
        assertEquals(difusiones, atrasadas)
        assertTrue(mostrarModal.value)
        assertFalse(motor)

        // "NO, CONVERTIR A BORRADOR": queda como borrador, el motor se enciende y no la envía
        val cancelando = mutableStateOf(true)
        // The decline path: the late list is turned into drafts, the engine starts and the modal
        // and cancelling flags are cleared.
        sincronizarDifusionesAtrasadas(difusiones, email, mutableStateOf(atrasadas), { difusiones = it }, { motor = it }, cancelando, mostrarModal)
        assertTrue(motor)
        assertFalse(mostrarModal.value)
        assertFalse(cancelando.value)
        assertEquals("borrador", difusiones.single().estado)
        // The config document's activo flag must be true in the cloud after the decline.
        assertTrue(stub.documento("user_profiles/$email/crm_config/difusiones")!!["activo"]!!.jsonObject["booleanValue"]!!.jsonPrimitive.boolean)
        assertEquals("borrador", listadas(email).single().estado)
        // A fixed six-second pause gives the running engine time to act; the assertion is that the
        // draft was not sent.
        Thread.sleep(6000)
        assertEquals(0, stub.mensajes(email, jid).size)

        // Borrada
        val borrador = difusiones.single()
        // Kind "difusion": only the campaign list and its setter matter, so the other list and
        // callback pairs are empty or no-op.
        eliminarItemCrmEnNube("difusion", borrador, ktorClient, borrador.id, email, emptyList(), { }, emptyList(), { }, emptyList(), { },
            emptyList(), { }, difusiones, { difusiones = it }, { })
        assertEquals(emptyList(), difusiones)
        // The shared CacheCRM copy must be cleared along with the local list.
        assertEquals(emptyList(), CacheCRM.difusiones)
        assertEquals(emptyList(), listadas(email))
    }

    @Test
    fun laAdvertenciaDeDifusionesSeAceptaUnaVez() {
        val email = stub.correoNuevo()
        val dif = DifusionGuardada(id = "dif_1", nombre = "Promo")
        val difusionAEditar = mutableStateOf<DifusionGuardada?>(null)
        val advertencia = mutableStateOf(false)
        val panel = mutableStateOf("vacio")
        val modal = mutableStateOf(false)

        // First save for a fresh email in non-split mode: the warning shows, the modal stays
        // closed and dif is kept for editing.
        alGuardarDifusion(email, false, difusionAEditar, advertencia, panel, modal, dif)
        assertTrue(advertencia.value)
        assertFalse(modal.value)
        assertEquals(dif, difusionAEditar.value)

        // Aceptada sin marcar «No volver a mostrar»: la siguiente vez vuelve a advertir
        advertenciaDifusionAceptada(email, false, advertencia, panel, modal, false)
        assertTrue(modal.value)
        modal.value = false
        alGuardarDifusion(email, false, difusionAEditar, advertencia, panel, modal, dif)
        assertTrue(advertencia.value)

        // Accepted with true: the warning closes and the modal opens.
        advertenciaDifusionAceptada(email, false, advertencia, panel, modal, true)
        assertFalse(advertencia.value)
        assertTrue(modal.value)

        // Aceptada con la casilla marcada: la siguiente vez abre el constructor sin advertir (en modo dividido, el panel)
        modal.value = false
        // Split mode with no campaign: the panel switches to "difusion" with no warning, and the
        // stored campaign is cleared to null.
        alGuardarDifusion(email, true, difusionAEditar, advertencia, panel, modal, null)
        assertFalse(advertencia.value)
        assertEquals("difusion", panel.value)
        assertNull(difusionAEditar.value)
    }
}
