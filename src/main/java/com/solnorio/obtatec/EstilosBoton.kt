/*
 * Holds named ColoresBoton3D presets. Each preset is built from a solid Color, two Brush arguments
 * and two more Colors, and two presets add a sixth Color. Callers read the presets by name, and
 * nothing here changes them after they are built.
 */
package com.solnorio.obtatec

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/**
 * As a Kotlin object, all presets are built together on first access to any one of them and are
 * then shared by every caller.
 */
object EstilosBoton {
    /**
     * dorado and brandWhite pass Color.Black as a sixth argument. The other presets use the
     * five-argument form and take whatever ColoresBoton3D supplies there.
     */
    val dorado = ColoresBoton3D(Color(0xFFC88A1E), Brush.linearGradient(listOf(Color(0xFFFBBE4C), Color(0xFFF8A72B))), Brush.linearGradient(listOf(Color(0xFFE09000), Color(0xFFAB6600))), Color(0xFFE5A32A), Color(0xFFE5A32A), Color.Black)
    /**
     * Brush.linearGradient with no start or end offsets runs from the top-left corner to the
     * bottom-right of the area it fills, so each two-stop gradient here is diagonal.
     */
    val azul = ColoresBoton3D(Color(0xFF014150), Brush.linearGradient(listOf(Color(0xFF046D87), Color(0xFF0891B2))), Brush.linearGradient(listOf(Color(0xFF003240), Color(0xFF02647C))), Color(0xFF02647C), Color(0xFF02657C))
    /**
     * brandDark pairs a flat second argument with a gradient third argument.
     */
    val brandDark = ColoresBoton3D(Color(0xFF171717), SolidColor(Color(0xFF282828)), Brush.linearGradient(listOf(Color(0xFF181818), Color(0xFF0C0C0C))), Color(0xFF242424), Color(0xFF282828))
    val brandWhite = ColoresBoton3D(Color(0xFF959595), SolidColor(Color(0xFFCBCBCB)), Brush.linearGradient(listOf(Color(0xFFA8A8A8), Color(0xFF878787))), Color(0xFFCDCDCD), Color(0xFFB6B6B6), Color.Black)
    val rosa = ColoresBoton3D(Color(0xFF76044B), Brush.linearGradient(listOf(Color(0xFFC5017B), Color(0xFFEB3DA9))), Brush.linearGradient(listOf(Color(0xFFAD2277), Color(0xFF890156))), Color(0xFFFF58BC), Color(0xFFFF58BC))
    /**
     * verde uses SolidColor in both brush slots, so it draws with no gradients.
     */
    val verde = ColoresBoton3D(Color(0xFF15803D), SolidColor(Color(0xFF22C55E)), SolidColor(Color(0xFF16A34A)), Color(0xFF16A34A), Color(0xFF16A34A))
    val morado = ColoresBoton3D(Color(0xFF7C1EC8), Brush.linearGradient(listOf(Color(0xFF9A1CF2), Color(0xFFBD65FA))), Brush.linearGradient(listOf(Color(0xFFA300EF), Color(0xFF690099))), Color(0xFFAA2AE5), Color(0xFF882AE5))
    val rojo = ColoresBoton3D(Color(0xFF7E0F00), Brush.linearGradient(listOf(Color(0xFFD9371B), Color(0xFFC54540))), Brush.linearGradient(listOf(Color(0xFFEF1800), Color(0xFF991200))), Color(0xFFB42E1E), Color(0xFFE5402A))
}
