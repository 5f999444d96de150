/*
 * Fixed certificate text choices, each with an id equal to its declared position plus one, a
 * display title and a label.
 */
package com.solnorio.obtatec

enum class OpcionTextoCertificado(val id: Int, val titulo: String, val etiqueta: String) {
    OPCION_1(1, "Opción 1", "Clásico (Dedicación y tiempo)"),
    OPCION_2(2, "Opción 2", "Directo (Servicios en línea)"),
    OPCION_3(3, "Opción 3", "Académico (Aprobación y mérito)")
}
