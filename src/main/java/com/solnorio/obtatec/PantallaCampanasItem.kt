/*
 * Adds one card per CampanaMeta to a lazy list. Each card turns the campaign's state string into a
 * label, icon and color, and that color is reused for the card border, the badge and the label.
 * The card shows a thumbnail with a state badge, the name, creation date and state, and a delete
 * button. Below that is a row with spend, conversations and cost per conversation. The delete
 * button only writes the campaign into the shared campanaABorrar state and removes nothing from
 * the list.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource

// Renderizado de cada tarjeta de campaña en la lista
fun LazyListScope.PantallaCampanasItem(
    items: List<CampanaMeta>,
    dorado: Color,
    rojo: Color,
    verde: Color,
    colorTexto: Color,
    colorFondo: Color,
    turquesa: Color,
    pantonBlackCaps: FontFamily,
    campanaABorrar: MutableState<CampanaMeta?>
)
{
    // Each element of items becomes one lazily composed entry with no explicit key, so entries are
    // identified by position.
    items(items) { campana ->

        // --- LÓGICA DE ESTADOS TRADUCIDA ---
        val (textoEstado, iconoEstado, colorEstado) = when (campana.estado.uppercase()) {
            "ACTIVE" -> Triple("ACTIVA", Icons.Default.Check, verde)
            "PAUSED", "ARCHIVED", "ADSET_PAUSED", "CAMPAIGN_PAUSED" -> Triple("DESACTIVADA", Icons.Default.Close, colorTexto.copy(alpha = 0.7f))
            "PENDING_REVIEW", "SCHEDULED", "PREPUBLISHED", "IN_PROCESS" -> Triple("PROGRAMADA / REVISIÓN", Icons.Default.Timer, dorado)
            "DISAPPROVED", "REJECTED", "PENDING_BILLING_INFO", "WITH_ISSUES" -> Triple("RECHAZADA / ERROR", Icons.Default.Warning, rojo)
            else -> Triple(campana.estado, Icons.Default.Timer, dorado) // Fallback para estados no contemplados
        }

        // colorEstado is passed as the border color, so the card outline takes the same state
        // color as the badge and label.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .estiloTarjeta(
                    radius = 12.dp,
                    colorBordeCustom = colorEstado
                )
                .padding(14.dp), // Un poco más de aire interno
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically)
            {
                // 1. MINIATURA DEL ANUNCIO (Con cache invisible)
                Box(modifier = Modifier.size(60.dp)) {
                    // Clipping comes before background, so both the fill and the cropped image get
                    // the 8dp rounded corners.
                    Box(
                        modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)).background(colorFondo),
                        contentAlignment = Alignment.Center
                    ) {
                        // Null and whitespace-only URLs both fall through to the placeholder, so
                        // the !! below can only run on a non-null value.
                        if (!campana.miniaturaUrl.isNullOrBlank())
                        {
                            // Crop fills the whole 60dp square and trims the image's overflow
                            // instead of letterboxing it.
                            KamelImage(
                                resource = asyncPainterResource(campana.miniaturaUrl!!),
                                contentDescription = "Miniatura Anuncio",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                        else
                        {
                            // The placeholder has no content description and is tinted at 20% of
                            // the text color, so it reads as an empty slot.
                            Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(24.dp), tint = colorTexto.copy(0.2f))
                        }
                    }

                    // 2. INDICADOR DE ESTADO (Pegado a la esquina de la miniatura)
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .offset(x = 4.dp, y = 4.dp)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(colorFondo)
                            .padding(2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge is anchored to the bottom-end corner and offset 4dp outward,
                        // so it overhangs the thumbnail. Its 2dp padding leaves the icon 14dp
                        // inside the 18dp circle.
                        Icon(iconoEstado, contentDescription = "Estado", modifier = Modifier.fillMaxSize(), tint = colorEstado)
                    }
                }

                // Fixed gap between the thumbnail and the text column.
                Spacer(modifier = Modifier.width(16.dp))

                // 3. INFORMACIÓN DE LA CAMPAÑA
                Column(modifier = Modifier.weight(1f)) {
                    // The text column has weight 1f, so it takes whatever width the 60dp
                    // thumbnail, 16dp gap and 36dp button leave. maxLines = 1 keeps a long name on
                    // a single line.
                    Text(text = campana.nombre, color = colorTexto, fontSize = 14.sp, fontFamily = pantonBlackCaps, maxLines = 1)
                    Spacer(modifier = Modifier.height(2.dp))

                    // Fecha de creación
                    Text("Creada: ${campana.fechaCreacion}", color = turquesa, fontSize = 11.sp, style = estiloPantonLight)
                    // In the fallback case this is the raw state string rather than a translated
                    // label.
                    Text(textoEstado, color = colorEstado, fontSize = 10.sp, fontFamily = pantonBlackCaps)
                }
                // The click only assigns this campaign to campanaABorrar. Anything that confirms
                // or performs the deletion has to observe that state.
                IconButton(onClick = { campanaABorrar.value = campana }, modifier = Modifier.size(36.dp), content = {Icon(Icons.Default.Delete, null, modifier = Modifier.size(20.dp), tint = rojo.copy(0.6f))})
            }

            // Separates the header row from the metrics row.
            Spacer(modifier = Modifier.height(14.dp))

            // 4. MATRIZ DE INVERSIÓN Y CONVERSIONES
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top)
            {
                // SpaceBetween pushes the three metric columns to the left edge, center and right
                // edge. Each column's alignment matches its position.
                Column(horizontalAlignment = Alignment.Start) {
                    Text("Gasto", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, style = estiloPantonLight)
                    // The first $ is literal and ${…} is the template, so a gasto whose string
                    // form is 12.5 shows as "$12.5". The value is not rounded or formatted here.
                    Text("$${campana.gasto}", color = colorTexto, fontSize = 13.sp, fontFamily = pantonBlackCaps)
                }

                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Conversaciones", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, style = estiloPantonLight)
                    // Conversations are shown in dorado at 15sp, slightly larger than the other
                    // two metrics.
                    Text("${campana.conversaciones}", color = dorado, fontSize = 15.sp, fontFamily = pantonBlackCaps)
                }

                Column(horizontalAlignment = Alignment.End) {
                    Text("Costo / Conv", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, style = estiloPantonLight)
                    // Shown as received in the same "$" form. No division by conversaciones
                    // happens here.
                    Text("$${campana.costoPorConversacion}", color = turquesa, fontSize = 13.sp, fontFamily = pantonBlackCaps)
                }
            }
        }
    }
}
