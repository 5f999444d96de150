/*
 * Posts a gold warning that the purchase went through but syncing lagged, and touches no other
 * state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

suspend fun notificarCompraConRetraso(
    mostrarNotificacionPegadoState: MutableState<String>,
    colorNotificacionPegadoState: MutableState<String>
) {
        var mostrarNotificacionPegado by mostrarNotificacionPegadoState
        var colorNotificacionPegado by colorNotificacionPegadoState

        mostrarNotificacionPegado = "⚠️ Compra exitosa, pero hubo un retraso en la sincronización."
        // The colour is passed as a name string, as "verde" is in the bulk purchase success path.
        colorNotificacionPegado = "dorado"
    }
