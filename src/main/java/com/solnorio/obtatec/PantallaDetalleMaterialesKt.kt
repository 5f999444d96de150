/*
 * Renders one labelled multi-select field for material types, shown either as a bordered card or
 * as a bare row. Admins get an edit button: it copies the incoming selection into a local draft,
 * swaps the value view for chips built by OpcionesChips, and a save button then hands the draft to
 * onGuardar. onEstadoEdicionCambia is called with true when editing starts and false when it ends,
 * so the caller can react. The caller keeps the saved list, and the draft lives only in this
 * composable's remembered state.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

/*
 * Campo de selección múltiple de materiales. Muestra la etiqueta y una vista del valor;
 * si el usuario es administrador puede pasar a modo edición, donde elige opciones con chips
 * y guarda la lista resultante.
 */
@Composable
fun CampoMultiSelectEditable(
    etiqueta: String,
    seleccionados: List<String>,
    opcionesDisponibles: List<TipoMaterial>,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    mostrarTarjeta: Boolean = true,
    leadingIcon: @Composable (() -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit,
    onGuardar: (List<String>) -> Unit,
    vistaPersonalizada: @Composable (() -> Unit)? = null,
) {
    // Starts false on each new entry into composition and survives recompositions. Only the admin
    // buttons below change it, so for non-admins it stays false.
    var editando by remember { mutableStateOf(false) }
    // The state object is kept as well as its value so OpcionesChips can write chip toggles
    // straight into the draft. remember has no key, so a later change to seleccionados does not
    // refresh it on its own.
    val listaTemporalState = remember { mutableStateOf(seleccionados) }
    var listaTemporal by listaTemporalState

    // Fuente para el chip seleccionado
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // Edit mode shows a gold 1.5 dp border instead of a 0.5 dp border in colorBorde. This only
    // shows in card mode, because the bare modifier has no border.
    val bordeColor = if (editando) dorado else colorBorde
    val bordeGrosor = if (editando) 1.5.dp else 0.5.dp

    // clip comes before background so the fill keeps the 14 dp rounded corners, and padding comes
    // last so the content sits inside the border.
    val modifierFondo = if (mostrarTarjeta) {
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colorTarjeta)
            .border(
                width = bordeGrosor,
                color = bordeColor,
                shape = RoundedCornerShape(14.dp)
            )
            .padding(horizontal = 16.dp, vertical = 12.dp)
    } else {
        // Bare mode has no background, border or horizontal padding, only 4 dp above and below.
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    }

    Column(
        modifier = modifierFondo
    ) {

        // Fila Superior: Etiqueta y Botones de Acción
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // --- ZONA IZQUIERDA: ICONO + TEXTOS ---
            // Pintamos el icono si existe y se muestra la tarjeta
            if (leadingIcon != null && mostrarTarjeta) {
                // A supplied icon is skipped in bare mode, even though the caller passed one.
                leadingIcon()
                Spacer(modifier = Modifier.width(12.dp))
            }

            // ZONA IZQUIERDA: ETIQUETA Y VALOR
            Column(modifier = Modifier.weight(1f)) {
                // In bare mode the label stays hidden until editing starts, so the resting field
                // shows only its value.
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

                // While editing, the value view is replaced by the chip area further down.
                if (!editando) {
                    if (mostrarTarjeta) {
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    if (vistaPersonalizada != null) {
                        vistaPersonalizada()
                    } else {
                        // This fallback depends only on vistaPersonalizada being null. It does not
                        // look at whether seleccionados is empty.
                        Text(
                            text = "Sin formatos",
                            color = colorTexto.copy(alpha = 0.5f),
                            fontSize = 15.sp
                        )
                    }
                }
            }

            if (esAdmin) {
                if (editando) {
                    // The draft is passed to onGuardar before edit mode closes, and the caller is
                    // told afterwards. Saving is the only way shown here to leave edit mode.
                    IconButton(onClick = {
                        onGuardar(listaTemporal)
                        editando = false
                        onEstadoEdicionCambia(false)
                    }) {
                        Icon(
                            painter = rememberVectorPainter(Icons.Default.Save),
                            contentDescription = null,
                            tint = dorado
                        )
                    }
                } else {
                    // The draft is reloaded from seleccionados on every entry to edit mode.
                    // Because the remembered state kept only the first value, a newer list from
                    // the caller would otherwise be ignored.
                    IconButton(onClick = {
                        listaTemporal = seleccionados
                        editando = true
                        onEstadoEdicionCambia(true)
                    }) {
                        Icon(
                            painter = rememberVectorPainter(Icons.Default.Edit),
                            contentDescription = null,
                            tint = dorado
                        )
                    }
                }
            }
        }

        if (editando) {
            Spacer(modifier = Modifier.height(8.dp))
            // FlowRow wraps the chips onto new lines when they exceed the width, with 8 dp gaps in
            // both directions.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Un chip por tipo del catálogo; se guarda el nombre del tipo
                OpcionesChips(opcionesDisponibles, listaTemporalState, colorTexto, pantonBlackCaps)
            }
        }
    }
}
