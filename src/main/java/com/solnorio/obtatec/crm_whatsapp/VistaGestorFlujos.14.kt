/*
 * Renders one saved broadcast from the filtered list as a fixed-size card inside a lazy list item,
 * using the item's index to pick the entry. A 12-hour schedule label is derived from the ISO date
 * and schedule type and cached until either changes. Tapping the card plays a click sound and
 * passes the entry to the open callback, while the trash icon passes its id and the entry to the
 * delete-request callback. The estado string picks the colour, icon and label of the status node
 * and which of three bottom panels appears; only "programado" shows the schedule label.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LooksOne
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.Share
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloTarjetaVertical

// This part of the file builds one saved-broadcast card for the left-hand list:
// its schedule text, the open and delete actions, and the status, targets and type blocks.
@Composable
internal fun LazyItemScope.ContenidoListasIzquierdaItem(
    difusionesFiltradas: List<DifusionGuardada>,
    verde: Color,
    permisoDifusiones: Boolean,
    onOpenDifusionBuilder: (DifusionGuardada) -> Unit,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    dorado: Color,
    colorBorde: Color,
    index: Int
) {
    // The index must lie inside difusionesFiltradas, or the list lookup throws; callers pass the
    // lazy list's item index for this list.
    val dif = difusionesFiltradas[index]
    // Only the exact lowercase "diaria" counts as daily; any other value is shown as a one-time
    // schedule in the label, the icon and the text below.
    val isDiaria = (dif.tipoProgramacion == "diaria")

    // --- MATEMÁTICAS DE TEXTO A DIFUSIONES GUARDADAS ---
    val textoProgramacionVisual = remember(dif.fechaProgramadaIso, dif.tipoProgramacion) {
        // Runs only when one of the remember keys changes; isDiaria depends on tipoProgramacion,
        // which is one of those keys, so the cached text stays in step with it. Trace for
        // "T14:30:00-05:00": after "T" gives "14:30:00-05:00", before "-" gives "14:30:00", and
        // before the last ":" gives "14:30". A null date falls back to "00:00", which prints as
        // "12:00 AM".
        val timePart24 = dif.fechaProgramadaIso?.substringAfter("T")?.substringBefore("-")?.substringBeforeLast(":") ?: "00:00"
        val partesHora = timePart24.split(":")
        // A missing or non-numeric hour becomes 12, which prints as "12:.. PM".
        var horaInt = partesHora.getOrNull(0)?.toIntOrNull() ?: 12
        val minStr = partesHora.getOrNull(1) ?: "00"
        // AM/PM is chosen before the hour is reduced, so 12 stays PM and 0 stays AM; the two ifs
        // then map 13–23 to 1–11 and 0 to 12.
        val amPm = if (horaInt >= 12) "PM" else "AM"
        if (horaInt > 12) horaInt -= 12
        if (horaInt == 0) horaInt = 12
        // Example: 14:30 becomes "02:30 PM" and 9:05 becomes "09:05 AM"; the minutes are copied as
        // text and never checked.
        val timePart12h = "${horaInt.toString().padStart(2, '0')}:$minStr $amPm"

        // A null date gives an empty date part, so a one-time schedule would start with " - ".
        val datePart = dif.fechaProgramadaIso?.substringBefore("T") ?: ""
        val partesFecha = datePart.split("-")
        // A "YYYY-MM-DD" date is rearranged to "DD/MM/YY" using the last two year digits; any
        // other shape is shown unchanged.
        val fechaFormateada = if (partesFecha.size == 3) partesFecha[2] + "/" + partesFecha[1] + "/" + partesFecha[0].takeLast(2) else datePart

        // Daily schedules drop the date and show only the time, since they repeat every day.
        if (isDiaria) "DIARIO - $timePart12h" else "$fechaFormateada - $timePart12h"
    }

    // The card is a fixed 230×210 dp. combinedClickable comes before padding, so the padded area
    // also reacts to taps. A failure in the click sound is swallowed, so the open callback still
    // runs.
    Box(
        modifier = Modifier
            .animateItem()
            .width(230.dp)
            .height(210.dp)
            .estiloTarjetaVertical(
                radioEsquinas = 16.dp,
                colorResalte = verde,
                habilitado = permisoDifusiones
            )
            .combinedClickable(onClick = {
                try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
                onOpenDifusionBuilder(dif)
            })
            .border(1.dp, verde.copy(alpha = 0.2f), RoundedCornerShape(16.dp))
            .padding(16.dp)
    ) {
        // The card stacks a header, a divider and a body; the body gets whatever height is left.
        Column(modifier = Modifier.fillMaxSize()) {
            // HEADER: Icono, Nombre y Basura
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the name the leftover width, so a long name is cut off with an
                // ellipsis instead of pushing the trash icon off the card.
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .clip(CircleShape)
                            .background(verde.copy(alpha = 0.15f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon is decorative, so it has no content description.
                        Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(14.dp), tint = verde)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = dif.nombre,
                        color = colorTexto,
                        fontSize = 13.sp,
                        fontFamily = pantonBlackCaps,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The icon has its own clickable, so tapping it requests deletion with the id
                    // and the whole entry instead of opening the builder.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "Eliminar",
                        modifier = Modifier
                            .size(18.dp)
                            .clickable(onClick = { onRequestDeleteDifusion(dif.id, dif) }),
                        tint = ColoresLousm.rojo.copy(alpha = 0.8f)
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            // A 1 dp divider line, spaced 12 dp above and below.
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(verde.copy(alpha = 0.1f)))
            Spacer(modifier = Modifier.height(12.dp))

            // weight(1f) makes the body fill the card height left after the header, divider and
            // padding, so the bottom panel can stretch into it.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                Column(modifier = Modifier.fillMaxSize()) {

                    // --- FILA DE TARGETS (3 NODOS DE INFORMACIÓN) ---
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        // NODO 1: ESTADO (COLUMNA VERTICAL)
                        val colorEstado = when(dif.estado) {
                            "programado" -> dorado
                            "completada" -> verde
                            else -> colorTexto.copy(alpha = 0.5f)
                        }
                        // The colour, icon and text whens share the same keys and fallback. A new
                        // estado value must be added to all three and to the bottom panel chain,
                        // or it shows as "Borrador" here and in the panel.
                        val iconEstado = when(dif.estado) {
                            "programado" -> Icons.Default.Timer
                            "completada" -> Icons.Default.DoneAll
                            else -> Icons.Default.Folder
                        }
                        val textEstado = when(dif.estado) {
                            "programado" -> "Espera"
                            "completada" -> "Listo"
                            else -> "Borrador"
                        }

                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(iconEstado, contentDescription = null, modifier = Modifier.size(18.dp), tint = colorEstado)
                            Spacer(modifier = Modifier.height(4.dp))
                            // The label is drawn at 80% of the status colour's alpha; for the
                            // fallback this gives 0.5 × 0.8 = 0.4 alpha.
                            Text(textEstado, color = colorEstado.copy(alpha = 0.8f), fontSize = 9.sp)
                        }

                        // NODO 2: TIPO DE PROGRAMACIÓN (COLUMNA VERTICAL)
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = if (isDiaria) Icons.Default.Loop else Icons.Default.LooksOne,
                                contentDescription = null, modifier = Modifier.size(18.dp), tint = verde
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // The label follows the same isDiaria check as the icon above, so
                            // "diaria" shows Loop/"Diaria" and everything else shows
                            // LooksOne/"Única".
                            Text(if (isDiaria) "Diaria" else "Única", color = verde.copy(alpha = 0.8f), fontSize = 9.sp)
                        }

                        // NODO 3: AUDIENCIA (COLUMNA VERTICAL)
                        val totalDestinos = dif.gruposDestino.size + dif.etiquetasDestino.size
                        // The audience count is the group count plus the tag count, with no
                        // merging, so 2 groups and 3 tags show "5 Targets"; empty lists show "0
                        // Targets".
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.Group, contentDescription = null, modifier = Modifier.size(18.dp), tint = verde)
                            Spacer(modifier = Modifier.height(4.dp))
                            Text("$totalDestinos Targets", color = verde.copy(alpha = 0.8f), fontSize = 9.sp)
                        }
                    }

                    // Fixed gap between the info row and the bottom panel, which takes the
                    // remaining height.
                    Spacer(modifier = Modifier.height(16.dp))

                    // --- FILA DE FECHA EXACTA O "COMPLETADA" O "BORRADOR" ---
                    if (dif.estado == "programado") {
                        // weight(1f) lets the panel fill the body's remaining height. This is the
                        // only branch that shows textoProgramacionVisual; the label is still
                        // computed for the other states.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(dorado.copy(alpha = 0.1f))
                                .border(1.dp, dorado.copy(alpha = 0.2f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Default.Timer, contentDescription = null, modifier = Modifier.size(24.dp), tint = dorado)
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = textoProgramacionVisual,
                                    color = dorado,
                                    fontSize = 11.sp,
                                    fontFamily = pantonBlackCaps
                                )
                            }
                        }
                    } else if (dif.estado == "completada") {
                        // The completed panel is static and uses neither the date nor the schedule
                        // type.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(verde.copy(alpha = 0.1f))
                                .border(1.dp, verde.copy(alpha = 0.2f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Default.DoneAll, contentDescription = null, modifier = Modifier.size(24.dp), tint = verde)
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "COMPLETADA",
                                    color = verde,
                                    fontSize = 11.sp,
                                    fontFamily = pantonBlackCaps
                                )
                            }
                        }
                    } else {
                        // This branch covers every estado other than "programado" and
                        // "completada", which matches the "Borrador" fallback in the status node;
                        // it uses the passed colorBorde instead of a tint of a state colour.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(Color.Gray.copy(alpha = 0.1f))
                                .border(1.dp, colorBorde, RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(24.dp), tint = colorTexto.copy(alpha = 0.5f))
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "BORRADOR",
                                    color = colorTexto.copy(alpha = 0.6f),
                                    fontSize = 11.sp,
                                    fontFamily = pantonBlackCaps
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
