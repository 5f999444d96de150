/*
 * Holds the full visual design of an agenda as one immutable value: colors as hex strings, sheet
 * margin and frame sizes, decorations, optional Base64 background images, cover settings, drawing
 * paths and the pattern, frame and font choices.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Every property has a default, so ConfigDisenoAgenda() builds a complete design, and callers
 * change single fields through named arguments or copy(). The four nullable fields start as null,
 * and nothing here checks the hex format of the color strings.
 */
data class ConfigDisenoAgenda(
    val colorPrimarioHex: String = "#12A19A",
    val colorSecundarioHex: String = "#F8A72B",
    val colorTerciarioHex: String = "#0F172A",
    val colorTextoPrincipalHex: String = "#000000",
    val colorTextoSecundarioHex: String = "#FFFFFF",
    val colorTextoPortadaHex: String = "#1E293B",
    val colorFondoSuaveHex: String = "#F4F6F9",
    val colorLineaHex: String = "#CBD5E1",
    val colorTextoOscuroHex: String = "#1E293B",
    val colorTextoGrisHex: String = "#64748B",
    val margenHoja: Float = 26f,
    val grosorMarco: Float = 1.6f,
    val radioMarcoHoja: Float = 10f,
    // Radio de los contenedores/tarjetas.
    val radioContenedores: Float = 7f,
    val decoraciones: List<DecoracionFlotante> = emptyList(),
    val imagenFondoBase64: String? = null,
    val imagenFondo2Base64: String? = null,
    val portada: ConfigPortadaPersonalizada = ConfigPortadaPersonalizada(),
    val draw1Path: String? = null,
    val draw2Path: String? = null,
    val colorDraw1Hex: String = "#12A19A",
    val colorDraw2Hex: String = "#F8A72B",
    val tipoPatron: TipoPatronDoodle = TipoPatronDoodle.NINGUNO,
    val tipoFondoPortada: TipoFondoPortada = TipoFondoPortada.CIRCULOS_BURBUJAS,
    val tipoMarco: TipoMarcoAgenda = TipoMarcoAgenda.DOBLE_LINEA_CURVA,
    val sizeMarcoDoodle: Float = 22f,
    // Fuente de los títulos.
    val fuenteTitulos: FuenteTituloAgenda = FuenteTituloAgenda.PANTON
)
