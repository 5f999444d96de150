package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

private suspend fun clearPickedBlockContent(
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    targetIndex: Int,
    bloqueTemp: MensajePlantilla
) {
    // The slot becomes a copy of bloqueTemp, not of the list's current item, with only contenido
    // emptied.
    edicionBloques[targetIndex] = bloqueTemp.copy(
        contenido = ""
    )
}
