/*
 * Either opens the benefits section or animates its list to the bottom, depending on the shared
 * expanded flag, which it sets but never clears.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

private suspend inline fun expandBenefitsScroll(
    estadoScrollListaBeneficios: ScrollState,
    estaSeccionExpandidaArriba: MutableState<Boolean>,
) {
    // First tap only expands the section; later taps scroll the list to its end
    if (!estaSeccionExpandidaArriba.value) {
        estaSeccionExpandidaArriba.value = true
        return
    }
    // maxValue is read once at call time, so content added during the 450 ms animation is not
    // reached.
    estadoScrollListaBeneficios.animateScrollTo(
        value     = estadoScrollListaBeneficios.maxValue,
        animationSpec = tween(
            durationMillis = 450,
            easing         = FastOutSlowInEasing,
        ),
    )
}
