/*
 * Removes a contact's menu state and returns it, or null when none was stored.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun quitarEstadoMenuContacto(
    estadosMenusContactos: MutableMap<String, Map<String, Any>>, numeroTarget: String
): Map<String, Any>? {
    return estadosMenusContactos.remove(numeroTarget)
}
