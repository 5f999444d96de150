/*
 * Stores one user's AI on/off flag as the boolean field activo in Firestore, written when the
 * instance is invoked from a coroutine.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

class ActualizarEstadoIA(
    private val emailUsuario: String,
    private val nuevoEstado: Boolean
) {
    suspend operator fun invoke() {
        try {
            val iaRef = Firebase.firestore
                .collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_config")
                .document("ia")

            val data = mapOf("activo" to nuevoEstado)

            // Merging writes only activo, keeps the document's other fields, and creates the
            // document if it is absent.
            iaRef.set(data, merge = true)
        } catch (e: Exception) {
            // Los errores al guardar el estado se propagan al llamador
            throw e
        }
    }
}
