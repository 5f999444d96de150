/*
 * Shows a modal warning card over a dimmed full-screen backdrop, with a circular icon badge
 * straddling the card's top edge. The card holds a title, a subtitle, a scrollable block of long
 * text and a consent checkbox row. The continue button only responds once the checkbox is ticked,
 * and then calls onContinuar. onDismiss is reached only through the cancel text at the bottom; the
 * caller owns the show flag and must flip it to hide the card.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun ModalAdvertenciaLousm(
    show: Boolean,
    titulo: String,
    subtitulo: String,
    textoLargo: String,
    onContinuar: () -> Unit,
    onDismiss: () -> Unit,
    iconoDrawable: DrawableResource,
    colorTarjeta: Color             = Color(0xFF1C1C1E),
    colorTexto: Color               = LouSMetal,
    colorFondoTexto: Color          = Color.Black.copy(alpha = 0.35f),
    colorBorde: Color               = Color.Gray.copy(alpha = 0.12f)
) {
    // Returning before any remember call means the checkbox state leaves the composition while
    // hidden, so each time show goes from false to true the box starts unticked again.
    if (!show) return

    // The accent color is fixed here rather than taken as a parameter, so title, borders,
    // checkbox, button and badge always share it regardless of the color arguments.
    val turquesa = Color(0xFF00E5FF)
    val pantonBlackCaps = rememberPantonFontWithFallback("PantonExtraBold.ttf")
    // Usamos remember para que la casilla no se resetee si hay recomposiciones
    var casillaMarcada by remember { mutableStateOf(false) }

    // A 65% black scrim fills the whole area and centres the card. It has no click handler, so
    // tapping outside the card does not call onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.65f)),
        contentAlignment = Alignment.Center
    ) {
        // Outer width 460dp minus 20dp padding on each side leaves 420dp for the card and badge.
        // This box has no vertical padding, so the badge aligned to its top sits at y = 0.
        Box(
            modifier = Modifier
                .width(460.dp)
                .padding(horizontal = 20.dp, vertical = 0.dp)
        ) {
            // The 40dp top offset is half the 80dp badge, so the badge centre lands on the card's
            // top edge. The inner 48dp top padding clears the lower 40dp half of the badge plus an
            // 8dp gap. Modifier order matters here: shadow is drawn before the clip, the
            // background is drawn inside the clip, and the border is painted over the background.
            Column(
                modifier = Modifier
                    .padding(top = 40.dp) // Espacio para que entre el círculo del logo
                    .fillMaxWidth()
                    .shadow(16.dp, RoundedCornerShape(20.dp), spotColor = turquesa.copy(alpha = 0.25f))
                    .clip(RoundedCornerShape(20.dp))
                    .background(colorTarjeta)
                    .border(1.dp, turquesa.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                    .padding(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = titulo,
                    color = turquesa,
                    fontSize = 17.sp,
                    fontFamily = pantonBlackCaps,
                    textAlign = TextAlign.Center
                )
                // Spacers set the fixed vertical rhythm between blocks: 8, 16, 16, 20 and 12dp
                // down the card.
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = subtitulo,
                    color = colorTexto.copy(alpha = 0.7f),
                    fontSize = 12.sp,
                    fontFamily = pantonBlackCaps,
                    textAlign = TextAlign.Center,
                    lineHeight = 16.sp
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Scroll position is remembered inside this composition, so it resets along with
                // the checkbox when the modal is hidden and shown again.
                val scrollState = rememberScrollState()

                // Contenedor de texto con límite de altura pero área interna scrolleable.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 240.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colorFondoTexto)
                        .border(1.dp, colorBorde, RoundedCornerShape(12.dp))
                        .padding(14.dp)
                ) {
                    // The box grows with the text up to 240dp and then stops. With 14dp padding on
                    // each side, at most 212dp of text is visible, and verticalScroll lets the
                    // rest scroll inside that limit. The styled string is rebuilt from textoLargo
                    // on each recomposition.
                    Text(
                        text = formatearTextoAdvertencia(
                            original = textoLargo,
                            colorBase = colorTexto.copy(alpha = 0.85f),
                            colorResalte = turquesa,
                            estiloLight = estiloPantonLight.toSpanStyle(),
                            fontBlack = pantonBlackCaps
                        ),
                        modifier = Modifier.verticalScroll(scrollState),
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Fila clicable que alterna la casilla
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { casillaMarcada = !casillaMarcada }
                        .padding(8.dp)
                ) {
                    // The whole row toggles the state. Passing null for onCheckedChange leaves the
                    // checkbox display-only, so a tap is not handled twice and flipped back.
                    Checkbox(
                        checked = casillaMarcada,
                        onCheckedChange = null, // La interacción se maneja por el Row
                        colors = CheckboxDefaults.colors(
                            checkedColor = turquesa,
                            uncheckedColor = colorTexto.copy(alpha = 0.5f),
                            checkmarkColor = Color.Black
                        )
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // The label is fixed text, not a parameter.
                    Text(
                        text = "He leído y comprendo las condiciones.",
                        color = colorTexto,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // BOTÓN PRINCIPAL - SOLO HABILITADO CON LA CASILLA MARCADA
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(55.dp)
                        .shadow(if (casillaMarcada) 6.dp else 0.dp, RoundedCornerShape(14.dp), spotColor = turquesa.copy(alpha = 0.5f))
                        .clip(RoundedCornerShape(14.dp))
                        .background(if (casillaMarcada) turquesa else Color.Gray.copy(alpha = 0.2f))
                        .clickable(enabled = casillaMarcada) { onContinuar() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "ENTENDIDO Y CONTINUAR",
                        color = if (casillaMarcada) Color.Black else colorTexto.copy(alpha = 0.4f),
                        fontSize = 13.sp,
                        fontFamily = pantonBlackCaps
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))
                // clickable is applied before padding, so the 8dp padding is part of the touch
                // target.
                Text(
                    "CANCELAR Y SALIR",
                    modifier = Modifier
                        .clickable { onDismiss() }
                        .padding(8.dp),
                    color = colorTexto.copy(alpha = 0.5f),
                    fontSize = 11.sp,
                    fontFamily = pantonBlackCaps,
                    fontWeight = FontWeight.Bold
                )
            }

            // LOGO (MITAD FUERA DE LA TARJETA)
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .align(Alignment.TopCenter)
                    .clip(CircleShape)
                    .background(colorTarjeta) // Mismo color que fondo para crear efecto de recorte
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // fillMaxSize takes the 68dp left after the ring padding, so the parent's TopStart
                // alignment has no visible effect.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(turquesa)
                        .border(width = 2.dp,color = turquesa.copy(alpha = 0.4f),shape = CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The 36dp icon is tinted black on the accent circle, whatever colors the
                    // drawable itself contains.
                    Icon(
                        painter = painterResource(iconoDrawable),
                        contentDescription = "Logo",
                        modifier = Modifier.size(36.dp),
                        tint = Color.Black
                    )
                }
            }
        }
    }
}
