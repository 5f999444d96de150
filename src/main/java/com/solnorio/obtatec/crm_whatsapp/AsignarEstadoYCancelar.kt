package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

// --- Llamar a onAsignarEstadoMenu sin estado y cerrar el menú ---
// cancelandoMenu se pasa como State para poder actualizarlo
// desde aquí con cancelandoMenu.value = ...
suspend fun asignarEstadoYCancelar(
    onAsignarEstadoMenu: (String?, String?) -> Unit,
    cancelandoMenu: MutableState<Boolean>
) {
    onAsignarEstadoMenu(null, null)
    // The flag resets only after the callback returns. If the callback throws, it stays true.
    cancelandoMenu.value = false
}
