package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Deja la url vacía en el bloque.
 */
internal class MediaPickerBloqueVacio(
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int,
    private val bloqueTemp: MensajePlantilla,
) {
    suspend fun run() {
        // tipo and other fields stay as in bloqueTemp, and only url becomes empty.
        this.difusionBloques[this.index] = this.bloqueTemp.copy(url = "")
    }
}
