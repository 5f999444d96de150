package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

/** Marca la carga como terminada. */
fun marcarCargaTerminada(cargandoDatos: MutableState<Boolean>) {
    // Only the loading flag changes; no config state is touched.
    cargandoDatos.value = false
}
