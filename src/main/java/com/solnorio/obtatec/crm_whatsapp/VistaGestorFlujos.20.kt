/*
 * Renders one item of a lazy list: fixed spacers above and below, with either an empty-state text
 * or a horizontally scrolling row of rule cards between them. Each card is drawn by
 * tarjetaAutomatizacionLista, which receives the whole filtered list plus its index, the cloud
 * templates, colors, font and the open and delete callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * Left-hand rules list item: an empty-state message, or a horizontal row of rules.
 */
@Composable
internal fun LazyItemScope.contenidoListasIzquierdaItem(
    autosFiltradas: List<AutomatizacionCrm>,
    colorTexto: Color,
    plantillasEnNube: List<PlantillaCrm>,
    colorDesdeHex: (String) -> Color,
    onOpenAutoBuilder: (AutomatizacionCrm?) -> Unit,
    colorBorde: Color,
    pantonBlackCaps: FontFamily,
    onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit,
) {
    // Both spacers sit outside the branch, so the 16dp top and 24dp bottom gaps appear whether or
    // not any rules match.
    Spacer(Modifier.height(16.dp))
    // An empty filtered list shows only the message, never an empty row.
    if (autosFiltradas.isEmpty()) {
        // The 0.4 alpha dims the message against regular text in the same color.
        Text(
            "No se encontraron reglas.",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = colorTexto.copy(alpha = 0.4f),
            fontSize = 12.sp
        )
    } else {
        // Items are keyed by rule id, so ids must be unique within autosFiltradas, since Compose
        // rejects duplicate keys.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cloud templates are passed along with the rules so each card shows the name and
            // color of the sequence it fires.
            items(autosFiltradas.size, key = { autosFiltradas[it].id }) { index ->
                tarjetaAutomatizacionLista(
                    autosFiltradas, plantillasEnNube, { onOpenAutoBuilder(it) }, colorBorde, colorDesdeHex,
                    colorTexto, pantonBlackCaps, onRequestDeleteAuto, index
                )
            }
        }
    }
    // Bottom gap, present in both branches.
    Spacer(Modifier.height(24.dp))
}
