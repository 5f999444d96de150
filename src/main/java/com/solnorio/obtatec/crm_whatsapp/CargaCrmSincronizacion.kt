package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// Carga las listas en el hilo principal, lanza en paralelo la sincronización de Firebase y la del
// gestor de flujo, espera a ambas y actualiza los indicadores; ante un error lo notifica en el hilo principal.
internal suspend fun CoroutineScope.cargaCrmSincronizacion(
    onSyncLists: (
        List<PlantillaCrm>,
        List<AutomatizacionCrm>,
        List<DifusionGuardada>,
        List<RecordatorioCrm>,
        List<MenuCrm>,
        List<EtiquetaSync>
    ) -> Unit,
    emailUsuario: String,
    onSyncConfig: (
        Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean,
        String, Boolean, List<String>, Set<String>, Boolean
    ) -> Unit,
    jsonParser: Json,
    ktorClient: HttpClient,
    repositorio: CrmRepositorio,
    onTriggerEtiquetas: () -> Unit,
    onSetCargandoGestor: (Boolean) -> Unit,
    onSetMensajeCarga: (String?) -> Unit,
    onSetEstadoConexion: (String) -> Unit,
    onSetLedColor: (Color) -> Unit
) {
    try {
        // === Sección de sincronización ===
        withContext(Dispatchers.Main) {
            // Runs and finishes first, so any lists the flow-manager sync later pushes through
            // onSyncLists arrive after these.
            sincronizarListasCache(onSyncLists)
        }

        // Both syncs run concurrently as children of the receiver scope; an exception inside
        // either goes to that scope's job, not to the catch below.
        val firebaseJob = launch {
            jobFirebase(emailUsuario, onSyncConfig)
        }
        val gestorJob = launch {
            jobGestorFlujo(
                emailUsuario, jsonParser, ktorClient, repositorio,
                onSyncLists, onTriggerEtiquetas
            )
        }

        // Indicators are updated only after both syncs have finished.
        joinAll(firebaseJob, gestorJob)

        // === Sección de indicadores ===
        withContext(Dispatchers.Main) {
            marcarEstadoOperativo(
                onSetCargandoGestor, onSetMensajeCarga,
                onSetEstadoConexion, onSetLedColor
            )
        }
    } catch (e: Exception) {
        // The error state is reported on Main, like the success-path indicators.
        withContext(Dispatchers.Main) {
            marcarConexionOperativa(onSetCargandoGestor, onSetEstadoConexion)
        }
    }
}
