/*
 * Holds one user's profile as an immutable record: contact and business details, string role and
 * level, message and signature settings, feature flags each paired with an expiry string, a coin
 * balance, and access and discount collections.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decoding accepts input lacking any key;
 * under the library's default settings, encoding also omits properties equal to their defaults.
 */
@Serializable
data class PerfilLousm(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val businessName: String = "",
    val role: String = "user",
    val level: String = "1",
    val whatsappSend: String = "ShareWhatsapp",
    val customMessage: String = "",
    val usarFirmaMaterial: Boolean = true,
    val firmaPaquete: String = "",
    val usarFirmaPaquete: Boolean = true,
    val claveAplicacionGmail: String = "",
    val photoUrl: String = "",
    val isCertifier: Boolean = false,
    val isCertifierExpired: String = "",
    val isCRM: Boolean = false,
    val isCRMExpired: String = "",
    val isPacker: Boolean = false,
    val isPackerExpired: String = "",
    val isBookseller: Boolean = false,
    val isBooksellerExpired: String = "",
    val isProductos: Boolean = false,
    val isProductosExpired: String = "",
    val lousmCoin: Double = 0.0,
    val accesos: List<String> = emptyList(),
    val descuentos: Map<String, Double> = emptyMap(),
    val mostrarTasaCatalogo: Boolean = false,
    val accesoProductos: Map<String, Boolean> = emptyMap()
)
