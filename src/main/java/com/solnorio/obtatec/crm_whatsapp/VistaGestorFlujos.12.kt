/*
 * Renders a single reminder as a horizontal card in a lazy list, showing its name, a compact wait
 * time and either a delete or a lock icon. The tienePermiso flag drives every visual and
 * interactive choice. With it, the card takes the reminder's hex colour, opens the builder on tap
 * and offers deletion. Without it, everything is grey and no click handler runs. The colour and
 * the time label are memoised with remember, so they are recomputed only when their inputs change.
 * The card keeps no state of its own and reports edits and deletions back through the two
 * callbacks.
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Timer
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

// Composable that draws one reminder card inside the left list.
@Composable
fun LazyItemScope.TarjetaRecordatorioIzquierda(
    rec: RecordatorioCrm,
    tienePermiso: Boolean,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    colorDesdeHex: (String) -> Color,
    onOpenRecordatorioBuilder: (RecordatorioCrm?) -> Unit,
    onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit
) {
    // CACHE HEXADECIMAL
    val recColor = remember(rec.colorHex, tienePermiso) {
        // Without permission the hex is never parsed. tienePermiso is part of the key, so a change
        // in access recomputes the colour.
        if (tienePermiso) colorDesdeHex(rec.colorHex) else Color.Gray
    }

    // animateItem needs LazyItemScope, which is why the function is an extension on it. It
    // animates the card's placement when list items are added, removed or reordered.
    Row(
        modifier = Modifier
            .animateItem()
            .width(220.dp)
            .estiloTarjetaVertical(radioEsquinas = 14.dp, colorResalte = recColor, habilitado = tienePermiso)
            .clickable(enabled = tienePermiso) {
                // The sound call is wrapped so that any exception it throws cannot stop the
                // builder from opening.
                try {
                    ReproductorSonidos.reproducirClick()
                } catch (e: Exception) {
                    // Se ignoran los fallos al reproducir el sonido
                }
                // Passes the current reminder, so the builder gets a non-null value here even
                // though its parameter type allows null.
                onOpenRecordatorioBuilder(rec)
            }
            .border(1.dp, recColor.copy(alpha = 0.2f), RoundedCornerShape(14.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the icon and text only the leftover width, so a long name is ellipsised
        // instead of pushing the trailing icon out of the card.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(26.dp).clip(CircleShape).background(if (tienePermiso) recColor.copy(alpha = 0.15f) else Color.Gray.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                // The icon is decorative, so it has no content description; the reminder's name
                // follows as text.
                Icon(Icons.Default.Timer, contentDescription = null, tint = if (tienePermiso) recColor else colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(14.dp))
            }

            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    rec.nombre, color = if (tienePermiso) colorTexto else colorTexto.copy(alpha = 0.5f), fontSize = 13.sp,
                    fontFamily = pantonBlackCaps,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(2.dp))

                // Builds the label from the non-zero units in the order months, days, hours,
                // minutes, joined by spaces. For example, meses 0, dias 2, horas 0 and minutos 15
                // give "2d 15m". Minutes are still added when nothing else was, so an all-zero
                // reminder reads "0m" rather than an empty string.
                val strTiempo = remember(rec.meses, rec.dias, rec.horas, rec.minutos) {
                    val list = mutableListOf<String>()
                    if (rec.meses > 0) list.add("${rec.meses}mes")
                    if (rec.dias > 0) list.add("${rec.dias}d")
                    if (rec.horas > 0) list.add("${rec.horas}h")
                    val mValue = rec.minutos
                    if (mValue > 0 || list.isEmpty()) list.add("${mValue}m")
                    list.joinToString(" ")
                }
                // Uses recColor, so the label turns grey along with the rest of the card when
                // permission is missing.
                Text("$strTiempo de espera", color = recColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Only permitted users see the delete control. Its own clickable sits inside the card, so
        // a tap on it reports the id and the reminder to the caller instead of opening the
        // builder. Nothing is removed here.
        if (tienePermiso) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Eliminar",
                tint = ColoresLousm.rojo,
                modifier = Modifier
                    .size(18.dp)
                    .clickable { onRequestDeleteRecordatorio(rec.id, rec) }
            )
        } else {
            // The lock icon has no click handler, and the card's clickable is disabled in this
            // branch, so a locked card ignores all taps.
            Icon(imageVector = Icons.Default.Lock, contentDescription = "Bloqueado", tint = colorTexto.copy(alpha = 0.4f), modifier = Modifier.size(18.dp))
        }
    }
}
