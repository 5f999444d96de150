/*
 * Checks page compilation for the agenda engines: which pages a state produces and in what order,
 * the days laid out for a calendar month, and how Bachiller groups and limits its sections. It
 * also checks that a compiled cover renders to an image of the canvas size and that a transparent
 * frame exports to PPTX without a fill. Most tests compare page titles, text blocks or exported
 * shapes; only the cover test samples pixel colours.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.generarPresentacionPptx
import com.solnorio.obtatec.renderizarPaginaABufferedImageJvm
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xslf.usermodel.XSLFAutoShape
import kotlin.test.assertNull
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class CompilarPaginasAgendaTest {

    // Primaria con solo datos personales, horario, tres páginas de notas y asistencia de un grupo.
    private fun primariaElegida() = EstadoAgendaBase.Primaria(
        nombreDocente = "Ana Pérez", anioEscolar = "2026-2027",
        incluirDatosPersonales = true, incluirCalendario = false, incluirEfemerides = false, incluirHorario = true,
        incluirCumpleanos = false, incluirNotas = true, paginasNotas = 3, incluirReuniones = false,
        incluirPlanificadores = false, incluirEvaluaciones = false, incluirEstadisticas = false,
        incluirAsistencias = true, gruposAsistencia = 1, incluirDirectorios = false, incluirIncidencias = false,
        incluirDiagnostico = false, incluirProyectoAprendizaje = false, incluirControlAntropometrico = false,
        incluirComiteAula = false
    )

    @Test
    fun primariaDaLasSeccionesElegidasEnOrden() {
        // All three engines are given along with the state. The expected list holds only Primaria
        // sections, so only the engine matching the state's type contributes pages.
        val paginas = compilarPaginasAgenda(
            AgendaDocentePrimaria(), AgendaDocenteBachiller(), AgendaDocenteInicial(),
            mutableStateOf<EstadoAgendaBase>(primariaElegida())
        )
        val meses = listOf("SEPTIEMBRE", "OCTUBRE", "NOVIEMBRE", "DICIEMBRE", "ENERO", "FEBRERO", "MARZO", "ABRIL", "MAYO", "JUNIO", "JULIO", "AGOSTO")
        // Expected order: 4 opening pages, then 12 monthly attendance pages for the single group
        // running September to August, then 3 notes pages from paginasNotas = 3, then 2 closing
        // pages, for 21 titles in all.
        val esperado = listOf("Portada", "Datos Personales", "Horario", "Portada Asistencia") +
            meses.map { "Asistencia - $it" } +
            listOf("Notas (1)", "Notas (2)", "Notas (3)", "Licencia y Cierre", "Contraportada")
        assertEquals(esperado, paginas.map { it.tituloPagina })
    }

    @Test
    fun mesDeCalendarioTieneSusDias() {
        val lienzo = DimensionLienzo()
        // 2028 es bisiesto: febrero del año escolar 2027-2028 tiene 29 días.
        val paginas = AgendasManager.construirPaginasProgramacionMensual(lienzo, ConfigDisenoAgenda(), "2027-2028", false)
        val febrero = paginas.single { it.tituloPagina == "Mes: FEBRERO" }
        // Only text blocks that parse to 1..31 count as days, so other numeric text outside that
        // range is ignored. sorted() makes the check independent of grid order, and a missing or
        // repeated day breaks the equality.
        val dias = febrero.elementos.filterIsInstance<ElementoVisual.BloqueTexto>()
            .mapNotNull { it.texto.toIntOrNull() }.filter { it in 1..31 }
        assertEquals((1..29).toList(), dias.sorted())
    }

    @Test
    fun bachillerPorModuloAgrupaPlanesAntesQueCalificaciones() {
        // Only one section is assigned in listaSecciones, yet four plan pages are expected, so the
        // number of pages follows cantidadSecciones rather than the length of the list.
        val estado = EstadoAgendaBase.Bachiller(
            cantidadSecciones = 2, momentosEvaluacion = 2, modoAgrupacion = ModoAgrupacionBachiller.POR_MODULO,
            listaSecciones = listOf(AsignacionSeccionBachiller(1, "3er Año", "A", "Física"))
        )
        val titulos = AgendaDocenteBachiller().compilarPaginas(estado).map { it.tituloPagina }
        val planes = titulos.indices.filter { titulos[it].startsWith("Plan Evaluación") }
        val notas = titulos.indices.filter { titulos[it].startsWith("Calificaciones") }
        // Dos secciones por dos momentos, todos los planes juntos y luego todas las calificaciones.
        assertEquals(4, planes.size)
        assertEquals(4, notas.size)
        // This holds only if every plan index comes before every grade index. The size checks
        // above guarantee both lists are non-empty, so max() and min() cannot throw.
        assertTrue(planes.max() < notas.min())
        assertTrue(titulos.none { it.startsWith("Portada Carga") })
    }

    @Test
    fun portadaConFuenteDeTituloSeRenderizaComoImagen() {
        val estado = EstadoAgendaBase.Inicial()
        // The canvas size comes from the engine for this state, and the rendered image is checked
        // against that size.
        val lienzo = AgendaDocenteInicial().dimensionLienzo(estado)
        val portada = AgendaDocenteInicial().compilarPaginas(estado).first()
        // El título sale como PNG porque las fuentes de títulos se cargan de los recursos.
        assertNotNull(AgendasManager.pantonBytes)
        assertTrue(portada.elementos.any { it is ElementoVisual.Imagen })

        // At scale 1f the image is expected to measure exactly lienzo.ancho by lienzo.alto pixels,
        // each truncated by toInt.
        val imagen = renderizarPaginaABufferedImageJvm(portada, lienzo, 1f)
        assertEquals(lienzo.ancho.toInt(), imagen.width)
        assertEquals(lienzo.alto.toInt(), imagen.height)
        // Sampling every 7th pixel on both axes keeps the check cheap. More than two distinct
        // colours shows that something besides the background was painted.
        val colores = (0 until imagen.width step 7).flatMap { x -> (0 until imagen.height step 7).map { y -> imagen.getRGB(x, y) } }.toSet()
        assertTrue(colores.size > 2, "la portada debe pintar algo más que el fondo blanco")
    }

    @Test
    fun marcoTransparenteNoTapaLaDiapositiva() {
        val lienzo = DimensionLienzo()
        // The first rectangle has fill "TRANSPARENT" plus stroke arguments; the second has only an
        // opaque fill.
        val pagina = PaginaAgenda("Marco", listOf(
            ElementoVisual.Rectangulo(20f, 20f, 572f, 752f, "TRANSPARENT", 10f, "#12A19A", 1.6f),
            ElementoVisual.Rectangulo(40f, 40f, 100f, 20f, "#F8A72B")
        ))
        val bytes = assertNotNull(generarPresentacionPptx(listOf(pagina), lienzo))
        // Shapes are read from the single slide in element order, so index 0 is the frame and
        // index 1 the filled block. This relies on both being exported as autoshapes.
        val formas = XMLSlideShow(bytes.inputStream()).slides.single().shapes.filterIsInstance<XSLFAutoShape>()
        // A null fill means the frame was written with no fill at all, while the second shape
        // keeps its hex colour as java.awt.Color(0xF8A72B).
        assertNull(formas[0].fillColor)
        assertEquals(java.awt.Color(0xF8A72B), formas[1].fillColor)
    }

    @Test
    fun bachillerConMenosSeccionesDejaFueraLasQuitadas() {
        // cantidadSecciones = 1 with two assigned sections: only the first (Física) may reach the
        // pages, and the second (Química) must not appear in any text block. ignoreCase also
        // catches upper-cased text.
        val estado = EstadoAgendaBase.Bachiller(
            cantidadSecciones = 1, incluirCargaHoraria = true,
            listaSecciones = listOf(AsignacionSeccionBachiller(1, "3er Año", "A", "Física"), AsignacionSeccionBachiller(2, "4to Año", "B", "Química"))
        )
        val textos = AgendaDocenteBachiller().compilarPaginas(estado)
            .flatMap { pagina -> pagina.elementos.filterIsInstance<ElementoVisual.BloqueTexto>().map { it.texto } }
        assertTrue(textos.any { it.contains("Física", ignoreCase = true) })
        assertTrue(textos.none { it.contains("Química", ignoreCase = true) })
    }
}
