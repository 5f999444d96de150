/*
 * Exercises the agenda's cloud templates, file exports and document handling against the local
 * stub server and a temporary home folder. Before each test, carpetaTemporal points user.home at a
 * fresh directory so exports land in its .lousmcrm/media folder, and afterwards restaurarHome puts
 * the original back. The template test writes an index document to Firestore and a JSON body to
 * Storage, loads them into CacheCarruselPlantillas and applies one to a state. The other tests
 * cover the PPTX export and listing, the watermarked PDF preview, deletion from folder and list,
 * and filling the state from pasted text.
 */
package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.iniciarFirebasePruebas
import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.ArchivosLocalesDesktop
import com.solnorio.obtatec.exportarPresentacion
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.listarPresentacionesCreadas
import com.solnorio.obtatec.productos.BorrarDocumento
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.initialize
import dev.gitlive.firebase.storage.Data
import dev.gitlive.firebase.storage.storage
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.apache.poi.xslf.usermodel.XMLSlideShow

// Plantillas (Firestore + Storage del servidor local de stubs/), exportaciones y documentos en la
// carpeta de medios, que aquí cuelga de un user.home temporal.
class PlantillasYDocumentosAgendaTest {
    /**
     * Runs when the class is first loaded, so Firebase is set up before any test body writes to
     * Firestore or Storage.
     */
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * Saved in carpetaTemporal before user.home is overwritten, so restaurarHome can put it back.
     */
    private lateinit var homeOriginal: String
    private lateinit var media: File

    @BeforeTest
    fun carpetaTemporal() {
        homeOriginal = System.getProperty("user.home")
        // A new directory for each test means listarPresentacionesCreadas and the folder listing
        // see only files written by the current test, which the single() calls rely on.
        val home = Files.createTempDirectory("lousm-home").toFile()
        System.setProperty("user.home", home.path)
        // Only a path is built here; the export and save code is expected to write into it.
        media = File(home, ".lousmcrm/media")
    }

    @AfterTest
    fun restaurarHome() {
        System.setProperty("user.home", homeOriginal)
    }

    private val lienzo = DimensionLienzo()
    /**
     * A white rectangle covering the whole canvas, so any dark pixel in an export comes from
     * something drawn on top of it.
     */
    private fun hojaBlanca(titulo: String) = PaginaAgenda(titulo, listOf(ElementoVisual.Rectangulo(0f, 0f, lienzo.ancho, lienzo.alto, "#FFFFFF")))

    @Test
    fun plantillaDeLaNubeCambiaElEstilo() = runBlocking {
        // The nanoTime id keeps runs apart. The Firestore document holds only the order, while the
        // template body lives in Storage under the same id with a .json suffix.
        val id = "plantilla_prueba_${System.nanoTime()}"
        val indice = Firebase.firestore.collection("productos").document("agendas").collection("plantillas").document(id)
        val archivo = Firebase.storage.reference.child("productos/agendas/plantillas/$id.json")
        indice.set(mapOf("order" to 1))
        // fuenteTitulos carries surrounding spaces and lower case, and the test still expects
        // FuenteTituloAgenda.CLAP_HAND, so the lookup must trim the value and ignore case.
        archivo.putData(Data("""{"nombre":"Lunares","estilo":{"colorPrimarioHex":"#AA3366","tipoMarco":"LINEA_DOTS_CURVA","tipoPatron":"ZIGZAG_ALTERNO","fuenteTitulos":" clap_hand "}}""".toByteArray()))
        try {
            // Loading fills listaSimple with id/order entries and plantillasCargadas with parsed
            // templates keyed by id.
            cargarListaPlantillasAgenda(ktorClient, Json { ignoreUnknownKeys = true })
            assertTrue(CacheCarruselPlantillas.listaSimple.any { it.id == id && it.order == 1 })
            val plantilla = assertNotNull(CacheCarruselPlantillas.plantillasCargadas[id])
            assertEquals("Lunares", plantilla.nombre)

            var aplicado: EstadoAgendaBase? = null
            // seleccionarPlantillaAgenda returns a function; the trailing () invokes it, and it
            // hands the styled state to the callback.
            seleccionarPlantillaAgenda(plantilla, { aplicado = it }, EstadoAgendaBase.Bachiller(nombreDocente = "Luis"))()
            val estado = assertNotNull(aplicado) as EstadoAgendaBase.Bachiller
            // The single colorPrimarioHex is expected in both colour fields, while nombreDocente
            // survives, so applying a template changes style but keeps the user's data.
            assertEquals("#AA3366", estado.colorTemaHex)
            assertEquals("#AA3366", estado.colorDraw1Hex)
            assertEquals(TipoMarcoAgenda.LINEA_DOTS_CURVA, estado.tipoMarco)
            assertEquals(TipoPatronDoodle.ZIGZAG_ALTERNO, estado.tipoPatron)
            assertEquals(FuenteTituloAgenda.CLAP_HAND, estado.fuenteTitulos)
            assertEquals("Luis", estado.nombreDocente)
        } finally {
            // Runs in finally, so a failed assertion does not leave the test template behind for
            // later listings.
            indice.delete()
            archivo.delete()
        }
    }

