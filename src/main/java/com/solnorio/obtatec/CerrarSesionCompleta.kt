package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.crm_whatsapp.CacheCRM

/**
 * Cierra la sesión completa del usuario: limpia el cache en memoria,
 * cierra la sesión en Firebase, y resetea la navegación al estado inicial.
 */

suspend fun cerrarSesionCompleta(
    pantallaActual: MutableState<String>,
    estadoSesion: MutableState<String>
) {
    // An exception in any step skips every later step, including Firebase sign-out, and is
    // swallowed.
    try {
        // 1. Limpiar de memoria el estado de sincronización.
        CacheCRM.sincronizadoUnaVez = false
        CacheCRM.emailSincronizado = ""
        CacheCRM.vistosPorMi.clear()

        // 2. Limpiar el resto del cache
        CacheCRM.plantillas = emptyList()
        CacheCRM.automatizaciones = emptyList()
        CacheCRM.recordatorios = emptyList()
        CacheCRM.difusiones = emptyList()
        CacheCRM.menus = emptyList()
        CacheCRM.etiquetas = emptyList()

        // 3. Cerrar sesión en Firebase
        LousmFirebase.cerrarSesion()
    } catch (e: Exception) {
        // Falla silenciosa
    }

    // 4. Resetear navegación
    pantallaActual.value = "principal"
    // This sits outside the try, so the UI returns to auth even if cleanup failed.
    estadoSesion.value = "auth"
}
