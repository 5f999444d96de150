/*
 * Small Compose building blocks for the Meta ad wizard and its objectives modal, plus two non-UI
 * helpers: a dashed-border modifier and a hex-to-color parser. The pieces do not call each other.
 * The only shared state is LocalEscalado, which TextoBordeProporcional reads for its font factor,
 * so text size depends on the EscaladoPantalla provided higher in the tree. Every other size here
 * is a fixed dp or sp value. The stepper and section titles share one private green used for
 * completed steps and badges.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Piezas de la interfaz del asistente de publicidad de Meta (PantallaCrearPublicidad) y del
// modal de objetivos.

private val verdeWhatsApp = Color(0xFF25D366)

// Factores de escala de los modales; sin proveedor valen 1
data class EscaladoPantalla(val factorEscala: Float = 1f, val factorFuente: Float = 1f)

/**
 * With staticCompositionLocalOf, a change to the provided value recomposes the whole subtree under
 * the provider instead of tracking individual readers. With no provider, the default instance
 * leaves both factors at 1.
 */
val LocalEscalado = staticCompositionLocalOf { EscaladoPantalla() }

// Texto cuyo tamaño sigue al factor de fuente, con un contorno negro opcional debajo
@Composable
fun TextoBordeProporcional(text: String, fontFamily: FontFamily, colorPrincipal: Color, basePx: Float, bordeNegro: Boolean) {
    // The font size is basePx times factorFuente, read from the nearest provider; for example,
    // basePx 20 with factorFuente 1.5 gives 30.sp.
    val estilo = TextStyle(fontFamily = fontFamily, fontSize = (basePx * LocalEscalado.current.factorFuente).sp)
    Box {
        // The outline is drawn first so the filled text lands on top of it. Its stroke width is
        // basePx / 4 in pixels and does not follow factorFuente, so basePx 20 always gives a 5 px
        // outline, however large the text grows.
        if (bordeNegro) Text(text, style = estilo.copy(color = Color.Black, drawStyle = Stroke(width = basePx / 4)))
        // Box stacks both Text calls at the same origin, so the fill lines up exactly with the
        // outline.
        Text(text, style = estilo.copy(color = colorPrincipal))
    }
}

// Pasos del asistente: los ya hechos y el activo en verde
@Composable
fun AdsStepper(labels: List<String>, active: Int) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // A step is green when its index is at most active, which covers both finished steps and
        // the current one. With three labels and active = 1, steps 0 and 1 are green and step 2 is
        // faded white.
        labels.forEachIndexed { indice, etiqueta ->
            val color = if (indice <= active) verdeWhatsApp else Color.White.copy(alpha = 0.3f)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // copy replaces the alpha rather than multiplying it. Only the active circle is
                // opaque; finished and pending circles are drawn at 0.25, so the current step
                // stands out.
                Box(
                    modifier = Modifier.size(26.dp).clip(CircleShape).background(color.copy(alpha = if (indice == active) 1f else 0.25f)),
                    contentAlignment = Alignment.Center
                ) { Text("${indice + 1}", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                Spacer(Modifier.height(4.dp))
                // The label uses the step color without the circle's extra alpha, so labels of
                // finished steps stay fully green.
                Text(etiqueta, color = color, fontSize = 11.sp)
            }
        }
    }
}

@Composable
fun AdsSectionTitle(texto: String, badge: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(texto, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        // With a null badge, only the title is drawn and no spacing is added.
        if (badge != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                badge, color = verdeWhatsApp, fontSize = 9.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(verdeWhatsApp.copy(alpha = 0.15f)).padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

@Composable
fun AdsGap(alto: Int) {
    Spacer(Modifier.height(alto.dp))
}

/**
 * icono is drawn as Text, so it must be a string such as a symbol character, not an image
 * resource.
 */
@Composable
fun AdsInfoCard(icono: String, titulo: String, texto: String, colorTexto: Color) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(Color.White.copy(alpha = 0.05f)).padding(12.dp)
    ) {
        Text(icono, fontSize = 16.sp, modifier = Modifier.padding(end = 10.dp))
        Column {
            Text(titulo, color = colorTexto, fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
            // The body text reuses the title color at 60% opacity, so one color parameter styles
            // both lines.
            Text(texto, color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp)
        }
    }
}

// Borde discontinuo redondeado (el recuadro de "agregar imagen")
fun Modifier.dashedBorder(color: Color, strokeWidth: Dp, cornerRadius: Dp): Modifier = drawBehind {
    // The dash pattern scales with the stroke, using dashes 4× the stroke and gaps 3× it. A 2 px
    // stroke gives 8 px dashes and 6 px gaps. drawBehind sizes the rectangle to the composable it
    // decorates.
    val trazo = strokeWidth.toPx()
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(cornerRadius.toPx()),
        style = Stroke(width = trazo, pathEffect = PathEffect.dashPathEffect(floatArrayOf(trazo * 4, trazo * 3)))
    )
}

/**
 * TipoDestino has a single entry, WHATSAPP; label is the text shown on the review step.
 */
object AdsPlataformaMeta {
    // Destino del anuncio, con su nombre para la revisión final
    enum class TipoDestino(val label: String) { WHATSAPP("Mensajes a WhatsApp") }
}

// Equivalente de escritorio de androidx.core.graphics.toColorInt: "#RRGGBB" o "#AARRGGBB"
fun String.toColorInt(): Int {
    // Any other shape, such as "#FFF" or a value without "#", throws IllegalArgumentException with
    // the bad string in its message.
    require(startsWith("#") && (length == 7 || length == 9)) { "Color desconocido: $this" }
    // The digits are parsed as Long because an eight-digit value with alpha above 7F does not fit
    // in a signed Int. A non-hex digit makes toLong throw NumberFormatException.
    val valor = substring(1).toLong(16)
    // Six-digit colors get an opaque alpha ORed in, so "#112233" becomes 0xFF112233. toInt keeps
    // the low 32 bits, so any color with the top alpha bit set comes out as a negative Int.
    return (if (length == 7) valor or 0xFF000000 else valor).toInt()
}
