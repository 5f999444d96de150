/*
 * Layout options for doodle patterns, each with a display title; NINGUNO is the entry titled as
 * having no pattern.
 */
package com.solnorio.obtatec.productos.agendas

enum class TipoPatronDoodle(val titulo: String) {
    NINGUNO("Sin patrón"),
    ESCASO("Poco / Disperso"),
    FILAS_ALTERNAS("Filas alternadas"),
    COLUMNAS_ALTERNAS("Columnas alternadas"),
    ZIGZAG_ALTERNO("Zigzag orgánico"),
    MARCO_PERIMETRAL("Marco perimetral"),
    ESQUINAS_OPUESTAS("Esquinas opuestas")
}
