/*
 * Saves or clears a contact's menu state in the estadoMenu field of
 * user_profiles/{email}/crm_contactos/{number}, then mirrors the change in the shared in-memory
 * map on the main dispatcher. Desktop writes go through the Firestore REST API as an authenticated
 * Ktor PATCH, and other platforms use the Firebase SDK. A null idMenu clears the field; otherwise
 * a map of idMenu, idNodoLocal and a timestamp is written.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.LousmFirebase
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarEstadoMenuContacto(
    idMenu: String?,
    esDesktop: Boolean,
    emailUsuario: String,
    numeroTarget: String,
    ktorClient: HttpClient,
    idNodoLocal: String?,
    estadosMenusContactos: MutableMap<String, Map<String, Any>> // Pasá el estado global
) {
    try {
        // A null idMenu removes the field entirely instead of storing a null value.
        if (idMenu == null) {
            // Eliminar campo en Firestore
            if (esDesktop) {
                val token = LousmFirebase.obtenerIdToken()
                val url = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$numeroTarget"
                // The update mask names estadoMenu while the body carries no fields, so the PATCH
                // deletes only that field and leaves the rest of the contact document in place.
                ktorClient.patch("$url?updateMask.fieldPaths=estadoMenu") {
                    // With no token, the request is still sent, just without an Authorization
                    // header.
                    if (token != null) {
                        header("Authorization", "Bearer $token")
                    }
                    contentType(ContentType.Application.Json)
                    setBody("""{"fields":{}}""")
                }
            } else {
                val firestore = Firebase.firestore
                firestore.collection("user_profiles")
                    .document(emailUsuario)
                    .collection("crm_contactos")
                    .document(numeroTarget)
                    .updateFields("estadoMenu" to FieldValue.delete)
            }
            // The local map changes only after the remote write returns; if the write throws, the
            // catch skips this step.
            withContext(Dispatchers.Main) {
                quitarEstadoMenuContacto(estadosMenusContactos, numeroTarget)
            }
            return
        }

        // Epoch milliseconds, stored below as a plain number.
        val timestamp = getTimeMillis()  // Milisegundos UTC

        // A null idNodoLocal becomes an empty string here and in the REST body, so both paths
        // store the same values.
        val estadoObj = mapOf(
            "idMenu" to idMenu,
            "idNodoLocal" to (idNodoLocal ?: ""),
            "timestamp" to timestamp
        )

        if (esDesktop) {
            // Para escritorio, guardar en documento contacto con estadoMenu
            val token = LousmFirebase.obtenerIdToken()
            val url = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos/$numeroTarget"

            ktorClient.patch("$url?updateMask.fieldPaths=estadoMenu") {
                if (token != null) {
                    header("Authorization", "Bearer $token")
                }
                contentType(ContentType.Application.Json)
                // REST typed values: the timestamp goes as integerValue inside quotes, e.g.
                // "integerValue":"1700000000000".
                setBody(
                    """{"fields":{"estadoMenu":{"mapValue":{"fields":{"idMenu":{"stringValue":"$idMenu"},"idNodoLocal":{"stringValue":"${idNodoLocal ?: ""}"},"timestamp":{"integerValue":"$timestamp"}}}}}}"""
                )
            }
        } else {
            // Para Android
            val firestore = Firebase.firestore
            // merge = true replaces only estadoMenu and keeps the contact's other fields.
            firestore.collection("user_profiles")
                .document(emailUsuario)
                .collection("crm_contactos")
                .document(numeroTarget)
                .set(
                    mapOf("estadoMenu" to estadoObj),
                    merge = true
                )
        }

        // Actualizar estado global
        withContext(Dispatchers.Main) {
            // The three-argument overload receives the same estadoObj that was written remotely.
            guardarEstadoMenuContacto(estadosMenusContactos, numeroTarget, estadoObj)
        }

    } catch (e: Exception) {
        // Errors are only printed, so callers get no failure signal.
        e.printStackTrace()
    }
}
