/*
 * Groups subscription plans under one titled module with an optional vector or drawable icon.
 * planActivoIndex selects an entry of planes and defaults to index 0.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

data class ModuloSuscripcionMaster(
    val id: String,
    val tituloMaster: String,
    val iconoVector: ImageVector? = null,
    val iconoDrawable: DrawableResource? = null,
    val planes: List<PlanSuscripcion>,
    val planActivoIndex: Int = 0
)
