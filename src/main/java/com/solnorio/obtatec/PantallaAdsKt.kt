/*
 * Draws a column of sort choices, one row per label, each with a radio button and its text. A
 * button shows as selected only when valorOrdenFiltro(ordenFiltro) equals its label exactly. Taps
 * on a row go to seleccionarOrden and taps on the button go to seleccionarOrdenRadio. Both receive
 * the same option, settings and the two caller-owned states.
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

@Composable
private fun OpcionesOrden(
    settings: Settings,
    ordenFiltro: MutableState<String>,
    mostrarModalOrganizar: MutableState<Boolean>,
    turquesa: Color,
    colorTexto: Color
) {
    // Each label is both the visible text and the value compared for selection, so renaming one
    // changes both at once.
    val opciones = listOf(
        "A-Z",
        "Z-A",
        "Mayor Deuda",
        "Menor Deuda",
        "Estado Activo",
        "Estado Cerrado/Alerta"
    )

    Column {
        opciones.forEach { opcion ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The whole row is clickable, so a tap on the text or the spacing also
                        // picks the option, not only a tap on the button.
                        seleccionarOrden(
                            opcion = opcion,
                            settings = settings,
                            ordenFiltro = ordenFiltro,
                            mostrarModalOrganizar = mostrarModalOrganizar
                        )
                    }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // At most one of the six buttons can be selected. If the current value matches no
                // label, all six show unselected.
                RadioButton(
                    selected = valorOrdenFiltro(ordenFiltro) == opcion,
                    onClick = {
                        seleccionarOrdenRadio(
                            opcion = opcion,
                            settings = settings,
                            ordenFiltro = ordenFiltro,
                            mostrarModalOrganizar = mostrarModalOrganizar
                        )
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = turquesa
                    )
                )
                // Sets a fixed 8 dp gap between the button and its label.
                Spacer(Modifier.width(8.dp))
                Text(
                    text = opcion,
                    color = colorTexto,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
