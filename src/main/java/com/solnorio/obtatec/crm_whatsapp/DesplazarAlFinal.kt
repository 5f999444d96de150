/*
 * Animates the scroll state to its largest offset so the end shows.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.ScrollState

suspend fun desplazarAlFinal(scroll: ScrollState) {
    scroll.animateScrollTo(scroll.maxValue)
}
