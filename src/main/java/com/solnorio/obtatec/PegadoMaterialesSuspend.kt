/*
 * Matches each line of pasted text to the most similar catalog material and adds those matches to
 * the selection. Lines are stripped of bullets, then scored against every unclaimed title, and the
 * best match counts only if it scores at least 0.65. The shared states are then updated on the
 * main dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PegadoMaterialesSuspend(
    private val textoCopiado: String,
    private val listaMaterialesState: MutableState<List<MaterialSeleccion>>,
    private val scope: CoroutineScope,
    private val seleccionadosState: MutableState<Set<String>>,
    private val mostrarNotificacionState: MutableState<String>,
    private val textoBuscadorState: MutableState<String>,
    private val ordenActualState: MutableState<String>,
    private val listStateModal: LazyListState
) {
    suspend operator fun invoke() {
        // Separar el texto pegado en líneas
        val lineas = textoCopiado.split("\n")
        var countNuevos = 0
        // A material matched by an earlier line is skipped for later lines, so two lines cannot
        // claim the same id.
        val nuevosIds = linkedSetOf<String>() // Diccionario Anti-Duplicados para este pegado específico

        for (linea in lineas) {
            // Limpiar viñetas y espacios iniciales
            val nombreLimpio = linea.replace(Regex("^[-*•\\s]+"), "").trim()
            if (nombreLimpio.length < 5) continue // Saltamos líneas muy cortas

            // Encontrar el material más parecido posible en la lista de materiales
            var mejorCoincidencia: MaterialSeleccion? = null
            // Only a strictly higher score replaces the current best. A zero score is never
            // chosen, and on a tie the earlier material wins.
            var mejorPuntaje = 0.0

            for (material in listaMaterialesState.value) {
                // Si este material ya fue engullido por la red de este mismo pegado, omitir.
                if (nuevosIds.contains(material.id)) continue

                // Every parenthesised group is removed before scoring, so "Algebra (group B)" is
                // compared as "Algebra".
                val tituloDBLimpio = material.titulo.replace(Regex("\\(.*?\\)"), "").trim()
                val puntaje = calcularSimilitud(nombreLimpio, tituloDBLimpio)

                if (puntaje > mejorPuntaje) {
                    mejorPuntaje = puntaje
                    mejorCoincidencia = material
                }
            }

            // Umbral: 65% o superior.
            if (mejorCoincidencia != null && mejorPuntaje >= 0.65) {
                nuevosIds.add(mejorCoincidencia.id)
                // Each accepted id is new to the set, so this count always equals nuevosIds.size.
                countNuevos++
            }
        }

        withContext(Dispatchers.Main) {
            if (nuevosIds.isNotEmpty()) {
                // Adds to the existing selection instead of replacing it. Ids that were already
                // selected remain once.
                seleccionadosState.value = seleccionadosState.value.plus(nuevosIds)
                mostrarNotificacionState.value = "✓ Éxito: Se asignaron $countNuevos cursos inteligentemente."
                textoBuscadorState.value = ""
                ordenActualState.value = "Asignados"

                // The scroll runs in its own coroutine, so this block does not wait for the
                // animation.
                scope.launch {
                    listStateModal.animateScrollToItem(0)
                }
            } else {
                // The existing selection, search text and order stay as they were when nothing
                // matched.
                mostrarNotificacionState.value = "⚠️ Ningún curso copiado coincidió con el catálogo."
            }
        }
    }
}
