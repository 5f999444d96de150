package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Removes the deleted campaign from the list and resets the
 * pending-deletion and loading state.
 */
internal class EliminarCampanaTask(
    private val campanas: MutableState<List<CampanaMeta>>,
    private val campanaTarget: CampanaMeta,
    private val campanaABorrar: MutableState<CampanaMeta?>,
    private val estaCargando: MutableState<Boolean>
) {
    fun run() {
        // Matches by id, so every entry with the target's id goes; an unknown id changes nothing.
        campanas.value = campanas.value.filter { it.id != campanaTarget.id }
        campanaABorrar.value = null
        estaCargando.value = false
    }
}
