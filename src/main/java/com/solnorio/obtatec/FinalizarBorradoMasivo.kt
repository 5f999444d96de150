/*
 * Ends a bulk deletion without suspending, writing three Compose states and CacheMateriales.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// Quita de la lista los materiales seleccionados, actualiza la caché y cierra el modal
fun finalizarBorradoMasivo(
    materialesState: MutableState<List<MaterialItem>>,
    seleccionadosState: MutableState<Set<String>>,
    mostrarModalBorrarMasivoState: MutableState<Boolean>
) {
        var materiales by materialesState
        var seleccionados by seleccionadosState
        var mostrarModalBorrarMasivo by mostrarModalBorrarMasivoState

        // The filter must read seleccionados before it is cleared below. For example, items a, b,
        // c with {b} selected leave a, c, and an empty selection keeps every item.
        val filtrados = materiales.filter { it.id !in seleccionados }
        materiales = filtrados
        CacheMateriales.materiales = materiales

        seleccionados = emptySet()
        mostrarModalBorrarMasivo = false
    }
