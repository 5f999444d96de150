package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

// --- MODELOS PARA AUTOMATIZACIONES (AUTOBOT) ---

/**
 * Regla de respuesta automática por palabra clave, tal como la devuelve el servidor. Todos los
 * campos tienen valor por defecto para que una regla incompleta se pueda leer.
 * palabraClave guarda las palabras separadas por comas ("hola, precio").
 */
@Serializable
data class AutomatizacionCrm(
    val id: String = "",
    val palabraClave: String = "",
    val condicion: String = "contiene",      // "exacta" / "cualquier" / "contiene"
    val idPlantilla: String = "",
    val frecuencia: String = "siempre",      // "unica" / "siempre"
    val disparador: String = "cliente",      // "cliente" / "yo" / "ambos"
    val ejecutarEnGrupos: Boolean = false,
    val activarNotificacion: Boolean = false,
    val omitirSiYaEnviado: Boolean = false,
    val prioridad: Int = 0,
    val responderSiEtiquetas: List<String> = emptyList(),
    val noResponderSiEtiquetas: List<String> = emptyList(),
    val activa: Boolean = true,
    val orden: Int = 0
)

/**
 * Cuerpo del POST /api/automatizaciones: la regla completa más el correo de la cuenta.
 */
@Serializable
data class GuardarAutoRequest(
    val emailUsuario: String,
    val id: String,
    val palabraClave: String,
    val condicion: String,
    val idPlantilla: String,
    val frecuencia: String,
    val disparador: String,
    val ejecutarEnGrupos: Boolean,
    val activarNotificacion: Boolean,
    val omitirSiYaEnviado: Boolean,
    val prioridad: Int,
    val responderSiEtiquetas: List<String>,
    val noResponderSiEtiquetas: List<String>,
    val activa: Boolean,
    val orden: Int
)
