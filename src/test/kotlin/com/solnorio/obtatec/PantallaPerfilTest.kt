/*
 * Exercises the profile screen's top-level functions end to end. Pantalla bundles the Compose
 * states that cargarDatosPerfil fills. The same states are then handed to guardarCampoYVolver and
 * guardarAjustesPerfil, so edits flow back to the stored profile, which is reread with
 * LousmFirebase.obtenerPerfil. The rate, metrics and sign-out tests write through Firestore or
 * LousmFirebase and check what the screen functions read back, while the WhatsApp purchase and
 * phone-masking tests need no backend.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.initialize
import java.net.URLDecoder
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

// Perfil: carga, edición, ajustes, tasa, compra de nivel, métricas y cierre de sesión contra stubs/
class PantallaPerfilTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * nanoTime keeps each test's profile separate from every other.
     */
    private fun correoNuevo() = "perfil-${System.nanoTime()}@lousm.test"
    /**
     * Keeps at most the last seven digits and does not pad them: a remainder of 1234 gives
     * 4141234, so the numbers vary in length.
     */
    private fun telefonoNuevo() = "414${System.nanoTime() % 10_000_000}"

    // Los estados que PerfilTemplate le pasa a cargarDatosPerfil
    private class Pantalla {
        val perfil = mutableStateOf<PerfilUsuario?>(null)
        val nombre = mutableStateOf("")
        val negocio = mutableStateOf("")
        val whatsappSend = mutableStateOf("")
        val customMessage = mutableStateOf("")
        val firmaPaquete = mutableStateOf("")
        val claveGmail = mutableStateOf("")
        val usarFirmaMaterial = mutableStateOf(true)
        val usarFirmaPaquete = mutableStateOf(true)
        /**
         * Starts on the last country in the list; cargar replaces it with the entry matched from
         * the stored phone prefix.
         */
        val telPais = mutableStateOf(ListaPaises.todos.last())
        val telNumero = mutableStateOf("")
        val error = mutableStateOf<String?>(null)
        /**
         * -1 stands for not loaded yet; the first test expects a real level after cargar.
         */
        val nivelCrm = mutableStateOf(-1)
        val suscripciones = mutableStateOf<Map<String, SuscripcionLousm>>(emptyMap())
        val packs = mutableStateOf<List<PackEmprendedorLousm>?>(null)
        val cargandoPacks = mutableStateOf(true)
        val cargando = mutableStateOf(true)
        /**
         * Can be called again on the same Pantalla to reload after the profile changes, as the
         * first test does.
         */
        suspend fun cargar(email: String) = cargarDatosPerfil(email, perfil, nombre, negocio, whatsappSend, customMessage, firmaPaquete,
            claveGmail, usarFirmaMaterial, usarFirmaPaquete, telPais, telNumero, error, nivelCrm, suscripciones, packs, cargandoPacks, cargando)
    }

    @Test
    fun elPerfilSeCargaConSuPaisNivelCrmYLosPacksVisibles() = runBlocking {
        val email = correoNuevo()
        val numero = telefonoNuevo()
        // The phone is stored with the +57 prefix; the assertions expect it split into the
        // Colombia entry and the bare number.
        LousmFirebase.guardarPerfilBasico(email, "Ana Pérez", "+57$numero", "Tienda")
        LousmFirebase.guardarPerfilAdminCompleto(email, mapOf("role" to "user"), mapOf("autobot" to true, "difusiones" to false), emptyMap())
        // The two packs have opposite order and visibility: a regular user must see only the
        // active one, and an admin sees both.
        LousmFirebase.guardarPacksEmprendedor(mapOf(
            "a" to PackEmprendedorLousm(titulo = "Uno", nivel = 1, order = 2, active = true),
            "b" to PackEmprendedorLousm(titulo = "Oculto", nivel = 2, order = 1, active = false)
        ))

        val p = Pantalla()
        p.cargar(email)
        assertEquals("Ana Pérez", p.perfil.value?.name)
        assertEquals("Colombia", p.telPais.value.nombre)
        assertEquals(numero, p.telNumero.value)
        assertEquals(1, p.nivelCrm.value)
        assertEquals(listOf("Uno"), p.packs.value?.map { it.titulo })
        assertFalse(p.cargando.value)

        // Un admin también ve los inactivos
        LousmFirebase.actualizarCamposPerfil(email, mapOf("role" to "admin"))
        p.cargar(email)
        // Oculto has order 1 and Uno has order 2, so the admin list is sorted by order, not by
        // insertion or title.
        assertEquals(listOf("Oculto", "Uno"), p.packs.value?.map { it.titulo })
    }

    @Test
    fun editarUnCampoLoGuardaYUnTelefonoAjenoSeRechaza() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.guardarPerfilBasico(email, "Luis", "+58${telefonoNuevo()}", "")
        val p = Pantalla()
        p.cargar(email)
        val campo = mutableStateOf(CampoActivo.NEGOCIO)
        val guardando = mutableStateOf(false)
        var volvio = 0
        // Padding spaces are stripped before saving, as the stored businessName shows.
        p.negocio.value = "  Papelería Luis "
        guardarCampoYVolver({ volvio++ }, guardando, campo, p.nombre, p.perfil, p.negocio, p.telNumero, p.telPais, p.error, p.claveGmail)
        assertEquals(1, volvio)
        // A successful save resets the active field and calls the back action exactly once.
        assertEquals(CampoActivo.NINGUNO, campo.value)
        assertEquals("Papelería Luis", LousmFirebase.obtenerPerfil(email)?.businessName)

        val ajeno = telefonoNuevo()
        // Registers another account that owns this number, so the next save must collide with it.
        LousmFirebase.guardarPerfilBasico(correoNuevo(), "Otro", "+58$ajeno", "")
        campo.value = CampoActivo.TELEFONO
        p.telPais.value = ListaPaises.todos.first { it.nombre == "Venezuela" }
        // Entered with a leading 0 under Venezuela, yet the save is still expected to match the
        // other account's +58 number.
        p.telNumero.value = "0$ajeno"
        guardarCampoYVolver({ volvio++ }, guardando, campo, p.nombre, p.perfil, p.negocio, p.telNumero, p.telPais, p.error, p.claveGmail)
        // The back action did not run again, the field stays open for correction, and guardando is
        // released after the failure.
        assertEquals(1, volvio)
        assertEquals(CampoActivo.TELEFONO, campo.value)
        assertEquals("Este número de teléfono ya está registrado con otra cuenta.", p.error.value)
        assertFalse(guardando.value)
    }

    @Test
    fun ajustesDeEnvioSeGuardanConLosNombresQueLeeElPerfil() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.guardarPerfilBasico(email, "Eva", "+58${telefonoNuevo()}", "")
        val p = Pantalla()
        p.cargar(email)
        p.whatsappSend.value = "Copiar"
        p.customMessage.value = " Saludos, Eva "
        p.usarFirmaPaquete.value = false
        val modal = mutableStateOf(true)
        // The states carry the loaded profile plus the edits above; the modal state must be closed
        // once the save completes.
        guardarAjustesPerfil(email, p.whatsappSend, p.customMessage, p.firmaPaquete, p.usarFirmaMaterial, p.usarFirmaPaquete, p.perfil, mutableStateOf(true), modal)
        assertFalse(modal.value)
        val leido = LousmFirebase.obtenerPerfil(email)!!
        assertEquals("Copiar", leido.whatsappSend)
        // Spaces around the message are trimmed on save.
        assertEquals("Saludos, Eva", leido.customMessage)
        assertFalse(leido.usarFirmaPaquete)
    }

    @Test
    fun tasaPropiaYOpcionesDeTasaSeGuardanYSeLeen() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.guardarPerfilBasico(email, "Eva", "+58${telefonoNuevo()}", "")
        // Both options are switched off first, so the read-back later shows they were persisted
        // and not just defaulted.
        guardarTasaBcvPerfil(email, false)
        guardarMostrarTasaCatalogoPerfil(email, false)
        val guardandoTasa = mutableStateOf(false)
        val input = mutableStateOf("40.5")
        val tasaDB = mutableStateOf(0.0)
        val editando = mutableStateOf(true)
        val usd = mutableStateOf("2")
        val bs = mutableStateOf("")
        // The assertions right after the call expect the states to be updated already when it
        // returns.
        GuardarTasaCustomSuspend(email, guardandoTasa, input, tasaDB, editando, usd, bs)(CoroutineScope(Dispatchers.IO))
        assertEquals(40.5, tasaDB.value)
        assertFalse(editando.value)
        assertFalse(guardandoTasa.value)
        // bs is usd times the new rate with two decimals: 2 × 40.5 = 81.00.
        assertEquals("81.00", bs.value)

        // Lo guardado es lo que la pantalla lee al abrir
        val usarBcv = mutableStateOf(true)
        // usarBcv and mostrarCatalogo start true, so reading false back proves the saved options
        // were loaded.
        val mostrarCatalogo = mutableStateOf(true)
        val tasaLeida = mutableStateOf(0.0)
        sincronizarTasas(email, false, tasaLeida, mutableStateOf(""), usarBcv, mostrarCatalogo, mutableStateOf(false),
            mutableStateOf(""), mutableStateOf(""), mutableStateOf(false), 0.0, mutableStateOf(0.0), mutableStateOf(""))
        assertEquals(40.5, tasaLeida.value)
        assertFalse(usarBcv.value)
        assertFalse(mostrarCatalogo.value)
    }

    @Test
    fun comprarUnNivelAbreWhatsappConElDescuentoDelNivelActual() {
        val abiertas = mutableListOf<String>()
        val uri = object : UriHandler { override fun openUri(uri: String) { abiertas += uri } }
        val pack = PackEmprendedorLousm(titulo = "Pro", nivel = 3, precio = 80.0)
        // Current level 2, pack level 3, and 35 passed apart from the pack's 80.0 price; the
        // message quotes 35 with an upgrade note, not 80.
        AbrirWhatsappPaquete(true, 2, pack, 35, PerfilUsuario(email = "eva@lousm.test"), uri)()
        // The text parameter is URL-encoded, so it is decoded before comparing; single() also
        // checks that exactly one URI was opened.
        val texto = URLDecoder.decode(abiertas.single().substringAfter("text="), "UTF-8")
        assertTrue(abiertas.single().startsWith("https://api.whatsapp.com/send?phone="))
        // The title is upper-cased and the account email closes the message.
        assertEquals("¡Hola! Estoy interesado en adquirir el paquete *PRO* (Nivel 3) por un valor de *$35* (Aplicando descuento por Upgrade desde Nivel 2) para mi cuenta (eva@lousm.test).", texto)
    }

    @Test
    fun metricasSeCarganYSeBorraUnDiaOElHistorialDeUnMaterial() = runBlocking {
        val email = correoNuevo()
        val ahora = System.currentTimeMillis()
        // Milliseconds in a day; m1 gets one send now and one two days ago.
        val dia = 86_400_000L
        val ref = Firebase.firestore.collection("user_profiles").document(email).collection("metricas_whatsapp")
        // precio is stored as an integer here; the read below expects 10.0, so it comes back as a
        // Double.
        ref.document("m1").set(mapOf("titulo" to "Excel", "categoria" to "Ofimática", "precio" to 10, "historial" to listOf(ahora, ahora - 2 * dia)))
        ref.document("m2").set(mapOf("titulo" to "Inglés", "categoria" to "Idiomas", "precio" to 8.5, "historial" to listOf(ahora)))

        val lista: MutableState<List<MetricaMaterial>> = mutableStateOf(emptyList())
        cargarMetricasWhatsApp(email, lista)
        // Most sent first: Excel with two sends, then Inglés with one.
        assertEquals(listOf("Excel" to 2, "Inglés" to 1), ordenarMetricas(lista.value, "Más enviados").map { it.titulo to it.cantidadTotal })
        assertEquals(10.0, lista.value.first { it.id == "m1" }.precio)

        // Borrar los envíos de hoy quita uno de cada material
        val hoy = mutableStateOf<BarraDinamica?>(barrasUltimosDias(lista.value).last())
        // The last bar is taken as today, the only day that both materials share.
        recalcularHistorialDia(hoy, lista, email)
        // The selected bar is cleared once its sends are removed.
        assertNull(hoy.value)
        cargarMetricasWhatsApp(email, lista)
        // m1 keeps its send from two days back, and m2 is left with an empty list rather than
        // dropped.
        assertEquals(mapOf("m1" to listOf(ahora - 2 * dia), "m2" to emptyList()), lista.value.associate { it.id to it.historial })

        // Only m1's history is cleared here; m2 was already empty, so every list ends empty.
        limpiarHistorialRemoto(email, "m1", lista)
        cargarMetricasWhatsApp(email, lista)
        assertTrue(lista.value.all { it.historial.isEmpty() })
    }

    @Test
    fun cerrarSesionQuitaLaSesionYVuelveAlInicio() = runBlocking {
        val email = correoNuevo()
        // Creating the account also signs it in, as the next check shows.
        assertTrue(LousmFirebase.crearCuenta(email, "clave123"))
        assertEquals(email, LousmFirebase.emailUsuarioActual)
        var volvio = false
        // The callback runs after sign-out, and emailUsuarioActual is null afterwards.
        cerrarSesionYLuego { volvio = true }
        assertTrue(volvio)
        assertNull(LousmFirebase.emailUsuarioActual)
    }

    @Test
    fun unTelefonoCortoSeCensuraEnteroYUnoLargoDejaVerInicioYFinal() {
        // Numbers of up to nine characters are fully masked; +584125550101, with 13 characters,
        // keeps the first six and last three and masks the middle four.
        assertEquals("********", censurarTelefonoSeguro("04125550"))
        assertEquals("*********", censurarTelefonoSeguro("041255501"))
        assertEquals("+58412****101", censurarTelefonoSeguro("+584125550101"))
    }
}
