/*
 * Makes recordatoriosActivosContactos an exact copy of mapServidor.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateMap

class SincronizarRecordatorios(private val recordatoriosActivosContactos: SnapshotStateMap<String, Pair<Long, String>>, private val mapServidor: Map<String, Pair<Long, String>>) {
	suspend operator fun invoke() {
		// Clearing first drops contacts absent from mapServidor, which putAll alone would leave in
		// place.
		recordatoriosActivosContactos.clear()
		recordatoriosActivosContactos.putAll(mapServidor)
	}
}
