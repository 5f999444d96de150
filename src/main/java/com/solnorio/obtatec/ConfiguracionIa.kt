/*
 * Serializable AI settings record: an on/off flag, provider and model choice, API keys, prompt
 * texts, a temperature, Boolean permission flags and string lists, with data only and no behavior.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input missing any key, and the
 * no-argument constructor yields a configuration with activo false.
 */
@Serializable
data class ConfiguracionIa(
    val activo: Boolean = false,
    val apiKey: String = "",
    val apiKeys: Map<String, String> = emptyMap(),
    val proveedor: String = "google", // Current selected provider
    val modelo: String = "gemini-flash-lite-latest", // Current selected model
    val prompt: String = "",
    val temperatura: Double = 0.5,
    val permisoEtiquetas: Boolean = true,
    val permisoFlujos: Boolean = true,
    val permisoGrupos: Boolean = false,
    val autoActivarNuevos: Boolean = false,
    val permisoNotificarVentas: Boolean = true,
    val usarFormatoWhatsapp: Boolean = true,
    val permitirCatalogo: Boolean = true,
    val incluirPrecios: Boolean = true,
    val materialesIA: List<String> = emptyList(),
    val paquetesIA: List<String> = emptyList(),
    val etiquetasMencionadas: List<String> = emptyList(),
    val permisoAutoApagado: Boolean = false,
    val permisoAudio: Boolean = false,
    val dividirMensajesLargos: Boolean = false,
    val promptPrincipal: String = "",
    val subPrompts: Map<String, String> = emptyMap()
)
