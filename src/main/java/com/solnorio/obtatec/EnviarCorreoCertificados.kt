/*
 * Emails a set of selected certificates, sending PDFs stored on the device as attachments and
 * certificates whose pdfUrl starts with "http" as download links in the HTML body. If at least one
 * attachment was loaded, the mail goes through enviarCorreoInternoConAdjuntos with a Gmail app
 * key; otherwise a JSON payload is posted to a backend endpoint. The outcome is reported through
 * the Compose MutableState flags, which are written on Dispatchers.Main. On success, onDismiss
 * runs 1400 ms later; any exception ends up in errorCorreo.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.crm_whatsapp.PayloadCorreoCrm
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

            suspend fun enviarCorreoCertificados(
                certificadosPreseleccionados: Set<CertificadoGenerado>,
                claveGmail: String,
                emailUsuario: String,
                destinatariosFinales: List<String>,
                ktorClient: HttpClient,
                gestorArchivos: GestorArchivosLocales,
                correoMensajeTexto: MutableState<String>,
                correoAsunto: MutableState<String>,
                exitoCorreo: MutableState<Boolean>,
                enviandoCorreo: MutableState<Boolean>,
                onDismiss: () -> Unit,
                errorCorreo: MutableState<String>
            ) {try {
            val listaAdjuntos = mutableListOf<AdjuntoPdfCorreo>()
            val linksNube = mutableListOf<CertificadoGenerado>()

            // Separa los PDF locales (adjuntos) de los certificados alojados en la nube (enlaces)
            certificadosPreseleccionados.forEach { cert ->
                if (cert.tieneArchivoLocal) {
                    // Strips both '/' and '\' separators, so "certs/sub\cert.pdf" becomes
                    // "cert.pdf", the name the local file manager is asked to load.
                    val fileName = cert.pdfUrl.substringAfterLast("/").substringAfterLast("\\")
                    val bytes = gestorArchivos.cargarArchivoBytes(fileName)
                    // A null or empty file aborts the whole send: the throw is caught at the end
                    // of the function and shown in errorCorreo, and no email goes out.
                    if (bytes != null && bytes.isNotEmpty()) {
                        // The fallback name is used only when fileName is blank, for example when
                        // pdfUrl ends in a separator.
                        val nombreLimpio = fileName.ifBlank { "Certificado_${cert.nombrecliente}.pdf" }
                        listaAdjuntos.add(AdjuntoPdfCorreo(nombreLimpio, bytes))
                    } else {
                        throw IllegalStateException("No se pudo cargar el certificado: $fileName")
                    }
                } else if (cert.pdfUrl.startsWith("http", ignoreCase = true)) {
                    linksNube.add(cert)
                }
            }

            // Plantilla HTML del correo
            val bloqueLinksNube = if (linksNube.isNotEmpty()) {
                "<br><hr><p><strong>Enlaces de descarga directa:</strong></p>" +
                        linksNube.joinToString("<br>") { c ->
                            "🎓 <b>${c.curso} (${c.nombrecliente}):</b> <a href=\"${c.pdfUrl}\">Descargar Certificado</a>"
                        }
            } else { "" }

            val htmlFinal = """
                                        <div style="font-family: Arial, sans-serif; color: #1E293B; line-height: 1.6;">
                                            <p>${correoMensajeTexto.value.replace("\n", "<br>")}</p>
                                            $bloqueLinksNube
                                        </div>
                                    """.trimIndent()

            // Flujo Gmail interno con adjuntos
            if (listaAdjuntos.isNotEmpty()) {
                // A blank key argument falls back to the key stored in the user's profile; if the
                // profile or that key is missing, an empty string is passed on.
                val claveFinal = if (claveGmail.isBlank()) {
                    val perfil = LousmFirebase.obtenerPerfil(emailUsuario)
                    perfil?.claveAplicacionGmail ?: ""
                } else { claveGmail }

                val resultado = enviarCorreoInternoConAdjuntos(
                    emailOrigen = emailUsuario,
                    claveAplicacionGmail = claveFinal,
                    destinatarios = destinatariosFinales,
                    asunto = correoAsunto.value,
                    mensajeHtml = htmlFinal,
                    adjuntos = listaAdjuntos
                )

                // On failure, the message of the Result's exception is shown, or a default text
                // when it has none.
                if (resultado.isSuccess) {
                    withContext(Dispatchers.Main) {
                        exitoCorreo.value = true
                        enviandoCorreo.value = false
                    }
                    // The pause keeps the success state visible for 1.4 seconds before the dialog
                    // is dismissed.
                    delay(1400)
                    withContext(Dispatchers.Main) { onDismiss() }
                } else {
                    withContext(Dispatchers.Main) {
                        enviandoCorreo.value = false
                        errorCorreo.value = resultado.exceptionOrNull()?.message ?: "Error al enviar el correo"
                    }
                }
            }
            // Flujo Backend Nube CRM
            else {
                // This branch runs whenever no attachment was loaded, even when there are no
                // links; in that case the body holds only the message text.
                val payload = PayloadCorreoCrm(
                    emailOrigen = emailUsuario,
                    destinatarios = destinatariosFinales,
                    asunto = correoAsunto.value,
                    mensajeHtml = htmlFinal
                )

                val respuesta: HttpResponse = ktorClient.post("https://crm-backend.example/enviarCorreoCRM") {
                    contentType(ContentType.Application.Json)
                    setBody(payload)
                }

                // Any 2xx status counts as success; any other status is shown with its code, for
                // example "Error del servidor: 500".
                if (respuesta.status.value in 200..299) {
                    withContext(Dispatchers.Main) {
                        exitoCorreo.value = true
                        enviandoCorreo.value = false
                    }
                    delay(1400)
                    withContext(Dispatchers.Main) { onDismiss() }
                } else {
                    withContext(Dispatchers.Main) {
                        enviandoCorreo.value = false
                        errorCorreo.value = "Error del servidor: ${respuesta.status.value}"
                    }
                }
            }
            } catch (e: Exception) {
                // Also catches failures from loading files, the profile lookup and the network
                // call, and clears the sending flag so the UI is not left in the sending state.
                withContext(Dispatchers.Main) {
                    enviandoCorreo.value = false
                    errorCorreo.value = e.message ?: "Error al enviar el correo"
                }
            }
        }
