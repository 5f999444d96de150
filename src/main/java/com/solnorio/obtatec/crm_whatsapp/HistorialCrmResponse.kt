/*
 * Serializable holder of two string-keyed maps, message lists and names; a field missing from
 * input decodes as an empty map.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class HistorialCrmResponse(
    val historial: Map<String, List<MensajeCrm>> = emptyMap(),
    val nombres: Map<String, String> = emptyMap()
)
