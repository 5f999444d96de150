package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

/**
 * Marca la solicitud del código de vinculación como finalizada.
 */
val ocultarSolicitudCodigo = fun(solicitandoCodigo: MutableState<Boolean>) {
    // Only clears the request flag; any code already shown stays unchanged.
    solicitandoCodigo.value = false
}
