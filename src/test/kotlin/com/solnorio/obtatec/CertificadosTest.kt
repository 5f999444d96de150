/*
 * Runs each certificate flow end to end: issuing PDFs from a pasted student list, listing them
 * from the local index and the cloud, editing contact data, deleting one or many, and sending
 * mail. All tests share one file manager rooted in a temporary home, and each test uses a fresh
 * account email. emitirDos is the common starting point, and most tests take one of its two
 * results. correosDurante compares the stub's outbox before and after a block to find the mails
 * that block sent. The last test only checks expiry rules and calls no server.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.russhwolf.settings.PreferencesSettings
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.util.prefs.Preferences
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

// Emisión, historial, edición, borrado y correo de certificados contra el servidor local de
// stubs/ (bash stubs/start desde esta carpeta); los PDF van a una carpeta de medios temporal.
class CertificadosTest {
    /**
     * The companion object is initialized once, so every test shares the same gestor and the same
     * media folder.
     */
    companion object {
        // ArchivosLocalesDesktop fija su carpeta (user.home/.lousmcrm/media) en el primer uso
        val gestor: GestorArchivosLocales = run {
            // user.home is swapped for a temporary folder only while the two calls below force the
            // first use. If that first use happened later, inside a test, PDFs would be written
            // under the real home.
            val home = System.getProperty("user.home")
            System.setProperty("user.home", Files.createTempDirectory("lousm-cert").toString())
            ArchivosLocalesDesktop().also { it.obtenerRutaAbsoluta("x"); it.archivoExiste("x") }.also { System.setProperty("user.home", home) }
        }
        /**
         * This is a relative path, so the tests must run from the folder that contains stubs/.
         * Each file in it is read as one received mail.
         */
        val outbox = File("stubs/.cache/outbox")
    }

    /**
     * A fresh account per test keeps certificates from other tests out of whole-list assertions
     * such as the empty check in borrarQuitaElPdfYElRegistro.
     */
    private fun correoNuevo() = "cert-${System.nanoTime()}@lousm.test"
    private fun <T> estado(v: T): MutableState<T> = mutableStateOf(v)

    /**
     * The pasted text holds two students separated by a blank line. The first line gives name, ID,
     * phone and mail with commas, and the second gives only name and mail with a semicolon. This
     * exercises both separators.
     */
    private suspend fun emitirDos(email: String) = emitirCertificadosLocales(
        email, gestor,
        EstadoDisenoCertificado(nombreCurso = "Excel Básico", emprendimiento = "Academia Sol", estiloPlantilla = EstiloPlantillaCertificado.CINTA_MEDALLAS),
        analizarDatosEstudiantes("Ana Pérez, V-12.345.678, 04121234567, ana@correo.test\n\nLuis Gómez; luis@correo.test")
    )

    // Correos que llegaron al buzón del stub mientras corría el bloque
    private fun correosDurante(bloque: () -> Unit): List<String> {
        // listFiles returns null when the folder does not exist, which becomes an empty set, so
        // even the first mail ever written counts as new.
        val antes = outbox.listFiles()?.map { it.name }?.toSet().orEmpty()
        bloque()
        // ISO-8859-1 maps every byte to one character, so the header checks never fail on bytes
        // that are not valid UTF-8.
        return outbox.listFiles().orEmpty().filter { it.name !in antes }.map { it.readText(Charsets.ISO_8859_1) }
    }

    @Test
    fun listaPegadaDeDosEstudiantesEmitePdfsQueSeListan() = runBlocking {
        val email = correoNuevo()
        val emitidos = emitirDos(email)

        // The expected order is the reverse of the pasted order, so Ana, the first line, is
        // last().
        assertEquals(listOf("Luis Gómez", "Ana Pérez"), emitidos.map { it.nombrecliente })
        val ana = emitidos.last()
        assertEquals("V-12.345.678", ana.cedula)
        assertEquals("04121234567", ana.telefono)
        assertEquals("ana@correo.test", ana.correo)
        assertEquals(EstiloPlantillaCertificado.CINTA_MEDALLAS.id, ana.estiloFormas)
        emitidos.forEach { c ->
            val pdf = File(c.pdfUrl).readBytes().toString(Charsets.ISO_8859_1)
            // Each file must be a single-page PDF 1.4 that contains a JPEG (DCTDecode) image
            // stream.
            assertTrue(pdf.startsWith("%PDF-1.4") && "/Count 1" in pdf && "/DCTDecode" in pdf)
        }

        // Como la pantalla: índice local primero, luego la nube
        val lista = estado(emptyList<CertificadoGenerado>())
        // A uniquely named Preferences node starts empty, so sincronizarCertificados sees only
        // this test's index. settings.clear() removes it at the end.
        val settings = PreferencesSettings(Preferences.userRoot().node("lousm-prueba-cert-${System.nanoTime()}"))
        sincronizarCertificados(email, gestor, settings, lista, estado(emptyList()), estado(""), estado(""), estado(""), estado(""), estado(""))
        // The ids come back in emission order and all of them have a local file, which shows the
        // local index was read before the cloud.
        assertEquals(emitidos.map { it.id }, lista.value.map { it.id })
        assertTrue(lista.value.all { it.tieneArchivoLocal })
        // The cloud copy is compared as a set because only membership matters there.
        assertEquals(emitidos.map { it.id }.toSet(), LousmFirebase.cargarModuloCertificados(email).certificados.map { it.id }.toSet())
        settings.clear()
    }

    @Test
    fun edicionDelContactoSeGuarda() = runBlocking {
        val email = correoNuevo()
        val ana = emitirDos(email).last()
        val certificados = estado(listOf(ana))
        val certAEditar = estado<CertificadoGenerado?>(ana)
        // The new mail is passed with spaces around it. The saved value is trimmed, the in-memory
        // list is updated and the edit selection is cleared.
        guardarEdicionCertificado(ana, email, gestor, "+584149998877", estado(" ana.nueva@correo.test "), certificados, certAEditar)

        val guardado = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestor).first { it.id == ana.id }
        assertEquals("ana.nueva@correo.test", guardado.correo)
        assertEquals("+584149998877", guardado.telefono)
        assertEquals(guardado.correo, certificados.value.single().correo)
        assertNull(certAEditar.value)

        // Uno de la nube se edita en Firestore
        LousmFirebase.guardarCertificadoGenerado(email, "nube1", mapOf("nombrecliente" to "Eva", "pdfUrl" to "https://drive.google.com/file/d/x/view", "timestamp" to 1L))
        val nube = LousmFirebase.cargarModuloCertificados(email).certificados.first { it.id == "nube1" }
        guardarEdicionCertificado(nube, email, gestor, "+573001112233", estado("eva@correo.test"), estado(listOf(nube)), estado(nube))
        val nubeGuardado = LousmFirebase.cargarModuloCertificados(email).certificados.first { it.id == "nube1" }
        assertEquals("eva@correo.test", nubeGuardado.correo)
        assertEquals("+573001112233", nubeGuardado.telefono)
    }

    @Test
    fun borrarQuitaElPdfYElRegistro() = runBlocking {
        val email = correoNuevo()
        val (luis, ana) = emitirDos(email)
        val certificados = estado(listOf(luis, ana))
        val certABorrar = estado<CertificadoGenerado?>(ana)
        // A single delete removes the PDF file, the list entry and the local index entry, and
        // clears the pending selection.
        eliminarCertificadoSeleccionado(ana, gestor, email, certificados, certABorrar)

        assertFalse(File(ana.pdfUrl).exists())
        assertEquals(listOf(luis.id), certificados.value.map { it.id })
        assertEquals(listOf(luis.id), GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestor).map { it.id })
        assertNull(certABorrar.value)

        // Uno de la nube (hecho por el Apps Script) se borra allí y en Firestore, en lote con uno local
        val url = ServicioCertificados.solicitarPdfAGoogle("doc", "Eva", "V-1", "Excel", "01/01/2026", "", email, "t1", "Academia")!!
        LousmFirebase.guardarCertificadoGenerado(email, "nube1", mapOf("nombrecliente" to "Eva", "pdfUrl" to url, "timestamp" to 1L))
        val nube = LousmFirebase.cargarModuloCertificados(email).certificados.first { it.id == "nube1" }
        certificados.value = listOf(luis, nube)
        val seleccionados = estado(setOf(luis.id, nube.id))
        // This batch mixes one local and one cloud certificate. Both must disappear, together with
        // the selection set.
        borrarCertificadosMasivo(email, gestor, certificados, seleccionados, estado(true))

        assertTrue(certificados.value.isEmpty() && seleccionados.value.isEmpty())
        assertFalse(File(luis.pdfUrl).exists())
        assertTrue(LousmFirebase.cargarModuloCertificados(email).certificados.isEmpty())
        // The stub keeps its copy named after the segment between "/d/" and the next "/". Its
        // absence proves the batch delete reached the remote side.
        assertFalse(File("stubs/.cache/certificados/${url.substringAfter("/d/").substringBefore("/")}.pdf").exists())
    }

    @Test
    fun correoConElPdfLlegaAlBuzon() = runBlocking {
        val email = correoNuevo()
        val ana = emitirDos(email).last()
        val exito = estado(false)
        val error = estado("")
        val correos = correosDurante {
            // runBlocking is nested because correosDurante takes a plain, non-suspending block.
            runBlocking {
                enviarCorreoCertificados(setOf(ana), "abcd efgh ijkl mnop", email, listOf("ana@correo.test"), ktorClient, gestor,
                    estado("Tu certificado"), estado("Certificado Excel"), exito, estado(true), {}, error)
            }
        }
        // error.value is the assertion message, so a failure shows the error the send reported.
        assertTrue(exito.value, error.value)
        val eml = correos.single()
        assertTrue("X-Stub-Rcpt-To: <ana@correo.test>" in eml)
        // The match stops before the accented letter, so it does not depend on how the name is
        // encoded in the attachment header.
        assertTrue("filename=\"Certificado_Ana_P" in eml)
    }

    @Test
    fun sinAdjuntosElCorreoVaPorLaFuncionDeLaNubeConLaClaveDelPerfil() = runBlocking {
        val email = correoNuevo()
        // This certificate has only a remote URL and no local PDF, so there is nothing to attach.
        val nube = CertificadoGenerado(id = "n1", nombrecliente = "Eva", curso = "Excel", pdfUrl = "https://drive.google.com/file/d/x/view")
        val error = estado("")
        // Sin clave en el perfil la función de la nube lo rechaza
        enviarCorreoCertificados(setOf(nube), "", email, listOf("eva@correo.test"), ktorClient, gestor, estado("Hola"), estado("Certificado"), estado(false), estado(true), {}, error)
        assertTrue(error.value.isNotBlank())

        // Once the key is in the profile, the same call, still with an empty argument, succeeds.
        // The stub headers show the cloud function sent the mail as the account's email.
        LousmFirebase.actualizarCamposPerfil(email, mapOf("claveAplicacionGmail" to "abcd efgh ijkl mnop"))
        val exito = estado(false)
        val correos = correosDurante {
            runBlocking {
                enviarCorreoCertificados(setOf(nube), "", email, listOf("eva@correo.test"), ktorClient, gestor, estado("Hola"), estado("Certificado"), exito, estado(true), {}, error)
            }
        }
        assertTrue(exito.value)
        assertTrue("X-Stub-Via: enviarCorreoCRM" in correos.single() && "X-Stub-Auth-User: $email" in correos.single())
    }

    @Test
    fun moduloVencidoNoDejaReutilizarNiEmitir() {
        val hoy = LocalDate.of(2026, 5, 10)
        // Worked cases: an empty date is never expired, a date equal to hoy is still valid, one
        // day earlier is expired, and text that cannot be parsed counts as expired.
        assertFalse(moduloVencido("", hoy))
        assertFalse(moduloVencido("10/05/2026", hoy))
        assertTrue(moduloVencido("09/05/2026", hoy))
        assertTrue(moduloVencido("mañana", hoy))

        val cert = CertificadoGenerado(id = "c1", nombrecliente = "Ana", curso = "Excel")
        val nombre = estado("")
        val expirado = estado(false)
        val pestana = estado(1)
        // CertificadoMenuAccion1 returns an action that is invoked at once by the trailing ().
        // With an expiry years in the past, it sets expirado, leaves the name empty and keeps the
        // tab at 1.
        CertificadoMenuAccion1(cert, estado(true), nombre, estado(""), estado(""), estado(""), estado(""), estado(""), estado(""),
            estado(EstiloPlantillaCertificado.POLIGONOS_3D), kotlinx.coroutines.GlobalScope, estado("01/01/2020"), expirado, estado(""), estado(""), pestana)()
        assertTrue(expirado.value)
        assertEquals("", nombre.value)
        assertEquals(1, pestana.value)
    }
}
