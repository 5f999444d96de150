/*
 * Shows the campaign sort choices as radio rows, one per fixed label. Which row looks selected
 * comes from comparing each label, by exact string equality, with the value
 * pantallaCampanasLambda5 gives for ordenFiltroCampanas. A tap on a row passes that label, the
 * settings and both state holders to pantallaCampanasLambda29Option.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings

// Lists the campaign sort options; tapping a row selects that order.
@Composable
private fun pantallaCampanasLambda29(
    settings: Settings,
    ordenFiltroCampanas: MutableState<String>,
    mostrarModalOrganizarCampanas: MutableState<Boolean>,
    turquesa: Color,
    colorTexto: Color
) {
    // These strings are both the shown text and the value compared with the stored order. If one
    // is renamed, a saved order with the old text matches no row, and no button appears selected.
    val opciones = listOf(
        "Más reciente",
        "Más antiguo",
        "Más conversiones",
        "Mayor gasto",
        "Menor gasto",
        "A-Z"
    )
    Column {
        // Rows follow list order. If two labels were identical, both would show as selected
        // together.
        opciones.forEach { opcion ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The row changes no state itself. The label and state holders all go to
                        // pantallaCampanasLambda29Option.
                        pantallaCampanasLambda29Option(
                            opcion,
                            settings,
                            ordenFiltroCampanas,
                            mostrarModalOrganizarCampanas
                        )
                    }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row handles the click; the radio button only shows the selection.
                RadioButton(
                    selected = pantallaCampanasLambda5(ordenFiltroCampanas) == opcion,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = turquesa)
                )
                // An 8 dp gap keeps the label apart from the radio button.
                Spacer(Modifier.width(8.dp))
                Text(
                    opcion,
                    color = colorTexto,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
