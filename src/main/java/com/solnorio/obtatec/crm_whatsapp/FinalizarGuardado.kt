/*
 * Completes a successful save. It stores the saved config as the new baseline, clears the saving
 * flag, reports the chosen provider and closes only when asked.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

import com.solnorio.obtatec.ConfiguracionIa

internal fun finalizarGuardado(
    configFinal: ConfiguracionIa,
    onGuardarProveedor: (String) -> Unit,
    cerrarAlTerminar: Boolean,
    onCerrar: () -> Unit,
    configOriginal: MutableState<ConfiguracionIa?>,
    guardando: MutableState<Boolean>,
    proveedorIA: MutableState<String>
) {
    configOriginal.value = configFinal
    guardando.value = false
    onGuardarProveedor(proveedorIA.value)
    if (cerrarAlTerminar) {
        onCerrar()
    }
}
