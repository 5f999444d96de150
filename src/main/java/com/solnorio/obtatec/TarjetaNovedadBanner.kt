package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

/**
 * All four graphic sources are nullable, and nothing here requires exactly one to be set. A null
 * color means no override. Only accion has no default and must always be given.
 */
data class TarjetaNovedadBanner(
    val id: String,
    val titulo: String,
    val subtitulo: String,
    // 1. Soporte de Recursos Locales (DrawableResource)
    val imagenDrawable: DrawableResource? = null,
    // 2. Soporte de URLs de la Nube (String)
    val imagenUrl: String? = null,

    // 3. Soporte de Iconos Vectoriales (Material Icons)
    val iconoVector: ImageVector? = null,
    // 4. Soporte de Composables Personalizados
    val contenidoGrafico: (@Composable () -> Unit)? = null,

    // 5. PERSONALIZACIÓN DE COLORES (Opcionales)
    val colorTarjeta: Color? = null,
    val colorTitulo: Color? = null,
    val colorSubtitulo: Color? = null,
    val colorResalte: Color? = null,
    val accion: () -> Unit
)
