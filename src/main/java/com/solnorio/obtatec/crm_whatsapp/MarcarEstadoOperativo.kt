/*
 * Resets loading indicators and marks the connection operational through four caller-provided
 * setters.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color

suspend fun marcarEstadoOperativo(
    onSetCargandoGestor: (Boolean) -> Unit,
    onSetMensajeCarga: (String?) -> Unit,
    onSetEstadoConexion: (String) -> Unit,
    onSetLedColor: (Color) -> Unit
) {
    // Actualizamos los estados visuales
    onSetCargandoGestor(false)
    // Passing null clears any loading message still shown.
    onSetMensajeCarga(null)
    onSetEstadoConexion("Operativo")
    // Same status text as marcarConexionOperativa sets.
    onSetLedColor(Color(0xFF43A047)) // Verde
}
