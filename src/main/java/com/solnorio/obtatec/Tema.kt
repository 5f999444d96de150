/*
 * Builds the app's Material3 theme from the ColoresLousm palette: a dark and a light colour scheme
 * that put the same palette colours on the primary, secondary, tertiary and error roles and differ
 * only in background, surface, text and outline, plus a default Typography and a bold font style.
 * ComposeAppTheme wraps content in MaterialTheme with the dark scheme and that typography, so
 * composables inside read these colours through MaterialTheme.colorScheme.
 */
package com.solnorio.obtatec

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font

// Tema de la aplicación: esquemas de color de Material3 construidos sobre ColoresLousm.

val ColoresAppOscuros = darkColorScheme(
    primary = ColoresLousm.turquesa,
    secondary = ColoresLousm.morado,
    tertiary = ColoresLousm.dorado,
    background = ColoresLousm.fondoOscuro,
    surface = ColoresLousm.tarjetaOscuro,
    error = ColoresLousm.rojo,
    onPrimary = Color.White,
    onBackground = ColoresLousm.textoOscuro,
    onSurface = ColoresLousm.textoOscuro,
    outline = ColoresLousm.bordeOscuro
)

/**
 * Same roles as the dark scheme with the light background, card, text and border colours;
 * ComposeAppTheme below does not pass it.
 */
val ColoresAppClaros = lightColorScheme(
    primary = ColoresLousm.turquesa,
    secondary = ColoresLousm.morado,
    tertiary = ColoresLousm.dorado,
    background = ColoresLousm.fondoClaro,
    surface = ColoresLousm.tarjetaClaro,
    error = ColoresLousm.rojo,
    onPrimary = Color.White,
    onBackground = ColoresLousm.textoClaro,
    onSurface = ColoresLousm.textoClaro,
    outline = ColoresLousm.bordeClaro
)

val TipografiaOficialApp = Typography()

/**
 * Returns the typography of the nearest MaterialTheme, which under ComposeAppTheme is
 * TipografiaOficialApp.
 */
@Composable
fun customTypography(): Typography = MaterialTheme.typography

/**
 * A composable getter rather than a stored value, because Font from compose resources can only be
 * called during composition; the style is built again on each read.
 */
@get:Composable
val estiloPantonBold: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Black,
        fontFamily = FontFamily(Font(Res.font.panton_blackcaps))
    )

@Composable
fun ComposeAppTheme(content: @Composable () -> Unit) {
    // The dark scheme is passed unconditionally; no system dark-mode setting is read here.
    MaterialTheme(colorScheme = ColoresAppOscuros, typography = TipografiaOficialApp, content = content)
}
