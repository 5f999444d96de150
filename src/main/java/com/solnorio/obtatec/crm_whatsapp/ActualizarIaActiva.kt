/*
 * Sets the iaActiva flag on one contact document under user_profiles/{email}/crm_contactos/{chat}.
 * Desktop uses the Firestore REST API with an ID token; other platforms use the Firebase SDK.
 * Errors are printed and rethrown.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.getPlatform

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class ActualizarIaActiva(private val emailUsuario: String, private val chatActivo: String, private val nuevoEstado: Boolean, private val ktorClient: HttpClient) {
    suspend operator fun invoke() {
        try {
            if (getPlatform().name.contains("Desktop", ignoreCase = true)) {
                // Desktop goes through the Firestore REST API; on 404 the patch is repeated without the field mask
                val token = LousmFirebase.obtenerIdToken()
                val url = "https://firestore.googleapis.com/v1/projects/your-project-id/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$chatActivo"
                // Firestore's typed value format; nuevoEstado interpolates as true or false.
                val body = """{"fields":{"iaActiva":{"booleanValue":$nuevoEstado}}}"""
                // The update mask limits the write to iaActiva so the contact's other fields
                // survive; a null token sends no Authorization header.
                var res = ktorClient.patch("$url?updateMask.fieldPaths=iaActiva") { if (token != null) header("Authorization", "Bearer $token"); contentType(ContentType.Application.Json); setBody(body) }
                if (res.status.value == 404) res = ktorClient.patch(url) { if (token != null) header("Authorization", "Bearer $token"); contentType(ContentType.Application.Json); setBody(body) }
                // Any non-2xx status throws IllegalStateException, which the catch below prints
                // and rethrows.
                check(res.status.isSuccess()) { "iaActiva update failed with status ${res.status.value}" }
            } else {
                // merge = true keeps existing fields and creates the document if it is missing.
                Firebase.firestore.collection("user_profiles").document(emailUsuario).collection("crm_contactos").document(chatActivo).set(mapOf("iaActiva" to nuevoEstado), merge = true)
            }
        } catch (e: Exception) { e.printStackTrace(); throw e }
    }
}
