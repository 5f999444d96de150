/*
 * Shows a full-screen modal over a dimmed backdrop, with a form to name a new label list and pick
 * its color, and a two-column grid of existing labels that can be shown, hidden, moved or deleted.
 * The name, chosen color string, label list and hidden set all come from the caller, and every
 * change goes back out through the callbacks. Only short-lived UI state lives here: the RGB
 * picker's open flag and slider values, a local copy of the labels used for reordering, and the
 * label in edit mode. Colors travel as hex strings that are parsed for display and rebuilt from
 * the sliders.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Style
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.estiloTarjeta

// Modal para crear nuevas listas de etiquetas del CRM y organizar las existentes.
@Composable
fun ModalListasEtiquetasCRM(
    nuevaListaNombre: String,
    onNombreChange: (String) -> Unit,
    nuevaListaColor: String,
    onColorChange: (String) -> Unit,
    todosLosFiltros: List<String>,
    filtrosOcultos: Set<String>,
    onToggleVisibilidad: (String, Boolean) -> Unit,
    onCerrar: () -> Unit,
    onCrearLista: () -> Unit,
    onReordenar: (List<String>) -> Unit,
    onBorrarLista: (String) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    turquesa: Color,
    verde: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    pantonBlackCaps: FontFamily
) {
    // The scrim covers the whole screen, and tapping it calls onCerrar; indication = null removes
    // the ripple so the dimmed area gives no visual feedback.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onCerrar
            ),
        contentAlignment = Alignment.Center
    ) {
        // The empty clickable on the card consumes taps inside it, so they never reach the scrim's
        // onCerrar; without it, any tap on a blank part of the card would close the modal.
        Box(
            modifier = Modifier
                .width(480.dp)
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(colorFondo)
                .border(1.dp, colorBorde, RoundedCornerShape(20.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { }
                .padding(24.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Section order in this column: name field, color row, optional RGB dialog, create
            // button, divider, then the grid of existing labels.
            Column(modifier = Modifier.fillMaxWidth()) {
                // Sección A: nombre de la nueva etiqueta
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .estiloTarjeta(50.dp)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decorative leading icon; its tint comes straight from ColoresLousm rather
                    // than from the turquesa parameter.
                    Icon(
                        imageVector = Icons.Default.Style,
                        contentDescription = "Nombre Etiqueta",
                        modifier = Modifier.size(20.dp),
                        tint = ColoresLousm.turquesa
                    )
                    Spacer(Modifier.width(10.dp))
                    // BasicTextField with a decorationBox that only draws the inner field, so
                    // there is no placeholder, label or underline; the surrounding Row supplies
                    // the visual frame.
                    androidx.compose.foundation.text.BasicTextField(
                        value = nuevaListaNombre,
                        onValueChange = onNombreChange,
                        modifier = Modifier.weight(1f),
                        textStyle = androidx.compose.ui.text.TextStyle(
                            color = colorTexto,
                            fontFamily = pantonBlackCaps,
                            fontSize = 14.sp
                        ),
                        singleLine = true,
                        cursorBrush = androidx.compose.ui.graphics.SolidColor(ColoresLousm.turquesa),
                        decorationBox = { innerTextField -> innerTextField() }
                    )
                    // The clear button appears for any non-empty text, including whitespace only,
                    // while the create button further down is enabled only by isNotBlank, so "  "
                    // shows the X but keeps creation disabled.
                    if (nuevaListaNombre.isNotEmpty()) {
                        Spacer(Modifier.width(4.dp))
                        // Tapping X sends "" through onNombreChange; the field clears only when
                        // the caller feeds the new value back in as nuevaListaNombre.
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Limpiar",
                            modifier = Modifier
                                .size(20.dp)
                                .clip(CircleShape)
                                .clickable { onNombreChange("") },
                            tint = colorTexto.copy(alpha = 0.6f)
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    text = "COLOR DISTINTIVO",
                    color = colorTexto.copy(alpha = 0.7f),
                    fontSize = 10.sp,
                    fontFamily = pantonBlackCaps
                )
                // The picker state below is remembered inside this modal, so it is reset each time
                // the modal leaves composition and is opened again.
                Spacer(Modifier.height(10.dp))

                // Estados locales del selector de color personalizado
                var mostrarSelectorColorCustom by remember { mutableStateOf(false) }
                // Componentes RGB del color personalizado, inicialmente #F8A72B
                var customR by remember { mutableStateOf(248f) }
                // Slider values are kept as floats in the 0..255 range to match the Slider
                // valueRange directly, and are converted to 0..1 only when building a Color.
                var customG by remember { mutableStateOf(167f) }
                var customB by remember { mutableStateOf(43f) }

                // Lista de colores predefinidos
                val paletaColores = listOf("#F8A72B", "#12A19A", "#E53935", "#43A047", "#8E24AA", "#1E88E5")
                // A color counts as custom whenever its exact string is not one of the six palette
                // entries. The comparison is case- and length-sensitive, so only those literal
                // "#RRGGBB" strings count as preset.
                val esColorCustom = nuevaListaColor !in paletaColores

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each palette hex is parsed on every recomposition. For example, "#12A19A"
                    // becomes "12A19A", which has length 6 and so is prefixed to "FF12A19A", read
                    // as the ARGB long 0xFF12A19A and drawn fully opaque.
                    paletaColores.forEach { colorHex ->
                        val colorComposeKmp = try {
                            val hexCrudo = colorHex.replace("#", "")
                            // Six-digit strings get an opaque alpha prefix; strings of any other
                            // length are parsed as they are, so an eight-digit "AARRGGBB" value
                            // keeps its own alpha.
                            val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo
                            Color(java.lang.Long.parseLong(hexFinal, 16))
                        } catch (e: Exception) {
                            // Any parse failure, such as non-hex characters, falls back to gray
                            // instead of crashing the composition.
                            Color.Gray
                        }

                        // The selection is an exact string match, so at most one swatch shows the
                        // gold ring and the check mark.
                        val estaSeleccionado = nuevaListaColor == colorHex
                        // Clicking a swatch only reports its hex string through onColorChange; the
                        // highlight moves once the caller passes it back as nuevaListaColor.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(colorComposeKmp)
                                .border(
                                    width = if (estaSeleccionado) 3.dp else 0.dp,
                                    color = if (estaSeleccionado) dorado else Color.Transparent,
                                    shape = CircleShape
                                )
                                .clickable { onColorChange(colorHex) },
                            contentAlignment = Alignment.Center
                        ) {
                            if (estaSeleccionado) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(18.dp),
                                    tint = Color.White
                                )
                            }
                        }
                    }

                    // Botón +: abre el selector de color personalizado
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.sweepGradient(
                                    listOf(
                                        com.solnorio.obtatec.ColoresLousm.rojo,
                                        Color.Magenta,
                                        Color.Blue,
                                        Color.Cyan,
                                        Color.Green,
                                        Color.Yellow,
                                        com.solnorio.obtatec.ColoresLousm.rojo
                                    )
                                )
                            )
                            .border(
                                width = if (esColorCustom) 3.dp else 0.dp,
                                color = if (esColorCustom) dorado else Color.Transparent,
                                shape = CircleShape
                            )
                            .clickable {
                                // When the current color is already custom, its channels are
                                // loaded into the sliders before the dialog opens, so editing
                                // starts from that color and not from the default values.
                                if (esColorCustom) {
                                    // Si tiene un color custom ya definido, lo cargamos en el selector
                                    try {
                                        val hexCrudo = nuevaListaColor.replace("#", "")
                                        val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo
                                        val c = Color(java.lang.Long.parseLong(hexFinal, 16))
                                        // Compose stores channels as 0..1 floats, so multiplying
                                        // by 255 maps them back to the slider scale; for example,
                                        // red 1.0 becomes 255.
                                        customR = c.red * 255
                                        customG = c.green * 255
                                        customB = c.blue * 255
                                    } catch (_: Exception) {}
                                }
                                // The dialog opens whether or not the parse above succeeded; on
                                // failure the sliders keep their last values.
                                mostrarSelectorColorCustom = true
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // With a custom color, the + button shows a small dot of that color with a
                        // check mark; otherwise it shows a plain add icon on the card color.
                        if (esColorCustom) {
                            val colorActual = try {
                                val hexCrudo = nuevaListaColor.replace("#", "")
                                val hexFinal = if (hexCrudo.length == 6) "FF$hexCrudo" else hexCrudo
                                Color(java.lang.Long.parseLong(hexFinal, 16))
                            } catch (_: Exception) {
                                // An unparseable custom string is drawn as white here, unlike the
                                // gray fallback used for palette swatches.
                                Color.White
                            }
                            Box(
                                modifier = Modifier
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(colorActual),
                                contentAlignment = Alignment.Center
                            ) {
                                // The check mark's contrast is decided by the slider's green
                                // value, not by the parsed nuevaListaColor, so it follows whatever
                                // the sliders last held.
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = if (customG > 150f) Color.Black else Color.White
                                )
                            }
                        } else {
                            Box(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clip(CircleShape)
                                    .background(colorTarjeta.copy(alpha = 0.9f)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = colorTexto
                                )
                            }
                        }
                    }
                }

                // Selector de color personalizado (se abre al tocar el +)
                if (mostrarSelectorColorCustom) {
                    // Dismissing the dialog by tapping outside or pressing back only closes it;
                    // the color is applied solely through the SELECCIONAR COLOR button.
                    androidx.compose.ui.window.Dialog(onDismissRequest = { mostrarSelectorColorCustom = false }) {
                        Box(
                            modifier = Modifier
                                .width(300.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(colorFondo)
                                .border(1.dp, colorBorde, RoundedCornerShape(16.dp))
                                .padding(20.dp)
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    text = "PALETA DE COLOR",
                                    fontFamily = pantonBlackCaps,
                                    fontSize = 14.sp,
                                    color = colorTexto
                                )
                                Spacer(Modifier.height(20.dp))
                                
                                // Vista previa del color en vivo
                                val colorPreview = androidx.compose.ui.graphics.Color(
                                    red = customR / 255f,
                                    green = customG / 255f,
                                    blue = customB / 255f
                                )
                                // The preview is rebuilt from the three sliders on every
                                // recomposition, so it updates live while dragging; alpha is left
                                // at its default of fully opaque.
                                Box(
                                    modifier = Modifier
                                        .size(50.dp)
                                        .clip(CircleShape)
                                        .background(colorPreview)
                                        .border(1.dp, colorBorde, CircleShape),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The same green > 150 rule as the + button picks black or
                                    // white for the check so it stays visible on light colors.
                                    Icon(
                                        imageVector = Icons.Default.Check,
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp),
                                        tint = if (customG > 150f) Color.Black else Color.White
                                    )
                                }
                                Spacer(Modifier.height(16.dp))
                                
                                // Slider R
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("R", modifier = Modifier.width(20.dp), fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp)
                                    // Each slider writes straight into its remembered state, which
                                    // triggers recomposition of the preview and of the number
                                    // label beside it.
                                    androidx.compose.material3.Slider(
                                        value = customR,
                                        onValueChange = { customR = it },
                                        valueRange = 0f..255f,
                                        colors = androidx.compose.material3.SliderDefaults.colors(thumbColor = turquesa, activeTrackColor = turquesa)
                                    )
                                    // The number shown is truncated with toInt, so 127.9 displays
                                    // as 127, the same value that the hex output will use.
                                    Text("${customR.toInt()}", fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center, modifier = Modifier.width(30.dp))
                                }
                                
                                // Slider G
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("G", modifier = Modifier.width(20.dp), fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp)
                                    // The green and blue sliders use fixed track colors, while red
                                    // uses the turquesa parameter.
                                    androidx.compose.material3.Slider(
                                        value = customG,
                                        onValueChange = { customG = it },
                                        valueRange = 0f..255f,
                                        colors = androidx.compose.material3.SliderDefaults.colors(thumbColor = Color(0xFF43A047), activeTrackColor = Color(0xFF43A047))
                                    )
                                    Text("${customG.toInt()}", fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center, modifier = Modifier.width(30.dp))
                                }
                                
                                // Slider B
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text("B", modifier = Modifier.width(20.dp), fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp)
                                    androidx.compose.material3.Slider(
                                        value = customB,
                                        onValueChange = { customB = it },
                                        valueRange = 0f..255f,
                                        colors = androidx.compose.material3.SliderDefaults.colors(thumbColor = Color(0xFF1E88E5), activeTrackColor = Color(0xFF1E88E5))
                                    )
                                    Text("${customB.toInt()}", fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.Center, modifier = Modifier.width(30.dp))
                                }

                                Spacer(Modifier.height(16.dp))
                                // The confirm button turns the slider values into the color
                                // string, reports it and closes the dialog in a single click.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(turquesa)
                                        .clickable {
                                            // Formateo AARRGGBB
                                            val hexR = customR.toInt().toString(16).padStart(2, '0')
                                            // Each channel is truncated to an integer and written
                                            // in base 16, padded to two digits; for example, G = 5
                                            // gives "5", padded to "05", and R = 18 gives "12".
                                            val hexG = customG.toInt().toString(16).padStart(2, '0')
                                            val hexB = customB.toInt().toString(16).padStart(2, '0')
                                            // The result is eight hex digits after "#", with "FF"
                                            // as alpha and lowercase channels, for example
                                            // "#FF1205ff". It never matches a six-digit palette
                                            // entry, so the + button is then marked as the
                                            // selection.
                                            onColorChange("#FF$hexR$hexG$hexB")
                                            // Closing happens locally after the callback; the
                                            // parent's new color arrives on the next
                                            // recomposition.
                                            mostrarSelectorColorCustom = false
                                        }
                                        .padding(vertical = 8.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text("SELECCIONAR COLOR", color = Color.Black, fontFamily = pantonBlackCaps, fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(24.dp))
                // Blank or whitespace-only names disable the button. The clickable's enabled flag
                // blocks onCrearLista, and both the background and the text color switch to muted
                // versions.
                val btnHabilitado = nuevaListaNombre.isNotBlank()
                // RoundedCornerShape(50) takes a percentage, so the corners are fully rounded into
                // a pill at any width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .background(if (btnHabilitado) turquesa else colorTarjeta)
                        .clickable(enabled = btnHabilitado, onClick = onCrearLista)
                        .padding(vertical = 14.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "CREAR NUEVA LISTA",
                        color = if (btnHabilitado) Color.Black else colorTexto.copy(alpha = 0.3f),
                        fontSize = 12.sp,
                        fontFamily = pantonBlackCaps
                    )
                }

                Spacer(Modifier.height(24.dp))
                // One-pixel-tall Box used as a divider in the border color.
                Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colorBorde))
                Spacer(Modifier.height(16.dp))

                // Sección B: lista de etiquetas existentes
                Text(
                    text = "MANTÉN PULSADA UNA ETIQUETA PARA ORGANIZARLA",
                    color = colorTexto.copy(alpha = 0.5f),
                    fontSize = 9.sp,
                    fontFamily = pantonBlackCaps
                )
                Spacer(Modifier.height(12.dp))

                // Local mutable copy of the labels so the arrows can move items immediately; the
                // caller is told about each new order through onReordenar.
                val listReorder = remember { androidx.compose.runtime.mutableStateListOf<String>() }
                // Holds the name of the single label in edit mode, or null; at most one tile shows
                // the arrow and delete controls at a time.
                var etiquetaEnEdicion by remember { mutableStateOf<String?>(null) }

                androidx.compose.runtime.LaunchedEffect(todosLosFiltros) {
                    listReorder.clear()
                    listReorder.addAll(todosLosFiltros)
                }
                // The grid has two fixed columns and a maximum height of 280 dp, so a long label
                // list scrolls inside the modal instead of growing it.
                androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
                    columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(2),
                    modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Toque: mostrar u ocultar la etiqueta; pulsación larga: editar su posición o borrarla
                    items(listReorder) { filtro ->
                        val oculto = filtro in filtrosOcultos
                        // Edit mode is tracked by label text, so two identical strings in the list
                        // would both enter edit mode together.
                        val enEdicion = etiquetaEnEdicion == filtro
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (enEdicion) colorFondo else colorTarjeta)
                                .border(1.dp, if (enEdicion) dorado else colorBorde, RoundedCornerShape(12.dp))
                                .pointerInput(filtro, enEdicion, oculto) {
                                    // pointerInput is keyed on filtro, enEdicion and oculto, so
                                    // the gesture detector restarts when they change; otherwise
                                    // the lambdas would keep the stale hidden state and toggle in
                                    // the wrong direction. onTap passes the current hidden flag so
                                    // the caller can invert it. A long press toggles edit mode for
                                    // this tile and moves edit mode away from any other tile.
                                    detectTapGestures(
                                        onTap = { onToggleVisibilidad(filtro, oculto) },
                                        onLongPress = { etiquetaEnEdicion = if (enEdicion) null else filtro }
                                    )
                                }
                                .padding(12.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The dot is turquoise for visible labels and the border color for
                                // hidden ones, matching the dimmed text below.
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(if (oculto) colorBorde else turquesa)
                                )
                                Spacer(Modifier.width(8.dp))
                                // maxLines = 1 stops long names from making the tile taller,
                                // although the text is not given an ellipsis.
                                Text(
                                    text = filtro,
                                    color = if (oculto) colorTexto.copy(alpha = 0.4f) else colorTexto,
                                    fontSize = 11.sp,
                                    fontFamily = pantonBlackCaps,
                                    maxLines = 1
                                )
                            }
                            // The edit controls appear only on the tile in edit mode: left,
                            // delete, right.
                            if (enEdicion) {
                                Spacer(Modifier.height(8.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.KeyboardArrowLeft,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .clickable {
                                                // Moving left: indexOf finds the current position,
                                                // and the guard skips both the first slot and a
                                                // missing label (-1). For example, with [A, B, C],
                                                // moving C gives index 2; removing C leaves [A, B],
                                                // and inserting it at 1 gives [A, C, B].
                                                val indice = listReorder.indexOf(filtro)
                                                if (indice > 0) {
                                                    listReorder.removeAt(indice)
                                                    listReorder.add(indice - 1, filtro)
                                                    // A snapshot copy is sent so the caller receives a
                                                    // plain list that later local moves do not change.
                                                    onReordenar(listReorder.toList())
                                                }
                                            },
                                        tint = colorTexto
                                    )
                                    Icon(
                                        imageVector = Icons.Default.Delete,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .clickable {
                                                etiquetaEnEdicion = null
                                                onBorrarLista(filtro)
                                            },
                                        tint = dorado
                                    )
                                    Icon(
                                        imageVector = Icons.Default.KeyboardArrowRight,
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .clickable {
                                                // Moving right: the guard rejects -1 and the last
                                                // position. For example, with [A, B, C], moving B
                                                // gives index 1, which is below lastIndex 2;
                                                // removing B leaves [A, C], and inserting it at 2
                                                // gives [A, C, B].
                                                val indice = listReorder.indexOf(filtro)
                                                if (indice >= 0 && indice < listReorder.lastIndex) {
                                                    // Removing first and then inserting at index + 1
                                                    // works because that slot is at most the shortened
                                                    // list's size, which is a valid insertion point.
                                                    listReorder.removeAt(indice)
                                                    listReorder.add(indice + 1, filtro)
                                                    onReordenar(listReorder.toList())
                                                }
                                            },
                                        tint = colorTexto
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
