package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Each reported progress value is written straight into the Compose state, so observers recompose.
 */
suspend fun descargarActualizacion(
    info: InfoActualizacionRemota,
    progresoDescargaActualizacion: MutableState<Float>
) {
    // Descarga e instala la actualización, reflejando el progreso en el estado
    GestorActualizacionesKMP.descargarEInstalar(
        info.urlDescarga,
        { progresoActual ->
            progresoDescargaActualizacion.value = progresoActual
        }
    )
}
