/*
 * Builds a watermarked preview PDF from the compiled pages, saves it under a name made from the
 * teacher's name and the current time, and shares it on the main thread. The finally block sets
 * generandoMuestraPdf to false on every exit, including early returns and caught exceptions.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.generarPdfDesdePaginas
import com.solnorio.obtatec.obtenerTiempoActualMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportarVistaPreviaPdf(
    lienzoActual: DimensionLienzo,
    gestorArchivos: GestorArchivosLocales,
    paginasCompiladas: State<List<PaginaAgenda>>,
    estado: MutableState<EstadoAgendaBase>,
    generandoMuestraPdf: MutableState<Boolean>
) {
    try {
        val paginasConMarca = AgendasManager.aplicarMarcaAguaVistaPrevia(
            paginas = paginasCompiladas.value,
            lienzo = lienzoActual
        )

        // If no PDF bytes come back, the export stops without saving or sharing.
        val bytesPdf = generarPdfDesdePaginas(
            paginas = paginasConMarca,
            lienzo = lienzoActual
        ) ?: return

        // Each character outside ASCII letters and digits becomes an underscore, so "José Díaz"
        // gives "Jos__D_az". Only an empty name falls back to Docente, because spaces have already
        // become underscores.
        val nombreLimpio = estado.value.nombreDocente
            .replace(Regex("[^a-zA-Z0-9]"), "_")
            .ifBlank { "Docente" }
        val marcaTiempo = obtenerTiempoActualMillis()
        val nombreArchivo = "Agenda_Demo_${nombreLimpio}_${marcaTiempo}.pdf"

        val guardado = gestorArchivos.guardarArchivo(
            nombre = nombreArchivo,
            bytes = bytesPdf
        )
        if (!guardado) return

        val rutaAbsoluta = gestorArchivos.obtenerRutaAbsoluta(nombreArchivo)
        withContext(Dispatchers.Main) {
            compartirVistaPrevia(rutaAbsoluta)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        generandoMuestraPdf.value = false
    }
}
