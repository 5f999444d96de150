/*
 * Describes a document style as one serializable value: colors as hex strings, margins, stroke
 * widths, corner radii and doodle size as floats, and the pattern, frame and title font as plain
 * string names.
 */
package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each field as optional when
 * decoding, and an absent field takes the value shown here. The two drawing paths are the only
 * nullable fields.
 */
@Serializable
data class EstiloJsonRemoto(
    // Colores base
    val colorPrimarioHex: String = "#12A19A",
    val colorSecundarioHex: String = "#F8A72B",
    val colorTextoPrincipalHex: String = "#FFFFFF",
    val colorTextoSecundarioHex: String = "#FFFFFF",
    val colorFondoSuaveHex: String = "#FCE4EC",
    val colorLineaHex: String = "#84FFFF",
    val colorTextoOscuroHex: String = "#1C2833",
    val colorTextoGrisHex: String = "#5D6D7E",

    // Márgenes, grosor y radios
    val margenHoja: Float = 26f,
    val grosorMarco: Float = 2.0f,
    val radioMarcoHoja: Float = 12f,
    val radioContenedores: Float = 8f,
    val colorTextoPortadaHex: String = "#000000",

    // Dibujos decorativos y sus colores
    val draw1Path: String? = null,
    val draw2Path: String? = null,
    val colorDraw1Hex: String = "",
    val colorDraw2Hex: String = "",

    // Patrón, marco y fuente de títulos
    val tipoPatron: String = "NINGUNO",
    val tipoMarco: String = "DOBLE_LINEA_CURVA",
    val sizeMarcoDoodle: Float = 22f,
    val fuenteTitulos: String = "PANTON"
)
