package com.solnorio.obtatec

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

/**
 * Both icon fields default to null, so an item may be text only.
 */
data class ItemBeneficioInfo(
    val texto: String,
    val iconoVector: ImageVector? = null,    // Para iconos vectoriales (p. ej. Material Icons)
    val iconoDrawable: DrawableResource? = null // Para iconos de los recursos Drawable
)
