package com.solnorio.obtatec

import androidx.compose.runtime.Composable

/**
 * This desktop version registers nothing, so onBack is never called.
 */
@Composable
fun ManejadorRetroceso(onBack: () -> Unit) {
    // En escritorio no hace nada
}
