/*
 * Frame styles for agenda pages, each with a display title and a flag. esDoodle is true only for
 * the five DOODLE_ constants and false for the six line styles.
 */
package com.solnorio.obtatec.productos.agendas

enum class TipoMarcoAgenda(val titulo: String, val esDoodle: Boolean) {
    LINEA_GRUESA_CURVA("Línea gruesa curva", false),
    LINEA_GRUESA_CUADRADA("Línea gruesa cuadrada", false),
    DOBLE_LINEA_CURVA("Doble línea curva", false),
    DOBLE_LINEA_CUADRADA("Doble línea cuadrada", false),
    LINEA_DOTS_CURVA("Línea dots curva", false),
    LINEA_DOTS_CUADRADA("Línea dots cuadrada", false),
    DOODLE_ALTERNAR("Doodle alternado", true),
    DOODLE_SOLO_DRAW1("Doodle solo Draw 1", true),
    DOODLE_SOLO_DRAW2("Doodle solo Draw 2", true),
    DOODLE_ABUNDANTE("Doodle abundante", true),
    DOODLE_ESCASO("Doodle escaso", true)
}
