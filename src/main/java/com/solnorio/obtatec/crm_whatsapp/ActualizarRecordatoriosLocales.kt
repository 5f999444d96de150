/*
 * Applies a saved reminder list: it goes to the caller and to CacheCRM, the pending-file and
 * temp-audio maps are emptied, the saving flag is cleared, and the dialog closes.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.Pair

fun actualizarRecordatoriosLocales(
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    nuevaLista: List<RecordatorioCrm>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudio: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    guardandoRecordatorio: MutableState<Boolean>
) {
    onUpdateRecordatorios(nuevaLista)
    CacheCRM.recordatorios = nuevaLista
    // Emptying both maps leaves no leftover attachments or audio paths for the next reminder.
    archivosPendientes.clear()
    rutasTempAudio.clear()
    desactivarGuardado(guardandoRecordatorio)
    onCerrar()
}
