/*
 * Applies two CRM settings: it writes the export flag into Compose state, then passes the
 * catalog-button flag to the callback.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal suspend fun ajustesSistemaCRMAplicar(
    per: Boolean,
    onMostrarBotonCatalogoChange: (Boolean) -> Unit,
    cat: Boolean,
    permitirExportacion: MutableState<Boolean>
) {
    permitirExportacion.value = per
    onMostrarBotonCatalogoChange(cat)
}
