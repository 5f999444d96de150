/*
 * Tests the user's packages and the Drive library. guardarNuevo fills every field that
 * guardarPaquete takes, as the screen form would. The tests then compare the saved package across
 * the backend list, the misPaquetes state, CacheMateriales and an in-memory
 * GestorArchivosEnMemoria. The Drive test chains cargarDriveItems, the screen's folder-first sort
 * and AccionAbrirCarpetaDrive, reusing one set of states across steps as the screen does.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.UriHandler
import com.solnorio.obtatec.crm_whatsapp.cargarDriveItems
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.initialize
import io.ktor.client.request.get
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

// Paquetes del usuario y librería de Drive, contra el servidor local de stubs/.
class PaquetesYLibreriaTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * Fixed for each test instance and joined to package names, so each run saves under new ids.
     */
    private val sufijo = System.nanoTime()
    private fun correoNuevo() = "paquetes-${System.nanoTime()}@lousm.test"
    private fun <T> estado(valor: T): MutableState<T> = mutableStateOf(valor)
    /**
     * A minimal course with an id, title, price 10.0 and a Drive link; only the title and link are
     * checked, as entries of linksVinculados.
     */
    private fun curso(n: Int) = MaterialItem("c$n", "Curso $n", 10.0, "https://drive.google.com/c$n", "", "cursos", emptyList(), "", true)

    /**
     * The expired-module test sets a signed-in email; clearing it keeps that session from leaking
     * into other tests.
     */
    @AfterTest
    fun sinSesion() { LousmFirebase.emailUsuarioActual = null }

    // Guarda un paquete nuevo como lo hace el formulario de la pantalla
    private suspend fun guardarNuevo(email: String, nombre: String, misPaquetes: MutableState<List<PaqueteItem>>, gestor: GestorArchivosLocales) {
        // A four-byte jpg cover, two courses and the price as the text 25, with the send-image
        // flag on and the share-image flag off, which the first test reads back.
        guardarPaquete(
            email, gestor, estado(null), estado(nombre), estado(true), estado<ByteArray?>(byteArrayOf(1, 2, 3, 4)), estado("jpg"),
            estado(listOf(curso(1), curso(2))), estado(listOf("PDF")), estado("Todo el curso"), estado("¡Promo!"), estado("packs"),
            estado("25"), estado(true), estado(false), misPaquetes, estado(true)
        )
    }

    @Test
    fun paqueteGuardadoSeListaConSusCursos() = runBlocking {
        val email = correoNuevo()
        val misPaquetes = estado(emptyList<PaqueteItem>())
        val gestor = GestorArchivosEnMemoria()
        guardarNuevo(email, "Pack Excel $sufijo", misPaquetes, gestor)

        // The id is the name lower-cased with spaces turned into hyphens: Pack Excel 123 becomes
        // pack-excel-123.
        val id = "pack-excel-$sufijo"
        val leido = LousmFirebase.obtenerPaquetes(email).single()
        assertEquals(id, leido.id)
        assertEquals(mapOf("Curso 1" to "https://drive.google.com/c1", "Curso 2" to "https://drive.google.com/c2"), leido.linksVinculados)
        // The price entered as text is stored as the number 25.0.
        assertEquals(25.0, leido.precio)
        assertTrue(leido.usarImagenEnvio && !leido.usarImagenCompartir)
        assertEquals(leido, misPaquetes.value.single())
        assertEquals(misPaquetes.value, CacheMateriales.misPaquetes)
        // La portada subida se descarga con su enlace y queda copia local
        assertEquals(200, ktorClient.get(leido.localImageId).status.value)
        // The local copy is named from the id, an underscore, the hash of the cover URL and .jpg.
        assertTrue(gestor.archivoExiste("${id}_${leido.localImageId.hashCode()}.jpg"))
    }

    @Test
    fun paqueteBorradoDesapareceConSuPortada() = runBlocking {
        val email = correoNuevo()
        val misPaquetes = estado(emptyList<PaqueteItem>())
        val gestor = GestorArchivosEnMemoria()
        guardarNuevo(email, "Pack Borrar $sufijo", misPaquetes, gestor)
        val p = misPaquetes.value.single()
        val confirmacion = estado<PaqueteItem?>(p)

        // Builds an action and invokes it at once; the deletion must finish before it returns,
        // since the checks follow directly.
        EliminarPaqueteMaterial(p.localImageId, p.id, email, gestor, misPaquetes, confirmacion)()

        assertTrue(LousmFirebase.obtenerPaquetes(email).isEmpty())
        assertTrue(misPaquetes.value.isEmpty())
        assertNull(confirmacion.value)
        assertTrue(gestor.archivos.isEmpty())
        // The remote cover is gone too, because its URL no longer answers 200.
        assertNotEquals(200, ktorClient.get(p.localImageId).status.value)
    }

    @Test
    fun moduloDePaquetesVencidoNoAbreElEditorYSeApaga() = runBlocking {
        val email = correoNuevo()
        LousmFirebase.emailUsuarioActual = email
        LousmFirebase.actualizarCamposPerfil(email, mapOf("isPacker" to true, "isPackerExpired" to "01/01/2020"))
        val paquete = PaqueteItem(id = "p1", title = "Pack", content = "", linksVinculados = emptyMap(), localImageId = "")
        // vence is the expiry string the action checks; expirado is set when that date has passed.
        val abrirEditor = estado(false); val expirado = estado(false); val vence = estado("01/01/2020")
        val nombre = estado("")
        fun editar(scope: kotlinx.coroutines.CoroutineScope) = PaqueteValidarEditarAccion(
            paquete, estado(null), nombre, estado(""), estado(emptyList()), estado(""), estado(""), estado(""),
            estado(emptyList()), estado(null), estado(""), abrirEditor, scope, vence, expirado
        )()

        // coroutineScope waits for anything the action launches in this scope before the checks
        // run.
        coroutineScope { editar(this) }
        assertFalse(abrirEditor.value)
        assertTrue(expirado.value)
        // An expired plan also turns off isPacker in the stored profile.
        assertFalse(LousmFirebase.obtenerPerfil(email)!!.isPacker)

        // Con el plan vigente el editor se abre con el paquete
        vence.value = "31/12/2999"; expirado.value = false
        coroutineScope { editar(this) }
        assertTrue(abrirEditor.value)
        assertFalse(expirado.value)
        // Opening the editor copies the package title into the name state.
        assertEquals("Pack", nombre.value)
    }

    @Test
    fun libreriaListaCarpetasPrimeroAbreUnaYBusca() = runBlocking {
        val json = Json { ignoreUnknownKeys = true }
        val items = estado(emptyList<DriveItem>()); val cargando = estado(true)
        val idCarpeta = estado(""); val historial = estado(emptyList<String>())
        val buscador = estado(""); val filtro = estado("Carpetas")
        suspend fun listar(): List<DriveItem> {
            cargarDriveItems(idCarpeta.value, ktorClient, json, buscador, items, cargando)
            // Folders come before files, then entries are ordered by name, as the screen sorts
            // them.
            return items.value.sortedWith(FoldersFirstComparator.then(NameComparator))
        }
        val sinNavegador = object : UriHandler { override fun openUri(uri: String) {} }

        val raiz = listar()
        assertFalse(cargando.value)
        assertEquals(listOf("1. Cursos", "2. Guías", "Plantillas", "Lista de precios.csv"), raiz.map { it.name })

        // Abrir la carpeta guarda la actual en el historial y limpia búsqueda y filtro
        AccionAbrirCarpetaDrive(true, raiz.first(), sinNavegador, historial, idCarpeta, buscador, filtro)()
        assertEquals(listOf(""), historial.value)
        assertEquals("Todos", filtro.value)
        // This listing comes from the opened folder's id, which the action stored in idCarpeta.
        assertEquals(listOf("Marketing digital", "Presentación de cursos.txt"), listar().map { it.name })

        buscador.value = "temario"
        val encontrados = listar()
        assertEquals(listOf("Temario.txt"), encontrados.map { it.name })
        // Temario.txt is not among the folder's two direct entries, so the search reaches past
        // them, and a lowercase query matches its capitalised name.
        assertTrue(encontrados.single().webViewLink.startsWith("https://drive.google.com/file/d/"))
    }
}
