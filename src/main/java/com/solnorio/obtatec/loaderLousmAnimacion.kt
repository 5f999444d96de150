/*
 * Plays the loader's entrance: the logo fade and the scale spring run in parallel in the receiver
 * scope, and the text fades in after a short pause.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [loaderLousmAnimacion] — Ejecuta la secuencia de animaciones de entrada del loader.
 *
 * @return Unit
 */
internal suspend fun CoroutineScope.loaderLousmAnimacion(
    alfaTexto: Animatable<Float, AnimationVector1D>,
    alfaLogo: Animatable<Float, AnimationVector1D>,
    escalaEntrada: Animatable<Float, AnimationVector1D>,
    animacionEntradaLista: MutableState<Boolean>,
) {
    launch { loaderLousmAlfaLogo(alfaLogo) }
    launch { loaderLousmEscalaEntrada(escalaEntrada) }
    delay(200)
    alfaTexto.animateTo(1f, tween(280))
    // Set about 480 ms in (200 ms delay plus 280 ms fade); the scale spring launched above is not
    // awaited and may still be settling.
    animacionEntradaLista.value = true
}
