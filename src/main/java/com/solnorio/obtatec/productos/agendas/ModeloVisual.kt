/*
 * Computes canvas dimensions in points from sheet size and orientation.
 */
package com.solnorio.obtatec.productos.agendas

fun obtenerDimensionLienzo(
    tamano: TamanoHoja,
    orientacion: OrientacionHoja
): DimensionLienzo {
    // Sides are sorted first, so a 792×612 size still gives a 612×792 vertical canvas.
    val w0 = minOf(tamano.anchoPt, tamano.altoPt)
    val h0 = maxOf(tamano.anchoPt, tamano.altoPt)
    return if (orientacion == OrientacionHoja.VERTICAL) DimensionLienzo(w0, h0)
    else DimensionLienzo(h0, w0)
}
