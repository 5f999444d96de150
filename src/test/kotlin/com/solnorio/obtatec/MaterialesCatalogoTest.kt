/*
 * Tests the material catalog functions against the local server: loading the catalog with
 * discount, exchange rate and balance, editing links, uploading and deleting a cover, creating a
 * material and deleting selected ones. crearMaterial writes material documents straight into the
 * "materiales" collection, and LousmFirebase.cargarDatosCatalogo reads them back to check what the
 * app code persisted. Several tests touch the shared CacheMateriales object, so each clears it or
 * assigns its list before calling code that depends on it. The file closes with a map-backed
 * GestorArchivosLocales used by the cover-deletion test.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.initialize
import io.github.vinceglb.filekit.core.PlatformFile
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

// Catálogo y detalle de materiales contra el servidor local de stubs/ (bash stubs/start).
class MaterialesCatalogoTest {
    /**
     * Class initialization runs iniciarFirebasePruebas once, before any test writes to Firestore.
     */
    companion object {
        init { iniciarFirebasePruebas() }
    }

    private val sufijo = System.nanoTime()
    private fun correoNuevo() = "materiales-${System.nanoTime()}@lousm.test"

    /**
     * set writes the whole document, with every field the catalog reads. linkDemo and imagenUrl
     * start empty so the cover test begins with no image. The default link embeds the id, so each
     * material gets a distinct Drive link.
     */
    private suspend fun crearMaterial(id: String, precio: Double = 20.0, link: String = "https://drive.google.com/file/d/1AbCdEfGhIjKlMnOpQrStUvWxYz_$id/view") {
        Firebase.firestore.collection("materiales").document(id).set(
            mapOf(
                "title" to "Curso $id", "price" to precio, "link" to link, "linkDemo" to "", "category" to "cursos",
                "type" to listOf("PDF"), "content" to "Contenido", "available" to true, "imagenUrl" to ""
            )
        )
    }

    private fun <T> estado(valor: T): MutableState<T> = mutableStateOf(valor)

    @Test
    fun catalogoCargaDescuentoTasaYSaldoDelUsuario() = runBlocking {
        val email = correoNuevo()
        val id = "mat-cat-$sufijo"
        crearMaterial(id, precio = 100.0)
        // merge = true writes only the tasa field, leaving any other config fields in place.
        Firebase.firestore.collection("datos_sistema").document("config").set(mapOf("tasa" to 36.5), merge = true)
        LousmFirebase.actualizarCamposPerfil(
            email, mapOf("descuentos" to mapOf("catalogo" to 0.1), "mostrarTasaCatalogo" to true, "lousmCoin" to 25.0, "accesos" to listOf(id))
        )
        // Emptying the cache forces the load to go to the server, which sincronizadoUnaVez
        // confirms at the end.
        CacheMateriales.limpiarCache()

        val descuento = estado(0.0); val tasa = estado(0.0); val mostrarTasa = estado(false); val coins = estado(0.0)
        val materiales = estado(emptyList<MaterialItem>()); val accesos = estado(emptyList<String>())
        // Arguments are positional. Only tasa, accesos, coins, descuento, mostrarTasa and
        // materiales are checked; the rest are fresh states of the matching types.
        cargarCatalogoMateriales(
            email, estado(emptyList()), tasa, estado(emptyList()), estado(false), accesos, coins, estado(""), estado(true),
            estado(""), estado(true), estado(false), estado(""), estado(false), estado(""), estado("ShareWhatsapp"), estado(""),
            descuento, mostrarTasa, materiales
        )

        assertEquals(0.1, descuento.value)
        assertEquals(36.5, tasa.value)
        assertTrue(mostrarTasa.value)
        // El saldo llega a la pantalla desde la caché, que se llena con el perfil
        assertEquals(25.0, coins.value)
        assertEquals(25.0, CacheMateriales.lousmCoin)
        assertEquals(listOf(id), accesos.value)
        val material = materiales.value.first { it.id == id }
        // Como la tarjeta: precio con descuento redondeado a centavos y su línea en bolívares
        val precioFinal = Math.rint(material.price * (1.0 - descuento.value) * 100.0) / 100.0
        assertEquals(90.0, precioFinal)
        // 90.0 × 36.5 = 3285.0, formatted with a dot for thousands and a comma for decimals.
        assertEquals("3.285,00", formatearPrecioBs(precioFinal * tasa.value))
        assertTrue(CacheMateriales.sincronizadoUnaVez)
    }

    @Test
    fun enlacesEditadosPorElAdminSeLeenDeVuelta() = runBlocking {
        val id = "mat-edit-$sufijo"
        crearMaterial(id)
        // Any fresh email works for loading the catalog; the test only needs the MaterialItem as
        // the screen would hold it.
        val materialActual = estado(LousmFirebase.cargarDatosCatalogo(correoNuevo()).materiales.first { it.id == id })
        val nuevoEnlace = estado("https://drive.google.com/file/d/nuevo/view")
        val nuevoEnlaceDemo = estado("https://demo.example/$id")
        val editandoEnlace = estado(true)
        val estaCargando = estado(false)
        var editado: MaterialItem? = null

        // coroutineScope waits for the save that guardarCambiosMaterial launches in `this`, so the
        // read below sees the written links.
        coroutineScope {
            guardarCambiosMaterial(this, estaCargando, { editado = it }, materialActual, nuevoEnlace, nuevoEnlaceDemo, editandoEnlace)
        }

        val leido = LousmFirebase.cargarDatosCatalogo(correoNuevo()).materiales.first { it.id == id }
        assertEquals(nuevoEnlace.value, leido.link)
        assertEquals(nuevoEnlaceDemo.value, leido.linkDemo)
        // Equality with the reread item shows the callback gets the updated material with both
        // links, not the old one.
        assertEquals(leido, editado)
        assertFalse(editandoEnlace.value)
        assertFalse(estaCargando.value)
    }

    @Test
    fun portadaSubidaLlegaAlMaterialYSeBorra() = runBlocking {
        val id = "mat-portada-$sufijo"
        crearMaterial(id)
        val materialActual = estado(LousmFirebase.cargarDatosCatalogo(correoNuevo()).materiales.first { it.id == id })
        val subiendo = estado(true)
        // 512 bytes cycling 0..250, so any truncation or reordering in the round trip breaks the
        // content comparison.
        val bytes = ByteArray(512) { (it % 251).toByte() }
        // A real temp file, because the upload takes a PlatformFile. It is removed when the JVM
        // exits.
        val archivo = File.createTempFile("portada", ".jpg").apply { writeBytes(bytes); deleteOnExit() }

        subirPortadaMaterial(PlatformFile(archivo), materialActual, {}, subiendo)

        val url = materialActual.value.imagenUrl
        // A Firebase Storage download URL that carries an access token.
        assertTrue(url.startsWith("https://firebasestorage.googleapis.com/") && "token=" in url, url)
        assertEquals(url, LousmFirebase.cargarDatosCatalogo(correoNuevo()).materiales.first { it.id == id }.imagenUrl)
        assertContentEquals(bytes, ktorClient.get(url).readRawBytes())
        assertFalse(subiendo.value)

        // The in-memory manager lets the deletion remove any local cached copy without touching
        // the user's folders.
        val gestor = GestorArchivosEnMemoria()
        subiendo.value = true
        borrarPortadaMaterial(gestor, materialActual, {}, subiendo)
        assertEquals("", materialActual.value.imagenUrl)
        assertEquals("", LousmFirebase.cargarDatosCatalogo(correoNuevo()).materiales.first { it.id == id }.imagenUrl)
        // After deletion the same URL must no longer answer 200.
        assertNotEquals(200, ktorClient.get(url).status.value)
        assertFalse(subiendo.value)
    }

    @Test
    fun materialNuevoSeCreaCopiaAccesosYNoSeRepite() = runBlocking {
        val usuario = correoNuevo()
        LousmFirebase.actualizarCamposPerfil(usuario, mapOf("accesos" to listOf("otro")))
        // El alta suma el material a la lista de la caché, que es la que muestra la pantalla
        CacheMateriales.materiales = emptyList()
        val titulo = "Curso de Excel $sufijo (Básico)"
        val nuevoTitle = estado(titulo); val errorAlta = estado(""); val estaCargando = estado(true)
        val materiales = estado(emptyList<MaterialItem>()); val mostrarModalAlta = estado(true)
        val usuariosACopiar = estado(listOf(usuario))
        // Positional fields: no image bytes, types PDF and Video, price typed as "15.5", link,
        // category, content and available. The same states are reused on each call except those
        // the test resets.
        suspend fun guardar() = guardarMaterial(
            nuevoTitle, errorAlta, estaCargando, estado<ByteArray?>(null), estado(listOf("PDF", "Video")), estado("15.5"),
            estado("https://drive.google.com/x"), estado("cursos"), estado("Texto"), estado(true), materiales, mostrarModalAlta, usuariosACopiar
        )

        guardar()
        // The title is lowercased, the accent dropped, and spaces and parentheses turned into
        // single hyphens with none at the end. For example "Curso de Excel N (Básico)" becomes
        // "curso-de-excel-N-basico".
        val slug = "curso-de-excel-$sufijo-basico"
        assertEquals(listOf(slug), materiales.value.map { it.id })
        assertFalse(mostrarModalAlta.value)
        val creado = LousmFirebase.cargarDatosCatalogo(usuario).materiales.first { it.id == slug }
        assertEquals(titulo, creado.title)
        // The price text "15.5" is stored as the number 15.5.
        assertEquals(15.5, creado.price)
        assertEquals(listOf("PDF", "Video"), creado.type)
        // The copied user keeps "otro" and gains the new id after it.
        assertEquals(listOf("otro", slug), LousmFirebase.obtenerPerfil(usuario)!!.accesos)

        // El mismo nombre da el mismo id: se rechaza y la lista no cambia
        nuevoTitle.value = titulo; estaCargando.value = true; mostrarModalAlta.value = true
        // The same title gives the same slug, so the save fails. The list keeps its single item,
        // the modal stays open and the loading flag is cleared.
        guardar()
        assertEquals("Ya existe un material con este nombre.", errorAlta.value)
        assertEquals(1, materiales.value.size)
        assertTrue(mostrarModalAlta.value)
        assertFalse(estaCargando.value)

        // Only punctuation and spaces, so the slug would have no letters or digits.
        nuevoTitle.value = "¡¡ ... !!"
        guardar()
        assertEquals("El título debe contener letras o números.", errorAlta.value)
    }

    @Test
    fun borradoQuitaMaterialesYSusAccesos() = runBlocking {
        val usuario = correoNuevo()
        val idBorrar = "mat-borrar-$sufijo"; val idQueda = "mat-queda-$sufijo"
        crearMaterial(idBorrar); crearMaterial(idQueda)
        LousmFirebase.actualizarCamposPerfil(usuario, mapOf("accesos" to listOf(idBorrar, idQueda)))
        val todos = LousmFirebase.cargarDatosCatalogo(usuario).materiales.filter { it.id == idBorrar || it.id == idQueda }
        val materiales = estado(todos)
        // The cache holds the same two items so the test can check that deletion also removes the
        // item there.
        CacheMateriales.materiales = todos
        val seleccionados = estado(setOf(idBorrar)); val modal = estado(true); val cargando = estado(true)

        borrarMaterialesSeleccionados(seleccionados, materiales, modal, cargando)

        assertEquals(listOf(idQueda), materiales.value.map { it.id })
        assertEquals(listOf(idQueda), CacheMateriales.materiales.map { it.id })
        assertTrue(seleccionados.value.isEmpty())
        assertFalse(modal.value)
        assertFalse(cargando.value)
        assertNull(LousmFirebase.cargarDatosCatalogo(usuario).materiales.firstOrNull { it.id == idBorrar })
        // The user's accesses lose only the deleted id and keep the other one.
        assertEquals(listOf(idQueda), LousmFirebase.obtenerPerfil(usuario)!!.accesos)
    }
}

