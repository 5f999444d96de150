/*
 * Draws one selectable material row for a lazy list and shares its selection through a
 * MutableState list of ids that the caller owns. Each call looks up the item by index and checks
 * whether its id is in seleccionados. That one boolean sets the tinted background, the gold border
 * and the checkbox state. Tapping the row writes a new list with the id added or removed, so every
 * composable that reads seleccionados recomposes.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MaterialSeleccionItem(
    private val items: List<MaterialSeleccion>,
    private val dorado: Color,
    private val colorTarjeta: Color,
    private val seleccionados: MutableState<List<String>>,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily
) {
    /**
     * Lets the caller invoke the instance like a composable function; index must lie within items,
     * or the lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Selection is matched by id, so items that share an id highlight together.
        val seleccionado = seleccionados.value.contains(item.id)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(if (seleccionado) dorado.copy(alpha = 0.15f) else colorTarjeta)
                .border(1.dp, if (seleccionado) dorado else Color.Transparent, RoundedCornerShape(12.dp))
                .clickable(onClick = remember(seleccionado, item) {
                    // Toggles this material in the selection
                    {
                        // Keying remember on seleccionado rebuilds this lambda after each toggle;
                        // otherwise it would keep the old flag. Example: with value [a], tapping
                        // item b makes [a, b], and a second tap removes b again.
                        seleccionados.value =
                            if (seleccionado) seleccionados.value - item.id else seleccionados.value + item.id
                    }
                })
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the texts whatever width is left beside the checkbox.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = item.titulo, color = colorTexto, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = item.categoria + " • $" + item.precio, color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp)
            }
            // With onCheckedChange set to null, the checkbox only shows the state, and taps reach
            // the row's clickable instead.
            Checkbox(
                checked = seleccionado,
                onCheckedChange = null,
                colors = CheckboxDefaults.colors(
                    checkedColor = ColoresLousm.turquesa,
                    checkmarkColor = Color.White
                )
            )
        }
    }
}
