package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Registra bytes en [archivosPendientes] y marca el bloque en [difusionBloques] con tipo final y placeholder local (`local_pending_<ext>`).
 *
 * @property bloqueTemp Bloque original (para `idLocal`).
 * @property fileBytes Contenido leído del archivo.
 * @property ext Extensión sin punto, para el placeholder de url.
 * @property tipoMedia Tipo resuelto (`audio`, `video`, `media` o `documento`).
 */
internal class FilePickerPendienteLocal(
    private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    private val bloqueTemp: MensajePlantilla,
    private val fileBytes: ByteArray,
    private val ext: String,
    private val difusionBloques: SnapshotStateList<MensajePlantilla>,
    private val index: Int,
    private val tipoMedia: String,
) {
    suspend fun run() {
        // Keyed by block id, so a later pick for the same block replaces the earlier bytes.
        this.archivosPendientes[this.bloqueTemp.idLocal] = Pair(this.fileBytes, this.ext)
        // Sets both tipo and url, e.g. ext "mp3" gives url "local_pending_mp3"; index must be
        // within the list.
        this.difusionBloques[this.index] = this.bloqueTemp.copy(tipo = this.tipoMedia, url = "local_pending_${this.ext}")
    }
}
