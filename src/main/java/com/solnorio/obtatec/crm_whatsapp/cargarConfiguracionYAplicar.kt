package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carga la configuración del servidor y aplica los estados a la UI.
 * Obtiene la configuración de Firebase y delega la aplicación a [aplicarEstadosConfig].
 */
suspend fun cargarConfiguracionYAplicar(
    emailUsuario: String,
    onToggleBot: (Boolean) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    onToggleRecordatorios: (Boolean) -> Unit,
    onToggleMenus: (Boolean) -> Unit,
    onToggleIA: (Boolean) -> Unit
) {
    // If loading fails, no toggle is called and the UI keeps its previous states.
    val config = try {
        LousmFirebase.obtenerConfiguracionCrm(emailUsuario)
    } catch (_: Exception) { return }

    try {
        // Toggles are applied on the main thread. An exception there is swallowed, so only the
        // earlier toggles may have been applied.
        withContext(Dispatchers.Main) {
            aplicarEstadosConfig(
                config, onToggleBot, onToggleDifusiones,
                onToggleRecordatorios, onToggleMenus, onToggleIA
            )
        }
    } catch (_: Exception) {}
}
