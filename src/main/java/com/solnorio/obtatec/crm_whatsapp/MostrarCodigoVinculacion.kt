package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

/**
 * Función de ayuda para mostrar el código de vinculación en la UI.
 * Formatea la cadena pura (ej. "JGNQJKKC") agregando un guion cada 4 caracteres ("JGNQ-JKKC").
 */
val mostrarCodigoVinculacion = fun(codigo: String, codigoVinculacion: MutableState<String>, solicitandoCodigo: MutableState<Boolean>) {
    // Groups of four; a shorter final group is kept, so ten characters give 4-4-2.
    codigoVinculacion.value = codigo.chunked(4).joinToString("-")
    solicitandoCodigo.value = false
}
