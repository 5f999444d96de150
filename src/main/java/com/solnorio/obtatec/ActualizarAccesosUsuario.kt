package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Agrega el id del material actual a los accesos del usuario en Firestore (no duplica).
 */
internal suspend fun actualizarAccesosUsuario(usr: UsuarioPerfilAdmin, materialActual: MutableState<MaterialItem>) {
    try {
        // Without a profile nothing is written.
        val perfil = LousmFirebase.obtenerPerfil(usr.correo) ?: return
        // distinct drops the current id if it is already present and keeps the original order,
        // e.g. [a, b] plus b stays [a, b].
        val accesosAct = (perfil.accesos + materialActual.value.id).distinct()
        val token = LousmFirebase.obtenerIdToken()
        val campo = "accesos"
        // updateMask limits the PATCH to the accesos field; without it Firestore would drop every
        // other field of the profile document.
        val url = "https://firestore.googleapis.com/v1/projects/your-project-id/databases/(default)/documents/user_profiles/${usr.correo}?updateMask.fieldPaths=$campo"
        // Los ids se escapan para no romper el JSON construido a mano
        val arrayValue = accesosAct.joinToString(",") {
            val escapado = it.replace("\\", "\\\\").replace("\"", "\\\"")
            """{"stringValue": "$escapado"}"""
        }
        val body = """{"fields":{"$campo":{"arrayValue":{"values":[$arrayValue]}}}}"""
        ktorClient.patch(url) {
            token?.let { header("Authorization", "Bearer $it") }
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    } catch (e: Exception) {}
}
