package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta

/**
 * Single-line labelled field. The caller holds the value and gets every edit through
 * onValorChange.
 */
@Composable
private fun InputCargaLousm(
    titulo: String, valor: String, onValorChange: (String) -> Unit,
    placeholder: String, colorTema: Color, colorTexto: Color, modifier: Modifier = Modifier
) {
    Column(modifier) {
        Text(titulo.uppercase(), modifier = Modifier.padding(start = 2.dp, bottom = 4.dp), color = colorTema, fontSize = 8.5.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth().estiloTarjeta(10.dp, colorBorde = colorTema).padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the Box the row's leftover width, so the placeholder and the field
            // overlap in the same space.
            Box(modifier = Modifier.weight(1f)) {
                // The placeholder is drawn first in the same Box, so the field paints over it. It
                // shows only while valor is empty, faded to 35% of the text colour.
                if (valor.isEmpty()) Text(placeholder.uppercase(), color = colorTexto.copy(alpha = 0.35f), fontSize = 11.5.sp, style = estiloPantonLight)
                // Input is always forwarded in upper case
                BasicTextField(value = valor, onValueChange = { onValorChange(it.uppercase()) }, modifier = Modifier.fillMaxWidth(), textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 11.5.sp, fontWeight = FontWeight.Bold), singleLine = true, cursorBrush = SolidColor(colorTema))
            }
        }
    }
}
