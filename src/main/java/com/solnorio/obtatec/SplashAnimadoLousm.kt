/*
 * Shows a full-screen splash with a tinted logo and a "LOUSM" label, then calls
 * onAnimacionCompletada when its animation ends. Three Animatables hold the scale, the alpha of
 * the whole group and the alpha of the label. One LaunchedEffect runs them in a fixed order. The
 * graphicsLayer blocks read their values, so changes are picked up in the layer rather than during
 * composition.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_lousm

@Composable
fun SplashAnimadoLousm(esOscuro: Boolean, bebelBlack: FontFamily, onAnimacionCompletada: () -> Unit) {
    val fondoApp = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorLogo = ColoresLousm.turquesa
    val colorTexto = if (esOscuro) Color.White else Color.Black

    // Instanciamos las animaciones atadas al ciclo de vida del Splash
    val escalaAnim = remember { Animatable(0.4f) }
    // alfaAnim fades the whole column, logo and label together. alfaTexto covers only the label,
    // so the label stays hidden while the logo appears.
    val alfaAnim = remember { Animatable(0.0f) }
    val alfaTexto = remember { Animatable(0f) }

    // Keyed on Unit, the sequence starts once when the splash enters composition. It is cancelled
    // if the splash leaves, and then the callback is never called.
    LaunchedEffect(Unit) {
        delay(120) // Tiempo de carga inicial (Latido rápido)
        
        // The fade and the spring run as concurrent child coroutines and are not awaited. The
        // label's 250 ms pause therefore counts from their start, so the label fades in from 370
        // to 670 ms.
        launch { alfaAnim.animateTo(1f, animationSpec = tween(350)) }
        launch {
            escalaAnim.animateTo(1f, animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
        }
        delay(250) // Pausa antes del desvanecimiento del texto
        alfaTexto.animateTo(1f, animationSpec = tween(300))

        delay(650) // Tiempo durante el cual el logo permanece visible antes de colapsar (Latido corto)

        // Efecto de Colapso Sincronizado
        val j_escala = launch { escalaAnim.animateTo(1.08f, animationSpec = tween(240)) }
        val j_alfa = launch { alfaAnim.animateTo(0f, animationSpec = tween(220)) }
        // Both jobs are joined, so the callback waits for the longer 240 ms tween and fires near
        // 1590 ms.
        j_escala.join()
        j_alfa.join()
        
        delay(30)
        onAnimacionCompletada()
    }

    Box(
        modifier = Modifier.fillMaxSize().background(fondoApp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.graphicsLayer {
                scaleX = escalaAnim.value
                scaleY = escalaAnim.value
                alpha = alfaAnim.value
                clip = false
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                painter = painterResource(Res.drawable.ic_lousm), 
                contentDescription = "Logo Lousm", 
                modifier = Modifier.size(92.dp), 
                tint = colorLogo
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "LOUSM",
                modifier = Modifier.graphicsLayer { alpha = alfaTexto.value },
                color = colorTexto,
                fontSize = 20.sp,
                fontFamily = bebelBlack,
                letterSpacing = 4.sp
            )
        }
    }
}
