/*
 * Turns off manager loading, then sets connection state to "Operativo" via callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun marcarConexionOperativa(
    onSetCargandoGestor: (Boolean) -> Unit,
    onSetEstadoConexion: (String) -> Unit
) {
    onSetCargandoGestor(false)
    onSetEstadoConexion("Operativo")
}
