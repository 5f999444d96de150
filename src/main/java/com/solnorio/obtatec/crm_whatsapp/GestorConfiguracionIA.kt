/*
 * Builds an AI configuration from the editor's Compose state, persists it through LousmFirebase,
 * then writes a plain-text catalog of the permitted materials and packages and hands the new
 * configuration to finalizarGuardado on the main thread. Directly it writes only guardando,
 * resetting it to false when any step throws; the other state holders are read or passed on to
 * finalizarGuardado. Order matters: configuration first, catalog second, UI update last.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.input.TextFieldValue
import com.solnorio.obtatec.ConfiguracionIa
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends, and switches to Dispatchers.Main itself for every UI-facing step, so callers may run
 * it on a background dispatcher.
 */
internal suspend fun guardarConfiguracion(
    listaEtiquetasGlobal: List<EtiquetaSync>,
    apiKeyActual: String,
    apiKeysPorProveedor: SnapshotStateMap<String, String>,
    materialesPermitidosIA: SnapshotStateList<String>,
    paquetesPermitidosIA: SnapshotStateList<String>,
    iaGlobalActivo: Boolean,
    emailUsuario: String,
    materialesConAcceso: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    promptTextField: MutableState<TextFieldValue>,
    proveedorIA: MutableState<String>,
    modeloIA: MutableState<String>,
    promptPrincipal: MutableState<String>,
    subPromptsList: MutableState<List<SubPrompt>>,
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
    onGuardarProveedor: (String) -> Unit,
    cerrarAlTerminar: Boolean,
    onCerrar: () -> Unit,
    configOriginalState: MutableState<ConfiguracionIa?>,
    guardando: MutableState<Boolean>
) {
    // Any exception while building, saving or formatting lands in the catch below. Tag detection
    // is a case-insensitive substring test, so with a tag named vip a prompt containing @VIPs also
    // matches.
    try {
        // Etiquetas mencionadas con @ en el prompt
        val etiquetasDetectadasAlGuardar = listaEtiquetasGlobal.filter { tag ->
            promptTextField.value.text.contains("@${tag.nombre}", ignoreCase = true)
        }.map { it.id }

        val nuevoProveedor = proveedorIA.value
        // Only the active key is trimmed; the per-provider map is stored exactly as entered.
        val llaveActiva = apiKeyActual.trim()

        val promptMergeado = promptTextField.value.text

        // toMap and toList copy the snapshot collections, so later UI edits do not alter the saved
        // object. Sub-prompts sharing a nombre collapse to the last one. The Float creativity
        // widens to Double, so 0.7f is stored as about 0.699999988.
        val nuevaConfig = ConfiguracionIa(
            activo = iaGlobalActivo,
            apiKey = llaveActiva,
            apiKeys = apiKeysPorProveedor.toMap(),
            proveedor = nuevoProveedor,
            modelo = modeloIA.value,
            prompt = promptMergeado,
            temperatura = nivelCreatividad.value.toDouble(),
            permisoEtiquetas = permisoAsignarEtiquetas.value,
            permisoFlujos = permisoEditarFlujos.value,
            permisoGrupos = permisoResponderGrupos.value,
            autoActivarNuevos = autoActivarNuevos.value,
            permisoNotificarVentas = permisoNotificarVentas.value,
            usarFormatoWhatsapp = usarFormatoWhatsapp.value,
            permitirCatalogo = permisoCatalogo.value,
            incluirPrecios = incluirPrecios.value,
            materialesIA = materialesPermitidosIA.toList(),
            paquetesIA = paquetesPermitidosIA.toList(),
            etiquetasMencionadas = etiquetasDetectadasAlGuardar, // 🧠 Guardamos las detectadas
            permisoAutoApagado = permisoAutoApagado.value,
            permisoAudio = permisoAudio.value,
            dividirMensajesLargos = dividirMensajesLargos.value,
            promptPrincipal = promptPrincipal.value,
            subPrompts = subPromptsList.value.associate { it.nombre to it.contenido }
        )

        // The configuration is stored before the catalog. If the catalog write throws, the new
        // configuration stays saved, but finalizarGuardado never runs.
        LousmFirebase.guardarConfiguracionIa(emailUsuario, nuevaConfig)

        // Guardamos o borramos el catálogo según permisos
        if (permisoCatalogo.value) {
            // Catalog order follows materialesConAcceso and listaCatPaquetes, not the order the
            // ids were selected, and selected ids with no matching item are dropped.
            val matsFiltrados = materialesConAcceso.filter { materialesPermitidosIA.contains(it.id) }
            val packsFiltrados = listaCatPaquetes.filter { paquetesPermitidosIA.contains(it.id) }
            val sb = StringBuilder()
            if (matsFiltrados.isNotEmpty()) {
                sb.append("--- PRODUCTOS/MATERIALES INDIVIDUALES ---\n")
                matsFiltrados.forEach { m ->
                    val imgTag = if (m.imagenUrl.isNotBlank()) " [IMG:${m.imagenUrl}]" else ""
                    val precioTag = if (incluirPrecios.value) " | \$${m.price}" else ""
                    sb.append("\u2022 ${m.title}$precioTag$imgTag | ${m.content}\n")
                }
            }
            if (packsFiltrados.isNotEmpty()) {
                sb.append("--- PAQUETES/COMBOS ---\n")
                packsFiltrados.forEach { p ->
                    val imgTag = if (p.localImageId.isNotBlank()) " [IMG:${p.localImageId}]" else ""
                    val precioTag = if (incluirPrecios.value) " | Precio: \$${p.precio}" else ""
                    sb.append("\u2022 ${p.title}$precioTag$imgTag\nDetalles: ${p.contentCompartir}\n\n")
                }
            }
            // take(800000) cuts the text at 800,000 characters, which can split an entry in the
            // middle.
            LousmFirebase.guardarCatalogoIa(emailUsuario, sb.toString().take(800000))
        } else {
            // An empty string replaces any earlier catalog. The enabled branch saves the same
            // empty string when nothing matched, because the builder stays empty.
            LousmFirebase.guardarCatalogoIa(emailUsuario, "")
        }

        // The UI state handed to finalizarGuardado is updated on the main thread.
        withContext(Dispatchers.Main) {
            finalizarGuardado(
                nuevaConfig,
                onGuardarProveedor,
                cerrarAlTerminar,
                onCerrar,
                configOriginalState,
                guardando,
                proveedorIA
            )
        }
    } catch (e: Exception) {
        // Only the saving flag is reset here; configOriginalState is not updated and onCerrar is
        // not called.
        withContext(Dispatchers.Main) {
            guardando.value = false
        }
    }
}
