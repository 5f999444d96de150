/*
 * Sets the last Drive copy label and starts loading the Gmail app key in the background, but only
 * while mostrarAjustes is true.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun buscarUltimaCopiaDrive(
    scope: CoroutineScope,
    mostrarAjustes: MutableState<Boolean>,
    ultimaCopiaDrive: MutableState<String>,
    emailUsuario: String,
    claveAppGmailInput: MutableState<String>
) {
    // When mostrarAjustes is false, nothing is set or launched.
    if (mostrarAjustes.value) {

        val tiempoUltimaCopia = leerPreferenciaFlujo("ultima_copia_drive")
        // Any stored value above zero counts as a recorded copy, while zero or a negative value
        // shows the no-copies text.
        if (tiempoUltimaCopia > 0L) {
            ultimaCopiaDrive.value = "Registrada en el dispositivo"
        } else {
            ultimaCopiaDrive.value = "No hay copias recientes"
        }

        // The label is already set before this IO job starts.
        scope.launch(Dispatchers.IO) { cargarClaveAppGmail(emailUsuario, claveAppGmailInput) }
    }
}
