package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun borrarMaterialesSeleccionados(
    seleccionados: MutableState<Set<String>>,
    materiales: MutableState<List<MaterialItem>>,
    mostrarModalBorrarMasivo: MutableState<Boolean>,
    estaCargando: MutableState<Boolean>
) {
    // Any exception here skips the local list update, but the finally block still clears the
    // loading flag.
    try {
        val token = LousmFirebase.obtenerIdToken()

        // 1. Procesamos el borrado de Storage y Firestore para cada material seleccionado
        val fallidos = mutableSetOf<String>()
        for (id in seleccionados.value) {
            // Each delete has its own try, so one failure doesn't stop the Firestore delete or the
            // remaining IDs. Only a failed Firestore delete keeps the material.
            try {
                // Borrar foto de Storage
                ktorClient.request("https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/materiales%2F${id}_portada.jpg") {
                    method = HttpMethod.Delete
                    // With no token, the request goes out without an Authorization header.
                    if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                }
            } catch (_: Exception) { }

            try {
                // Borrar ficha de Firestore
                val respFicha = ktorClient.request("https://firestore.googleapis.com/v1/projects/demo-project/databases/(default)/documents/materiales/${id}") {
                    method = HttpMethod.Delete
                    if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                }
                if (!respFicha.status.isSuccess()) fallidos.add(id)
            } catch (_: Exception) { fallidos.add(id) }
        }

        if (fallidos.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                seleccionados.value = seleccionados.value - fallidos
            }
        }

        // 2. LIMPIEZA DE "HUÉRFANOS": Buscamos si a algún administrador le quedó asignado un material borrado
        try {
            val usuariosAdmin = LousmFirebase.obtenerUsuariosAdmin()
            for (usr in usuariosAdmin) {
                // Verificamos si alguno de los IDs borrados estaba en la lista de accesos de este usuario
                val tieneHuerfanos = usr.accesos.any { it in seleccionados.value }
                if (tieneHuerfanos) {
                    // lista limpia de IDs de accesos
                    val accesosLimpios = usr.accesos.filter { it !in seleccionados.value }

                    // Actualizar Firestore para quitar la referencia en su ficha
                    val urlPerfil = "https://firestore.googleapis.com/v1/projects/demo-project/databases/(default)/documents/user_profiles/${usr.correo}?updateMask.fieldPaths=accesos"
                    val arrayVal = accesosLimpios.joinToString(",") { "{\"stringValue\": \"$it\"}" }
                    // Example: accesos [a, b, c] with {b} selected sends [a, c]. An empty list
                    // sends arrayValue with no values.
                    val bodyAccesos = if (accesosLimpios.isEmpty()) {
                        "{\"fields\":{\"accesos\":{\"arrayValue\":{}}}}" // Enviamos array vacío
                    } else {
                        "{\"fields\":{\"accesos\":{\"arrayValue\":{\"values\":[$arrayVal]}}}}"
                    }

                    ktorClient.request(urlPerfil) {
                        method = HttpMethod.Patch
                        if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
                        contentType(ContentType.Application.Json)
                        setBody(bodyAccesos)
                    }
                }
            }
        } catch (_: Exception) { }

        withContext(Dispatchers.Main) {
            // The local list is filtered only by the materials whose Firestore deletes succeeded.
            finalizarBorradoMasivo(materiales, seleccionados, mostrarModalBorrarMasivo)
        }
    } catch (_: Exception) {
    } finally {
        withContext(Dispatchers.Main) {
            estaCargando.value = false
        }
    }
}
