/*
 * Describes one titled section of product items, with its icon and whether the section is active.
 */
package com.solnorio.obtatec.productos

import androidx.compose.ui.graphics.vector.ImageVector

data class GrupoSeccionProductos(
    val id: String,
    val tituloSeccion: String,
    val icono: ImageVector,
    val esActiva: Boolean,
    val items: List<ItemMotorProducto>
)
