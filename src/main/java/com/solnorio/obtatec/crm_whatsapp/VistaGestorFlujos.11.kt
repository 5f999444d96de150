/*
 * Renders one automation card for a lazy list, using the automation at `index` in `autosFiltradas`
 * and the template it points to by `idPlantilla`. The template supplies the card's title and
 * accent colour. Its trigger, frequency and condition strings each map to an icon and label, and
 * its comma-separated keywords are trimmed to fit a character budget. Active cards are drawn at
 * full strength; inactive ones are dimmed and get a pause overlay. Taps go out through two
 * callbacks: the whole card opens the builder, and the trash icon asks for deletion.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.LooksOne
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloTarjetaVertical
import com.solnorio.obtatec.List_alt_add
import com.solnorio.obtatec.List_alt_check
import com.solnorio.obtatec.List_alt

// Draws a single automation card inside the left-hand list: its template header,
// trigger, frequency, condition, keyword chips and actions.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.tarjetaAutomatizacionLista(
    autosFiltradas: List<AutomatizacionCrm>,
    plantillasEnNube: List<PlantillaCrm>,
    onOpenAutoBuilder: (AutomatizacionCrm) -> Unit,
    colorBorde: Color,
    colorDesdeHex: (String) -> Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit,
    index: Int,
) {
 // `index` must be a valid position in `autosFiltradas`, or this lookup throws before anything is
 // drawn.
 val auto = autosFiltradas[index]
 // The lookup is keyed on both the template id and the template list, so it runs again only when
 // either changes. `find` returns the first template with a matching id, or null when none
 // matches.
 val tplRelacionada = remember(auto.idPlantilla, plantillasEnNube) {
     plantillasEnNube.find { it.id == auto.idPlantilla }
 }
 // With no matching template the card still renders, using this placeholder name and the fixed
 // fallback hex colour on the next line.
 val nombrePlantilla = tplRelacionada?.nombre ?: "Secuencia desconocida"
 val colorHexTpl = tplRelacionada?.colorHex ?: "#F8A72B"
 // Converting the hex string through `colorDesdeHex` is cached and repeated only when the hex text
 // changes.
 val colorTpl = remember(colorHexTpl) { colorDesdeHex(colorHexTpl) }

 // Palabras que caben en la tarjeta (presupuesto de ~65 caracteres) y cuántas quedan ocultas
 val (wordsToShow, ocultas) = remember(auto.palabraClave) {
     // Splitting on commas, trimming and dropping blanks turns "hola, precio,,info " into [hola,
     // precio, info]. An empty `palabraClave` gives no words and no "+N" chip.
     val words = auto.palabraClave.split(",").map { it.trim() }.filter { it.isNotEmpty() }
     var charCount = 0
     val showed = mutableListOf<String>()
     for (w in words) {
         // Each word costs its length plus 4 against the 65 budget. Ten 8-letter words cost 12
         // each: after five the total is 60, the sixth would reach 72, so five are shown and five
         // are hidden.
         val pesoVisual = w.length + 4
         // The `showed.isNotEmpty()` check means the first word is always kept, even one longer
         // than the whole budget. Only later words can be cut off.
         if (charCount + pesoVisual > 65 && showed.isNotEmpty()) break
         showed.add(w)
         charCount += pesoVisual
     }
     // The pair holds the visible words and the count of hidden ones, and is destructured into
     // `wordsToShow` and `ocultas`.
     Pair(showed, words.size - showed.size)
 }

 // `animateItem()` needs the `LazyItemScope` receiver, so this card can only be composed as an
 // item of a lazy list.
 Box(
    modifier = Modifier.animateItem().width(230.dp).height(210.dp).estiloTarjetaVertical(radioEsquinas = 16.dp, colorResalte = colorTpl, habilitado = auto.activa)
        .clickable {
            // Any exception from the click sound is swallowed, so a sound failure never stops the
            // builder from opening.
            try {
                ReproductorSonidos.reproducirClick()
            } catch (e: Exception) {
            }
            // The whole automation object is handed to the builder, not just its id.
            onOpenAutoBuilder(auto)
        }
        .border(1.dp, if (auto.activa) colorTpl.copy(alpha = 0.2f) else colorBorde, RoundedCornerShape(16.dp))
        .padding(16.dp),
    contentAlignment = Alignment.TopStart
) {
    Column(Modifier.fillMaxSize()) {
        // --- HEADER: FORMA PASTILLA + NOMBRE + BOTÓN ELIMINAR ---
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // `weight(1f)` gives the icon and name all the width the delete button does not need,
            // so a long name is ellipsized rather than pushing the button off the card.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Círculo del bot
                Box(
                    modifier = Modifier.size(26.dp).clip(CircleShape)
                        .background(if (auto.activa) colorTpl.copy(alpha = 0.15f) else Color.Gray.copy(alpha = 0.3f)), // Apagado si pausado
                    contentAlignment = Alignment.Center
                ) {
                    // Inactive cards tint the bot icon with faded text colour instead of the
                    // template colour.
                    Icon(
                        Icons.Default.SmartToy,
                        null,
                        Modifier.size(14.dp),
                        tint = if (auto.activa) colorTpl else colorTexto.copy(alpha = 0.5f)
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = nombrePlantilla,
                    color = if (auto.activa) colorTexto else colorTexto.copy(alpha = 0.6f), // Texto apagado si pausado
                    fontSize = 13.sp,
                    fontFamily = pantonBlackCaps,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            // The delete icon has its own click handler. It passes both the id and the automation
            // to `onRequestDeleteAuto` and plays no sound.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // BOTÓN ELIMINAR
                Icon(Icons.Default.Delete, "Eliminar", Modifier.size(18.dp).clickable { onRequestDeleteAuto(auto.id, auto) }, tint = ColoresLousm.rojo.copy(alpha=0.8f))
            }
        }

        Spacer(Modifier.height(12.dp))
        // A 1dp line in the faint template colour separates the header from the body.
        Box(Modifier.fillMaxWidth().height(1.dp).background(colorTpl.copy(alpha = 0.1f)))
        Spacer(Modifier.height(12.dp))

        // --- CUERPO INTERNO ---
        Box(Modifier.fillMaxWidth().weight(1f)) {

            // 1. CONTENIDO (Opaco si está prendido, Oscuro si está apagado)
            Column(
                Modifier.fillMaxSize().alpha(if (auto.activa) 1f else 0.15f)
            ) {

                // --- LOS ÍCONOS FUNCIONALES ---
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // Icono 1: Disparador
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Only "yo" and "ambos" get their own icons. Any other trigger value,
                        // including empty or unknown ones, is shown as the client.
                        Icon(
                            when(auto.disparador) { "yo" -> Icons.Default.SupportAgent; "ambos" -> Icons.Default.Group; else -> Icons.Default.Person },
                            null, Modifier.size(18.dp), tint = colorTpl
                        )
                        Spacer(Modifier.height(4.dp))
                        // The labels follow the same three-way mapping as the icon above, so the
                        // icon and text always agree.
                        Text(
                            if (auto.disparador == "yo") "Por Ti" else if (auto.disparador == "ambos") "Ambos" else "Cliente",
                            color = colorTpl.copy(alpha = 0.8f), fontSize = 9.sp
                        )
                    }

                    // Icono 2: Repetición
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Only the exact value "unica" counts as one-time. Every other frequency
                        // shows the loop icon and "Siempre".
                        Icon(
                            if (auto.frecuencia == "unica") Icons.Default.LooksOne else Icons.Default.Loop,
                            null, Modifier.size(18.dp), tint = colorTpl
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            if (auto.frecuencia == "unica") "Una Vez" else "Siempre",
                            color = colorTpl.copy(alpha = 0.8f), fontSize = 9.sp
                        )
                    }

                    // Icono 3: Condición
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // "exacta" and "cualquier" have their own icons. Any other condition falls
                        // back to the plain list icon and the "Contiene" label.
                        Icon(
                            when(auto.condicion) { "exacta" -> List_alt_check; "cualquier" -> List_alt_add; else -> List_alt },
                            null, Modifier.size(18.dp), tint = colorTpl
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            when(auto.condicion) { "exacta" -> "Exacta"; "cualquier" -> "Cualquiera"; else -> "Contiene" },
                            color = colorTpl.copy(alpha = 0.8f), fontSize = 9.sp
                        )
                    }
                }

                // The 16dp gap pushes the keyword area below the three indicators. The branch that
                // follows decides whether that area shows keywords at all.
                Spacer(Modifier.height(16.dp))

                // --- LÓGICA VISUAL (Bloque si es "cualquier") ---
                if (auto.condicion == "cualquier") {
                    // CASO: "CUALQUIER MENSAJE" -> Un Bloque Grande (Box)
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f) // Ocupa todo el hueco restante
                            .clip(RoundedCornerShape(10.dp))
                            .background(colorTpl.copy(alpha = 0.1f))
                            .border(1.dp, colorTpl.copy(alpha = 0.2f), RoundedCornerShape(10.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        // For "cualquier" the stored keywords are ignored entirely and this block
                        // fills the remaining height instead.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Default.FlashOn,
                                null,
                                Modifier.size(24.dp),
                                tint = colorTpl
                            )
                            Text(
                                "CUALQUIER MENSAJE",
                                color = colorTpl,
                                fontSize = 11.sp,
                                fontFamily = pantonBlackCaps
                            )
                        }
                    }
                } else {
                    // CASO: PALABRAS CLAVE -> Pills flotantes
                    Text(
                        "Palabras Clave:",
                        color = colorTpl.copy(alpha = 0.8f),
                        fontSize = 10.sp,
                        fontFamily = pantonBlackCaps
                    )
                    Spacer(Modifier.height(6.dp))
                    // `clipToBounds` cuts off chip rows that wrap past the remaining card height.
                    // The 65-character budget limits how many words appear but does not guarantee
                    // they fit.
                    Box(
                        modifier = Modifier.fillMaxWidth().weight(1f).clipToBounds(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // `FlowRow` wraps chips onto new lines with 6dp gaps both across and down.
                        FlowRow(
                            Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // Only the budgeted words are drawn, in their original order from
                            // `palabraClave`.
                            wordsToShow.forEach { palabra ->
                                Text(
                                    palabra, color = colorTpl, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1,
                                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(colorTpl.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                            // Las palabras que no caben se resumen en un chip "+N"
                            if (ocultas > 0) {
                                // The "+N" chip uses the neutral text colour rather than the
                                // template colour, which sets it apart from the real keywords.
                                // Five hidden words show as "+5".
                                Text(
                                    "+$ocultas", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(colorTexto.copy(alpha = 0.08f)).padding(horizontal = 6.dp, vertical = 2.dp)
                                )
                            }
                        }
                    }
                }
            }

            // 2. OVERLAY MINIMALISTA "PAUSADO"
            if (!auto.activa) {
                // Declared after the content in the same `Box`, this overlay is drawn on top of
                // the body faded to 0.15 alpha. The header above the divider is not covered.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Círculo oscuro con pausa blanca, sin letras
                    Box(
                        Modifier.size(56.dp)
                            .background(Color.Black.copy(alpha=0.4f), CircleShape)
                            .border(1.dp, colorTexto.copy(alpha=0.2f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.Pause,
                            "Pausado",
                            Modifier.size(32.dp),
                            tint = Color.White.copy(alpha=0.9f)
                        )
                    }
                }
            }
        }
    }
}
}
