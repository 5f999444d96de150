/*
 * Draws square dashboard tiles and builds the card-styling modifiers they use.
 * TarjetaModuloDashboard reads the theme flag from LocalTemaOscuro, picks its colors, and styles
 * itself through estiloTarjetaVertical. That modifier, like the other three extension overloads,
 * only fixes the gradient axis and the shape, then delegates to estiloTarjetaBase.
 * estiloTarjetaBase layers shadow, clip, solid fill, light-mode border and a gradient overlay, and
 * fades each layer when puedeVer is false.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps


/**
 * Tarjeta de navegación que selecciona visualmente entre Icono Vectorial o Drawable de composeResources
 */
@Composable
fun TarjetaModuloDashboard(
    titulo: String,
    modifier: Modifier = Modifier,
    iconoVector: ImageVector? = null,
    iconoDrawable: DrawableResource? = null,
    habilitado: Boolean,
    onClick: () -> Unit
) {
    // The theme decides the base text color; the icon is turquoise when enabled and otherwise that
    // text color at 20% alpha.
    val esOscuro = LocalTemaOscuro.current
    val textoColor = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val iconoColor = if (habilitado) ColoresLousm.turquesa else textoColor.copy(alpha = 0.20f)

    // The title uses the Panton caps font from the generated resources.
    val fuentePantonCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // The wrapper is remembered with onClick as its key, so a new lambda is built only when the
    // caller passes a different onClick. It plays the click sound before calling onClick.
    val alCompletarFeedback = remember(onClick) {
        {
            ReproductorSonidos.reproducirClick()
            onClick()
        }
    }

    // aspectRatio(1f) keeps the tile square. The style comes before clickable, so the clip it
    // applies bounds the click indication to the rounded shape. Padding comes after clickable, so
    // the whole tile stays tappable while the content is inset.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .estiloTarjetaVertical(radio = 16.dp, puedeVer = habilitado)
            .clickable(onClick = alCompletarFeedback)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // When the tile is disabled, a small faint lock is pinned to the top-end corner, outside
        // the centered column.
        if (!habilitado) {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "Bloqueado",
                tint = textoColor.copy(alpha = 0.20f),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(14.dp)
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val iconoModifier = Modifier.size(28.dp)

            // A vector icon wins when both are given. When both are null, no icon is drawn and
            // only the spacer and title remain.
            when {
                iconoVector != null -> {
                    Icon(
                        imageVector = iconoVector,
                        contentDescription = titulo,
                        tint = iconoColor,
                        modifier = iconoModifier
                    )
                }
                iconoDrawable != null -> {
                    Icon(
                        painter = painterResource(iconoDrawable),
                        contentDescription = titulo,
                        tint = iconoColor,
                        modifier = iconoModifier
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            // The title is kept to one line and cut with an ellipsis. It drops to 40% alpha when
            // disabled.
            Text(
                text = titulo,
                color = if (habilitado) textoColor else textoColor.copy(alpha = 0.4f),
                fontSize = 10.sp,
                fontFamily = fuentePantonCaps,
                textAlign = TextAlign.Center,
                lineHeight = 11.sp,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}


/**
 * Selects the direction of the card's gradient overlay.
 */
enum class EjeEstilo { Horizontal, Vertical }
/**
 * This is composable because it reads LocalTemaOscuro. It returns the incoming modifier with the
 * card layers chained in a fixed order: shadow, clip, solid background, border, gradient.
 */
@Composable
fun estiloTarjetaBase(
    modifier: Modifier,
    eje: EjeEstilo,
    elevacion: Dp = 2.dp,
    formaPersonalizada: Shape? = null,
    colorFondo: Color = Color.Unspecified,
    puedeVer: Boolean = true
): Modifier {
    val esModoOscuro = LocalTemaOscuro.current

    // In dark mode the card fill is fondoCard, and in light mode it is white. A non-visible card
    // switches to half-alpha colors.
    val colorFondoBase = if (esModoOscuro) {
        if (puedeVer) ColoresLousm.fondoCard else ColoresLousm.fondoCard.copy(alpha = 0.5f)
    } else {
        if (puedeVer) Color.White else ColoresLousm.fondoClaro.copy(alpha = 0.5f)
    }

    // These are three gradient stops. When puedeVer is false, every stop collapses to a 5% alpha
    // text color, so the overlay is barely visible.
    val degradadoPrincipal = if (esModoOscuro) {
        listOf(
            if (puedeVer) ColoresLousm.cian.copy(alpha = 0.20f) else ColoresLousm.textoOscuro.copy(alpha = 0.05f),
            if (puedeVer) ColoresLousm.turquesa.copy(alpha = 0.10f) else ColoresLousm.textoOscuro.copy(alpha = 0.05f),
            if (puedeVer) ColoresLousm.grisAzul else ColoresLousm.textoClaro.copy(alpha = 0.05f)
        )
    } else {
        val colorEspejo = ColoresLousm.fondoClaro

        listOf(
            if (puedeVer) colorEspejo.copy(alpha = 0.90f) else ColoresLousm.textoClaro.copy(alpha = 0.05f),
            if (puedeVer) ColoresLousm.cian.copy(alpha = 0.12f) else ColoresLousm.textoClaro.copy(alpha = 0.05f),
            if (puedeVer) ColoresLousm.grisCincel.copy(alpha = 0.15f) else ColoresLousm.textoClaro.copy(alpha = 0.05f)
        )
    }

    // Infinite coordinates make Brush.linearGradient stretch to the drawn size. Horizontal
    // therefore ends at the bottom edge and blends top to bottom, while Vertical ends at the right
    // edge and blends left to right.
    val direccionCombinada = when (eje) {
        EjeEstilo.Horizontal -> Offset(0f, Float.POSITIVE_INFINITY)
        EjeEstilo.Vertical -> Offset(Float.POSITIVE_INFINITY, 0f)
    }

    // When no shape is given, the card uses 20dp rounded corners. Every layer below uses this same
    // shape.
    val formaFinal = formaPersonalizada ?: RoundedCornerShape(20.dp)

    // A shadow is added only for positive elevation. Its clip = false keeps the shadow from
    // clipping content, and the separate clip that follows does that instead. An explicit
    // colorFondo replaces the theme fill.
    return modifier
        .then(if (elevacion > 0.dp) Modifier.shadow(elevacion, formaFinal, clip = false) else Modifier)
        .clip(formaFinal)
        .background(
            color = if (colorFondo != Color.Unspecified) colorFondo else colorFondoBase,
            shape = formaFinal
        )
        .then(
            if (!esModoOscuro) {
                // Only light mode gets a 1dp outline, which fades to 5% alpha when not visible.
                Modifier.border(
                    width = 1.dp,
                    color = if (puedeVer) ColoresLousm.grisCincel.copy(alpha = 0.15f) else ColoresLousm.textoClaro.copy(alpha = 0.05f),
                    shape = formaFinal
                )
            } else {
                // Dark mode adds no border.
                Modifier
            }
        )
        .background(
            brush = Brush.linearGradient(
                colors = degradadoPrincipal,
                start = Offset.Zero,
                end = direccionCombinada
            ),
            shape = formaFinal,
            alpha = if (esModoOscuro) 1.0f else if (puedeVer) 0.45f else 0.1f
        )
}

/**
 * Uses a horizontal-axis gradient with rounded corners of the given radius.
 */
@Composable
fun Modifier.estiloTarjetaHorizontal(
    elevacion: Dp = 2.dp,
    radio: Dp = 20.dp,
    colorFondo: Color = Color.Unspecified,
    puedeVer: Boolean = true
) = estiloTarjetaBase(
    modifier = this,
    eje = EjeEstilo.Horizontal,
    elevacion = elevacion,
    formaPersonalizada = RoundedCornerShape(radio),
    colorFondo = colorFondo,
    puedeVer = puedeVer
)

/**
 * Uses a horizontal-axis gradient with a caller-supplied shape. Because forma has no default,
 * calls without it resolve to the radius overload.
 */
@Composable
fun Modifier.estiloTarjetaHorizontal(
    elevacion: Dp = 2.dp,
    forma: Shape,
    colorFondo: Color = Color.Unspecified,
    puedeVer: Boolean = true
) = estiloTarjetaBase(
    modifier = this,
    eje = EjeEstilo.Horizontal,
    elevacion = elevacion,
    formaPersonalizada = forma,
    colorFondo = colorFondo,
    puedeVer = puedeVer
)

/**
 * Uses a vertical-axis gradient with rounded corners of the given radius; the dashboard tile calls
 * this with 16dp.
 */
@Composable
fun Modifier.estiloTarjetaVertical(
    elevacion: Dp = 2.dp,
    radio: Dp = 20.dp,
    colorFondo: Color = Color.Unspecified,
    puedeVer: Boolean = true
) = estiloTarjetaBase(
    modifier = this,
    eje = EjeEstilo.Vertical,
    elevacion = elevacion,
    formaPersonalizada = RoundedCornerShape(radio),
    colorFondo = colorFondo,
    puedeVer = puedeVer
)

/**
 * Uses a vertical-axis gradient with a caller-supplied shape, mirroring the horizontal shape
 * overload.
 */
@Composable
fun Modifier.estiloTarjetaVertical(
    elevacion: Dp = 2.dp,
    forma: Shape,
    colorFondo: Color = Color.Unspecified,
    puedeVer: Boolean = true
) = estiloTarjetaBase(
    modifier = this,
    eje = EjeEstilo.Vertical,
    elevacion = elevacion,
    formaPersonalizada = forma,
    colorFondo = colorFondo,
    puedeVer = puedeVer
)
