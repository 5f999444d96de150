/*
 * Shows a labelled value and, for admins, lets it be edited inline and saved. A single local flag,
 * editando, drives the whole layout: it sets the border and label colour, swaps the read-only text
 * for an OutlinedTextField, and starts an effect that focuses and scrolls the field. The caller is
 * told when editing starts or stops through onEstadoEdicionCambia and receives the typed text
 * through onGuardar. The field never writes back to valorInicial, so after saving it shows
 * whatever value the caller passes in next.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun CampoDetalleEditable(
    etiqueta: String,
    valorInicial: String,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    esMultilinea: Boolean = false,
    mostrarTarjeta: Boolean = true,
    centrarEtiqueta: Boolean = false,
    leadingIcon: @Composable (() -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    onGuardar: (String) -> Unit,
    vistaPersonalizada: @Composable (() -> Unit)? = null
) {
    var editando by remember { mutableStateOf(false) }
    // Remembered without a key, so later changes to valorInicial do not reach this buffer until
    // the edit button copies the current value in.
    val valorEditado = remember { mutableStateOf(valorInicial) }
    
    // EFECTO DE BRINGINTOVIEW:
    // Mueve el campo hacia arriba para que el teclado no lo tape.
    val requester = remember { BringIntoViewRequester() }
    // Attached only to the OutlinedTextField, which exists only while editando is true.
    val focusRequester = remember { FocusRequester() }

    // Keyed on editando, so each toggle cancels the previous coroutine and starts a new one; when
    // editing ends the body does nothing.
    LaunchedEffect(editando) {
        if (editando) {
            // If the focus request throws, the empty catch discards the error so the scroll below
            // still runs.
            try { focusRequester.requestFocus() } catch (e: Exception) {}
            // The 200 ms pause places the bringIntoView request after the focus request instead of
            // in the same moment.
            delay(200)
            requester.bringIntoView()
        }
    }

    // These two values only take effect in card mode, because the plain modifier below draws no
    // border.
    val bordeColor = if (editando) dorado else colorBorde
    val bordeGrosor = if (editando) 1.5.dp else 0.5.dp
    
    val modifierFondo = if (mostrarTarjeta) {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colorTarjeta)
            .border(bordeGrosor, bordeColor, RoundedCornerShape(14.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp)
    } else {
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
    }

    // The requester is attached to the whole Column, so the area scrolled into view covers the
    // label, the value and the text field together.
    val modifier = modifierFondo.bringIntoViewRequester(requester)

    Column(modifier = modifier) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Si se recibe un icono, se pinta alineado arriba para no descentrar el texto
            if (leadingIcon != null && mostrarTarjeta) {
                Box(Modifier.padding(top = 2.dp), contentAlignment = Alignment.TopStart) { leadingIcon() }
                Spacer(Modifier.width(12.dp))
            }

            // weight(1f) takes the remaining width, which keeps the edit or save button pinned to
            // the right edge.
            Column(Modifier.weight(1f)) {
                // Without a card, the label stays hidden until editing begins.
                if (mostrarTarjeta || editando) {
                    Text(
                        text = etiqueta,
                        modifier = if (centrarEtiqueta) Modifier.fillMaxWidth() else Modifier,
                        color = if (editando) dorado else colorTexto.copy(alpha = 0.4f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        textAlign = if (centrarEtiqueta) TextAlign.Center else null,
                        style = estiloPantonLight
                    )
                }
                
                // While editing, the read-only view is hidden and the text field further down
                // takes its place.
                if (!editando) {
                    if (mostrarTarjeta) Spacer(Modifier.height(4.dp))
                    if (vistaPersonalizada != null) {
                        vistaPersonalizada()
                    } else {
                        // Pintado del texto a elección. "N/A" suple la información vacía.
                        Text(
                            text = valorInicial.ifBlank { "N/A" },
                            color = colorTexto, fontSize = 15.sp, fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
             
            // Non-admins get no button, so they can never enter edit mode.
            if (esAdmin) {
                if (!editando) {
                    Box(Modifier.size(24.dp).clip(CircleShape).clickable {
                        // The buffer is reset to the current valorInicial before the editor opens,
                        // so an earlier unsaved draft is discarded.
                        onEstadoEdicionCambia(true); valorEditado.value = valorInicial; editando = true
                    }, contentAlignment = Alignment.Center) {
                            Icon( imageVector = Icons.Default.Edit, contentDescription = "Editar", modifier = Modifier.size(18.dp), tint = dorado)
                    }
                } else {
                    Box(Modifier.size(24.dp).clip(CircleShape).clickable {
                        // The buffer is passed on exactly as typed, with no trimming. Saving is
                        // the only way out of edit mode, because there is no cancel action.
                        onGuardar(valorEditado.value); onEstadoEdicionCambia(false); editando = false
                    }, contentAlignment = Alignment.Center) {
                            Icon( imageVector = Icons.Default.Check, contentDescription = "Guardar", modifier = Modifier.size(20.dp), tint = dorado)
                    }
                }
            }
        }
        // Al hacer clic en el Lápiz (Edit), despliega la caja de escritura. Se adapta al texto.
        if (editando) {
            Spacer(Modifier.height(8.dp))
            // With esMultilinea the field starts at 3 lines. No maxLines is set, so the field
            // grows as text is added.
            OutlinedTextField(
                value = valorEditado.value, onValueChange = { valorEditado.value = it },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester), 
                minLines = if (esMultilinea) 3 else 1,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = colorTexto, unfocusedTextColor = colorTexto,
                    cursorColor = dorado, focusedBorderColor = dorado, unfocusedBorderColor = colorBorde,
                    focusedLabelColor = dorado, unfocusedLabelColor = colorTexto.copy(alpha = 0.5f)
                )
            )
        }
    }
}
