/*
 * Compose helpers that draw theme-aware cards and positioned "slot" boxes with auto-sized text.
 * The dark-theme flag comes from LocalTemaOscuro, and it picks the card and border colours, the
 * shadow alphas and the gradient direction. SlotView scales a slot's offset and size, picks a
 * border colour from the slot's interaction type, and hands the text to SlotText. SlotText reads
 * static or flow-backed text and sizes it between sp bounds. Those bounds are multiplied by one
 * shared factor that InicializarTamanoTexto stores; until that effect has run, the factor is 1.0f.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solnorio.obtatec.PixelesAEspansConverter.Companion.pixelesEsp
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_lightcaps

/**
 * Returns how many pixels make one dp on the current screen, read from the composition's density.
 */
@Composable
fun obtenerPixelesAEspContexto(): Float = LocalDensity.current.density

// --- Helpers Globales ---
val LocalTemaOscuro = staticCompositionLocalOf { false }

@Composable
fun obtenerColorTarjeta(esOscuro: Boolean = LocalTemaOscuro.current): Color =
    if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro

@Composable
fun obtenerColorBorde(esOscuro: Boolean = LocalTemaOscuro.current): Color =
    if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro

/**
 * The highlight runs diagonally, because linearGradient's default start and end go from the
 * top-left corner to the far bottom-right. In dark mode it starts at 15% alpha and fades to
 * transparent; in light mode it rises from transparent to 30%.
 */
@Composable
fun Modifier.estiloTarjeta(
    radioEsquinas: Dp = 16.dp,
    formaCustom: Shape? = null,
    colorResalte: Color = ColoresLousm.turquesa
): Modifier {
    val esOscuro = LocalTemaOscuro.current

    val colorBase = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    // A custom shape replaces the rounded one, so radioEsquinas is ignored when formaCustom is
    // given.
    val formaFinal = formaCustom ?: RoundedCornerShape(radioEsquinas)
    val elevacion = 10.dp
    val alfaSpot = if (esOscuro) 0.04f else 0.06f
    val alfaAmbient = if (esOscuro) 0.35f else 0.18f

    // The brush is rebuilt only when the theme or highlight colour changes. The radius and shape
    // do not affect it.
    val degradado = remember(esOscuro, colorResalte) {
        if (esOscuro) {
            Brush.linearGradient(
                colors = listOf(colorResalte.copy(alpha = 0.15f), Color.Transparent)
            )
        } else {
            Brush.linearGradient(
                colors = listOf(Color.Transparent, colorResalte.copy(alpha = 0.30f))
            )
        }
    }

    // The shadow comes before clip so it can be drawn outside the shape. Both backgrounds follow
    // the clipped outline, and the gradient is painted over the solid base.
    return this
        .shadow(
            elevation = elevacion,
            shape = formaFinal,
            ambientColor = Color.Black.copy(alpha = alfaAmbient),
            spotColor = Color.Black.copy(alpha = alfaSpot)
        )
        .clip(formaFinal)
        .background(colorBase)
        .background(degradado)
}

/**
 * This is the top-to-bottom variant. When habilitado is false, the highlight becomes gray at 5%
 * alpha in either theme, which flattens the card.
 */
@Composable
fun Modifier.estiloTarjetaVertical(
    radioEsquinas: Dp = 16.dp,
    formaCustom: Shape? = null,
    colorResalte: Color = ColoresLousm.turquesa,
    habilitado: Boolean = true
): Modifier {
    val esOscuro = LocalTemaOscuro.current

    val colorBase = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val formaFinal = formaCustom ?: RoundedCornerShape(radioEsquinas)
    val elevacion = 10.dp
    val alfaSpot = if (esOscuro) 0.04f else 0.06f
    val alfaAmbient = if (esOscuro) 0.35f else 0.18f


    // habilitado is part of the key, so toggling it rebuilds the brush.
    val degradado = remember(esOscuro, colorResalte, habilitado) {
        val alfaColor = if (esOscuro) 0.15f else 0.30f

        val colorEfectivo = if (habilitado) {
            colorResalte.copy(alpha = alfaColor)
        } else {
            Color.Gray.copy(alpha = 0.05f)
        }

        if (esOscuro) {
            Brush.verticalGradient(
                colors = listOf(colorEfectivo, Color.Transparent)
            )
        } else {
            Brush.verticalGradient(
                colors = listOf(Color.Transparent, colorEfectivo)
            )
        }
    }

    return this
        .shadow(
            elevation = elevacion,
            shape = formaFinal,
            ambientColor = Color.Black.copy(alpha = alfaAmbient),
            spotColor = Color.Black.copy(alpha = alfaSpot)
        )
        .clip(formaFinal)
        .background(colorBase)
        .background(degradado)
}

/**
 * Each read builds a new TextStyle. The getter is composable because loading the font resource
 * must happen in composition.
 */
@get:Composable
val estiloPantonLight: TextStyle
    get() = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily(Font(Res.font.panton_lightcaps))
    )

// --- Abstracción de Textos ---

