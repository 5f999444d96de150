/*
 * Shows the tag-list dialog: a scrollable, reorderable list of filters with visibility toggles and
 * delete, then a form with a name field, a colour picker and an add button. The dialog keeps no
 * state of its own. The name, colour, list and hidden set all come from the caller, and every edit
 * goes back out through the callbacks, so what it shows changes only when the caller passes new
 * values.
 */
package com.solnorio.obtatec.crm_whatsapp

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

// Copia de ModalListasEtiquetasCRM que estaba en CrmModales.3.kt; la que se compila es la de CrmModales.9.kt.
@Composable
fun ModalListasEtiquetasCRM(
    nuevaListaNombre: String,
    onNombreChange: (String) -> Unit,
    nuevaListaColor: String,
    onColorChange: (String) -> Unit,
    todosLosFiltros: List<FiltroVisual>,
    filtrosOcultos: Set<String>,
    onToggleVisibilidad: (String, Boolean) -> Unit,
    onCerrar: () -> Unit,
    onCrearLista: () -> Unit,
    onReordenar: (List<String>) -> Unit,
    onBorrarLista: (String) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    turquesa: Color,
    verde: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    pantonBlackCaps: FontFamily
) {
    // Turning off the platform default width lets the 95% width below take effect. Otherwise the
    // dialog would be capped at the platform width.
    Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The Surface takes 95% of the window width, wraps its content height, and draws a 1dp
        // border and a 10dp shadow.
        Surface(
            modifier = Modifier.fillMaxWidth(0.95f).wrapContentHeight(),
            shape = RoundedCornerShape(12.dp),
            color = colorFondo,
            border = BorderStroke(1.dp, colorBorde),
            shadowElevation = 10.dp
        ) {
            // The whole dialog body scrolls, so a long tag list still leaves the create form
            // reachable on short screens.
            Column(
                modifier = Modifier.padding(24.dp).verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The close button in the header calls onCerrar, the same callback used when the
                // dialog is dismissed from outside.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("LISTA DE ETIQUETAS", fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    IconButton(onClick = onCerrar) {
                        Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = colorTexto)
                    }
                }

                Spacer(Modifier.height(20.dp))

                ReordenableListaEtiquetas(
                    items = todosLosFiltros,
                    filtrosOcultos = filtrosOcultos,
                    onToggleVisibilidad = onToggleVisibilidad,
                    onReordenar = onReordenar,
                    onBorrarLista = onBorrarLista,
                    colorTexto = colorTexto,
                    pantonBlackCaps = pantonBlackCaps,
                    dorado = dorado,
                    colorBorde = colorBorde,
                    turquesa = turquesa,
                    colorTarjeta = colorTarjeta
                )

                Spacer(Modifier.height(20.dp))
                // A 1dp spacer with a background acts as the divider between the tag list and the
                // create form.
                Spacer(Modifier.height(1.dp).fillMaxWidth().background(colorBorde))
                Spacer(Modifier.height(20.dp))

                // The form's section label is grey and smaller than the 14sp header, so it reads
                // as secondary to the list above.
                Text("CREAR NUEVA ETIQUETA", fontFamily = pantonBlackCaps, color = Color.Gray, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))

                // The field is controlled. Its text is nuevaListaNombre, so typing shows only once
                // the caller feeds onNombreChange back into that parameter.
                OutlinedTextField(
                    value = nuevaListaNombre,
                    onValueChange = onNombreChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Nombre de la etiqueta", fontFamily = pantonBlackCaps, color = Color.Gray, fontSize = 12.sp) },
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = TecnologicoPalette.VerdeActividad, unfocusedBorderColor = colorBorde, focusedTextColor = colorTexto, unfocusedTextColor = colorTexto),
                    shape = RoundedCornerShape(8.dp), singleLine = true,
                    textStyle = LocalTextStyle.current.copy(fontFamily = pantonBlackCaps, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                )

                Spacer(Modifier.height(12.dp))

                // The colour is passed in and returned as a String, not a Compose Color.
                ColorPickerMinimalsita(
                    colorSeleccionado = nuevaListaColor,
                    onColorChange = onColorChange,
                    colorTexto = colorTexto,
                    pantonBlackCaps = pantonBlackCaps,
                    colorFondo = colorFondo
                )

                // This 20dp gap keeps the add button apart from the colour picker, matching the
                // spacing used between the other sections.
                Spacer(Modifier.height(20.dp))

                // The button is enabled only when the name has at least one non-whitespace
                // character, so empty or space-only names never reach onCrearLista. The grey
                // container matches that disabled state.
                Button(
                    onClick = onCrearLista,
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (nuevaListaNombre.isNotBlank()) colorBorde else Color.Gray, contentColor = colorTexto),
                    enabled = nuevaListaNombre.isNotBlank()
                ) {
                    // The letter spacing widens the button label.
                    Text("AÑADIR ETIQUETA", fontFamily = pantonBlackCaps, fontWeight = FontWeight.Bold, fontSize = 12.sp, letterSpacing = 1.sp)
                }
            }
        }
    }
}
