/*
 * Pushes imported CRM data to caller-supplied update callbacks, decoding every collection except
 * labels from its own JSON string with the given parser, then clears the import state, closes the
 * modal and opens the flow manager.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.Json

// --- APLICAR ACTUALIZACIONES DEL CRM ---
fun aplicarActualizacionesCrm(
    onUpdateEtiquetas: (List<EtiquetaSync>) -> Unit,
    etiquetasActualizadas: List<EtiquetaSync>,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    jsonParser: Json,
    upResP: String,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    upResA: String,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    upResR: String,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    upResD: String,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    upResM: String,
    onCerrar: () -> Unit,
    onAbrirGestorFlujos: () -> Unit,
    inputImportacion: MutableState<String>,
    importando: MutableState<Boolean>
) {
    // Ejecutar todas las actualizaciones del CRM
    onUpdateEtiquetas(etiquetasActualizadas)
    // Each decode throws on malformed JSON, so callbacks that already ran keep their effect while
    // later updates and the reset below are skipped.
    onUpdatePlantillas(jsonParser.decodeFromString<List<PlantillaCrm>>(upResP))
    onUpdateAutomatizaciones(jsonParser.decodeFromString<List<AutomatizacionCrm>>(upResA))
    onUpdateRecordatorios(jsonParser.decodeFromString<List<RecordatorioCrm>>(upResR))
    onUpdateDifusiones(jsonParser.decodeFromString<List<DifusionGuardada>>(upResD))
    onUpdateMenus(jsonParser.decodeFromString<List<MenuCrm>>(upResM))

    // Reinicia los parámetros transitorios, cierra el modal y abre el gestor de flujos
    inputImportacion.value = ""
    // The flag is cleared only after every update succeeds, so it stays true if any decode fails.
    importando.value = false
    onCerrar()
    onAbrirGestorFlujos()
}
