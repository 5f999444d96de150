package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

suspend fun guardarMostrarBotonCatalogo(emailUsuario: String, nuevoEstado: Boolean) {
    try {
        val db = Firebase.firestore
        val docRef = db.collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_config")
            .document("catalogo")

        // set overwrites the whole catalogo document with this one field; failures are passed on
        // to the caller.
        docRef.set(mapOf("mostrarBoton" to nuevoEstado))
    } catch (e: Exception) {
        throw e
    }
}
