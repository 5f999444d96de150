/*
 * Fetches entrepreneur packs on the IO dispatcher into Compose state, wrapping the call in a
 * loading flag and turning failures into a feedback message.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarPacks(
    estaCargando: MutableState<Boolean>,
    mapaPacks: MutableState<Map<String, PackEmprendedorLousm>>,
    mensajeFeedback: MutableState<String>
) {
    estaCargando.value = true
    try {
        val datos = withContext(Dispatchers.IO) {
            LousmFirebase.obtenerPacksEmprendedor()
        }
        mapaPacks.value = datos
    } catch (e: Exception) {
        mensajeFeedback.value = "Error cargando niveles: ${e.message}"
    } finally {
        // Clears the flag even when the fetch throws.
        estaCargando.value = false
    }
}
