package com.solnorio.obtatec

import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

//  HELPER: ACTUALIZAR ACCESOS DIRECTAMENTE EN FIRESTORE (user_profiles)
//  Escribe accesos en user_profiles y luego los envia mediante LousmFirebase.actualizarCamposPerfil
suspend fun actualizarAccesosPerfil(emailUsuario: String, nuevosAccesos: List<String>) {
    val token = LousmFirebase.obtenerIdToken()
    val baseUrl = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents"
    val urlPerfil = "$baseUrl/user_profiles/$emailUsuario"
    val valoresArray = nuevosAccesos.joinToString(",") {
        // Escapa comillas y barras para no romper el JSON
        val escapado = it.replace("\\", "\\\\").replace("\"", "\\\"")
        """{"stringValue": "$escapado"}"""
    }
    val bodyAccesos = """{"fields":{"accesos":{"arrayValue":{"values":[$valoresArray]}}}}"""

    // 1. Escribir accesos en user_profiles; un fallo aqui no impide el paso 2
    try {
        ktorClient.patch("$urlPerfil?updateMask.fieldPaths=accesos") {
            if(token != null) header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.Json)
            setBody(bodyAccesos)
        }
    } catch (_: Exception) {}
    // 2. Actualizar el campo accesos mediante LousmFirebase.actualizarCamposPerfil
    try {
        LousmFirebase.actualizarCamposPerfil(emailUsuario, mapOf("accesos" to nuevosAccesos))
    } catch (_: Exception) {}
}
