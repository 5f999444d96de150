/*
 * Publishes edited templates and automations to the callbacks and CacheCRM, empties the
 * pending-file and temporary-audio maps, clears the saving flag, then closes.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

fun guardarSecuenciasLocal(
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    nuevaLista: MutableList<PlantillaCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    nuevasAutos: MutableList<AutomatizacionCrm>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudio: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    guardandoSecuencia: MutableState<Boolean>
) {
    onUpdatePlantillas(nuevaLista)
    CacheCRM.plantillas = nuevaLista

    onUpdateAutomatizaciones(nuevasAutos)
    CacheCRM.automatizaciones = nuevasAutos

    // Limpiamos pendientes para la próxima vez
    archivosPendientes.clear()
    // The maps are cleared only after both lists are published, so the next edit starts with
    // nothing pending.
    rutasTempAudio.clear()

    guardandoSecuencia.value = false
    // Closing comes last, once the lists, cache and flag are already updated.
    onCerrar()
}
