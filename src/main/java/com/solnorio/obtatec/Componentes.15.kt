/*
 * Shows a full-screen loading overlay: a tinted icon over a nearly opaque background with a label
 * beneath it, and both fade and scale in once when first composed. One LaunchedEffect starts three
 * parallel entry animations. When the spring scale finishes, it sets a flag, and only after that
 * does the icon layer multiply in the endless breathing pulse.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.bebel_black
import obtatec.composeapp.generated.resources.ic_lousm

// Whether the dark theme is active; defaults to light.

@Composable
fun AnimatedVisibilityScope.LoaderLousm(texto: String? = null) {
    // The theme flag picks the background and text colours, while the icon tint stays the same in
    // both themes.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorIcono = ColoresLousm.turquesa
    val colorTexto = if (esOscuro) Color.White else Color.Black
    val fuenteBebas = FontFamily(Font(Res.font.bebel_black))

    val alfaLogo = remember { Animatable(0f) }
    val alfaTexto = remember { Animatable(0f) }
    // Starts at 40% size so the bouncy spring grows the logo from 0.4 to 1, overshooting past 1
    // before settling.
    val escalaEntrada = remember { Animatable(0.4f) }

    val transicionInfinita = rememberInfiniteTransition(label = "RespiracionLoader")

    // The pulse swings from 0.95 to 1.05 over 1100 ms and back again because of Reverse, and it
    // runs from first composition even while it is ignored.
    val escalaPulso by transicionInfinita.animateFloat(
        initialValue = 0.95f, targetValue = 1.05f,
        animationSpec = infiniteRepeatable(animation = tween(1100, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse), label = "EscalaPulso"
    )

    // Keeps the pulse out of the entry: without it, a spring value of 0.7 would be drawn as 0.7 ×
    // 1.05 = 0.735.
    var estaListoParaAnimarInfinito by remember { mutableStateOf(false) }

    // Keyed on Unit, so recompositions don't restart the entry animations.
    LaunchedEffect(Unit) {
        // The text waits 100 ms and then fades for 500 ms, ending at 600 ms, the same moment the
        // logo fade ends.
        launch { alfaTexto.animateTo(1f, tween(500, delayMillis = 100)) }
        launch { alfaLogo.animateTo(1f, tween(600)) }
        launch {
            escalaEntrada.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
            // Runs only after animateTo returns, which is when the spring has settled.
            estaListoParaAnimarInfinito = true
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(colorFondo.copy(alpha = 0.92f)).pointerInput(Unit) {},
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // State is read inside the graphicsLayer block, so each frame updates the layer
            // without recomposing; after entry the scale is 1 × pulse, between 0.95 and 1.05.
            Icon(painter = painterResource(Res.drawable.ic_lousm), contentDescription = "Cargando Lousm...", modifier = Modifier.size(78.dp).graphicsLayer { val pulso = if (estaListoParaAnimarInfinito) escalaPulso else 1f; scaleX = escalaEntrada.value * pulso; scaleY = escalaEntrada.value * pulso; alpha = alfaLogo.value }, tint = colorIcono)
            Spacer(Modifier.height(18.dp))

            val txt = (texto ?: "LOUSM").uppercase()
            // The style depends only on whether text is null: no text gives 18sp with 4sp spacing,
            // and any given text gets 13sp with 1.5sp.
            val sz = if (texto == null) 18.sp else 13.sp
            val ls = if (texto == null) 4.sp else 1.5.sp
            // Horizontal padding keeps long text 32dp from the edges, and wrapped lines stay
            // centred.
            Text(text = txt, color = colorTexto, fontSize = sz, fontFamily = fuenteBebas, letterSpacing = ls,
                textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 32.dp).graphicsLayer { alpha = alfaTexto.value })
        }
    }
}
