/*
 * Exports already compiled agenda pages as a PPTX presentation. The bytes are generated on
 * Dispatchers.Default, saved under the name AgendasManager derives from the configured state, and
 * the saved file is opened with the native viewer. Exceptions are printed rather than rethrown,
 * and onFinalizado runs at the end whatever the outcome.
 */
package com.solnorio.obtatec

import com.solnorio.obtatec.productos.agendas.AgendasManager
import com.solnorio.obtatec.productos.agendas.DimensionLienzo
import com.solnorio.obtatec.productos.agendas.EstadoAgendaBase
import com.solnorio.obtatec.productos.agendas.PaginaAgenda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportarPresentacion(
    paginasListas: List<PaginaAgenda>,
    gestorArchivos: GestorArchivosLocales,
    estadoConfigurado: EstadoAgendaBase,
    onFinalizado: () -> Unit,
    dimensionLista: DimensionLienzo
) {
    try {
        println("▶️ [SLIDES] Exportando ${paginasListas.size} páginas ya compiladas...")

        // Genera la presentación fuera del hilo principal
        val pptxBytes = if (paginasListas.isEmpty()) null else {
            withContext(Dispatchers.Default) {
                generarPresentacionPptx(paginasListas, dimensionLista)
            }
        }

        // A null result from an empty page list, or zero-length output, skips saving, so nothing
        // is written or opened.
        if (pptxBytes != null && pptxBytes.isNotEmpty()) {
            val nombrePptx = AgendasManager.obtenerNombreArchivoAgendaExportada(estadoConfigurado, gestorArchivos)
            if (gestorArchivos.guardarArchivo(nombrePptx, pptxBytes)) {
                val rutaGuardada = gestorArchivos.obtenerRutaAbsoluta(nombrePptx)
                abrirDocumentoNativo(rutaGuardada)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // Runs in finally, so callers are notified after success, a skipped save, or a caught
        // exception.
        onFinalizado()
    }
}
