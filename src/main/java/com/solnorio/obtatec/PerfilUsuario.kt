/*
 * Holds one user's profile as an immutable value: contact and business details, message and
 * signature settings, role flags, a Double in lousmCoin and string-keyed discount and
 * product-access maps.
 */
package com.solnorio.obtatec

/**
 * Every property has a default, so PerfilUsuario() gives empty strings and maps, whatsappSend
 * "ShareWhatsapp", both signature flags true and every role flag false. Each role flag except
 * isBookseller has a String partner ending in Expired.
 */
data class PerfilUsuario(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val businessName: String = "",
    val role: String = "",
    val level: String = "",
    val whatsappSend: String = "ShareWhatsapp",
    val customMessage: String = "",
    val usarFirmaMaterial: Boolean = true,
    val firmaPaquete: String = "",
    val usarFirmaPaquete: Boolean = true,
    val claveAplicacionGmail: String = "",
    val photoUrl: String = "",
    val isCRM: Boolean = false,
    val isCRMExpired: String = "",
    val isCertifier: Boolean = false,
    val isCertifierExpired: String = "",
    val isPacker: Boolean = false,
    val isPackerExpired: String = "",
    val isBookseller: Boolean = false,
    val isProductos: Boolean = false,
    val isProductosExpired: String = "",
    val lousmCoin: Double = 0.0,
    val descuentos: Map<String, Double> = emptyMap(),
    val accesoProductos: Map<String, Boolean> = emptyMap()
)
