/*
 * Groups the category, type and material lists with rates, access entries and flag and text
 * preferences into one immutable value. Every field has a default, so a call with no arguments
 * gives empty lists, zero numbers, empty strings and the listed boolean values.
 */
package com.solnorio.obtatec

/**
 * As a data class it compares by every field, and copy replaces chosen fields while keeping the
 * rest; both expiry fields are plain strings, empty unless set.
 */
data class DatosCatalogoMateriales(
    val categorias: List<CategoriaMaterial> = emptyList(),
    val tasaCambio: Double = 0.0,
    val tipos: List<TipoMaterial> = emptyList(),
    val materiales: List<MaterialItem> = emptyList(),
    val esAdmin: Boolean = false,
    val misAccesos: List<String> = emptyList(),
    val claveGmail: String = "",
    val prefUsarFirmaMaterial: Boolean = true,
    val prefFirmaPaquete: String = "",
    val prefUsarFirmaPaquete: Boolean = true,
    val isPacker: Boolean = false,
    val isPackerExpired: String = "",
    val isBookseller: Boolean = false,
    val isBooksellerExpired: String = "",
    val prefWhatsappSend: String = "ShareWhatsapp",
    val prefCustomMessage: String = "",
    val descuentoCatalogo: Double = 0.0,
    val lousmCoin: Double = 0.0,
    val mostrarTasaCatalogo: Boolean = false,
    val permitirExportacion: Boolean = false,
    val mostrarBotonCatalogo: Boolean = true
)
