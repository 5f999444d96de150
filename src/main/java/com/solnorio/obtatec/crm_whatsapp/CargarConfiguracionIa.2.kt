/*
 * Loads the AI configuration stored for the user's email and applies it to the Compose state
 * holders the caller passes in. The remote read runs on the caller's dispatcher. Only the writes
 * into state are switched to Dispatchers.Main. If the read or the apply step throws, the catch
 * ends loading through marcarCargaTerminada, so the screen does not stay in its loading state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue

import com.solnorio.obtatec.ConfiguracionIa
import com.solnorio.obtatec.LousmFirebase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every parameter is state owned by the caller. This suspend function returns nothing and works
 * only by writing into those holders, so it must be launched from a coroutine scope that outlives
 * the fetch.
 */
internal suspend fun cargarConfiguracionIa(
    emailUsuario: String,
    apiKeysPorProveedor: SnapshotStateMap<String, String>,
    materialesPermitidosIA: SnapshotStateList<String>,
    paquetesPermitidosIA: SnapshotStateList<String>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    configOriginal: MutableState<ConfiguracionIa?>,
    proveedorIA: MutableState<String>,
    modeloIA: MutableState<String>,
    nivelCreatividad: MutableState<Float>,
    permisoAsignarEtiquetas: MutableState<Boolean>,
    permisoEditarFlujos: MutableState<Boolean>,
    permisoResponderGrupos: MutableState<Boolean>,
    autoActivarNuevos: MutableState<Boolean>,
    permisoNotificarVentas: MutableState<Boolean>,
    permisoAutoApagado: MutableState<Boolean>,
    permisoAudio: MutableState<Boolean>,
    dividirMensajesLargos: MutableState<Boolean>,
    usarFormatoWhatsapp: MutableState<Boolean>,
    permisoCatalogo: MutableState<Boolean>,
    incluirPrecios: MutableState<Boolean>,
    promptTextField: MutableState<TextFieldValue>,
    promptPrincipal: MutableState<String>,
    subPromptsList: MutableState<List<SubPrompt>>,
    etiquetasMencionadas: MutableState<Set<EtiquetaSync>>,
    cargandoDatos: MutableState<Boolean>
) {
    // The try also covers the apply step inside withContext, so a failure while filling state
    // takes the same path as a failed fetch.
    try {
        // Fetched before switching context, so only the state updates, and not the remote read,
        // run on the main thread.
        val config = LousmFirebase.obtenerConfiguracionIa(emailUsuario)
        withContext(Dispatchers.Main) {
            // This capitalised IA overload is a different function. It receives the fetched config
            // and the same holders unchanged, including the global tag list and the loading flag.
            cargarConfiguracionIA(
                config = config,
                apiKeysPorProveedor = apiKeysPorProveedor,
                materialesPermitidosIA = materialesPermitidosIA,
                paquetesPermitidosIA = paquetesPermitidosIA,
                listaEtiquetasGlobal = listaEtiquetasGlobal,
                configOriginal = configOriginal,
                proveedorIA = proveedorIA,
                modeloIA = modeloIA,
                nivelCreatividad = nivelCreatividad,
                permisoAsignarEtiquetas = permisoAsignarEtiquetas,
                permisoEditarFlujos = permisoEditarFlujos,
                permisoResponderGrupos = permisoResponderGrupos,
                autoActivarNuevos = autoActivarNuevos,
                permisoNotificarVentas = permisoNotificarVentas,
                permisoAutoApagado = permisoAutoApagado,
                permisoAudio = permisoAudio,
                dividirMensajesLargos = dividirMensajesLargos,
                usarFormatoWhatsapp = usarFormatoWhatsapp,
                permisoCatalogo = permisoCatalogo,
                incluirPrecios = incluirPrecios,
                promptTextField = promptTextField,
                promptPrincipal = promptPrincipal,
                subPromptsList = subPromptsList,
                etiquetasMencionadas = etiquetasMencionadas,
                cargandoDatos = cargandoDatos
            )
        }
    } catch (e: Exception) {
        // On failure only the loading flag is cleared
        withContext(Dispatchers.Main) {
            marcarCargaTerminada(cargandoDatos)
        }
    }
}
