package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

/** Guarda la preferencia `tasaBCV` en el perfil del usuario en Firestore, combinándola con los datos existentes. */
suspend fun guardarTasaBcvPerfil(emailUsuario: String, activo: Boolean) {
    try {
        // merge = true keeps the profile's other fields; a plain set would overwrite the whole
        // document.
        Firebase.firestore.collection("user_profiles")
            .document(emailUsuario)
            .set(mapOf("tasaBCV" to activo), merge = true)
    } catch (e: Exception) { /* ignorar si falla */ }
}
