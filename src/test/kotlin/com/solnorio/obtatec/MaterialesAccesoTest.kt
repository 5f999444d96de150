/*
 * Tests the material-access flows against the local server through the real Firebase client:
 * unlocking a material by pasting its link, buying it with LousmCoin, granting and removing access
 * from the admin side, and mailing a catalog. Each test makes a fresh profile email and holds
 * screen state in Compose MutableState objects, as the screens do. It calls the top-level flow
 * functions directly and then reads the profile back from Firestore, so the checks cover both the
 * persisted data and the state left for the UI. The instance-wide suffix keeps material ids, Drive
 * ids and mail subjects from matching leftovers of earlier runs.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.initialize
import java.io.File
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

// Acceso a materiales (enlace, LousmCoin, administrador) y correo, contra el servidor local de stubs/.
class MaterialesAccesoTest {
    /**
     * Class initialization runs iniciarFirebasePruebas once, before any test in this class reaches
     * LousmFirebase or the Firebase client.
     */
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * Taken once per instance and reused in material ids, the Drive file id inside each link and
     * the mail subject, so all of one test's data shares a value no earlier run used.
     */
    private val sufijo = System.nanoTime()
    /**
     * Reads nanoTime on every call, so two profiles made in the same test still get different
     * emails.
     */
    private fun correoNuevo() = "acceso-${System.nanoTime()}@lousm.test"
    private fun <T> estado(valor: T): MutableState<T> = mutableStateOf(valor)
    /**
     * The link carries the Drive file id with the suffix. The unlock test later sends the same id
     * in another URL shape, padded with spaces, and expects it to be accepted.
     */
    private fun material(id: String) = MaterialItem(
        id = id, title = "Curso $id", price = 20.0, link = "https://drive.google.com/file/d/1AbCdEfGhIjKlMnOpQrStUvWxYz$sufijo/view?usp=sharing",
        category = "cursos", type = listOf("PDF"), content = "Contenido", available = true
    )

    /**
     * Clears the global signed-in email after each test, so a test that sets it cannot leak a
     * session into the next one.
     */
    @AfterTest
    fun sinSesion() { LousmFirebase.emailUsuarioActual = null }

    @Test
    fun enlaceDelMaterialLoDesbloqueaYOtroSeRechaza() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.emailUsuarioActual = email
        // Seeds an existing access so the test can show that the new id is appended and does not
        // replace the list.
        LousmFirebase.actualizarCamposPerfil(email, mapOf("accesos" to listOf("previo")))
        val materialActual = estado(material("mat-enlace-$sufijo"))
        val enlace = estado(""); val error = estado(""); val desbloqueando = estado(false)
        val accesosLocales = estado(listOf("previo")); val modal = estado(true)
        val toast = estado(""); val colorToast = estado("")
        var avisados: List<String>? = null
        // coroutineScope does not return until every coroutine that onDesbloquearClick launches in
        // `this` has finished, so the assertions after each call see the final state.
        suspend fun desbloquear(texto: String) = coroutineScope {
            enlace.value = texto
            onDesbloquearClick(this, enlace, materialActual, desbloqueando, accesosLocales, { avisados = it }, modal, error, toast, colorToast)
        }

        // The file id differs from the material's, so this must fail with the mismatch message
        // while the profile keeps only "previo" and the modal stays open.
        desbloquear("https://drive.google.com/file/d/OTRO0000000000000000000000/view")
        assertEquals("El enlace no coincide con este material.", error.value)
        assertEquals(listOf("previo"), LousmFirebase.obtenerPerfil(email)!!.accesos)
        assertTrue(modal.value)

        // El mismo archivo de Drive con otra forma de enlace
        desbloquear("  https://drive.google.com/open?id=1AbCdEfGhIjKlMnOpQrStUvWxYz$sufijo  ")
        // Order matters: the earlier entry comes first and the unlocked id second, in Firestore,
        // in local state and in the callback.
        val esperado = listOf("previo", materialActual.value.id)
        assertEquals(esperado, LousmFirebase.obtenerPerfil(email)!!.accesos)
        assertEquals(esperado, accesosLocales.value)
        assertEquals(esperado, avisados)
        assertFalse(modal.value)
        assertFalse(desbloqueando.value)
        assertEquals("", enlace.value)
    }

    @Test
    fun compraConSaldoDescuentaYDaAccesoSinSaldoNoCambiaNada() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.actualizarCamposPerfil(email, mapOf("lousmCoin" to 30.0))
        val mat = material("mat-compra-$sufijo")
        val toasts = mutableListOf<Pair<String, String>>()
        var modal = true
        var compradoCon: List<String>? = null
        val procesando = estado(true)
        // Como DesbloqueoMaterialLousmCoin: tras el débito, el material pasa a los accesos
        suspend fun comprar(costo: Double): Boolean {
            var exito = false
            compraLousmCoinTransaccion(email, ktorClient, costo, { exito = true }, { modal = it }, { m, c -> toasts += m to c }, procesando)
            if (exito) desbloqueoMaterialLousmCoinActualizarAccesos(emptyList(), mat, email, ktorClient, { compradoCon = it }, { m, c -> toasts += m to c })
            return exito
        }

        assertTrue(comprar(20.0))
        assertEquals(10.0, LousmFirebase.obtenerPerfil(email)!!.lousmCoin)
        assertEquals(listOf(mat.id), LousmFirebase.obtenerPerfil(email)!!.accesos)
        assertEquals(listOf(mat.id), compradoCon)
        assertFalse(modal)
        assertFalse(procesando.value)

        // Resets the toast list, modal flag and processing flag so the second attempt's effects
        // can be checked on their own.
        toasts.clear(); modal = true; procesando.value = true
        assertFalse(comprar(20.0))
        // Exactly one red toast quoting the real balance of 10.0, which also shows that the
        // accesses step did not run.
        assertEquals(listOf("Fondos insuficientes. Saldo real: 10.0" to "rojo"), toasts)
        assertEquals(10.0, LousmFirebase.obtenerPerfil(email)!!.lousmCoin)
        assertEquals(listOf(mat.id), LousmFirebase.obtenerPerfil(email)!!.accesos)
        assertFalse(modal)
        assertFalse(procesando.value)
    }

    @Test
    fun adminDaYQuitaAccesoYLoVeEnLaListaDeUsuarios() = runBlocking {
        val usuario = correoNuevo()
        LousmFirebase.actualizarCamposPerfil(usuario, mapOf("name" to "Cliente", "accesos" to listOf("otro")))
        val materialActual = estado(material("mat-admin-$sufijo"))

        actualizarAccesosUsuario(UsuarioPerfilAdmin(correo = usuario), materialActual)
        assertEquals(listOf("otro", materialActual.value.id), LousmFirebase.obtenerPerfil(usuario)!!.accesos)
        val conAcceso = estado(emptyList<String>()); val cargando = estado(true)
        cargarUsuarios(estado(emptyList()), materialActual, conAcceso, cargando)
        // An exact one-element match works because the material id is unique to this run, so no
        // other profile holds it.
        assertEquals(listOf(usuario), conAcceso.value)
        assertFalse(cargando.value)

        actualizarAccesosPerfil(usuario, materialActual)
        assertEquals(listOf("otro"), LousmFirebase.obtenerPerfil(usuario)!!.accesos)
    }

    @Test
    fun correoDelCatalogoLlegaAlBuzonYSinClaveSeAvisa() = runBlocking {
        val email = correoNuevo()
        val asunto = "Catalogo $sufijo"
        val mat = material("mat-correo-$sufijo")
        val texto = estado("Hola, estos son tus cursos"); val asuntoEstado = estado(asunto)
        val exito = estado(false); val enviando = estado(true); val error = estado("")
        var cerrado = false
        suspend fun enviar() = enviarCorreoCatalogo(
            setOf(mat), email, listOf("cliente@correo.test"), ktorClient, texto, asuntoEstado, exito, enviando, { cerrado = true }, error
        )

        enviar()
        assertTrue(error.value.startsWith("Error 403"), error.value)
        assertFalse(enviando.value)
        assertFalse(cerrado)

        // The second send can only succeed by reading this profile field, since nothing else
        // changes between the two calls.
        LousmFirebase.actualizarCamposPerfil(email, mapOf("claveAplicacionGmail" to "abcd efgh ijkl mnop"))
        // Clears the error and raises the sending flag again so the second run's outcome is not
        // masked by the first.
        error.value = ""; enviando.value = true
        enviar()
        assertTrue(cerrado)
        assertEquals("", error.value)
        // A successful send also empties the subject state.
        assertEquals("", asuntoEstado.value)
        // Reads every file in the outbox and keeps the one with this run's subject. single fails
        // if none or more than one matches.
        val correo = File("stubs/.cache/outbox").listFiles().orEmpty().map { it.readText() }.single { "Subject: $asunto" in it }
        assertTrue("To: cliente@correo.test" in correo)
        // Everything after the first CRLF blank line is the MIME body, decoded with the MIME
        // Base64 decoder, which tolerates line breaks. The resulting HTML must contain the
        // material's title and link.
        val html = String(Base64.getMimeDecoder().decode(correo.substringAfter("\r\n\r\n")))
        assertTrue(mat.title in html && mat.link in html, html)
    }
}
