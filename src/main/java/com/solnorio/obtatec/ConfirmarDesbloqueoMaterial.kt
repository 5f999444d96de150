/*
 * Applies a successful link unlock to the shared Compose states: it stores the new accesses
 * locally and through the callback, closes and resets the unlock dialog, and shows a green toast
 * with a sound. It returns the Job that clears the toast message after 3.5 seconds.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

//  HELPER: CONFIRMAR DESBLOQUEO EXITOSO DE ENLACE
//  Actualiza el estado tras un desbloqueo exitoso y oculta el aviso a los 3,5 segundos
fun confirmarDesbloqueoMaterial(
    nuevosAccesos: List<String>,
    onAccesosActualizados: (List<String>) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    accesosLocales: MutableState<List<String>>,
    mostrarModalDesbloqueoEnlace: MutableState<Boolean>,
    desbloqueandoEnlace: MutableState<Boolean>,
    enlaceIngresadoDesbloqueo: MutableState<String>,
    errorDesbloqueoEnlace: MutableState<String>,
    mensajeToastCompra: MutableState<String>,
    colorToastCompra: MutableState<String>
): kotlinx.coroutines.Job {
    accesosLocales.value = nuevosAccesos
    onAccesosActualizados(nuevosAccesos)
    mostrarModalDesbloqueoEnlace.value = false
    desbloqueandoEnlace.value = false
    enlaceIngresadoDesbloqueo.value = ""
    errorDesbloqueoEnlace.value = ""
    mensajeToastCompra.value = "\u00a1Material desbloqueado exitosamente!"
    colorToastCompra.value = "verde"
    // A failure in the sound is swallowed, so it cannot stop the toast timer from being started.
    try { ReproductorSonidos.reproducirTransicion() } catch (_: Exception) {}
    // If another toast is shown within 3.5 s, this timer still blanks its message unless the
    // returned Job is cancelled.
    return scope.launch {
        kotlinx.coroutines.delay(3500)
        mensajeToastCompra.value = ""
    }
}