    @Test
    fun fuenteDeTituloElegidaAManoCambiaElTitulo() {
        val base = EstadoAgendaBase.Primaria()
        // Both calls use the same text, box and colour; only the font chosen in the state differs
        // through construirConfigBaseDesdeEstado.
        fun titulo(estado: EstadoAgendaBase) = AgendasManager.generarImagenTituloEspecial(
            "AGENDA DOCENTE", 400f, 60f, 30f, "#1E293B", construirConfigBaseDesdeEstado(estado)
        )
        val panton = assertNotNull(titulo(base))
        val otra = assertNotNull(titulo(base.actualizarEstiloBase(fuenteTitulos = FuenteTituloAgenda.DRIVING_AROUND)))
        assertTrue(panton != otra, "cada fuente de títulos dibuja su propio título")
    }

    @Test
    fun agendaCompletaSeGuardaComoPptxYSeLista() = runBlocking {
        val estado = EstadoAgendaBase.Primaria(nombreDocente = "Ana Pérez")
        val paginas = listOf(hojaBlanca("Portada"), hojaBlanca("Horario"), hojaBlanca("Notas (1)"))
        var terminado = false
        // terminado being true after the call returns shows the completion callback ran within the
        // export itself.
        exportarPresentacion(paginas, ArchivosLocalesDesktop(), estado, { terminado = true }, lienzo)
        assertTrue(terminado)

        val creado = listarPresentacionesCreadas().single()
        // "Ana Pérez" is expected to appear lower-cased with an underscore in place of the space,
        // followed by "burbujas_", and the name must end in .pptx.
        assertTrue(creado.nombre.startsWith("Agenda_ana_pérez_burbujas_") && creado.nombre.endsWith(".pptx"), creado.nombre)
        assertEquals(File(media, creado.nombre).absolutePath, creado.rutaAbsoluta)
        // The listing is expected to report the file's lastModified as fechaTimestamp.
        assertEquals(File(creado.rutaAbsoluta).lastModified(), creado.fechaTimestamp)
        // One slide per page: three pages give three slides.
        XMLSlideShow(File(creado.rutaAbsoluta).inputStream()).use { assertEquals(3, it.slides.size) }
    }

