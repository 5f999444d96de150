/*
 * Shows one boolean value as a read-only line and, for admins, lets it be edited in place through
 * a pencil/check icon button. Two local states drive it: editando switches between read and edit
 * layouts, and valorEditado holds a draft that only the Switch changes. The draft reaches the
 * caller only through onGuardar when the check button is pressed, and onEstadoEdicionCambia
 * reports each entry into and exit from edit mode. mostrarTarjeta chooses between a bordered card
 * and a bare row with only vertical padding.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A labelled boolean field that admins can switch into edit mode, with an optional card,
// leading icon and custom view.
@Composable
fun CampoBooleanoEditable(
    etiqueta: String,
    valorInicial: Boolean,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    mostrarTarjeta: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    onGuardar: (Boolean) -> Unit,
    vistaPersonalizada: (@Composable () -> Unit)? = null
) {
    var editando by remember { mutableStateOf(false) }
    // remember has no key, so the draft is seeded from valorInicial only on first composition and
    // a later valorInicial would not reach it; the edit button reseeds it for that reason.
    var valorEditado by remember { mutableStateOf(valorInicial) }

    // In card mode the border marks edit state: 0.5dp in colorBorde while reading, 1.5dp in dorado
    // while editing.
    val modifierFondo = if (mostrarTarjeta) {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colorTarjeta)
            .border(
                width = if (editando) 1.5.dp else 0.5.dp,
                color = if (editando) dorado else colorBorde,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)
    } else {
        // The bare variant has no background, clip or border, only 4dp of vertical padding.
        Modifier.fillMaxWidth().padding(vertical = 4.dp)
    }

    Column(modifier = modifierFondo) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A supplied leadingIcon is ignored in bare mode.
            if (leadingIcon != null && mostrarTarjeta) {
                leadingIcon()
                Spacer(Modifier.width(12.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                // In bare mode the label stays hidden until editing starts, so the idle row shows
                // only the value.
                if (mostrarTarjeta || editando) {
                    Text(
                        text = etiqueta,
                        color = if (editando) dorado else colorTexto.copy(alpha = 0.4f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        style = estiloPantonLight
                    )
                }
                // Read mode renders valorInicial, not valorEditado, so a draft is never shown as
                // the current value.
                if (!editando) {
                    if (mostrarTarjeta) Spacer(Modifier.height(4.dp))

                    // A custom view fully replaces the default status text and receives no value
                    // from this function.
                    if (vistaPersonalizada != null) {
                        vistaPersonalizada()
                    } else {
                        Text(
                            text = if (valorInicial) "Activo / Visible" else "Oculto",
                            color = if (valorInicial) dorado else Color(0xFFE53935),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            // Both icon buttons appear only when esAdmin is true.
            if (esAdmin) {
                if (!editando) {
                    // The caller is notified before the state flips, and the draft is reset to the
                    // current valorInicial so editing starts from the latest saved value.
                    IconButton(onClick = {
                        onEstadoEdicionCambia(true)
                        editando = true
                        valorEditado = valorInicial
                    }) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Editar",
                            tint = dorado
                        )
                    }
                } else {
                    // There is no cancel action; leaving edit mode always calls onGuardar with the
                    // draft, even if it is unchanged, and the exit notification comes after the
                    // save.
                    IconButton(onClick = {
                        onGuardar(valorEditado)
                        editando = false
                        onEstadoEdicionCambia(false)
                    }) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Guardar",
                            tint = dorado
                        )
                    }
                }
            }
        }
        // The Switch row appears under the header only while editing.
        if (editando) {
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Visibilidad Activa",
                    color = colorTexto,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                // The weighted spacer pushes the Switch to the right edge of the row.
                Spacer(Modifier.weight(1f))
                // Toggling changes only the draft, so nothing is saved until the check button is
                // pressed.
                Switch(
                    checked = valorEditado,
                    onCheckedChange = { valorEditado = it },
                    colors = SwitchDefaults.colors(checkedTrackColor = dorado)
                )
            }
        }
    }
}
