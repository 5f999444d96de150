/*
 * Springs the entrance scale to 1 with medium-bouncy damping and low stiffness, so it overshoots
 * slightly before settling; the call suspends until the spring comes to rest.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

/**
 * [loaderLousmEscalaEntrada] — Anima la escala de entrada.
 *
 * @return Unit
 */
internal suspend fun loaderLousmEscalaEntrada(
    escalaEntrada: Animatable<Float, AnimationVector1D>,
) {
    escalaEntrada.animateTo(1f, spring(Spring.DampingRatioMediumBouncy, Spring.StiffnessLow))
}
