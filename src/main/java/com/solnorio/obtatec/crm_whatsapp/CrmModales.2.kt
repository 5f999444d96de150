/*
 * Shows a full-width dialog for tagging many selected contacts at once. Each time it is shown, it
 * loads the tags those contacts already use into shared state, together with the sets of tags
 * pending to add or remove. The content composable reads and updates those sets. Dismissal goes
 * through a helper that also receives the processing flag.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ModalEtiquetadoMasivoCRM(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    contactosSeleccionados: Set<String>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    emailUsuario: String,
    repositorio: CrmRepositorio,
    onFinalizado: () -> Unit,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color,
    turquesa: Color, verde: Color, dorado: Color, morado: Color,
    pantonBlackCaps: FontFamily
) {
    // Returning before any remember call drops all state while hidden, so each reopening starts
    // with empty tag sets.
    if (!mostrar) return

    // This processing flag is shared by the content and the dismiss helper.
    val procesando = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Etiquetas que ya usan los contactos y cambios pendientes de aplicar
    val tagsEnUsoPorContactos = remember { mutableStateOf(setOf<String>()) }
    val tagsParaAgregar = remember { mutableStateOf(setOf<String>()) }
    val tagsParaQuitar = remember { mutableStateOf(setOf<String>()) }


    // This is keyed on the selection, so the load runs again whenever the set of selected contacts
    // changes.
    LaunchedEffect(mostrar, contactosSeleccionados) {
        if (mostrar) {
            // The repository reads run on the IO dispatcher, off the main thread.
            withContext(Dispatchers.IO) {
                cargarEtiquetasContactos(contactosSeleccionados, repositorio, tagsEnUsoPorContactos, tagsParaAgregar, tagsParaQuitar)
            }
        }
    }

    // With usePlatformDefaultWidth set to false, the content sets its own width instead of the
    // platform dialog width.
    Dialog(
        onDismissRequest = { onDismissEtiquetadoMasivo(onDismiss, procesando) },
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        ModalEtiquetadoMasivoCRMContent(colorFondo, colorBorde, tagsParaAgregar, tagsParaQuitar, turquesa, colorTarjeta, scope, contactosSeleccionados, repositorio, emailUsuario, onFinalizado, onDismiss, pantonBlackCaps, colorTexto, listaEtiquetasGlobal, tagsEnUsoPorContactos, procesando)
    }

}
