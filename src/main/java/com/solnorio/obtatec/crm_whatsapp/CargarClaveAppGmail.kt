package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Intenta leer la contraseña de aplicación de Gmail previamente guardada
 * en el documento del usuario dentro de la colección Firestore 'user_profiles'.
 */
suspend fun cargarClaveAppGmail(emailUsuario: String, claveAppGmailInput: MutableState<String>) {
    // Failures fetching the document are ignored, leaving the input untouched.
    try {
        val db = Firebase.firestore
        val userDoc = db.collection("user_profiles").document(emailUsuario).get()
        // If reading the field throws, an empty string is used and the input is cleared.
        val claveGuardada = try {
            userDoc.get<String>("claveAplicacionGmail")
        } catch (e: Exception) { "" }
        withContext(Dispatchers.Main) { claveAppGmailInput.value = claveGuardada }
    } catch (e: Exception) { }
}
