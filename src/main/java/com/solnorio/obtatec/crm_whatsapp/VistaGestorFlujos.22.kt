/*
 * Draws the broadcast-campaign block of a lazy list: a header, a search box, a create button, then
 * either a notice or a horizontal row of the campaigns passed in. The search text lives in the
 * caller-owned buscadorDifusionesGestor, so every keystroke writes back into shared state. This
 * code never filters difusionesFiltradas itself and shows the list exactly as given.
 * permisoDifusiones decides whether the create button works and is also passed on to
 * difusionesLazyRow. That helper receives the same colors and callbacks together with the
 * LazyRow's scope, and it adds the campaign cards.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta

// Item of the left-hand list that draws the "campañas de difusión" block: title, search field
// with the button to create a campaign, and either an empty notice or a horizontal row of campaigns.
@Composable
internal fun LazyItemScope.SeccionDifusiones(
    difusionesFiltradas: List<DifusionGuardada>,
    colorTexto: Color,
    verde: Color,
    permisoDifusiones: Boolean,
    onOpenDifusionBuilder: (DifusionGuardada?) -> Unit,
    pantonBlackCaps: FontFamily,
    onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    dorado: Color,
    colorBorde: Color,
    buscadorDifusionesGestor: MutableState<String>
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Default.Share,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = verde
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                "CAMPA\u00d1AS DE DIFUSI\u00d3N",
                color = colorTexto,
                fontSize = 12.sp,
                fontFamily = pantonBlackCaps
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the search card take all the width left over after the fixed 48dp
            // button and the 12dp gap, so the button never gets squeezed on narrow screens.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .estiloTarjeta(50.dp, colorResalte = verde)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Search,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = verde
                )
                Spacer(modifier = Modifier.width(10.dp))
                // The field shows the shared state and writes straight back into it. Reading value
                // here makes this item recompose whenever the text changes, from this field or
                // from anywhere else.
                BasicTextField(
                    value = buscadorDifusionesGestor.value,
                    onValueChange = { buscadorDifusionesGestor.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp),
                    cursorBrush = SolidColor(verde),
                    decorationBox = { inner ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder is drawn only while the text is empty. It shares the
                            // Box with inner(), so the cursor and the hint line up at the start.
                            if (buscadorDifusionesGestor.value.isEmpty()) {
                                Text(
                                    "Buscar campa\u00f1a...",
                                    color = colorTexto.copy(alpha = 0.4f),
                                    fontSize = 14.sp
                                )
                            }
                            inner()
                        }
                    }
                )
                // The clear icon appears only when there is text. Tapping it sets the text to "",
                // which brings the placeholder back and removes this icon on the next
                // recomposition.
                if (buscadorDifusionesGestor.value.isNotEmpty()) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .clickable { buscadorDifusionesGestor.value = "" },
                        tint = colorTexto.copy(alpha = 0.5f)
                    )
                }
            }
            // Without permission, the button outline turns gray, the icon becomes a lock and the
            // click is disabled. In that state neither the sound nor onOpenDifusionBuilder is ever
            // reached.
            val bgDif = if (permisoDifusiones) verde else Color.Gray
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .estiloTarjeta(14.dp, colorResalte = bgDif)
                    .clickable(enabled = permisoDifusiones) {
                        // Sound playback errors are ignored.
                        try {
                            ReproductorSonidos.reproducirClick()
                        } catch (e: Exception) {
                        }
                        // Passing null gives the builder no existing campaign. Existing campaigns
                        // reach the same callback only through the cards built by
                        // difusionesLazyRow.
                        onOpenDifusionBuilder(null)
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    if (permisoDifusiones) Icons.Default.Add else Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = if (permisoDifusiones) verde else colorTexto.copy(alpha = 0.4f)
                )
            }
        }
    }
    Spacer(modifier = Modifier.height(16.dp))
    // The choice between the notice and the row depends only on the list passed in. An empty list
    // shows the notice whether or not the search box has text.
    if (difusionesFiltradas.isEmpty()) {
        Text(
            "No hay campa\u00f1as guardadas o programadas.",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = colorTexto.copy(alpha = 0.4f),
            fontSize = 12.sp
        )
    } else {
        // The bottom content padding (18dp) is larger than the top (8dp), which leaves room below
        // the cards before the trailing spacer.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The arguments are positional, so their order must match difusionesLazyRow's
            // parameter order exactly. Passing this hands over the LazyRow's scope, so the helper
            // can declare items inside this row.
            difusionesLazyRow(
                difusionesFiltradas,
                verde,
                permisoDifusiones,
                onOpenDifusionBuilder,
                colorTexto,
                pantonBlackCaps,
                onRequestDeleteDifusion,
                dorado,
                colorBorde,
                this
            )
        }
    }
    // The fixed 32dp gap is drawn in both branches, so the next list item keeps the same distance
    // whether or not campaigns are shown.
    Spacer(modifier = Modifier.height(32.dp))
}
