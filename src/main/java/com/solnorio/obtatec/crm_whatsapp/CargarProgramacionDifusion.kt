/*
 * Fills the schedule-editing form from a saved broadcast, but only when its estado is
 * "programado". It copies the schedule type, then splits fechaProgramadaIso into year, month and
 * day, plus a 12-hour clock with AM/PM. Any other broadcast, or a null one, leaves every state
 * untouched.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal fun cargarProgramacionDifusion(
    difusionAEditar: DifusionGuardada?,
    tipoProgramacionState: MutableState<String>,
    anioSeleccionadoState: MutableState<String>,
    mesSeleccionadoState: MutableState<String>,
    diaSeleccionadoState: MutableState<String>,
    minutoRelojState: MutableState<String>,
    amPmState: MutableState<String>,
    horaRelojState: MutableState<String>
) {
    if (difusionAEditar != null && difusionAEditar.estado == "programado") {
        // A missing schedule type falls back to "unica".
        val tipo = difusionAEditar.tipoProgramacion ?: "unica"
        tipoProgramacionState.value = tipo

        val isoStr = difusionAEditar.fechaProgramadaIso
        if (isoStr != null && isoStr.contains("T")) {
            val fechaPart = isoStr.substringBefore("T").split("-")
            // The time is read after "T" up to the first "-", so a trailing offset is dropped; for
            // example, "14:30:00-05:00" gives ["14","30","00"].
            val horaPart = isoStr.substringAfter("T").substringBefore("-").split(":")

            if (fechaPart.size >= 3) {
                anioSeleccionadoState.value = fechaPart[0]
                mesSeleccionadoState.value = fechaPart[1]
                diaSeleccionadoState.value = fechaPart[2]
            }
            if (horaPart.size >= 2) {
                // An hour that cannot be parsed becomes 12, which is then shown as 12 PM.
                val h24 = horaPart[0].toIntOrNull() ?: 12
                minutoRelojState.value = horaPart[1]
                amPmState.value = if (h24 >= 12) "PM" else "AM"
                // This converts 24-hour time to 12-hour time: 14 becomes 02 PM, 0 becomes 12 AM,
                // and 12 stays 12 PM.
                var h12 = if (h24 > 12) h24 - 12 else h24
                if (h12 == 0) h12 = 12
                horaRelojState.value = h12.toString().padStart(2, '0')
            }
        }
    }
}
