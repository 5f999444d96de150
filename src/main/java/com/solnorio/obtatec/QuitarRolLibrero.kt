/*
 * Sets isBookseller to false in the email's user_profiles document, swallowing any failure so
 * callers get no signal.
 */
package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

suspend fun quitarRolLibrero(email: String) {
    try {
        Firebase.firestore.collection("user_profiles")
            .document(email)
            .update(mapOf("isBookseller" to false))
    } catch (e: Exception) { }
}
