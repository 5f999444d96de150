/*
 * Models one user's admin profile as immutable values: role and level as strings, five Boolean
 * module flags (four with a String expiry field), a coin balance, and maps for discounts and
 * per-product access.
 */
package com.solnorio.obtatec

/**
 * Every field has a default, so a profile can be built with no arguments.
 */
data class UsuarioPerfilAdmin(
    val correo: String = "",
    val nombre: String = "",
    val rol: String = "user",
    val nivel: String = "1",
    val negocio: String = "",
    val telefono: String = "",
    val isCertifier: Boolean = false,
    val isPacker: Boolean = false,
    val isBookseller: Boolean = false,
    val isCRM: Boolean = false,
    val isProductos: Boolean = false,
    val plantillaSeleccionada: String = "",
    // Lista de accesos del usuario
    val accesos: List<String> = emptyList(),
    // Campos de vencimiento
    val isCertifierExpired: String = "",
    val isPackerExpired: String = "",
    val isCRMExpired: String = "",
    val isProductosExpired: String = "",
    val androidVersion: String = "",
    val lousmCoin: Double = 0.0, // Saldo
    val descuentos: Map<String, Double> = emptyMap(),
    val mostrarTasaCatalogo: Boolean = false, // CONTROL DE VISIBILIDAD
    val accesoProductos: Map<String, Boolean> = emptyMap()
)
