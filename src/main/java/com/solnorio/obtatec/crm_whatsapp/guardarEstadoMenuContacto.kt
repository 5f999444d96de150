/*
 * Records a contact's menu state under its number, replacing any earlier state.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun guardarEstadoMenuContacto(
    estadosMenusContactos: MutableMap<String, Map<String, Any>>,
    numeroTarget: String,
    estadoObj: Map<String, Any>
) {
    estadosMenusContactos[numeroTarget] = estadoObj
}
