/*
 * Copies a saved ConfiguracionIa into state holders that the caller owns, overwriting every field
 * of the screen's AI settings. Maps and lists are cleared and refilled in place, so the same
 * instances stay observed. Fields that may be blank fall back to other values: the model comes
 * from modeloPorDefecto, and the main prompt comes from the plain prompt. The loading flag is
 * cleared only after every other value is set.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue

/** Copia la configuración guardada al estado local. */
fun cargarConfiguracionIA(
    config: com.solnorio.obtatec.ConfiguracionIa,
    apiKeysPorProveedor: SnapshotStateMap<String, String>,
    materialesPermitidosIA: SnapshotStateList<String>,
    paquetesPermitidosIA: SnapshotStateList<String>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    configOriginal: MutableState<com.solnorio.obtatec.ConfiguracionIa?>,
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
    configOriginal.value = config
    // Clearing first drops keys from an earlier load that this config does not have.
    apiKeysPorProveedor.clear()
    apiKeysPorProveedor.putAll(config.apiKeys)
    // Clave antigua de un solo proveedor, si aún no está en el mapa
    if (!apiKeysPorProveedor.containsKey(config.proveedor) && config.apiKey.isNotBlank()) {
        // An entry already in apiKeys wins, so if apiKeys has "openai", the single apiKey is
        // ignored for that provider.
        apiKeysPorProveedor[config.proveedor] = config.apiKey
    }
    proveedorIA.value = config.proveedor
    // For example, a blank model with provider "openai" becomes "gpt-4o-mini", and an unknown
    // provider gets the Gemini default.
    modeloIA.value = config.modelo.ifBlank { modeloPorDefecto(config.proveedor) }
    nivelCreatividad.value = config.temperatura.toFloat()
    permisoAsignarEtiquetas.value = config.permisoEtiquetas
    permisoEditarFlujos.value = config.permisoFlujos
    permisoResponderGrupos.value = config.permisoGrupos
    autoActivarNuevos.value = config.autoActivarNuevos
    permisoNotificarVentas.value = config.permisoNotificarVentas
    permisoAutoApagado.value = config.permisoAutoApagado
    permisoAudio.value = config.permisoAudio
    dividirMensajesLargos.value = config.dividirMensajesLargos
    usarFormatoWhatsapp.value = config.usarFormatoWhatsapp
    permisoCatalogo.value = config.permitirCatalogo
    incluirPrecios.value = config.incluirPrecios
    // Same clear-then-add pattern as the key map, so no stale entries remain.
    materialesPermitidosIA.clear(); materialesPermitidosIA.addAll(config.materialesIA)
    paquetesPermitidosIA.clear(); paquetesPermitidosIA.addAll(config.paquetesIA)
    // TextFieldValue(text) starts with its selection at offset zero.
    promptTextField.value = TextFieldValue(config.prompt)
    // A blank promptPrincipal falls back to the plain prompt text.
    promptPrincipal.value = config.promptPrincipal.ifBlank { config.prompt }
    // Ids are "sp_" plus the name, so "ventas" gives "sp_ventas", and two sub-prompts with one
    // name share an id.
    subPromptsList.value = config.subPrompts.map { (nombre, contenido) ->
        SubPrompt("sp_$nombre", nombre, contenido)
    }
    // Only tags found in the global list are kept, so saved ids with no matching tag are silently
    // dropped.
    etiquetasMencionadas.value = listaEtiquetasGlobal
        .filter { it.id in config.etiquetasMencionadas }.toSet()
    cargandoDatos.value = false
}

/**
 * Modelo que se usa cuando la configuración guardada no trae uno; un proveedor desconocido toma el
 * de Google, que es el proveedor por defecto de ConfiguracionIa.
 */
fun modeloPorDefecto(proveedor: String): String = when (proveedor) {
    "anthropic" -> "claude-3-5-haiku-latest"
    "openai" -> "gpt-4o-mini"
    "grok" -> "grok-3-mini"
    "deepseek" -> "deepseek-chat"
    else -> "gemini-flash-lite-latest"
}
