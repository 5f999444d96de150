package com.solnorio.obtatec.crm_whatsapp

/** Finaliza el estado de carga. */
suspend fun finalizarCargaBackupsDriveExterna(onSetCargando: (Boolean) -> Unit) {
    // Clears only the loading flag; any current list stays unchanged.
    onSetCargando(false)
}
