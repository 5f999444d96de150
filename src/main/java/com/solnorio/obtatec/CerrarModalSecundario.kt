package com.solnorio.obtatec

/**
 * Cierra el modal.
 */
internal fun cerrarModalSecundario(onDismiss: () -> Unit) {
    // Only forwards to onDismiss; no sending or error state is reset here.
    onDismiss()
}
