/*
 * Resets the slot at index to bloqueTemp with an empty url, dropping what the slot held.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

fun limpiarContenidoBloque(
    edicionRecordatorioBloques: SnapshotStateList<MensajePlantilla>,
    index: Int,
    bloqueTemp: MensajePlantilla
) {
    edicionRecordatorioBloques[index] =
        bloqueTemp.copy(url = "")
}
