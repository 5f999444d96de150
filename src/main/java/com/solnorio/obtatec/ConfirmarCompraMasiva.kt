/*
 * Applies a successful bulk purchase to shared UI state. It replaces the owned-access list in both
 * the Compose state and CacheMateriales, clears the selection, and then posts a green success
 * banner.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

suspend fun confirmarCompraMasiva(
    nuevosAccesos: List<String>,
    misAccesosState: MutableState<List<String>>,
    seleccionadosState: MutableState<Set<String>>,
    mostrarNotificacionPegadoState: MutableState<String>,
    colorNotificacionPegadoState: MutableState<String>
) {
        var misAccesos by misAccesosState
        var seleccionados by seleccionadosState
        var mostrarNotificacionPegado by mostrarNotificacionPegadoState
        var colorNotificacionPegado by colorNotificacionPegadoState

        // The state and the cache receive the same list, so they stay in step after the purchase.
        misAccesos = nuevosAccesos
        CacheMateriales.misAccesos = nuevosAccesos
        seleccionados = emptySet()
        
        mostrarNotificacionPegado = "✓ ¡Compra masiva exitosa! Disfruta tu contenido."
        colorNotificacionPegado = "verde"
    }
