/*
 * Marks an import as refused by setting a fixed error message and clearing the import-in-progress
 * flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

// --- MARCAR ACCESO DENEGADO ---
fun marcarAccesoDenegado(
    errorImportacion: MutableState<String?>,
    importando: MutableState<Boolean>
) {
    errorImportacion.value = "ACCESO DENEGADO: La cuenta origen cerró el candado de exportación."
    importando.value = false
}
