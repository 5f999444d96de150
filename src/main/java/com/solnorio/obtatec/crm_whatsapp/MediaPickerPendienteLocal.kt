package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Archivo seleccionado con éxito: guarda [bytes] en [archivosPendientes] bajo `bloque.idLocal` y marca la url del bloque como placeholder local (`local_pending_*`).
 */
internal class MediaPickerPendienteLocal(
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val bloqueTemp: MensajePlantilla,
    private val bytes: ByteArray,
    private val ext: String,
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int,
) {
    suspend fun run() {
        // Keyed by block id, so a later pick for the same block replaces these bytes.
        this.archivosPendientes[this.bloqueTemp.idLocal] = Pair(this.bytes, this.ext)
        // Unlike the file picker variant, tipo stays as in bloqueTemp and only url changes.
        this.difusionBloques[this.index] = this.bloqueTemp.copy(url = "local_pending_${this.ext}")
    }
}
