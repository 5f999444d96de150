/*
 * Creates a new material record. It derives a slug from the title and stops if the slug is blank
 * or a Firestore document with that id already exists. Otherwise it can upload the cover bytes to
 * Firebase Storage, writes the document, adds the item to the UI list and grants access on the
 * selected users' profiles. All state arrives as Compose MutableState, and each early return sets
 * the error text and clears the loading flag on the Main dispatcher. The steps run in this order
 * because the document id, the image object name and the access entries all come from the slug.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarMaterial(
    nuevoTitle: MutableState<String>,
    errorAlta: MutableState<String>,
    estaCargando: MutableState<Boolean>,
    nuevaPortadaBytes: MutableState<ByteArray?>,
    nuevoTypes: MutableState<List<String>>,
    nuevoPrice: MutableState<String>,
    nuevoLink: MutableState<String>,
    nuevoCategory: MutableState<String>,
    nuevoContent: MutableState<String>,
    nuevoAvailable: MutableState<Boolean>,
    materiales: MutableState<List<MaterialItem>>,
    mostrarModalAlta: MutableState<Boolean>,
    usuariosACopiarAcceso: MutableState<List<String>>
) {
    // The slug is the document id, so a blank result stops the flow before any network call.
    val slugId = generarSlug(nuevoTitle.value)
    if (slugId.isBlank()) {
        withContext(Dispatchers.Main) { MostrarErrorTitulo(errorAlta, estaCargando)() }
        return
    }

    // A single token is fetched once and reused for every request below; when it is null, each
    // request is sent without an Authorization header.
    val token = LousmFirebase.obtenerIdToken()
    val urlCheck = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/materiales/$slugId"
    // An exception on the existence check becomes null, which the next condition treats as "no
    // existing document", so creation continues.
    val checkRes = try {
        ktorClient.get(urlCheck) { token?.let { header("Authorization", "Bearer $it") } }
    } catch (e: Exception) { null }

    // Only a 2xx status counts as a duplicate; a 404 or any other status lets creation go ahead.
    if (checkRes != null && checkRes.status.value in 200..299) {
        withContext(Dispatchers.Main) { MostrarErrorDuplicado(errorAlta, estaCargando)() }
        return
    }

    // 2. URL Imagen
    var urlFinalNube = ""
    val portadaBytes = nuevaPortadaBytes.value
    // The upload only happens when a cover was picked; without one, imagenUrl is stored as an
    // empty string.
    if (portadaBytes != null) {
        // The slash in the object path is written as %2F so the whole name travels as one encoded
        // value.
        val rutaCodificada = "materiales%2F${slugId}_portada.jpg"
        try {
            val res = ktorClient.post("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.firebasestorage.app/o?name=$rutaCodificada") {
                token?.let { header("Authorization", "Bearer $it") }
                contentType(ContentType.Application.OctetStream)
                setBody(portadaBytes)
            }.bodyAsText()
            // The download token is pulled from the upload response with a regex. If it is
            // missing, or the upload throws, no URL is built and the document keeps an empty
            // imagenUrl.
            val tk = Regex("\"downloadTokens\":\\s*\"([^\"]+)\"").find(res)?.groupValues?.get(1)
            if (tk != null) urlFinalNube = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.firebasestorage.app/o/$rutaCodificada?alt=media&token=$tk"
        } catch (e: Exception) { println("Error subiendo foto: ${e.message}") }
    }

    // 3. Crear Firestore
    val typesFormatted = nuevoTypes.value.joinToString(",") { "{\"stringValue\": \"$it\"}" }
    // Backslashes are escaped before quotes so the backslashes added for quotes are not doubled;
    // for example, a"b becomes a\"b inside the JSON string.
    val tEsc = nuevoTitle.value.replace("\\", "\\\\").replace("\"", "\\\"")
    // A price that does not parse, such as "abc", is stored as 0.0, and the UI item below uses the
    // same fallback.
    val pr = nuevoPrice.value.toDoubleOrNull() ?: 0.0
    val jsonNube = """
                                { "fields": {
                                    "title": {"stringValue": "${tEsc}"},
                                    "price": {"doubleValue": $pr},
                                    "link": {"stringValue": "${nuevoLink.value.replace("\\", "\\\\").replace("\"", "\\\"")}"},
                                    "category": {"stringValue": "${nuevoCategory.value.replace("\\", "\\\\").replace("\"", "\\\"")}"},
                                    "type": {"arrayValue": {"values": [${typesFormatted}]}},
                                    "content": {"stringValue": "${nuevoContent.value.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"")}"},
                                    "available": {"booleanValue": ${nuevoAvailable.value}},
                                    "imagenUrl": {"stringValue": "$urlFinalNube"}
                                }}
                            """.trimIndent()
    val creado = try {
        // A PATCH on the same path used by the check creates the document under the slug id; only
        // a 2xx status counts as created.
        ktorClient.patch(urlCheck) {
            token?.let { header("Authorization", "Bearer $it") }
            contentType(ContentType.Application.Json)
            setBody(jsonNube)
        }.status.value in 200..299


    } catch (e: Exception) {
        println("Error creando documento: ${e.message}")
        false
    }
    if (!creado) {
        withContext(Dispatchers.Main) {
            errorAlta.value = "Error creando documento"
            estaCargando.value = false
        }
        return
    }

    // 4. Lista visual UI
    val nuevo = MaterialItem(
        id = slugId,
        title = nuevoTitle.value,
        price = nuevoPrice.value.toDoubleOrNull() ?: 0.0,
        link = nuevoLink.value,
        category = nuevoCategory.value,
        type = nuevoTypes.value,
        content = nuevoContent.value,
        available = nuevoAvailable.value,
        imagenUrl = urlFinalNube
    )
    withContext(Dispatchers.Main) {

        // This runs on Main because the helper receives the Compose states and the new item.
        guardarNuevoMaterial(
            nuevo, materiales, mostrarModalAlta, nuevoTitle, nuevoPrice,
            nuevoLink, nuevoCategory, nuevoContent, nuevoAvailable,
            nuevaPortadaBytes, errorAlta
        )
    }
    // 5. Sincronizar Clientes
    val targetEmails = usuariosACopiarAcceso.value
    if (targetEmails.isNotEmpty()) {
        targetEmails.forEach { email ->
            try {
                val p = LousmFirebase.obtenerPerfil(email)
                if (p != null) {
                    // Appending the slug and calling distinct keeps the list free of repeats; for
                    // example, [a, b] plus b stays [a, b].
                    val updated = (p.accesos + slugId).distinct()
                    // The updateMask on accesos limits the write to that field, so the profile's
                    // other fields are left untouched.
                    val u = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$email?updateMask.fieldPaths=accesos"
                    val b = "{\"fields\":{\"accesos\":{\"arrayValue\":{\"values\":[${updated.joinToString(",") { "{\"stringValue\": \"$it\"}" }}]}}}}"
                    ktorClient.patch(u) {
                        token?.let { header("Authorization", "Bearer $it") }
                        contentType(ContentType.Application.Json); setBody(b)
                    }
                }
            } catch (e: Exception) {
                // Se ignora el fallo y se sigue con el siguiente usuario
            }
        }
        // The selection is cleared after every user has been tried, even if some updates failed.
        usuariosACopiarAcceso.value = emptyList()
    }

    // 6. Colgar el loader
    estaCargando.value = false
}
