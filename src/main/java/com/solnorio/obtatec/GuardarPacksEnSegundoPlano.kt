/*
 * Saves the pack map on the IO dispatcher, then reports the outcome through Compose state. On
 * success it replaces the shown map, sets a success message and plays a sound. A false result or a
 * thrown exception only sets an error message, and the saving flag is cleared in every path.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarPacksEnSegundoPlano(
    nuevoMapa: Map<String, PackEmprendedorLousm>,
    mapaPacks: androidx.compose.runtime.MutableState<Map<String, PackEmprendedorLousm>>,
    mensajeFeedback: androidx.compose.runtime.MutableState<String>,
    guardando: androidx.compose.runtime.MutableState<Boolean>
) {
    var exito = false
    try {
        exito = withContext(Dispatchers.IO) {
            guardarPacksExito(nuevoMapa)
        }
        if (exito) {
            mapaPacks.value = nuevoMapa
            mensajeFeedback.value = "Niveles actualizados con éxito"
            // A sound failure is swallowed so it cannot turn a completed save into the
            // critical-error message.
            try { ReproductorSonidos.reproducirEdicion() } catch (_: Exception) {}
        } else {
            mensajeFeedback.value = "Error al guardar en el servidor"
        }
    } catch (e: Exception) {
        mensajeFeedback.value = "Error crítico: ${e.message}"
    } finally {
        guardando.value = false
    }
}
