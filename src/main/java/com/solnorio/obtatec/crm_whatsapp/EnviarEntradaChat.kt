/*
 * Sends one chat entry, either an attachment or plain text, to the messaging API, then resets the
 * caller's UI state through the two callbacks. An attachment is first written to local storage
 * under a pending name and stored in the repository as an outgoing message pointing at that file.
 * It is then uploaded and posted with the returned download link. Plain text skips the disk,
 * repository and upload and goes straight to the send-text endpoint. The callbacks run on the main
 * dispatcher on both success and failure.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.date.getTimeMillis
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both exits clear the sending flag, but only success clears the reply target, so a failed send
 * keeps the user's reply context. With null bytes and blank text nothing is sent, yet the UI is
 * still reset.
 */
suspend fun enviarEntradaChat(
    bytesEnviar: ByteArray?,
    nombreArchivo: String,
    gestorArchivos: GestorArchivosLocales,
    chatActivo: String,
    repositorio: CrmRepositorio,
    textoAEnviar: String,
    mensajeAResponder: MensajeCrm?,
    emailUsuario: String,
    ktorClient: HttpClient,
    onSetEnviandoMensaje: (Boolean) -> Unit,
    onSetMensajeAResponder: (MensajeCrm?) -> Unit
) {
    try {
        if (bytesEnviar != null) {
            // ==========================================
            // PASO 1: Guardar el archivo en disco local de inmediato
            // ==========================================
            val ahoraMs = getTimeMillis()
            // A blank name becomes a generic .bin name, which later maps to the document type.
            val nombreLimpio = if (nombreArchivo.isBlank()) "archivo_adjunto.bin" else nombreArchivo
            // Takes the text after the last dot, or "bin" when there is none: "Foto Mar.JPG" gives
            // "jpg", while "informe" gives "bin".
            val extensionReal = nombreLimpio.substringAfterLast(".", "bin").lowercase()
            // Every character other than letters, digits, underscore, hyphen and dot becomes an
            // underscore, so "Foto Mar.JPG" becomes "Foto_Mar.JPG".
            val nombreArchivoSanitizado = nombreLimpio.replace(Regex("[^a-zA-Z0-9_\\-\\.]"), "_")

            // The millisecond prefix keeps two sends of the same file name from sharing a path,
            // and the same value is reused in the temporary message id.
            val tempFileName = "pend_${ahoraMs}_$nombreArchivoSanitizado"
            gestorArchivos.guardarArchivo(tempFileName, bytesEnviar)

            val rutaAbsoluta = gestorArchivos.obtenerRutaAbsoluta(tempFileName)

            val esVideo = extensionReal in listOf("mp4", "mov", "mkv", "webm", "avi")
            val esImagen = extensionReal in listOf("jpg", "jpeg", "png", "webp", "gif", "bmp")
            // Video is checked before image, and any other extension, including "bin", is treated
            // as a document.
            val tipoMediaLocal = if (esVideo) "video" else if (esImagen) "image" else "document"

            // ==========================================
            // PASO 2: Insertar en la base de datos local (Inmediatamente)
            // ==========================================
            val idMensajeTemp = "local_${chatActivo}_${ahoraMs}"
            val horaIso = Clock.System.now().toString()
            // A document with no caption stores its file name as the body, so the message is not
            // empty.
            val cuerpoMensaje = if (tipoMediaLocal == "document" && textoAEnviar.isBlank()) nombreLimpio else textoAEnviar

            // Si el mensaje respondido es saliente ('out'), el autor es "Tú"; si no, "Contacto"
            val texto = mensajeAResponder?.texto ?: mensajeAResponder?.mediaType
            // The message is saved before the upload with no remote URL, so the chat can show it
            // from the local file while the upload runs.
            repositorio.guardarMensaje(
                idMensaje = idMensajeTemp,
                numero = chatActivo,
                texto = cuerpoMensaje,
                hora = horaIso,
                esMio = true,
                mediaUrl = null,
                mediaType = tipoMediaLocal,
                rutaLocal = rutaAbsoluta,
                remitente = "me",
                replyToId = mensajeAResponder?.id,
                replyToTexto = texto,
                replyToRemitente = if (mensajeAResponder?.tipo == "out") "Tú" else "Contacto"
            )

            // ==========================================
            // PASO 3: Subir el archivo al almacenamiento remoto
            // ==========================================
            val linkDescarga = subirArchivoChatStorage(
                bytesArchivo = bytesEnviar,
                emailUsuario = emailUsuario,
                extension = extensionReal
            )

            // ==========================================
            // PASO 4: Enviar archivo o texto resultante a la API de WhatsApp
            // ==========================================
            if (linkDescarga != null) {
                val endpoint: String

                // Images and videos carry the caption inside a single media request.
                if (tipoMediaLocal != "document") {
                    endpoint = if (esVideo) "/send-video" else "/send-image"
                    val payload = PayloadMediaCrm(emailUsuario, chatActivo, linkDescarga, linkDescarga, textoAEnviar)
                    ktorClient.post("https://api.mensajeria-crm.example$endpoint") {
                        header("Content-Type", "application/json")
                        setBody(payload)
                    }
                } else {
                    val payloadDoc = PayloadDocumentoCrm(emailUsuario, chatActivo, linkDescarga, nombreLimpio)
                    ktorClient.post("https://api.mensajeria-crm.example/send-document") {
                        header("Content-Type", "application/json")
                        setBody(payloadDoc)
                    }
                    // The document payload has no caption field, so any text goes out afterwards
                    // as a separate text message.
                    if (textoAEnviar.isNotBlank()) {
                        ktorClient.post("https://api.mensajeria-crm.example/send-text") {
                            header("Content-Type", "application/json")
                            setBody(MensajeEnvioCrm(emailUsuario, chatActivo, textoAEnviar))
                        }
                    }
                }
            } else {
                // Caught by the outer handler, which only clears the sending flag, so the locally
                // stored message stays in the repository.
                throw IllegalStateException("No se pudo subir el archivo adjunto")
            }
        } else if (textoAEnviar.isNotBlank()) {
            // A text-only send is not written to the repository here, and the reply's author goes
            // out as a boolean rather than a label.
            val texto = mensajeAResponder?.texto ?: mensajeAResponder?.mediaType
            ktorClient.post("https://api.mensajeria-crm.example/send-text") {
                header("Content-Type", "application/json")
                setBody(
                    MensajeEnvioCrm(
                        email = emailUsuario,
                        numero = chatActivo,
                        mensaje = textoAEnviar,
                        linkData = null,
                        replyToId = mensajeAResponder?.id,
                        replyToTexto = texto,
                        replyToEsMio = mensajeAResponder?.tipo == "out"
                    )
                )
            }
        }

        withContext(Dispatchers.Main) {
            // Restablecemos los estados visuales de la UI
            onSetEnviandoMensaje(false)
            onSetMensajeAResponder(null)
        }

    } catch (e: Exception) {
        // Any failure, including upload or HTTP errors, ends here and is only printed.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            // Reactivamos el envío tras el error
            onSetEnviandoMensaje(false)
        }
    }
}
