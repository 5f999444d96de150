/*
 * Sets the in-use tag state to the given union and empties both pending add and remove sets.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

fun actualizarEstadoEtiquetas(
    tagsEnUsoPorContactos: MutableState<Set<String>>,
    union: Set<String>,
    tagsParaAgregar: MutableState<Set<String>>,
    tagsParaQuitar: MutableState<Set<String>>
) {
    tagsEnUsoPorContactos.value = union
    tagsParaAgregar.value = emptySet()
    tagsParaQuitar.value = emptySet()
}
