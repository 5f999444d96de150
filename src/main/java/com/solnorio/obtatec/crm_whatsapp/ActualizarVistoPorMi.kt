/*
 * Stores vistoNube under jid in both the observable vistoPorMiChats map and CacheCRM.vistosPorMi,
 * overwriting any earlier value.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

class ActualizarVistoPorMi(private val vistoPorMiChats: SnapshotStateMap<String, String>, private val jid: String, private val vistoNube: String) {
	suspend operator fun invoke() {
		vistoPorMiChats.put(jid, vistoNube)
		CacheCRM.vistosPorMi.put(jid, vistoNube)
	}
}
