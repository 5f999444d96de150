package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Error al procesar el archivo: vacía `url` y deja el bloque sin archivo.
 */
internal class FilePickerBloqueVacio(
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int,
    private val bloqueTemp: MensajePlantilla,
) {
    suspend fun run() {
        // Only url is cleared, and tipo keeps whatever value bloqueTemp already had.
        this.difusionBloques[this.index] = this.bloqueTemp.copy(url = "")
    }
}
