/*
 * Draws one column of template cards inside a lazy list item, taking the column's templates from
 * chunkedPlantillas at colIndex. Each card shows the template's name, its message count and how
 * many other templates point to it through connector steps. Tapping the card opens the sequence
 * builder. The eye icon flips quick-access visibility by posting an updated copy to the cloud,
 * then reports it through onUpdatePlantillas. The trash icon only passes the template to
 * onRequestDeletePlantilla and sends no request itself.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Quickreply
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloTarjetaVertical
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * colIndex must be a valid index into chunkedPlantillas, or the lookup throws. plantillasEnNube
 * should be the full template list, because the link count for each card is computed against it
 * rather than against this column.
 */
@Composable
internal fun LazyItemScope.ColumnaListasIzquierda(
    chunkedPlantillas: List<List<PlantillaCrm>>,
    plantillasEnNube: List<PlantillaCrm>,
    onOpenSecuenciaBuilder: (PlantillaCrm) -> Unit,
    colorBorde: Color,
    colorDesdeHex: (String) -> Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope,
    emailUsuario: String,
    ktorClient: HttpClient,
    onUpdatePlantillas: (PlantillaCrm) -> Unit,
    jsonParser: Json,
    onRequestDeletePlantilla: (String?, PlantillaCrm) -> Unit

    , colIndex: Int
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An empty inner list renders an empty Column with no cards.
        val rowItems = chunkedPlantillas[colIndex]

        rowItems.forEach { tpl ->
            val esVisible = tpl.visibleEnAccesoRapido
            // Color de identidad de la plantilla: icono, reborde y contador de mensajes
            val colorBase = remember(tpl.colorHex) { colorDesdeHex(tpl.colorHex) }
            // When a template is hidden from quick access, gray replaces its own color everywhere
            // colorTpl is used: the icon, the message counter, the outline highlight and the eye
            // icon.
            val colorTpl = if (esVisible) colorBase else Color.Gray

            // 🔗 ¿Cuántas otras plantillas enlazan a esta?
            // Es el conteo inverso y se calcula a partir de la lista completa, no de este mismo:
            // cuántas otras plantillas tienen algún conector que apunta hacia él
            val vinculaciones = remember(plantillasEnNube, tpl.id) {
                // Self-references are excluded, and any() counts each linking template once. For
                // example, suppose A has two connector steps to B and C has one. B then shows 2
                // linked, not 3. Because of the remember keys, the count is recomputed only when
                // the plantillasEnNube reference or tpl.id changes.
                plantillasEnNube.count { otraTpl ->
                    otraTpl.id != tpl.id && otraTpl.secuencia.any { it.tipo == "conector" && it.idSecuenciaConector == tpl.id }
                }
            }

            // El reborde va siempre: colorBorde cuando la tarjeta está oculta, y el color
            // de la plantilla con alpha 0.2 cuando es visible
            val colorContorno = if (esVisible) colorTpl.copy(alpha = 0.2f) else colorBorde

            // clickable is applied before border and padding, so the tap area covers the whole
            // 220dp card, including its 12dp inner padding.
            val tarjeta = Modifier.width(220.dp).estiloTarjetaVertical(14.dp, colorResalte = colorTpl, habilitado = esVisible).clickable {
                // A failure to play the click sound is swallowed, so the builder still opens.
                try {
                    ReproductorSonidos.reproducirClick()
                } catch (e: Exception) {
                }
                onOpenSecuenciaBuilder(tpl)
            }.border(1.dp, colorContorno, RoundedCornerShape(14.dp)).padding(12.dp)
            // SpaceBetween together with the weighted left Row keeps the visibility and delete
            // icons pinned to the right edge, while long names are cut off with an ellipsis.
            Row(tarjeta, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // Contenedor circular del ícono central, teñido con el color de la plantilla
                    Box( modifier = Modifier.size(26.dp).clip(CircleShape).background(if (esVisible) colorTpl.copy(alpha = 0.15f) else Color.Gray.copy(alpha = 0.25f)), contentAlignment = Alignment.Center ) { Icon(imageVector = Icons.Default.Quickreply, tint = if (esVisible) colorTpl else colorTexto.copy(alpha = 0.4f), contentDescription = null, modifier = Modifier.size(14.dp)) }; Spacer(modifier = Modifier.width(8.dp));
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { Text(text = tpl.nombre, fontSize = 13.sp, fontFamily = pantonBlackCaps, color = if (esVisible) colorTexto else colorTexto.copy(alpha = 0.5f),maxLines = 1, overflow = TextOverflow.Ellipsis); Spacer(modifier = Modifier.height(2.dp)); Text(text = "${tpl.secuencia.size} Mensajes", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = colorTpl)
                        // 🔗 Indicador de vinculación: solo aparece cuando al menos otra
                        // plantilla enlaza a esta con un conector
                        if (vinculaciones > 0) {
                            Spacer(modifier = Modifier.height(2.dp))
                            // The label switches between singular and plural. A count of 1 reads
                            // "1 vinculado" and a count of 3 reads "3 vinculados".
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(3.dp)) { Icon(imageVector = Icons.Default.Link, contentDescription = "Vinculado", modifier = Modifier.size(11.dp), tint = if (esVisible) colorTexto.copy(alpha = 0.5f) else colorTexto.copy(alpha = 0.3f)); Text(text = "$vinculaciones " + (if (vinculaciones == 1) "vinculado" else "vinculados"), fontSize = 9.sp, fontWeight = FontWeight.Bold,color = if (esVisible) colorTexto.copy(alpha = 0.6f) else colorTexto.copy(alpha = 0.35f)) }
                        }
                    }
                }; Spacer(modifier = Modifier.width(8.dp));
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The new state is the inverse of the tpl captured when this card was
                    // composed. The whole template copy is serialized and posted on the IO
                    // dispatcher with the user's email header. onUpdatePlantillas runs on Main,
                    // and only after post returns without throwing. Any exception from encoding or
                    // the request is dropped, so the icon keeps its old state and nothing is
                    // reported.
                    val iconoVer = if (esVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff; Icon(imageVector = iconoVer, tint = if (esVisible) colorTpl else colorTexto.copy(alpha = 0.35f), modifier = Modifier.size(18.dp).clickable { scope.launch(Dispatchers.IO) { val nuevoEstado = !tpl.visibleEnAccesoRapido; val url = "${ConfigConexionNube.baseUrl}/api/crm/plantillas/save"; val finalTpl = tpl.copy(visibleEnAccesoRapido = nuevoEstado); try { val jsonStr = jsonParser.encodeToString(finalTpl); ktorClient.post(url) { header("X-User-Email", emailUsuario); contentType(ContentType.Application.Json); setBody(jsonStr) }; withContext(Dispatchers.Main) { onUpdatePlantillas(finalTpl) } } catch (e: Exception) { } } }, contentDescription = "Visibilidad");
                    // Deletion passes the possibly null id and the template to the caller. No
                    // network call or removal happens here.
                    Icon(Icons.Default.Delete, contentDescription = "Eliminar", tint = if (esVisible) ColoresLousm.rojo else ColoresLousm.rojo.copy(alpha = 0.5f), modifier = Modifier.size(18.dp).clickable(onClick = { onRequestDeletePlantilla(tpl.id, tpl) }))
                }
            }
        }
    }
}
