/*
 * Provides the shared building blocks of the agenda forms: a styled text field that can act as a
 * picker button, a collapsible section, a checkbox row, and a checkbox row with a bounded quantity
 * stepper. Only GrupoDesplegable keeps state of its own. The others show the values passed in and
 * report changes through callbacks, so the caller holds the form state.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos

// Campos del formulario de agendas compartidos por los motores de Primaria, Media General e Inicial.

// Campo de texto con etiqueta en Panton; en solo lectura o no editable el clic abre onClickExtra.
@Composable
fun InputPremiumAgenda(
    label: String,
    valor: String,
    onValorCambiado: (String) -> Unit = {},
    placeholder: String = "",
    colorTema: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    modifier: Modifier = Modifier,
    soloLectura: Boolean = false,
    clickeable: Boolean = true,
    trailingIcon: (@Composable () -> Unit)? = null,
    onClickExtra: (() -> Unit)? = null
) {
    Box(modifier = modifier.fillMaxWidth()) {
        // The field becomes read-only whenever onClickExtra is set, so typing never competes with
        // the picker. Setting clickeable to false disables it, and the disabled colours keep its
        // text at 85% opacity so it stays readable.
        OutlinedTextField(
            value = valor,
            onValueChange = onValorCambiado,
            label = { Text(label, fontSize = 10.sp, fontFamily = pantonBlackCaps) },
            placeholder = { Text(placeholder, fontSize = 11.sp, color = colorTexto.copy(alpha = 0.4f)) },
            readOnly = soloLectura || onClickExtra != null,
            enabled = clickeable,
            singleLine = true,
            trailingIcon = trailingIcon,
            shape = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colorTexto, unfocusedTextColor = colorTexto,
                focusedBorderColor = colorTema, unfocusedBorderColor = colorTexto.copy(alpha = 0.25f),
                focusedLabelColor = colorTema, unfocusedLabelColor = colorTexto.copy(alpha = 0.5f),
                cursorColor = colorTema,
                disabledTextColor = colorTexto.copy(alpha = 0.85f), disabledBorderColor = colorTexto.copy(alpha = 0.25f),
                disabledLabelColor = colorTexto.copy(alpha = 0.5f)
            ),
            modifier = Modifier.fillMaxWidth()
        )
        // El campo de texto consume los clics; una capa encima los entrega a onClickExtra.
        if (onClickExtra != null && clickeable) {
            // matchParentSize covers exactly the field's bounds, and the clip gives the ripple the
            // same 10 dp corners. With clickeable false no layer is added, so a disabled field
            // ignores taps.
            Box(modifier = Modifier.matchParentSize().clip(RoundedCornerShape(10.dp)).clickable { onClickExtra() })
        }
    }
}

// Tarjeta plegable con título; el contenido solo se compone mientras está abierta.
@Composable
fun GrupoDesplegable(
    titulo: String,
    colorTema: Color,
    colorTexto: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    pantonBlackCaps: FontFamily,
    expandidoInicial: Boolean = false,
    contenido: @Composable () -> Unit
) {
    // remember has no key, so later changes to expandidoInicial do not reopen or close a group
    // that is already shown.
    var expandido by remember { mutableStateOf(expandidoInicial) }
    // The border is tinted with the theme colour while open and uses colorBorde while closed.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colorTarjeta)
            .border(1.dp, if (expandido) colorTema.copy(alpha = 0.6f) else colorBorde, RoundedCornerShape(12.dp))
    ) {
        // The whole header row acts as the toggle; each tap plays the click sound before flipping
        // the state.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable { ReproductorSonidos.reproducirClick(); expandido = !expandido }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(titulo, color = if (expandido) colorTema else colorTexto, fontSize = 10.5.sp, fontFamily = pantonBlackCaps, modifier = Modifier.weight(1f))
            Icon(
                if (expandido) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = colorTema
            )
        }
        // AnimatedVisibility animates the content in and out and removes it once it is fully
        // hidden.
        AnimatedVisibility(visible = expandido) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) { contenido() }
        }
    }
}

// Casilla de una sección; esLlave la destaca como padre de un grupo de subitems.
@Composable
fun ItemCheckSimple(
    label: String,
    isSelected: Boolean,
    colorTexto: Color,
    colorTema: Color,
    esLlave: Boolean = false,
    onCheckedChange: (Boolean) -> Unit
) {
    // Tapping anywhere on the row sends the negated value, the same as tapping the checkbox
    // itself, so the label is part of the hit area.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable { onCheckedChange(!isSelected) }
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox is shrunk to 32 dp to keep the rows compact.
        Checkbox(
            checked = isSelected,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(checkedColor = colorTema, uncheckedColor = colorTexto.copy(alpha = 0.5f)),
            modifier = Modifier.size(32.dp)
        )
        // Unchecked labels are dimmed to 60%, and key items are bold and half a point larger.
        Text(
            label,
            color = if (isSelected) colorTexto else colorTexto.copy(alpha = 0.6f),
            fontSize = if (esLlave) 11.5.sp else 11.sp,
            fontWeight = if (esLlave) androidx.compose.ui.text.font.FontWeight.Bold else null
        )
    }
}

// Casilla con contador de páginas o copias, limitado a rangoCantidad; el contador solo se muestra marcada.
@Composable
fun ItemCheckConRepetidor(
    label: String,
    prefijo: String,
    isSelected: Boolean,
    cantidad: Int,
    rangoCantidad: IntRange,
    colorTextoAlerta: Color,
    colorBorde: Color,
    colorTema: Color,
    onCheckedChange: (Boolean) -> Unit,
    onValChange: (Int) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Weight gives the checkbox row all the space the stepper leaves, which keeps the stepper
        // against the right edge.
        Box(modifier = Modifier.weight(1f)) {
            // colorTextoAlerta is passed as the checkbox row's text colour.
            ItemCheckSimple(label, isSelected, colorTextoAlerta, colorTema, onCheckedChange = onCheckedChange)
        }
        // The stepper is removed while unchecked; cantidad keeps whatever value the caller holds.
        if (isSelected) {
            Row(
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).border(1.dp, colorBorde, RoundedCornerShape(8.dp)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Minus is disabled and greyed at rangoCantidad.first, so with range 1..5 and
                // cantidad 1 a tap does nothing. Otherwise it sends cantidad - 1; the range check
                // here is the only limit applied.
                Icon(
                    Icons.Default.Remove, contentDescription = "Menos",
                    tint = if (cantidad > rangoCantidad.first) colorTema else colorBorde,
                    modifier = Modifier.size(26.dp).clickable(enabled = cantidad > rangoCantidad.first) { onValChange(cantidad - 1) }.padding(5.dp)
                )
                // The fixed 52 dp width keeps the buttons from shifting as the number widens, for
                // example from "9" to "10".
                Text("$cantidad $prefijo", color = colorTextoAlerta, fontSize = 10.sp, modifier = Modifier.width(52.dp), textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                // Plus mirrors minus at rangoCantidad.last: with range 1..5 and cantidad 5 it is
                // greyed and ignores taps.
                Icon(
                    Icons.Default.Add, contentDescription = "Más",
                    tint = if (cantidad < rangoCantidad.last) colorTema else colorBorde,
                    modifier = Modifier.size(26.dp).clickable(enabled = cantidad < rangoCantidad.last) { onValChange(cantidad + 1) }.padding(5.dp)
                )
            }
        }
    }
}
