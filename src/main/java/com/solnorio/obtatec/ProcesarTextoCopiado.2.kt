/*
 * Matches each line of pasted text against the material list and adds the best-scoring material
 * the user can access, if it is not already selected. Matching runs on the caller's dispatcher and
 * collects ids in a local set. Only afterwards does it switch to Main to update the Compose
 * states, persist the filter order and scroll the list to the top. The loading flag is cleared in
 * both outcomes.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun procesarTextoCopiado(
    textoCopiado: String, materiales: MutableState<List<MaterialItem>>, esAdmin: MutableState<Boolean>,
    misAccesos: MutableState<List<String>>, seleccionados: MutableState<Set<String>>, settings: Settings,
    scope: CoroutineScope, mostrarNotificacionPegado: MutableState<String>,
    textoBuscador: MutableState<String>, ordenFiltro: MutableState<String>, listStateMateriales: LazyListState,
    estaCargando: MutableState<Boolean>
) {
    val lineas = textoCopiado.split("\n")
    var countNuevos = 0
    val nuevosIds = mutableSetOf<String>()

    lineas.forEach { linea ->
        val nombreLimpio = linea.replace(Regex("^[-*•\\s]+"), "").trim()
        // Lines are first stripped of leading dashes, asterisks, bullets and whitespace, so "- ok"
        // becomes "ok" and is skipped for being under 5 characters.
        if (nombreLimpio.length >= 5) {
            var mejorCoincidencia: MaterialItem? = null
            var mejorPuntaje = 0.0

            materiales.value.forEach { material ->
                // 🔥 BYPASS DE ADMINISTRADOR
                if (esAdmin.value || misAccesos.value.contains(material.id)) {
                    // Checking nuevosIds stops two pasted lines from claiming the same material.
                    val yaSeleccionado = seleccionados.value.contains(material.id) || nuevosIds.contains(material.id)

                    if (!yaSeleccionado) {
                        // Parenthesised parts are dropped before scoring, so "Algebra (Grupo A)"
                        // is compared as "Algebra".
                        val tituloDBLimpio = material.title.replace(Regex("\\(.*?\\)"), "").trim()
                        val puntaje = calcularSimilitud(nombreLimpio, tituloDBLimpio)
                        // Strict greater-than keeps the earlier material on ties.
                        if (puntaje > mejorPuntaje) { mejorPuntaje = puntaje; mejorCoincidencia = material }
                    }
                }
            }

            // Matches scoring under 0.65 are discarded.
            if (mejorCoincidencia != null && mejorPuntaje >= 0.65) {
                nuevosIds.add(mejorCoincidencia!!.id)
                countNuevos++
            }
        }
    }

    withContext(Dispatchers.Main) {
        if (nuevosIds.isNotEmpty()) {
            seleccionados.value = seleccionados.value + nuevosIds
            mostrarNotificacionPegado.value = "✓ Éxito: Se seleccionaron $countNuevos cursos."
            textoBuscador.value = ""
            ordenFiltro.value = "Seleccionados"
            settings.putString("filtro_orden", "Seleccionados")
            // The scroll runs in its own coroutine, so this block does not wait for the animation.
            scope.launch { listStateMateriales.animateScrollToItem(0) }
        } else {
            mostrarNotificacionPegado.value = "⚠️ Ningún curso copiado coincidió con tu acceso."
        }
        estaCargando.value = false
    }
}
