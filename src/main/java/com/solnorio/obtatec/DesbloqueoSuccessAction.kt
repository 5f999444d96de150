/*
 * Reports a successful unlock by handing the new accesses to a callback, then requesting a toast.
 */
package com.solnorio.obtatec

private class DesbloqueoSuccessAction(
    val onDesbloqueoExitoso: (List<String>) -> Unit,
    val nuevosAccesos: List<String>,
    val onMostrarToast: (String, String) -> Unit,
) {
    fun notifySuccess() {
        // The access callback runs before the toast is requested.
        onDesbloqueoExitoso(nuevosAccesos)
        onMostrarToast("\u00a1Material desbloqueado exitosamente!", "verde")
    }
}
