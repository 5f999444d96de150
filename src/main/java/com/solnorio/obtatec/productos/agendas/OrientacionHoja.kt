/*
 * Sheet orientations with display titles; VERTICAL makes the short side the canvas width.
 */
package com.solnorio.obtatec.productos.agendas

enum class OrientacionHoja(val titulo: String) {
    VERTICAL("Vertical"),
    HORIZONTAL("Horizontal")
}
