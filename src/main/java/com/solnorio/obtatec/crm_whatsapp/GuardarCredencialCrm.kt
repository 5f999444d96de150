/*
 * Stores the trimmed Gmail app key in the user's profile document, then on the main thread clears
 * the saving flag and shows a confirmation for 2.5 seconds.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun guardarCredencialCrm(
    emailUsuario: String,
    claveAppGmailInput: String,
    onSetGuardandoCredencial: (Boolean) -> Unit,
    onSetCredencialGuardada: (Boolean) -> Unit
) {
    try {
        // merge = true keeps the profile's other fields intact.
        Firebase.firestore.collection("user_profiles").document(emailUsuario)
            .set(mapOf("claveAplicacionGmail" to claveAppGmailInput.trim()), merge = true)

        withContext(Dispatchers.Main) {
            onSetGuardandoCredencial(false)
            onSetCredencialGuardada(true)
        }

        // Keep the confirmation visible for a moment before resetting it
        delay(2500)
        withContext(Dispatchers.Main) { onSetCredencialGuardada(false) }
    } catch (e: Exception) {
        // On failure only the saving flag is cleared; no confirmation shows.
        withContext(Dispatchers.Main) { onSetGuardandoCredencial(false) }
    }
}