// Archivos locales en memoria para las pruebas (la app usa ArchivosLocalesDesktop, en la carpeta del usuario)
class GestorArchivosEnMemoria : GestorArchivosLocales {
    /**
     * Keys are file names and values the stored bytes. The map is public so a test can inspect
     * what was kept.
     */
    val archivos = mutableMapOf<String, ByteArray>()
    /**
     * Overwrites any earlier entry with the same name and always reports success.
     */
    override suspend fun guardarArchivo(nombre: String, bytes: ByteArray): Boolean { archivos[nombre] = bytes; return true }
    override suspend fun cargarArchivoBytes(nombre: String): ByteArray? = archivos[nombre]
    override fun archivoExiste(nombre: String): Boolean = nombre in archivos
    /**
     * Returns true only when an entry with that name existed and was removed.
     */
    override fun borrarArchivo(nombreArchivo: String): Boolean = archivos.remove(nombreArchivo) != null
    /**
     * Stores under the name plus ".jpg", so a later byte load or existence check must use the
     * suffixed name.
     */
    override suspend fun guardarImagen(bytes: ByteArray, nombre: String): Boolean = guardarArchivo("$nombre.jpg", bytes)
    /**
     * Always null: this manager never supplies an image as Base64.
     */
    override suspend fun cargarImagenBase64(nombre: String): String? = null
    /**
     * A fixed-prefix path string; nothing exists on disk behind it.
     */
    override fun obtenerRutaAbsoluta(nombre: String): String = "/memoria/$nombre"
    /**
     * Drops every key that starts with the prefix except archivoValido. With prefix "p_" and valid
     * "p_b.jpg", "p_a.jpg" is removed and "p_b.jpg" and "q.jpg" stay.
     */
    override fun limpiarCacheHuerfano(prefijo: String, archivoValido: String) { archivos.keys.removeAll { it.startsWith(prefijo) && it != archivoValido } }
}
