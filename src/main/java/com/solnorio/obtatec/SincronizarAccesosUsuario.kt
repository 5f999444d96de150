/*
 * Adds the current material's id to the user's access list, saves that list remotely when a user
 * email is known, and then confirms the unlock on the main thread. desbloqueoEnlaceBlock wraps
 * sincronizarAccesosUsuario as a suspend lambda that a coroutine launch can run, forwarding every
 * state holder unchanged. If any step fails, the error goes to mostrarErrorDesbloqueo.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Must run inside a coroutine. The scope argument is only forwarded to confirmarDesbloqueoMaterial
 * and is not used here.
 */
internal suspend fun sincronizarAccesosUsuario(
    accesosLocales: MutableState<List<String>>,
    materialActual: MutableState<MaterialItem>,
    onAccesosActualizados: (List<String>) -> Unit,
    scope: CoroutineScope,
    mostrarModalDesbloqueoEnlace: MutableState<Boolean>,
    desbloqueandoEnlace: MutableState<Boolean>,
    enlaceIngresadoDesbloqueo: MutableState<String>,
    errorDesbloqueoEnlace: MutableState<String>,
    mensajeToastCompra: MutableState<String>,
    colorToastCompra: MutableState<String>
) {
    try {
        // A null email becomes empty, so the remote save below is skipped.
        val emailUsuario = LousmFirebase.emailUsuarioActual ?: ""
        val listaActual = leerAccesos(accesosLocales)
        val accesoDesbloqueado = leerMaterialActual(materialActual)
        // Duplicates are dropped and the first order is kept, so ["a","b"] plus "b" stays
        // ["a","b"], while ["a"] plus "c" gives ["a","c"].
        val nuevosAccesos = (listaActual + accesoDesbloqueado.id).distinct()
        // Solo se guardan los accesos en remoto cuando hay un usuario con sesión
        if (emailUsuario.isNotBlank()) {
            withContext(Dispatchers.IO) {
                actualizarAccesosPerfil(emailUsuario, nuevosAccesos)
            }
        }
        // Confirmation runs on Main even when the remote save was skipped.
        withContext(Dispatchers.Main) {
            confirmarDesbloqueoMaterial(
                nuevosAccesos,
                onAccesosActualizados,
                scope,
                accesosLocales,
                mostrarModalDesbloqueoEnlace,
                desbloqueandoEnlace,
                enlaceIngresadoDesbloqueo,
                errorDesbloqueoEnlace,
                mensajeToastCompra,
                colorToastCompra
            )
        }
    } catch (e: Exception) {
        // Any exception from reading, saving or confirming ends here, and the error state is
        // updated on Main.
        withContext(Dispatchers.Main) {
            mostrarErrorDesbloqueo(e, desbloqueandoEnlace, errorDesbloqueoEnlace)
        }
    }
}

// Bloque que corre el desbloqueo por enlace ya validado: guarda el material en los accesos del
// usuario y actualiza la pantalla.
internal fun desbloqueoEnlaceBlock(
    accesosLocales: MutableState<List<String>>,
    materialActual: MutableState<MaterialItem>,
    onAccesosActualizados: (List<String>) -> Unit,
    scope: CoroutineScope,
    mostrarModalDesbloqueoEnlace: MutableState<Boolean>,
    desbloqueandoEnlace: MutableState<Boolean>,
    enlaceIngresadoDesbloqueo: MutableState<String>,
    errorDesbloqueoEnlace: MutableState<String>,
    mensajeToastCompra: MutableState<String>,
    colorToastCompra: MutableState<String>
): suspend CoroutineScope.() -> Unit = {
    sincronizarAccesosUsuario(
        accesosLocales, materialActual, onAccesosActualizados, scope, mostrarModalDesbloqueoEnlace,
        desbloqueandoEnlace, enlaceIngresadoDesbloqueo, errorDesbloqueoEnlace, mensajeToastCompra, colorToastCompra
    )
}
