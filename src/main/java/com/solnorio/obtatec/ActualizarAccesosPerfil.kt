/*
 * Filters the current material's id out of a profile's accesos and PATCHes only that field back
 * through Firestore's REST API; exceptions are swallowed silently.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Removes the current material from the profile's "accesos" list and writes the list back to Firestore.
suspend fun actualizarAccesosPerfil(emailTarget: String, materialActual: MutableState<MaterialItem>) {
    try {
        // A missing profile returns before any request; all matching ids are removed, so [a, b, a]
        // minus a leaves [b].
        val accesosAct = (LousmFirebase.obtenerPerfil(emailTarget) ?: return).accesos.filter { it != materialActual.value.id }
        val token      = LousmFirebase.obtenerIdToken()
        // The updateMask keeps other profile fields untouched.
        val url        = "https://firestore.googleapis.com/v1/projects/sample-project/databases/(default)/documents/user_profiles/$emailTarget?updateMask.fieldPaths=accesos"
        val arrayVal   = accesosAct.joinToString(",") { """{"stringValue": "$it"}""" }
        // An empty list is sent as an arrayValue without a values key.
        val body       = if (accesosAct.isEmpty()) """{"fields":{"accesos":{"arrayValue":{}}}}"""
        else """{"fields":{"accesos":{"arrayValue":{"values":[$arrayVal]}}}}"""
        ktorClient.patch(url) {
            if (token != null) header("Authorization", "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    } catch (_: Exception) {}
}
