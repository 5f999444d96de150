/*
 * Two Compose bodies for CRM deletion prompts: one for a single WhatsApp message, and one that
 * confirms bulk deletion of the selected contacts. The message prompt shows up to two options,
 * each gated by a permission flag in params.permisosActivos. Each option launches a coroutine on
 * params.scope that raises the shared cargando flag and deletes the message through the
 * repository; the "everyone" option first posts to the server. On success it rebuilds the
 * chat-history map without that message and passes the new map to onActualizarHistorialChats. The
 * bulk prompt only renders and forwards all of its inputs to BorrarMasivoContactosCrm.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.bd.CrmRepositorio

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType.Application.Json
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom-sheet body for deleting one message. The caller owns cargando and the history map; this
 * composable only reads params.historialChats and reports a replacement map through the callback,
 * never mutating it in place.
 */
@Composable
fun DialogoEliminarMensajeWhatsAppCrmContenido(
    colorFondo: Color,
    colorTexto: Color,
    mensajeAEliminar: MensajeWhatsAppCrm,
    pantonBlackCaps: FontFamily,
    cargando: MutableState<Boolean>,
    onDismiss: () -> Unit,
    params: ParametrosLogicaEliminarCrm
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .clickable(enabled = false) {},
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Mini-Barra de arrastre genérica para "Bottom Sheet"
        Box(
            modifier = Modifier.width(48.dp).height(4.dp).clip(RoundedCornerShape(4.dp)).background(Color.Gray)
        )

        Spacer(Modifier.height(24.dp))

        Text("¿Qué deseas hacer con este mensaje?", color = colorTexto, fontSize = 18.sp, fontFamily = pantonBlackCaps)
        Text("Esta acción es irreversible.", color = Color.Gray, fontSize = 13.sp)

        Spacer(Modifier.height(24.dp))

        // The spinner is added above the options while a deletion runs. The option buttons stay
        // composed, so they remain on screen during that time.
        if (cargando.value) {
            CircularProgressIndicator(color = ColoresLousm.rojo)
            Spacer(Modifier.height(24.dp))
        }

        // Opción 1: Eliminar para mí
        val puedeAdmin = params.permisosActivos["CRM_ADMIN"] == true
        // The lookup yields null for a missing key, and null == true is false, so the option
        // appears only when CRM_ADMIN is explicitly true.
        if (puedeAdmin) {
            BotonOpcionEliminar("ELIMINAR PARA MÍ", "Se borrará de la memoria local.", Color(0xFFF57C00)) {
                params.scope.launch {
                    cargando.value = true
                    try {
                        val empresaCapturada = params.empresaStr
                        // The chat key is the contact's phone when it is non-empty, otherwise the
                        // contact id. For example, telefono "" with id "c7" gives "c7". It is null
                        // when there is no active contact.
                        val telefonoCapturado = params.contactoActivo?.telefono?.takeIf { it.isNotEmpty() } ?: params.contactoActivo?.id
                        // Local-only removal: nothing is sent to WhatsApp, and the in-memory
                        // history changes only if the repository reports true.
                        val eliminado = params.repositorio.eliminarMensajePorId(mensajeAEliminar)
                        if (eliminado) {
                            // The map is copied and the entry for this chat is replaced with its
                            // filtered list. For example, [A, B, C] with B deleted becomes [A, C].
                            // If the key was absent, orEmpty adds it with an empty list.
                            val mensajesFiltrados = params.historialChats[telefonoCapturado].orEmpty().filter { it.idUnicoCrm != mensajeAEliminar.idUnicoCrm }
                            val nuevoMapa = params.historialChats.toMutableMap()
                            nuevoMapa[telefonoCapturado] = mensajesFiltrados
                            params.onActualizarHistorialChats(nuevoMapa)
                        }
                    } catch (e: Exception) {
                        // Failures are printed and swallowed, and no error is shown to the user.
                        e.printStackTrace()
                    } finally {
                        // The finally block clears the loading flag and closes the sheet on both
                        // success and failure.
                        cargando.value = false
                        onDismiss()
                    }
                    // onDismiss runs again here after the finally block, so the callback must
                    // tolerate being called twice.
                    onDismiss()
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // Opción 2: Eliminar para todos (si aplica)
        val puedeBorrarOficial = params.permisosActivos["CRM_BOTON_BORRAR_WHATS"] == true
        // This option requires both a WhatsApp id on the message and the CRM_BOTON_BORRAR_WHATS
        // flag set to true. Messages with an empty idWhatsapp never offer it.
        if (mensajeAEliminar.idWhatsapp.isNotEmpty() && puedeBorrarOficial) {
            BotonOpcionEliminar("ELIMINAR PARA TODOS", "Se intentará borrar de WhatsApp Cloud (< 1 hr).", ColoresLousm.rojo) {
                params.scope.launch {
                    cargando.value = true
                    try {
                        val empresaCapturada = params.empresaStr
                        // The business phone comes from the current company's WhatsApp config and
                        // falls back to an empty string when the company or its config is missing.
                        val telefonoEmpresa = params.accesos.empresas[empresaCapturada]?.configWhatsapp?.telefono.orEmpty()
                        val telefonoCapturado = params.contactoActivo?.telefono?.takeIf { it.isNotEmpty() } ?: params.contactoActivo?.id

                        val urlFB = "${ConstantesLousm.URL_INICIO}/${ConstantesLousm.ENDPOINT_BORRAR_EN_WHATSAPP_CRM}"
                        // The response text is read but not checked, so local deletion proceeds
                        // whatever the server answers. If the request throws, the catch skips the
                        // local removal and the message stays in the history.
                        val respFB = params.ktorClient.http.post(urlFB) {
                            contentType(Json)
                            setBody(ParametrosBorrarMensajeCrm(
                                idWhatsapp = mensajeAEliminar.idWhatsapp,
                                telefonoEmpresa = telefonoEmpresa,
                                email = params.emailUsuario,
                                empresa = empresaCapturada
                            ))
                        }.bodyAsText()

                        // Same local removal and map rebuild as the "for me" option, done only
                        // after the server call returns.
                        val eliminado = params.repositorio.eliminarMensajePorId(mensajeAEliminar)
                        if (eliminado) {
                            val mensajesFiltrados = params.historialChats[telefonoCapturado].orEmpty().filter { it.idUnicoCrm != mensajeAEliminar.idUnicoCrm }
                            val nuevoMapa = params.historialChats.toMutableMap()
                            nuevoMapa[telefonoCapturado] = mensajesFiltrados
                            params.onActualizarHistorialChats(nuevoMapa)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        cargando.value = false
                        onDismiss()
                    }
                    onDismiss()
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // Cancel only closes the sheet and changes no state.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier.padding(bottom = 32.dp)
        ) {
            Text("CANCELAR", color = colorTexto.copy(alpha = 0.7f), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Centered card that confirms deleting every contact in seleccionadosMasivos. The deletion itself,
 * the loading flag and the follow-up callbacks are all left to BorrarMasivoContactosCrm.
 */
@Composable
fun DialogoBorradoMasivoContactosCrmContenido(
    colorFondo: Color,
    seleccionadosMasivos: Set<String>,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    procesandoBorradoMasivoContactos: MutableState<Boolean>,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    ktorClient: HttpClient,
    emailUsuario: String,
    historialChats: Map<String, List<MensajeWhatsAppCrm>>,
    repositorio: CrmRepositorio,
    onClearSeleccion: () -> Unit,
    onTriggerEtiquetas: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colorFondo)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.Warning, null, Modifier.size(48.dp), ColoresLousm.rojo)
            Spacer(Modifier.height(16.dp))
            // The count is the size of the selection set, so three selected ids read "¿ELIMINAR 3
            // CONTACTOS?".
            Text("¿ELIMINAR ${seleccionadosMasivos.size} CONTACTOS?", color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
            Spacer(Modifier.height(8.dp))
            Text("Esta acción borrará sus perfiles, etiquetas y todos los mensajes de forma permanente.", color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))

            // While the flag is true, both buttons are removed from composition, so neither cancel
            // nor confirm can be tapped until processing ends.
            if (procesandoBorradoMasivoContactos.value) {
                CircularProgressIndicator(Modifier.size(24.dp), color = ColoresLousm.rojo, strokeWidth = 2.dp)
            } else {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Text("CANCELAR", modifier = Modifier.clickable { onDismiss() }.padding(12.dp), color = colorTexto.copy(alpha = 0.6f), fontWeight = FontWeight.Bold)
                    Box(modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(ColoresLousm.rojo)
                        .clickable {
                            // Every input is forwarded unchanged. This composable neither sets the
                            // processing flag nor closes itself here; that depends on what
                            // BorrarMasivoContactosCrm does with the state and callbacks it
                            // receives.
                            BorrarMasivoContactosCrm(
                                seleccionadosMasivos, scope, procesandoBorradoMasivoContactos,
                                ktorClient, emailUsuario, historialChats, repositorio,
                                onClearSeleccion, onTriggerEtiquetas, onDismiss
                            )
                        }.padding(horizontal = 16.dp, vertical = 12.dp)) {
                        Text("SÍ, ELIMINAR", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
