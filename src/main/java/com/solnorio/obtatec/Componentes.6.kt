/*
 * Draws a 3D-style tappable button as two stacked layers: a solid shadow box and a front face that
 * shifts down 4dp while pressed. BotonTrueWin picks its colours from estilo, swapping brandDark
 * and brandWhite when LocalTemaOscuro is true, and uses fixed greys when habilitado is false. A
 * pointerInput gesture sets isPressed for the length of a press and, on tap, plays a click sound
 * and then calls the latest onClick. A custom Layout measures the front layer first and forces the
 * shadow to the same size, so the two overlap exactly.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps


@Composable
fun BotonTrueWin(
    texto: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    estilo: ColoresBoton3D = EstilosBoton.dorado,
    habilitado: Boolean = true,
    icono: org.jetbrains.compose.resources.DrawableResource? = null
) {
    // The FontFamily is rebuilt on every recomposition, since it is not wrapped in remember.
    val pantonBlack = FontFamily(Font(Res.font.panton_blackcaps))

    val esOscuro = LocalTemaOscuro.current

    // In dark mode brandDark and brandWhite trade places; any other style passes through
    // unchanged.
    val estiloReal = if (esOscuro) {
        when (estilo) {
            EstilosBoton.brandDark -> EstilosBoton.brandWhite
            EstilosBoton.brandWhite -> EstilosBoton.brandDark
            else -> estilo
        }
    } else {
        estilo
    }

    // isPressed drives the colours and the padding below, and only the gesture handler changes it.
    var isPressed by remember { mutableStateOf(false) }
    // El gesto se crea una vez por valor de habilitado: el toque llama al onClick más reciente
    val onClickActual by rememberUpdatedState(onClick)
    val shape = RoundedCornerShape(12.dp)
    // The disabled background is this fixed grey gradient, whatever estilo is.
    val backgroundBrush = Brush.linearGradient(colors = listOf(Color(0xFFE0E0E0), Color(0xFFBDBDBD)))

    // Disabled is checked first, so a disabled button never shows its pressed colours.
    val currentBackground = when {
        !habilitado -> backgroundBrush
        isPressed -> estiloReal.fondoPresionado
        else -> estiloReal.fondoNormal
    }
    val currentShadow = if (!habilitado) Color(0xFF9E9E9E) else estiloReal.sombra

    val currentStroke = if (!habilitado) Color(0xFF9E9E9E) else when {
        isPressed -> estiloReal.bordePresionado
        else -> estiloReal.bordeNormal
    }

    // Total vertical padding is 4dp in both states, so the front layer keeps the same height and
    // only the face moves. When released (top 0, bottom 4), the face shows a 4dp shadow strip
    // below it. When pressed (top 4, bottom 0), the face drops onto the shadow and hides that
    // strip.
    val topPadding = if (isPressed) 4.dp else 0.dp
    val bottomPadding = if (isPressed) 0.dp else 4.dp

    Layout(
        content = {
            // Capa de fondo (la sombra en relieve)
            Box(
                modifier = Modifier
                    .clip(shape)
                    .background(currentShadow)
            )

            // Capa frontal (Sube/Baja cuando se presiona)
            Box(
                modifier = Modifier
                    .padding(top = topPadding, bottom = bottomPadding)
                    .clip(shape)
                    .background(currentBackground)
                    .border(width = 1.dp, color = currentStroke, shape = shape)
                    .padding(horizontal = 32.dp, vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                    // The icon and its 12dp spacer appear only when icono is non-null, and the
                    // icon uses the text colour as its tint.
                    icono?.let {
                        Icon(
                            painter = painterResource(it),
                            contentDescription = "Icono $texto",
                            modifier = Modifier.size(24.dp),
                            tint = estiloReal.colorTexto
                        )
                        Spacer(Modifier.width(12.dp))
                    }
                    Text(
                        text = texto,
                        color = estiloReal.colorTexto,
                        fontSize = 18.sp,
                        fontFamily = pantonBlack
                    )
                }
            }
        },
        modifier = modifier
            .semantics {
                // Se anuncia como botón en el lector de pantalla
                role = Role.Button
            }
            .pointerInput(habilitado) {
                // With habilitado false, no detector is installed, so taps are ignored. The
                // habilitado key restarts this block whenever the value changes.
                if (!habilitado) {
                    return@pointerInput
                }
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        try {
                            // The call suspends until the pointer is released or the press is
                            // cancelled. The finally block clears isPressed even if the coroutine
                            // is cancelled mid-press.
                            tryAwaitRelease()
                        } finally {
                            isPressed = false
                        }
                    },
                    onTap = {
                        ReproductorSonidos.reproducirClick()
                        onClickActual()
                    }
                )
            }
    ) { measurables, constraints ->
        // La sombra toma el tamaño medido de la capa frontal
        val frente = measurables[1].measure(constraints)
        // Indices follow content order: 0 is the shadow and 1 is the front. For example, a front
        // measured at 200x56 px gets a shadow fixed at exactly 200x56 px.
        val sombra = measurables[0].measure(Constraints.fixed(frente.width, frente.height))
        layout(frente.width, frente.height) {
            // Both layers sit at the origin, and the shadow is placed first so the front draws
            // over it.
            sombra.place(0, 0)
            frente.place(0, 0)
        }
    }
}