    @Test
    fun muestraPdfLlevaMarcaDeAgua() = runBlocking {
        val generando = mutableStateOf(true)
        exportarVistaPreviaPdf(
            lienzo, ArchivosLocalesDesktop(), mutableStateOf(listOf(hojaBlanca("Portada"))),
            mutableStateOf<EstadoAgendaBase>(EstadoAgendaBase.Primaria(nombreDocente = "Ana")), generando
        )
        // generando must be back to false once the preview export finishes.
        assertEquals(false, generando.value)
        // The preview is expected as Agenda_Demo_<name>_….pdf; single() fails if there is no match
        // or more than one.
        val pdf = media.listFiles()!!.single { it.name.startsWith("Agenda_Demo_Ana_") && it.name.endsWith(".pdf") }

        // La página va como JPEG dentro del PDF: sobre la hoja blanca solo la marca deja píxeles oscuros.
        val bytes = pdf.readBytes()
        // ISO-8859-1 maps each byte to exactly one char, so indices in texto equal byte offsets in
        // bytes, which copyOfRange needs.
        val texto = String(bytes, Charsets.ISO_8859_1)
        // Finds the first DCTDecode stream. The captured group is the JPEG's byte length, and its
        // data starts right after "stream\n".
        val cabecera = Regex("/DCTDecode /Length (\\d+) >>\nstream\n").find(texto)!!
        val inicio = cabecera.range.last + 1
        val jpeg = bytes.copyOfRange(inicio, inicio + cabecera.groupValues[1].toInt())
        val imagen = ImageIO.read(ByteArrayInputStream(jpeg))
        var marcados = 0
        for (x in 0 until imagen.width step 4) for (y in 0 until imagen.height step 4) {
            // Takes the red channel (bits 16 to 23) of every 4th pixel; a value below 230 counts
            // as dark.
            if ((imagen.getRGB(x, y) shr 16 and 0xFF) < 230) marcados++
        }
        // The threshold is 1% of the sampled points. For example, a 612 by 792 image gives 153 ×
        // 198 = 30294 samples, so more than 302 must be dark.
        assertTrue(marcados > (imagen.width / 4) * (imagen.height / 4) / 100, "la marca de agua debe verse: $marcados")
    }

    @Test
    fun borrarDocumentoLoQuitaDeLaCarpetaYDeLaLista() = runBlocking {
        val gestor = ArchivosLocalesDesktop()
        // A preview PDF and a PPTX are saved to the media folder, and the listing is expected to
        // find both.
        gestor.guardarArchivo("Agenda_Demo_Ana_1.pdf", byteArrayOf(1, 2, 3))
        gestor.guardarArchivo("Agenda_ana_burbujas_01-01-2027.pptx", byteArrayOf(4, 5, 6))
        val lista = mutableStateOf(listarPresentacionesCreadas())
        assertEquals(2, lista.value.size)

        // BorrarDocumento returns an action; invoking it is expected to delete the file and drop
        // it from lista.
        BorrarDocumento(gestor, lista.value.single { it.nombre.endsWith(".pdf") }, lista)()
        assertEquals(listOf("Agenda_ana_burbujas_01-01-2027.pptx"), lista.value.map { it.nombre })
        assertTrue(!File(media, "Agenda_Demo_Ana_1.pdf").exists())
    }

    @Test
    fun datosPegadosLlenanElEstadoSinCambiarElAnioBloqueado() = runBlocking {
        // Three labelled lines and one unlabelled line; the year label is present but should be
        // ignored because the call below locks the year.
        val texto = "Nombre del Profesional: Ana Pérez\nNombre de la Institución: U.E. Bolívar\nAño Escolar: 2029-2030\notra línea"
        var recibido: EstadoAgendaBase? = null
        val inyectando = mutableStateOf(false)
        // The third argument, true, is the year lock; the filled state comes back through the
        // callback.
        inyectarCopiaEnEstado(texto, EstadoAgendaBase.Inicial(anioEscolar = "2026-2027"), true, { recibido = it }, inyectando)
        val estado = assertNotNull(recibido) as EstadoAgendaBase.Inicial
        assertEquals("Ana Pérez", estado.nombreDocente)
        assertEquals("U.E. Bolívar", estado.institucion)
        assertEquals("2026-2027", estado.anioEscolar)
        // inyectando is expected back at false once the injection ends.
        assertEquals(false, inyectando.value)

        recibido = null
        // With no recognised labels the callback is never invoked, so recibido stays null.
        inyectarCopiaEnEstado("sin datos reconocibles", EstadoAgendaBase.Inicial(), false, { recibido = it }, inyectando)
        assertEquals(null, recibido)
    }
}
