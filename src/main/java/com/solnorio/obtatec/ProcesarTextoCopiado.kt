/*
 * Matches each line of pasted text against the accessible materials by title similarity. For each
 * line, the best match is kept when it scores at least 0.65. Matches collect in a local list, then
 * are appended to cursosEtiquetados on Dispatchers.Main, together with a result notification and
 * clearing of the loading flag.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun procesarTextoCopiado(
    textoCopiado: String,
    materiales: androidx.compose.runtime.MutableState<List<MaterialItem>>,
    esAdmin: androidx.compose.runtime.MutableState<Boolean>,
    misAccesos: androidx.compose.runtime.MutableState<List<String>>,
    cursosEtiquetados: androidx.compose.runtime.MutableState<List<MaterialItem>>,
    mostrarNotificacionPegado: androidx.compose.runtime.MutableState<String?>,
    estaCargando: androidx.compose.runtime.MutableState<Boolean>
) {
    val lineas = textoCopiado.split("\n")
    var countNuevos = 0
    val cursosAñadidosTemporal = mutableListOf<MaterialItem>()

    for (linea in lineas) {
        // Strips leading dashes, asterisks, bullets and spaces, so "- Álgebra" becomes "Álgebra"
        // (7 characters) and is kept. Anything under 5 characters after cleanup is skipped.
        val nombreLimpio = linea.replace(Regex("^[-*•\\s]+"), "").trim()
        if (nombreLimpio.length < 5) continue

        var mejorCoincidencia: MaterialItem? = null
        var mejorPuntaje = 0.0

        for (m in materiales.value) {
            // Non-admins can only match materials whose id is in misAccesos.
            if (!esAdmin.value && !misAccesos.value.contains(m.id)) continue
            // Also checking the temporary list keeps two pasted lines from linking the same
            // material.
            val yaSeleccionado = cursosEtiquetados.value.any { it.id == m.id } || cursosAñadidosTemporal.any { it.id == m.id }
            if (!yaSeleccionado) {
                val tituloDBLimpio = m.title.replace(Regex("\\(.*?\\)"), "").trim()
                val puntaje = calcularSimilitud(nombreLimpio, tituloDBLimpio)
                // The strict comparison keeps the earlier material on ties, and a score of zero
                // never becomes a match.
                if (puntaje > mejorPuntaje) {
                    mejorPuntaje = puntaje
                    mejorCoincidencia = m
                }
            }
        }

        // Solo se acepta la mejor coincidencia si supera el umbral mínimo de similitud
        if (mejorCoincidencia != null && mejorPuntaje >= 0.65) {
            cursosAñadidosTemporal.add(mejorCoincidencia)
            countNuevos++
        }
    }

    withContext(Dispatchers.Main) {
        if (cursosAñadidosTemporal.isNotEmpty()) {
            cursosEtiquetados.value = cursosEtiquetados.value + cursosAñadidosTemporal
            mostrarNotificacionPegado.value = "✓ Éxito: Se vincularon $countNuevos cursos al paquete."
        } else {
            mostrarNotificacionPegado.value = "⚠️ Ningún curso copiado coincidió con tu acceso."
        }
        estaCargando.value = false
    }
}
