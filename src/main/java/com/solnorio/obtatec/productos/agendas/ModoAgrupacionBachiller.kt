/*
 * Two ways to order bachiller pages: per section, or all plans then all notes.
 */
package com.solnorio.obtatec.productos.agendas

enum class ModoAgrupacionBachiller(val titulo: String) {
    POR_SECCION("Agrupar por Sección (Plan + Notas juntos por cada curso)"),
    POR_MODULO("Agrupar por Módulo (Todos los Planes juntos, luego todas las Notas)")
}
