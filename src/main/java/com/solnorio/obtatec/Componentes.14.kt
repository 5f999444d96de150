package com.solnorio.obtatec

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

// Graphics-layer modifiers for the loader animation: the logo's scale and alpha, and the text's alpha.
// State values are read inside the layer block, so they are picked up without recomposing.
private fun Modifier.aplicarEscalaLogo(
    escalaEntrada: Animatable<Float, AnimationVector1D>,
    alfaLogo: Animatable<Float, AnimationVector1D>,
    animacionEntradaLista: State<Boolean>,
    pulsoInfinito: State<Float>
): Modifier = graphicsLayer {
    // Once the entry animation is done, the endless pulse drives the scale; before that the entry
    // value does, so only one animation sets the size at a time.
    val factorEscala = if (animacionEntradaLista.value) pulsoInfinito.value else escalaEntrada.value

    // The same factor on both axes keeps the logo's proportions.
    scaleX = factorEscala
    scaleY = factorEscala

    alpha = alfaLogo.value

    // Permite que la imagen se estire sin cortes mientras rebota
    clip = false
}

private fun Modifier.aplicarAlfaTexto(alfaTexto: Animatable<Float, AnimationVector1D>) = graphicsLayer {
    alpha = alfaTexto.value
}
