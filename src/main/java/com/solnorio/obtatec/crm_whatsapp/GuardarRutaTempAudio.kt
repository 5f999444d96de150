package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

/** Guarda en rutasTempAudio la ruta absoluta del bloque (audio/video secuencia). */
internal suspend fun registrarRutaTempAudio(
    rutasTempAudio: SnapshotStateMap<String, String>,
    bloque: MensajePlantilla,
    rutaAbsoluta: String
) {
    // Keyed by idLocal, so a later file for the same block replaces its path.
    rutasTempAudio[bloque.idLocal] = rutaAbsoluta
}
