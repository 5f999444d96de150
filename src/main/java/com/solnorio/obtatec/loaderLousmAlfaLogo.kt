package com.solnorio.obtatec

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * [loaderLousmAlfaLogo] — Anima la opacidad del logo.
 *
 * @return Unit
 */
internal suspend fun loaderLousmAlfaLogo(alfaLogo: Animatable<Float, AnimationVector1D>) {
    // Suspends until the logo has faded fully in over 300 ms.
    alfaLogo.animateTo(1f, tween(300))
}
