package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

/**
 * Producto del catálogo de WhatsApp Business tal como lo entrega el servidor. Todos los campos
 * tienen valor por defecto, así un producto incompleto se puede leer igual.
 */
@Serializable
data class ProductoCatalogoWA(
    val id: String = "",
    val nombre: String = "",
    val descripcion: String? = null,
    val precio: String? = null,
    val moneda: String? = null,
    val imagenUrl: String? = null,
    val url: String? = null
)
