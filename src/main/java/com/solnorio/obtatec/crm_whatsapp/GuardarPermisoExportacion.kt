package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

// --- GUARDAR PERMISO REMOTO ---
suspend fun guardarPermisoExportacion(emailUsuario: String, nuevoEstado: Boolean) {
    try {
        val docRef = Firebase.firestore
            .collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_config")
            .document("exportacion")

        // Without merge options, set replaces the whole document. Any failure is passed on, so
        // callers learn whether the permission was saved.
        docRef.set(mapOf("permitido" to nuevoEstado))
    } catch (e: Exception) {
        // El error se propaga al llamador
        throw e
    }
}
