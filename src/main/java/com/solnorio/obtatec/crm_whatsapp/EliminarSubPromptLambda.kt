/*
 * Deletes one sub-prompt from the shared list, returning to the main tab if it was the active one.
 * It then saves the main prompt text together with the sub-prompts that remain.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class EliminarSubPromptLambda constructor(
    private val listaSubPrompts: SnapshotStateList<SubPrompt>,
    private val subPrompt: SubPrompt,
    private val onGuardarCambios: Function2<String, List<SubPrompt>, Unit>,
    private val pestañaActiva: MutableState<String>,
    private val promptPrincipal: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        listaSubPrompts.remove(subPrompt)
        // Si se elimina la pestaña activa, se vuelve a la principal
        if (pestañaActiva.value == subPrompt.id)
            pestañaActiva.value = "principal"
        // toList passes a copy, so the saved list does not follow later edits to the state list.
        onGuardarCambios.invoke(promptPrincipal.value, listaSubPrompts.toList())
    }
}
