package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun clearPickedBlockContent(
    edicionBloques: SnapshotStateList<MensajePlantilla>,
    targetIndex: Int,
    bloqueTemp: MensajePlantilla
) {
    // The slot becomes a copy of bloqueTemp, not of the list's current item, with only url
    // emptied.
    edicionBloques[targetIndex] = bloqueTemp.copy(
        url = ""
    )
}
