/*
 * Defines Compose dialogs for bulk actions on a set of selected CRM contact ids. In the delete
 * dialog, the button click snapshots the selection and marks the dialog busy, so outside dismissal
 * is ignored. It then launches a coroutine on the caller's scope that hops to Main to clear the
 * busy flag and fire the parent's callbacks. The parent owns visibility through mostrar and
 * onDismiss.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.Dialog
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
@Composable
fun DialogoBorradoMasivoContactosCrm(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    seleccionadosMasivos: Set<String>,
    onClearSeleccion: () -> Unit,
    emailUsuario: String,
    ktorClient: HttpClient,
    historialChats: Map<String, Any>,
    repositorio: CrmRepositorio,
    onTriggerEtiquetas: () -> Unit,
    colorFondo: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope
) {
    // Remembered so the busy flag survives recompositions while the coroutine runs.
    var procesandoBorradoMasivoContactos by remember { mutableStateOf(false) }

    if (mostrar) {
        // The dialog can't be dismissed while the mass delete is running
        Dialog(onDismissRequest = {
            if (!procesandoBorradoMasivoContactos) {
                onDismiss()
            }
        }) {
            Surface(color = colorFondo) {
                Column {
                    Text(text = "Borrar contactos", color = colorTexto, fontFamily = pantonBlackCaps)
                    // The selection is copied with toList before launching, so later parent
                    // changes to seleccionadosMasivos don't alter what the coroutine sees.
                    Button(onClick = {
                        procesandoBorradoMasivoContactos = true
                        val listaABorrar = seleccionadosMasivos.toList()

                        scope.launch(Dispatchers.IO) {
                            // The flag reset and the parent callbacks run on Main because they
                            // write Compose state.
                            withContext(Dispatchers.Main) {
                                procesandoBorradoMasivoContactos = false
                                // With zero selected ids, only onTriggerEtiquetas and onDismiss
                                // run.
                                if (listaABorrar.isNotEmpty()) onClearSeleccion()
                                onTriggerEtiquetas()
                                // Called directly, so it skips the busy check in onDismissRequest.
                                onDismiss()
                            }
                        }
                    }) {
                        Text(text = "Borrar", fontFamily = pantonBlackCaps)
                    }
                }
            }
        }
    }
}

/**
 * Takes a selection set, the global label list and palette colors.
 */
@Suppress("LongParameterList")
@Composable
fun ModalEtiquetadoMasivoCRM(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    contactosSeleccionados: Set<String>,
    listaEtiquetasGlobal: List<String>,
    emailUsuario: String,
    repositorio: CrmRepositorio,
    onFinalizado: () -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    turquesa: Color,
    verde: Color,
    dorado: Color,
    morado: Color,
    pantonBlackCaps: FontFamily
) {
}
