/*
 * Suspend function object that writes its two constructor values into caller-owned state when
 * invoked, so running it again simply rewrites the same values.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class TasaInicioUpdater(
    private val mInicio: Boolean,
    private val tasaFinal: Double,
    private val mostrarTasaInicio: MutableState<Boolean>,
    private val tasaActiva: MutableState<Double>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        mostrarTasaInicio.value = mInicio
        tasaActiva.value = tasaFinal
    }
}
