/*
 * Stores the seen value for a chat under its jid in both the observable Compose map and
 * CacheCRM.vistosPorMi.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

suspend fun guardarVistoPorMi(
    vistoPorMiChats: SnapshotStateMap<String, String>,
    jid: String,
    vistoNube: String,
) {
    vistoPorMiChats.put(
        jid,
        vistoNube,
    )
    CacheCRM.vistosPorMi[jid] = vistoNube
}
