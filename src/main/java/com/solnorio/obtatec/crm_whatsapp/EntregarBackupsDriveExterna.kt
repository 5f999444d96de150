package com.solnorio.obtatec.crm_whatsapp

/** Entrega la lista de backups de Drive y finaliza el estado de carga. */
suspend fun entregarBackupsDriveExterna(
    onSetLista: (List<DriveBackupInfo>) -> Unit,
    backups: List<DriveBackupInfo>,
    onSetCargando: (Boolean) -> Unit
) {
    // The list is set first, so it exists when loading ends.
    onSetLista(backups)
    onSetCargando(false)
}
