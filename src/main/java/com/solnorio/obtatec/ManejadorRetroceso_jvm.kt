package com.solnorio.obtatec

import androidx.compose.runtime.Composable

/**
 * This desktop version registers nothing, so alRetroceder is never called.
 */
@Composable
actual fun ManejadorRetroceso(alRetroceder: () -> Unit) {
    // En escritorio no hace nada
}
