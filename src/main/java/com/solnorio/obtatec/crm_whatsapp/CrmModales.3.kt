/*
 * Shows a modal dialog that confirms and runs a bulk deletion of the CRM contacts the user has
 * selected, and declares the set of views for tag management. When the button is pressed, it
 * launches a coroutine on the caller's scope. That coroutine raises a processing flag and passes
 * the selected ids, the HTTP client, the chat history, the repository, the callbacks and the
 * flag's state object to borrarContactosMasivo. The one flag drives three things: the button's
 * enabled state, the spinner and whether the dialog can be dismissed.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.ColoresLousm
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DialogoBorradoMasivoContactosCrm(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    seleccionadosMasivos: Set<String>,
    onClearSeleccion: () -> Unit,
    emailUsuario: String,
    ktorClient: HttpClient,
    historialChats: Map<String, List<MensajeCrm>>,
    repositorio: CrmRepositorio,
    onTriggerEtiquetas: () -> Unit,
    colorFondo: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope
) {
    // Returning before remember means no state is kept while the dialog is hidden, so each time it
    // reappears the processing flag starts again at false.
    if (!mostrar) return
    // The MutableState object is kept as well as the delegated var because borrarContactosMasivo
    // receives it and can write it from its coroutine. Both names read and write the same state,
    // so a write from there recomposes this dialog.
    val procesandoState = remember { mutableStateOf(false) }
    var procesandoBorradoMasivoContactos by procesandoState

    // While the deletion is running the dialog cannot be dismissed
    Dialog(onDismissRequest = { if (!procesandoBorradoMasivoContactos) onDismiss() }) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            color = colorFondo,
            border = BorderStroke(1.dp, Color.Gray),
            shadowElevation = 12.dp
        ) {
            Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("ELIMINACIÓN MASIVA", fontFamily = pantonBlackCaps, color = ColoresLousm.rojo, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text("Selecciona los elementos a borrar de manera definitiva.", color = colorTexto, fontSize = 13.sp, textAlign = TextAlign.Center, fontFamily = pantonBlackCaps, fontWeight = FontWeight.Medium)

                Spacer(Modifier.height(20.dp))

                Button(
                    onClick = {
                        scope.launch {
                            // Setting this to true disables the button, replaces its label with a
                            // spinner and makes onDismissRequest ignore taps outside the dialog
                            // and back presses.
                            procesandoBorradoMasivoContactos = true

                            // borrarContactosMasivo borra cada contacto en el servidor, sus mensajes y
                            // etiquetas locales, y al final limpia la selección, refresca las
                            // etiquetas, apaga este indicador y cierra el diálogo.
                            borrarContactosMasivo(
                                seleccionadosMasivos.toList(), ktorClient, emailUsuario, historialChats,
                                repositorio, onClearSeleccion, onTriggerEtiquetas, onDismiss, procesandoState
                            )
                        }
                    },
                    enabled = !procesandoBorradoMasivoContactos,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ColoresLousm.rojo, contentColor = Color.White, disabledContainerColor = Color.Red.copy(alpha = 0.3f))
                ) {
                    // The spinner takes the label's place inside the button, and the fixed 48 dp
                    // height keeps the button the same size in both states.
                    if (procesandoBorradoMasivoContactos) {
                        CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        Text("BORRAR", fontFamily = pantonBlackCaps, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    }
                }
            }
        }
    }
}

/**
 * These are the four views a tag-management screen can switch between: the list, creating,
 * deleting and editing lists.
 */
enum class VistaGestionEtiquetas { LISTA, CREAR, ELIMINAR, EDITAR_LISTAS
}
