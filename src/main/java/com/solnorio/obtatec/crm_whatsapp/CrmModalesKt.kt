package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Callbacks used by ModalesGlobalesCRM and ModalEtiquetadoMasivoCRM, which are declared in other parts of this file.
// They push selections and refreshed lists into state and the cache, and drive the bulk tagging modal.

// Stores the pending Drive action and starts the Drive authorization flow.
private fun onAccionDriveSolicitada(
    onSetAccionPendienteDrive: (String) -> Unit,
    driveAuthLauncher: DriveAuthLauncher,
    accion: String
) {
    // The action is stored before the auth flow starts, so it is already set when the
    // authorization result comes back.
    onSetAccionPendienteDrive(accion)
    driveAuthLauncher.lanzarAuth()
}

private fun onCarpetaCrmSeleccionada(
    onSetIdCarpetaCrm: (String) -> Unit,
    onSetHistorialCarpetasCrm: (List<*>) -> Unit,
    id: String,
    historial: List<*>
) {
    onSetIdCarpetaCrm(id)
    onSetHistorialCarpetasCrm(historial)
}

private fun onPlantillasActualizadas(onUpdatePlantillas: (List<PlantillaCrm>) -> Unit, lista: List<PlantillaCrm>) {
    onUpdatePlantillas(lista)
    // The cache gets the same list as the UI state, so both stay in step.
    CacheCRM.plantillas = lista
}

private fun onAutomatizacionesActualizadas(onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit, lista: List<AutomatizacionCrm>) {
    onUpdateAutomatizaciones(lista)
    CacheCRM.automatizaciones = lista
}

private fun onRecordatoriosActualizados(onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit, r: List<RecordatorioCrm>) {
    onUpdateRecordatorios(r)
    CacheCRM.recordatorios = r
}

private fun onMenusActualizados(onUpdateMenus: (List<MenuCrm>) -> Unit, m: List<MenuCrm>) {
    onUpdateMenus(m)
    CacheCRM.menus = m
}

private fun onDifusionesActualizadas(onUpdateDifusiones: (List<DifusionGuardada>) -> Unit, d: List<DifusionGuardada>) {
    onUpdateDifusiones(d)
    CacheCRM.difusiones = d
}

// The bulk tagging modal can't be dismissed while it is still processing.
internal fun onDismissEtiquetadoMasivo(onDismiss: () -> Unit, procesando: MutableState<Boolean>) {
    if (!procesando.value) {
        onDismiss()
    }
}

@Composable
private fun IconoCerrarEtiquetadoMasivo(colorTexto: Color) {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = colorTexto.copy(alpha = 0.5f)
    )
}

// Marks the modal as processing and applies the tag changes to the selected contacts in the background.
private fun iniciarEtiquetadoMasivo(
    scope: CoroutineScope,
    procesando: MutableState<Boolean>,
    tagsParaAgregar: MutableState<Set<String>>,
    tagsParaQuitar: MutableState<Set<String>>,
    contactosSeleccionados: Set<String>,
    repositorio: CrmRepositorio,
    emailUsuario: String,
    onFinalizado: () -> Unit,
    onDismiss: () -> Unit
) {
    // Set before launching so the dismiss guard blocks closing from the moment work starts, not
    // only once the coroutine runs.
    procesando.value = true
    scope.launch(Dispatchers.IO) {
        // Local and cloud tags of each contact; the flag and the callbacks are handled on Main.
        AplicarEtiquetasMasivo(tagsParaAgregar, tagsParaQuitar, contactosSeleccionados, repositorio, emailUsuario, onFinalizado, onDismiss, procesando)
    }
}
