/*
 * Records difusiones as active for one user in Firestore at
 * user_profiles/{emailUsuario}/crm_config/difusiones.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

suspend fun guardarDifusionesActivo(emailUsuario: String) {
    // Merging keeps the document's other fields, and any exception is silently dropped.
    try {
        Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_config")
            .document("difusiones")
            .set(mapOf("activo" to true), merge = true)
    } catch (_: Exception) {}
}
