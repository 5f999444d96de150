/*
 * Bounces the animated value to -5 and back to 0 and suspends until it is done.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animacionPuntosEscribiendo3(anim3: Animatable<Float, AnimationVector1D>) {
    anim3.animateTo(-5f, tween(200, 0, FastOutSlowInEasing))
    // The return leg starts only after the first leg ends, so one bounce takes about 400 ms.
    anim3.animateTo(0f, tween(200, 0, FastOutSlowInEasing))
}
