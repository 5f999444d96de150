package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lee los bytes de la imagen elegida, los sube a Firebase Storage
 * y guarda la URL de descarga resultante en los datos del material.
 */
suspend fun subirPortadaMaterial(
    file: PlatformFile,
    materialActual: MutableState<MaterialItem>,
    onMaterialEditado: (MaterialItem) -> Unit,
    subiendoImagen: MutableState<Boolean>
) {
    try {
        // 1. Extraemos los bytes de la imagen que seleccionó el usuario
        val imageBytes = file.readBytes()

        // 2. Pedimos el token de Auth que se envía como cabecera de la subida
        val token = LousmFirebase.obtenerIdToken()
        // %2F is the encoded "/", so id "abc" becomes the object "materiales/abc_portada.jpg"; the
        // same encoded path is reused in the download URL.
        val rutaCodificada = "materiales%2F${materialActual.value.id}_portada.jpg"

        // 3. Disparamos la subida HTTP a la API REST de Firebase Storage
        val url = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o?name=$rutaCodificada"
        val response: HttpResponse = ktorClient.post(url) {
            // With a null token the upload is still sent, only without the Authorization header.
            if (token != null) header(HttpHeaders.Authorization, "Bearer $token")
            contentType(ContentType.Application.OctetStream)
            setBody(imageBytes)
        }

        val resSubida = response.bodyAsText()

        // 4. Construimos la URL de descarga con el token devuelto por la subida
        val tokenMatch = Regex("\"downloadTokens\":\\s*\"([^\"]+)\"").find(resSubida)
        // Group 1 holds the token value; the status code is never checked, so a body without
        // downloadTokens gives null here.
        val dlToken = tokenMatch?.groupValues?.get(1)

        val downloadUrl = if (dlToken != null) {
            "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/$rutaCodificada?alt=media&token=$dlToken"
        } else {
            ""
        }

        // 5. Guardamos la nueva URL en el material
        LousmFirebase.actualizarCamposMaterial(
            materialActual.value.id,
            mapOf("imagenUrl" to downloadUrl)
        )

        val matModificado = materialActual.value.copy(imagenUrl = downloadUrl)
        materialActual.value = matModificado
        // The callback runs on Main after the state is updated, so both see the same material.
        withContext(Dispatchers.Main) { onMaterialEditado(matModificado) }

    } catch (e: Exception) {
        println("Error crítico subiendo imagen: ${e.message}")
    } finally {
        // Cleared in finally so the flag resets even if the upload, the field update or the
        // callback throws.
        subiendoImagen.value = false // La subida terminó, con o sin éxito
    }
}
