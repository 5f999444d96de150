/*
 * Page sizes in points, width before height; only the slide size is landscape.
 */
package com.solnorio.obtatec.productos.agendas

enum class TamanoHoja(val titulo: String, val anchoPt: Float, val altoPt: Float) {
    CARTA("Carta", 612f, 792f),
    OFICIO("Oficio", 612f, 936f),
    A4("A4", 595f, 842f),
    SLIDE_16_9("Presentación", 960f, 540f)
}