sealed class TextoVisual {
    data class Estatico(val texto: String) : TextoVisual()
    // The text comes from a StateFlow, so the UI follows its latest value.
    data class Reactivo(val flujoTexto: StateFlow<String>) : TextoVisual()

}
class PixelesAEspansConverter(
    private val desireFontSize: Float,  // tamaño en sp
    private val baseFontSize: Float    // tamaño base en sp (ej. 14f)
) {
    /**
     * The factor is stored once for the whole process, and every pixelesEsp call reads whatever
     * value is stored at that moment.
     */
    companion object {
        // 1. Constante donde escribes el tamaño base
        private const val BASE_FONT_SIZE = 12f

        // 2. MIRADOR: Aquí guardaremos el valor para leerlo sin tener que pasarlo
        // Es 'private' para que no lo puedas cambiar por accidente desde afuera.
        private var esValorActual: Float = 1.0f

        // 3. LA FÁBRICA DE PIXELES (La función que usas en tu UI)
        fun Float.pixelesEsp(): TextUnit {
            // For example, with the factor set to 1.2, 14f.pixelesEsp() gives 16.8.sp.
            return (this * esValorActual).sp
        }

        // 4. LA VÁLVULA (Donde tú la calibras una sola vez)
        @Composable
        fun InicializarTamanoTexto(factorDeEscala: Float) {
            // With the Unit key, the write runs once each time this composable enters composition,
            // after that composition has been applied.
            LaunchedEffect(Unit) {
                esValorActual = factorDeEscala
            }
        }
    }

}


/**
 * SlotView con soporte para Full Width.
 */
@Composable
fun SlotView(slot: SlotControl, scaleX: Float, scaleY: Float) {
    // Neutral slots use the theme border colour, while the other three types use fixed signal
    // colours.
    val borderColor = when (slot.getColorDeInteraccion()) {
        ColorTipoAccion.Ganacia -> ColoresLousm.corGanancias
        ColorTipoAccion.Perdida -> ColoresLousm.corPerdida
        ColorTipoAccion.Neutral -> obtenerColorBorde()
        ColorTipoAccion.Habilitacion -> ColoresLousm.corHabilitacion
    }

    // The offset is scaled here and later truncated to whole pixels, while the size is treated as
    // dp. For example, offsetX 100 with scaleX 1.5 gives 150 px, and width 80 with the same scale
    // gives 120.dp.
    val x = slot.offsetX * scaleX
    val y = slot.offsetY * scaleY
    val width = (slot.width * scaleX).dp
    val height = (slot.height * scaleY).dp

    // The slot is clipped to a 12.dp rounded shape before its background and border are drawn, so
    // all three share the same corners.
    Column(
        modifier = Modifier
            .offset { IntOffset(x.toInt(), y.toInt()) }
            .size(width, height)
            .clip(RoundedCornerShape(12.dp))
            .background(obtenerColorTarjeta())
            .border(1.dp, borderColor, RoundedCornerShape(12.dp)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // FULL WIDTH: Pasamos el fillMaxWidth() directamente al SlotText
        if (slot.isFullWidth) {
            SlotText(slot, modifier = Modifier.fillMaxWidth(), factorEscalaAnchoCelda = scaleY)
        } else {
            SlotText(slot, Modifier, factorEscalaAnchoCelda = scaleY)
        }
    }
}

/**
 * SlotText acepta un modifier y se asegura de rellenar el ancho.
 */
@Composable
fun SlotText(slot: SlotControl, modifier: Modifier = Modifier, factorEscalaAnchoCelda: Float) {
    // Reactive text is collected with lifecycle awareness, so each new value recomposes this text
    // while the lifecycle is at least started.
    val textoDibujar = when (val visual = slot.texto) {
        is TextoVisual.Estatico -> visual.texto ?: "-"
        is TextoVisual.Reactivo -> visual.flujoTexto.collectAsStateWithLifecycle().value
    }

    val colorFuente = when (slot.getColorDeInteraccion()) {
        ColorTipoAccion.Ganacia -> ColoresLousm.corGanancias
        ColorTipoAccion.Perdida -> ColoresLousm.corPerdida
        ColorTipoAccion.Neutral -> ColoresLousm.textoPrincipal
        ColorTipoAccion.Habilitacion -> ColoresLousm.corHabilitacion
    }

    // Sizes are matched case-insensitively, so "S" and "Small" both count as small. An empty or
    // unknown size falls back to Bold.
    val pesoFuente = when (slot.tamanoFuente.lowercase()) {
        "s", "small" -> FontWeight.Medium
        "l", "large" -> FontWeight.Black
        else -> FontWeight.Bold
    }

    // Rango mínimo y máximo del autoajuste según el tamaño de fuente
    val (autoSizeCharactareTraslate,tamanoBase)= when (slot.tamanoFuente.lowercase()) {
        "s", "small" -> 12f to 14f
        "l", "large" -> 22f to 22f
        else -> 16f to 17f
    }

    // StepBased tries sizes in 1-unit steps and uses the largest one that fits on a single line.
    // For a medium slot at factor 1.0, it tries 17 then 16. For "l", both bounds are 22, so the
    // size is fixed. A padding of 8 gives 8.dp horizontally and 4.dp vertically.
    Text(
        text = textoDibujar,
        autoSize = TextAutoSize.StepBased(minFontSize = autoSizeCharactareTraslate.pixelesEsp(), maxFontSize = tamanoBase.pixelesEsp() , stepSize = 1.0f.pixelesEsp()),
        maxLines = 1,
        style = estiloPantonLight,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = slot.padding.dp, vertical = (slot.padding / 2).dp),
        color = colorFuente,
        fontWeight = pesoFuente,
        textAlign = TextAlign.Center
    )
}
