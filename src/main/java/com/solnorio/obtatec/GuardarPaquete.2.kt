/*
 * Saves a package (new or edited) to Firestore through its REST API, signed with the current
 * Firebase ID token. If a new cover was chosen, it first uploads the cover to Firebase Storage and
 * keeps a local copy. Then it builds a Firestore document body by hand from the form's Compose
 * states and sends it. Once the write succeeds, it hands the resulting item back on the main
 * thread so the list can be updated.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Escapa un texto para insertarlo dentro de una cadena JSON
private fun escaparJson(texto: String): String =
    texto.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
        .replace("\t", "\\t")

/**
 * Reads every form value from the given states when the call starts. Only estaCargando is set
 * here, and only on the early return; the other states change inside the final overload call.
 */
internal suspend fun guardarPaquete(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    nuevoPaqueteNombre: MutableState<String>,
    estaCargando: MutableState<Boolean>,
    nuevaPortadaBytesPaquete: MutableState<ByteArray?>,
    nuevaPortadaExtPaquete: MutableState<String>,
    cursosEtiquetados: MutableState<List<MaterialItem>>,
    nuevoPaqueteTipo: MutableState<List<String>>,
    nuevoPaqueteContenido: MutableState<String>,
    nuevoPaqueteContenidoCompartir: MutableState<String>,
    nuevoPaqueteCategoria: MutableState<String>,
    nuevoPaquetePrecio: MutableState<String>,
    nuevoPaqueteUsarImagenEnvio: MutableState<Boolean>,
    nuevoPaqueteUsarImagenCompartir: MutableState<Boolean>,
    misPaquetes: MutableState<List<PaqueteItem>>,
    mostrarModalAltaPaquete: MutableState<Boolean>
) {
    // When editing, the existing id is kept, so the same Firestore document and Storage file names
    // are reused.
    val idLocal = paqueteEnEdicion.value?.id ?: generarSlug(nuevoPaqueteNombre.value)

    // Nothing is uploaded or written for a blank id, but the loading flag is still cleared on the
    // main thread so the UI does not stay busy.
    if (idLocal.isBlank()) {
        withContext(Dispatchers.Main) { estaCargando.value = false }
        return
    }

    // A null token leaves both requests without an Authorization header rather than stopping the
    // save.
    val token = LousmFirebase.obtenerIdToken()
    // Without a new cover, the stored image reference of the edited package carries over
    // unchanged; a new package gets an empty one.
    val nombreAssetsNube = paqueteEnEdicion.value?.localImageId ?: ""
    var urlFinalNube = nombreAssetsNube

    // 1. SUBIR IMAGEN SI SE CAMBIÓ
    if (nuevaPortadaBytesPaquete.value != null) {
        val ext = nuevaPortadaExtPaquete.value
        val fileNameStorage = "${idLocal}_media.$ext"
        val rutaCod = "paquetes%2F${email.replace("@", "%40")}%2F$fileNameStorage"
        val urlSubida = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.firebasestorage.app/o?name=$rutaCod"

        val resSubida = ktorClient.post(urlSubida) {
            token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
            contentType(ContentType.Application.OctetStream)
            setBody(nuevaPortadaBytesPaquete.value!!)
        }.bodyAsText()

        // The download token is read from the upload response with a regex, taking the first match
        // only.
        val tokenMatch = Regex("\"downloadTokens\":\\s*\"([^\"]+)\"").find(resSubida)
        val dlToken = tokenMatch?.groupValues?.get(1)
        // If no token is found, urlFinalNube keeps the earlier reference, and the local copy below
        // is named from that value.
        if (dlToken != null) {
            urlFinalNube = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.firebasestorage.app/o/$rutaCod?alt=media&token=$dlToken"
        }
        // The local file name comes from the URL's hash, which can be negative, e.g.
        // abc_-1234.png.
        val hashNuevo = urlFinalNube.hashCode()
        gestorArchivos.guardarArchivo("${idLocal}_$hashNuevo.$ext", nuevaPortadaBytesPaquete.value!!)
    }

    // 2. EMPAQUETAR DATOS PARA FIREBASE
    val mapaEnlacesJson = cursosEtiquetados.value.joinToString(",") { """"${escaparJson(it.title)}": {"stringValue": "${escaparJson(it.link)}"}""" }
    // Each type becomes one escaped stringValue entry; an empty list gives an empty values array.
    val tiposJson = nuevoPaqueteTipo.value.joinToString(",") { """{"stringValue": "${escaparJson(it)}"}""" }

    val nombreL = escaparJson(nuevoPaqueteNombre.value)
    val contenidoL = escaparJson(nuevoPaqueteContenido.value)
    val contenidoCompartirL = escaparJson(nuevoPaqueteContenidoCompartir.value)
    val categoriaL = escaparJson(nuevoPaqueteCategoria.value)
    // Text that does not parse falls back to 0.0, e.g. "12,5" gives 0.0.
    val precioL = nuevoPaquetePrecio.value.toDoubleOrNull() ?: 0.0

    // Text fields are escaped before being placed in quotes, while the price and both flags are
    // inserted unquoted as JSON number and booleans.
    val bodyJson = """
    { "fields": {
        "title": {"stringValue": "$nombreL"},
        "content": {"stringValue": "$contenidoL"},
        "contentCompartir": {"stringValue": "$contenidoCompartirL"},
        "category": {"stringValue": "$categoriaL"},
        "tipo": {"arrayValue": {"values": [$tiposJson]}},
        "precio": {"doubleValue": ${precioL}},
        "linksVinculados": {"mapValue": {"fields": {$mapaEnlacesJson}}},
        "localImageId": {"stringValue": "$urlFinalNube"},
        "usarImagenEnvio": {"booleanValue": ${nuevoPaqueteUsarImagenEnvio.value}},
        "usarImagenCompartir": {"booleanValue": ${nuevoPaqueteUsarImagenCompartir.value}}
    }}
""".trimIndent()

    // A PATCH without an update mask replaces the document's fields, or creates the document if it
    // is absent.
    val urlFirestore = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$email/paquetes/$idLocal"

    // 3. ENVIAR A FIREBASE
    val respuesta = ktorClient.patch(urlFirestore) {
        token?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        contentType(ContentType.Application.Json)
        setBody(bodyJson)
    }
    // A refused write throws, so the caller shows its error instead of listing the package.
    check(respuesta.status.value in 200..299) { "HTTP ${respuesta.status.value}" }

    // The local item holds the unescaped values. If two linked courses share a title, associate
    // keeps the last link.
    val paqueteModificado = PaqueteItem(
        id = idLocal,
        title = nuevoPaqueteNombre.value,
        content = nuevoPaqueteContenido.value,
        contentCompartir = nuevoPaqueteContenidoCompartir.value,
        category = nuevoPaqueteCategoria.value.trim(),
        tipo = nuevoPaqueteTipo.value,
        precio = nuevoPaquetePrecio.value.toDoubleOrNull() ?: 0.0,
        linksVinculados = cursosEtiquetados.value.associate { it.title to it.link },
        localImageId = urlFinalNube,
        usarImagenEnvio = nuevoPaqueteUsarImagenEnvio.value,
        usarImagenCompartir = nuevoPaqueteUsarImagenCompartir.value
    )

    // Lista y caché de paquetes: al editar se reemplaza el de mismo id, si no el nuevo va primero.
    withContext(Dispatchers.Main) {
        // This runs on Main because the overload writes Compose state.
        guardarPaquete(paqueteModificado, paqueteEnEdicion, misPaquetes, idLocal, mostrarModalAltaPaquete, estaCargando)
    }
}
