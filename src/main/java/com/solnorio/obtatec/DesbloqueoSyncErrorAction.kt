/*
 * Requests a toast tagged dorado saying the purchase succeeded but synchronization failed.
 */
package com.solnorio.obtatec

private class DesbloqueoSyncErrorAction(val onMostrarToast: (String, String) -> Unit) {
    fun notifySyncError() {
        onMostrarToast("Compra exitosa, pero hubo un error de sincronizaci\u00f3n.", "dorado")
    }
}
