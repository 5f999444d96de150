package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

/** Guarda la preferencia `mostrarTasaCatalogo` en el perfil del usuario en Firestore, combinándola con los datos existentes. */
suspend fun guardarMostrarTasaCatalogoPerfil(emailUsuario: String, activo: Boolean) {
    // Any failure is swallowed, so the caller never learns whether the flag was stored.
    try {
        Firebase.firestore.collection("user_profiles")
            .document(emailUsuario)
            .set(mapOf("mostrarTasaCatalogo" to activo), merge = true)
    } catch (e: Exception) { }
}
