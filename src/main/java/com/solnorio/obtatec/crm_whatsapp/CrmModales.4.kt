/*
 * Renders the body of a bulk-tagging dialog for a set of selected CRM contacts and starts the
 * save. The caller owns the four MutableState holders. tagsParaAgregar and tagsParaQuitar collect
 * tag ids that the user toggles by tapping the two grids. tagsEnUsoPorContactos decides which tags
 * appear in the removal grid. procesando gates the save button and swaps its label for a spinner.
 * Both grids lay out tags two per row, read from listaEtiquetasGlobal, and decode each tag's hex
 * color the same way. Saving sets procesando on the given scope, then hands every state holder and
 * callback to AplicarEtiquetasMasivo on the IO dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_close
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Body of the bulk-tagging modal: header, the lists of tags to add and to remove,
// and the save button.
@Composable
internal fun ModalEtiquetadoMasivoCRMContent(
    colorFondo: Color,
    colorBorde: Color,
    tagsParaAgregar: MutableState<Set<String>>,
    tagsParaQuitar: MutableState<Set<String>>,
    turquesa: Color,
    colorTarjeta: Color,
    scope: CoroutineScope,
    contactosSeleccionados: Set<String>,
    repositorio: CrmRepositorio,
    emailUsuario: String,
    onFinalizado: () -> Unit,
    onDismiss: () -> Unit,
    pantonBlackCaps: FontFamily,
    colorTexto: Color,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    tagsEnUsoPorContactos: MutableState<Set<String>>,
    procesando: MutableState<Boolean>
) {
    // The card takes 92% of the available width and at most 650dp of height. Padding comes after
    // the border, so the content is inset inside the drawn border rather than overlapping it.
    Box(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .heightIn(max = 650.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(colorFondo)
            .border(1.dp, colorBorde, RoundedCornerShape(20.dp))
            .padding(24.dp)
    ) {
        // This column stacks three parts in order: the fixed header, the scrollable tag sections
        // and the fixed save button.
        Column(modifier = Modifier.fillMaxWidth()) {

            // HEADER CON CONTADOR
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column {
                    Text("ETIQUETADO MASIVO", color = turquesa, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                    Spacer(Modifier.height(2.dp))
                    // The count comes from the size of the selected-contacts set, so it matches
                    // the number later shown on the save button.
                    Text("${contactosSeleccionados.size} contactos seleccionados", color = colorTexto.copy(0.6f), fontSize = 11.sp)
                }
                // The offset pulls the close button 8dp right and 8dp up into the card's padding.
                // Tapping it only calls onDismiss and leaves all the state holders as they are.
                IconButton(onClick = onDismiss, Modifier.size(28.dp).offset(x = 8.dp, y = (-8).dp)) {
                    Icon(painter = org.jetbrains.compose.resources.painterResource(Res.drawable.ic_close), contentDescription = "Cerrar", tint = colorTexto.copy(0.5f), modifier = Modifier.size(18.dp))
                }
            }

            Spacer(Modifier.height(20.dp))

            // weight(1f, false) lets this column shrink to its content when short. When long, it
            // takes only the height left after the header and the button within the 650dp cap, so
            // the save button stays on screen while the tag lists scroll.
            Column(Modifier.fillMaxWidth().weight(1f, false).verticalScroll(rememberScrollState())) {

                // --- SECCIÓN 1: AGREGAR ETIQUETAS ---
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                    Text("ASIGNAR ETIQUETAS", color = turquesa, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                    // LIMPIAR replaces the add-set with an empty set. It does not touch the
                    // removal selections.
                    Text(
                        "LIMPIAR",
                        color = colorTexto.copy(0.5f),
                        fontSize = 10.sp,
                        fontFamily = pantonBlackCaps,
                        modifier = Modifier.clickable { tagsParaAgregar.value = emptySet() }.padding(4.dp)
                    )
                }

                Spacer(Modifier.height(12.dp))

                // With no tags at all, the removal section below is also hidden, because filtering
                // an empty list yields an empty list.
                if (listaEtiquetasGlobal.isEmpty()) {
                    Text("No tienes etiquetas creadas.", color = colorTexto.copy(0.5f), fontSize = 12.sp)
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // chunked(2) groups tags into rows of at most two, in list order. For
                        // example, 5 tags give rows of 2, 2 and 1.
                        listaEtiquetasGlobal.chunked(2).forEach { filaItems ->
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                filaItems.forEach { tag ->
                                    val isSelected = tagsParaAgregar.value.contains(tag.id)
                                    // Example: "#1A2B3C" loses the '#', has 6 characters, becomes
                                    // "FF1A2B3C" and parses to 0xFF1A2B3C, a fully opaque color.
                                    // An 8-character value is used as given in AARRGGBB order.
                                    // Text that is not valid hex throws during parsing and falls
                                    // back to gray.
                                    val colorTag = try {
                                        // 1. Limpiamos cualquier posible '#'
                                        val hexCrudo = tag.colorHex.replace("#", "")

                                        // 2. Si tiene 6 caracteres (RGB), inyectamos opacidad total 'FF' al inicio (AARRGGBB)
                                        val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo

                                        // 3. Convertimos a entero hexadecimal de 64 bits
                                        Color(hexFinal.toLong(16))
                                    } catch (e: Exception) {
                                        // Color de contingencia si el dato entrante viene corrupto
                                        Color.Gray
                                    }

                                    // weight(1f) splits the row evenly between the two cards. The
                                    // fixed 48dp height keeps every card the same size whatever
                                    // the name length.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp)
                                            .clip(RoundedCornerShape(10.dp))
                                            .background(if (isSelected) colorTag.copy(0.15f) else colorTarjeta)
                                            .border(1.dp, if (isSelected) colorTag else colorBorde, RoundedCornerShape(10.dp))
                                            .clickable {
                                                // The sets are immutable, so -= and += build a new
                                                // set and assign it to the state. That assignment is
                                                // what triggers recomposition; isSelected is
                                                // recomputed from it on the next pass.
                                                if (isSelected) tagsParaAgregar.value -= tag.id
                                                else tagsParaAgregar.value += tag.id
                                            }
                                            .padding(horizontal = 12.dp),
                                        contentAlignment = Alignment.CenterStart
                                    ) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // The color dot always uses the tag's own color. Only
                                            // the background, border and check mark depend on
                                            // selection.
                                            Box(Modifier.size(10.dp).clip(CircleShape).background(colorTag))
                                            Spacer(Modifier.width(8.dp))
                                            // weight(1f) gives the name whatever width is left
                                            // after the dot, so the check icon stays at the right
                                            // edge. Long names are cut to one line with an
                                            // ellipsis.
                                            Text(
                                                tag.nombre,
                                                modifier = Modifier.weight(1f),
                                                color = colorTexto, fontSize = 11.sp,
                                                fontFamily = pantonBlackCaps,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                            // The check mark is drawn only for tags currently in
                                            // the add-set.
                                            if (isSelected) {
                                                Icon(Icons.Default.Check, null, Modifier.size(16.dp), tint = colorTag)
                                            }
                                        }
                                    }
                                }
                                // A lone last item would otherwise stretch across the whole row.
                                // The weighted spacer takes the second half, so it keeps the same
                                // width as the cards above.
                                if (filaItems.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

                // --- SECCIÓN 2: QUITAR ETIQUETAS (HERENCIA) ---
                val etiquetasHeredadas = listaEtiquetasGlobal.filter { tagsEnUsoPorContactos.value.contains(it.id) }

                // The removal section shows only global tags whose id is in tagsEnUsoPorContactos,
                // in global-list order. Ids in that set with no matching tag in
                // listaEtiquetasGlobal never appear here.
                if (etiquetasHeredadas.isNotEmpty()) {
                    Spacer(Modifier.height(32.dp))
                    Box(Modifier.fillMaxWidth().height(1.dp).background(colorBorde))
                    Spacer(Modifier.height(24.dp))

                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                        Text("QUITAR ETIQUETAS", color = ColoresLousm.rojo.copy(0.8f), fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        // ELIMINAR TODAS replaces the removal set with every tag shown in this
                        // section. There is no matching clear action, so marks are undone one card
                        // at a time.
                        Text(
                            "ELIMINAR TODAS",
                            color = ColoresLousm.rojo.copy(0.8f),
                            fontSize = 10.sp,
                            fontFamily = pantonBlackCaps,
                            modifier = Modifier.clickable { tagsParaQuitar.value = etiquetasHeredadas.map { it.id }.toSet() }.padding(4.dp)
                        )
                    }

                    Spacer(Modifier.height(12.dp))

                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Same two-per-row layout as the add grid, applied to the inherited tags
                        // only.
                        etiquetasHeredadas.chunked(2).forEach { filaItems ->
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                                filaItems.forEach { tag ->
                                    val isMarkedForDeletion = tagsParaQuitar.value.contains(tag.id)
                                    // Same decoding as in the add grid. Here the decoded color
                                    // feeds only the dot, because the marked state is drawn in
                                    // red.
                                    val colorTag = try {
                                        // 1. Limpiamos cualquier posible '#'
                                        val hexCrudo = tag.colorHex.replace("#", "")

                                        // 2. Si tiene 6 caracteres (RGB), inyectamos opacidad total 'FF' al inicio (AARRGGBB)
                                        val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo

                                        // 3. Convertimos a entero hexadecimal de 64 bits
                                        Color(hexFinal.toLong(16))
                                    } catch (e: Exception) {
                                        // Color de contingencia si el dato entrante viene corrupto
                                        Color.Gray
                                    }

                                    // A marked card switches to a faint red background and a
                                    // half-opacity red border. An unmarked card uses the same
                                    // neutral colors as the add grid.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(48.dp)
                                            .clip(RoundedCornerShape(10.dp))
                                            .background(if (isMarkedForDeletion) ColoresLousm.rojo.copy(0.1f) else colorTarjeta)
                                            .border(1.dp, if (isMarkedForDeletion) ColoresLousm.rojo.copy(0.5f) else colorBorde, RoundedCornerShape(10.dp))
                                            .clickable {
                                                // Toggling works as in the add grid, by assigning a
                                                // new set to tagsParaQuitar.
                                                if (isMarkedForDeletion) tagsParaQuitar.value -= tag.id
                                                else tagsParaQuitar.value += tag.id
                                            }
                                            .padding(horizontal = 12.dp),
                                        contentAlignment = Alignment.CenterStart
                                    ) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Box(Modifier.size(10.dp).clip(CircleShape).background(colorTag))
                                            Spacer(Modifier.width(8.dp))
                                            // Marked tags are drawn in red with a strike-through
                                            // so the pending removal shows before saving.
                                            Text(
                                                text = tag.nombre,
                                                modifier = Modifier.weight(1f),
                                                color = if (isMarkedForDeletion) ColoresLousm.rojo else colorTexto,
                                                fontSize = 11.sp,
                                                fontFamily = pantonBlackCaps,
                                                textDecoration = if (isMarkedForDeletion) TextDecoration.LineThrough else null,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                            // Unlike the add grid's check mark, this close icon is
                                            // always drawn. Only its tint changes, from faint to
                                            // red when the tag is marked.
                                            Icon(
                                                imageVector = Icons.Default.Close,
                                                contentDescription = "Quitar",
                                                modifier = Modifier.size(16.dp),
                                                tint = if (isMarkedForDeletion) ColoresLousm.rojo else colorTexto.copy(0.3f)
                                            )
                                        }
                                    }
                                }
                                // This spacer keeps a lone last removal card at half width, as in
                                // the add grid.
                                if (filaItems.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(24.dp))

            // BOTÓN DE ACCIÓN DINÁMICO
            val habilitado = !procesando.value && (tagsParaAgregar.value.isNotEmpty() || tagsParaQuitar.value.isNotEmpty())

            // The button is enabled only when nothing is processing and at least one set is
            // non-empty. For example, add {a} with remove {} is enabled. A tag id that sits in
            // both sets also counts toward enabling it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(50))
                    .background(if (habilitado) turquesa else colorTarjeta)
                    .clickable(enabled = habilitado) {
                        // clickable(enabled = habilitado) ignores taps while procesando is true.
                        // The flag itself is set inside the launched coroutine on the scope's own
                        // dispatcher, before the work moves to IO.
                        scope.launch {
                            // Turning procesando on first disables the button and shows the
                            // spinner on the next recomposition while the IO work runs.
                            procesando.value = true
                            // Etiquetas de cada contacto en la base local y en la nube; al terminar
                            // apaga procesando y llama onFinalizado y onDismiss.
                            withContext(Dispatchers.IO) {
                                // The callee receives the MutableState holders and callbacks
                                // themselves, not snapshots of the sets taken here.
                                AplicarEtiquetasMasivo(
                                    tagsParaAgregar, tagsParaQuitar, contactosSeleccionados, repositorio,
                                    emailUsuario, onFinalizado, onDismiss, procesando
                                )
                            }
                        }
                    }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                // While procesando is true, the spinner replaces the label. The button background
                // keeps the disabled card color, because habilitado is false during processing.
                if (procesando.value) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
                } else {
                    // The enabled label repeats the selected-contact count. The disabled label
                    // asks the user to choose at least one tag to add or remove.
                    Text(
                        text = if(habilitado) "GUARDAR EN ${contactosSeleccionados.size} CONTACTOS" else "SELECCIONA UNA ACCIÓN",
                        color = if(habilitado) Color.Black else colorTexto.copy(0.4f),
                        fontSize = 12.sp,
                        fontFamily = pantonBlackCaps
                    )
                }
            }
        }
    }
}
