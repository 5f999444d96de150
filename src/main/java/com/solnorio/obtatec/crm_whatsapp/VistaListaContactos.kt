/*
 * Renders the CRM chat list and computes what it shows. calcularEstadoChats turns the raw
 * histories, contacts, labels and saved filter order into an EstadoChatsCRM. VistaListaContactos
 * draws that state as a header, a search box, a row of filter chips, and a lazy list of chat rows
 * followed by message hits. Every user action goes back to the caller through callbacks. Each chat
 * row is a FilaChatCrm that starts from cacheEtiquetasFilaContactos and reloads its labels in the
 * background whenever its number or triggerEtiquetas changes. contarNoLeidos decides both the
 * "no_leidos" filter and the unread badge.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.bd.ContactoLocal
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.EtiquetaLocal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ════════════════════════════════════════════════════════════
// LISTA DE CHATS DEL CRM
// ════════════════════════════════════════════════════════════

/**
 * Etiquetas de cada fila ya leídas de la base local, por número de contacto, para que una fila que
 * vuelve a entrar en pantalla las pinte sin esperar otra consulta.
 */
val cacheEtiquetasFilaContactos: MutableMap<String, List<EtiquetaLocal>> = mutableMapOf()

/** Filtros fijos que van antes de las etiquetas del usuario. */
val filtrosBaseCrm = listOf(
    FiltroVisual("todos", "TODOS", "#12A19A", true),
    FiltroVisual("no_leidos", "NO LEÍDOS", "#F8A72B", true),
    FiltroVisual("grupos", "GRUPOS", "#8E24AA", true)
)

/**
 * Hora corta de un mensaje ("14:05") en la zona del equipo. Acepta la hora ISO del servidor y la
 * que el programa guarda al enviar; cualquier otro texto se muestra tal cual.
 */
fun formatearHoraMensaje(horaIso: String): String {
    // Any parse failure, such as text without an offset, falls to the catch, so callers never see
    // an exception from this function.
    return try {
        // OffsetDateTime.parse needs an ISO date-time with an offset; converting to an Instant
        // drops the sender's offset, so the device zone decides the hour shown.
        val instante = java.time.OffsetDateTime.parse(horaIso).toInstant()
        // Only hour and minute are kept; with hour 9 and minute 5 the format below yields "09:05".
        val local = instante.atZone(java.time.ZoneId.systemDefault()).toLocalTime()
        "%02d:%02d".format(local.hour, local.minute)
    } catch (e: Exception) {
        // Returning the raw text keeps the row's time slot filled even when the stored value is in
        // another format.
        horaIso
    }
}

/**
 * Mensajes entrantes de un chat posteriores a la última hora que el usuario vio. Sin hora vista
 * cuentan todos los entrantes; los borrados no cuentan.
 */
fun contarNoLeidos(mensajes: List<MensajeCrm>, vistoPorMi: String?): Int =
    mensajes.count { it.tipo == "in" && it.mediaType != "deleted" && (vistoPorMi == null || it.hora > vistoPorMi) }

/**
 * Arma lo que muestra la lista: los filtros visibles en el orden guardado, los chats que pasan el
 * filtro activo y la búsqueda (el más reciente primero, hasta el límite de la página) y, si hay
 * búsqueda, los mensajes que contienen el texto.
 */
fun calcularEstadoChats(
    historialChats: Map<String, List<MensajeCrm>>,
    contactos: Map<String, ContactoLocal>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    etiquetasPorChat: Map<String, Set<String>>,
    ordenFiltros: List<String>,
    filtrosOcultos: Set<String>,
    filtroActivo: String,
    busqueda: String,
    vistoPorMiChats: Map<String, String>,
    limiteContactos: Int
): EstadoChatsCRM {
    // The three fixed filters come first and get true as their fourth argument, while labels get
    // false; label names are upper-cased for the chips and keep their own id and colour.
    val todos = filtrosBaseCrm + listaEtiquetasGlobal.map { FiltroVisual(it.id, it.nombre.uppercase(), it.colorHex, false) }
    // Los filtros sin posición guardada van al final, en su orden natural.
    val ordenados = todos.sortedBy { f -> ordenFiltros.indexOf(f.id).let { if (it == -1) Int.MAX_VALUE else it } }
    val visibles = ordenados.filter { it.id !in filtrosOcultos }

    // Trimming and lower-casing once makes the search case-insensitive and ignores surrounding
    // spaces: "  Ana " becomes "ana". A blank query turns off both the chat search and the message
    // search.
    val texto = busqueda.trim().lowercase()
    // Chats with no messages are skipped first. Any filter id other than the three fixed ones is
    // treated as a label id and checked against etiquetasPorChat, where a chat with no entry never
    // matches. Groups are numbers containing "@g.us". The search matches the number or the
    // contact's name. Chats are ordered by their newest hora compared as text and cut to
    // limiteContactos, so raising the limit reveals more rows.
    val chats = historialChats.entries
        .filter { it.value.isNotEmpty() }
        .filter { (numero, mensajes) ->
            when (filtroActivo) {
                "todos" -> true
                "no_leidos" -> contarNoLeidos(mensajes, vistoPorMiChats[numero]) > 0
                "grupos" -> numero.contains("@g.us")
                else -> etiquetasPorChat[numero]?.contains(filtroActivo) == true
            }
        }
        .filter { (numero, _) ->
            texto.isBlank() ||
                numero.lowercase().contains(texto) ||
                (contactos[numero]?.nombre?.lowercase()?.contains(texto) == true)
        }
        .sortedByDescending { it.value.maxOfOrNull { m -> m.hora } ?: "" }
        .take(limiteContactos)

    // Message hits scan every history, not only the filtered chats, so the active filter does not
    // narrow them. Messages with null text never match, and only the newest 50 are kept.
    val encontrados = if (texto.isBlank()) emptyList() else historialChats.flatMap { (numero, mensajes) ->
        mensajes.filter { it.texto?.lowercase()?.contains(texto) == true }.map { numero to it }
    }.sortedByDescending { it.second.hora }.take(50)

    // The filters returned are the visible ones after ordering, not the full list.
    return EstadoChatsCRM(visibles, chats, encontrados, false)
}

/**
 * All data and every change arrive through parameters and callbacks; the only value worked out
 * here is whether the list is scrolled to the bottom. Because derivedStateOf wraps that check,
 * scrolling recomposes only when the answer flips, not on every frame.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VistaListaContactos(
    estadoChats: EstadoChatsCRM,
    contactos: Map<String, ContactoLocal>,
    chatActivo: String?,
    onAbrirChat: (String) -> Unit,
    onAbrirMensaje: (String, MensajeCrm) -> Unit,
    vistoPorMiChats: Map<String, String>,
    estadosPresenciaContactos: Map<String, String>,
    repositorio: CrmRepositorio,
    triggerEtiquetas: Int,
    busquedaContacto: String,
    onBusquedaChange: (String) -> Unit,
    filtroActivo: String,
    onFiltroChange: (String) -> Unit,
    listStateContactos: LazyListState,
    limiteContactos: Int,
    onLimiteContactosChange: (Int) -> Unit,
    seleccionados: Set<String>,
    onSeleccionToggle: (String) -> Unit,
    onClearSeleccion: () -> Unit,
    onBorrarSeleccionados: () -> Unit,
    onEtiquetarSeleccionados: () -> Unit,
    onAbrirListasEtiquetas: () -> Unit,
    estadoConexion: String,
    ledColor: Color,
    onAbrirAjustes: () -> Unit,
    onAbrirGestorFlujo: () -> Unit,
    onAbrirCorreo: () -> Unit,
    onVolver: () -> Unit,
    modifier: Modifier,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    turquesa: Color,
    dorado: Color,
    pantonBlackCaps: FontFamily
) {
    // A non-empty selection switches the header to bulk actions and changes what a tap on a row
    // does.
    val haySeleccion = seleccionados.isNotEmpty()
    // Keyed on the list state, so a new LazyListState gets its own derived value.
    val isAtBottomContactos by remember(listStateContactos) {
        derivedStateOf {
            // With no visible items the index defaults to 0 and totalItemsCount is 0, so the check
            // is 0 >= -1, which is true. With 20 rows and row 19 visible it is 19 >= 19, also
            // true.
            val ultimo = listStateContactos.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            ultimo >= listStateContactos.layoutInfo.totalItemsCount - 1
        }
    }
    // ajustarLimiteContactos receives the filtered chats, the bottom flag, the query and the
    // current limit, and can report a new limit through onLimiteContactosChange.
    ajustarLimiteContactos(estadoChats.chatsFiltrados, isAtBottomContactos, busquedaContacto, limiteContactos, onLimiteContactosChange)
    // reiniciarLimiteContactos is handed the active filter and the same limit setter.
    reiniciarLimiteContactos(filtroActivo, onLimiteContactosChange)

    // The header, search box and chips take their natural height; the list below takes the
    // remaining space through weight.
    Column(modifier = modifier.background(colorFondo)) {
        // --- CABECERA: volver, estado de la conexión y accesos ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In selection mode the back, connection and shortcut controls are replaced;
            // cancelling clears the selection through onClearSeleccion.
            if (haySeleccion) {
                IconButton(onClick = onClearSeleccion, content = ComposableSingletonsVistaListaContactos.iconoCancelar)
                // The count takes the free width through weight, which pushes the action icons to
                // the right edge.
                Text("${seleccionados.size} SELECCIONADOS", color = colorTexto, fontFamily = pantonBlackCaps, fontSize = 13.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = onEtiquetarSeleccionados) { Icon(Icons.Default.Label, "Etiquetar", tint = turquesa) }
                IconButton(onClick = onBorrarSeleccionados, content = ComposableSingletonsVistaListaContactos.iconoEliminar)
            } else {
                IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = colorTexto) }
                // The 10 dp dot shows ledColor, the caller's connection colour, next to the
                // estadoConexion text.
                Box(Modifier.size(10.dp).clip(CircleShape).background(ledColor))
                Spacer(Modifier.width(8.dp))
                // Weight lets the title column absorb the spare width, so the three shortcut icons
                // stay at the end of the row.
                Column(Modifier.weight(1f)) {
                    Text("WHATSAPP CRM", color = colorTexto, fontFamily = pantonBlackCaps, fontSize = 14.sp)
                    Text(estadoConexion, color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp)
                }
                IconButton(onClick = onAbrirCorreo) { Icon(Icons.Default.Email, "Correo", tint = colorTexto) }
                IconButton(onClick = onAbrirGestorFlujo) { Icon(Icons.Default.AccountTree, "Gestor de flujos", tint = dorado) }
                IconButton(onClick = onAbrirAjustes) { Icon(Icons.Default.Settings, "Ajustes", tint = colorTexto) }
            }
        }

        // --- BUSCADOR ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(12.dp))
                .background(colorTarjeta).padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Search, null, tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // The hint and the field share one Box and are drawn in order, so the hint sits under
            // the field and vanishes as soon as there is text.
            Box(Modifier.weight(1f)) {
                if (busquedaContacto.isEmpty()) Text("Buscar chat o mensaje", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp)
                BasicTextField(
                    value = busquedaContacto, onValueChange = onBusquedaChange, singleLine = true,
                    textStyle = androidx.compose.ui.text.TextStyle(color = colorTexto, fontSize = 13.sp),
                    cursorBrush = SolidColor(turquesa), modifier = Modifier.fillMaxWidth()
                )
            }
            if (busquedaContacto.isNotEmpty()) {
                // Clearing sends an empty string through onBusquedaChange; the button exists only
                // while there is text.
                IconButton(onClick = { onBusquedaChange("") }, modifier = Modifier.size(20.dp), content = ComposableSingletonsVistaListaContactos.iconoCerrar)
            }
        }

        // --- FILTROS: fijos y etiquetas; el último chip abre la lista de etiquetas ---
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp)
        ) {
            // Chips are keyed by filter id so they keep their identity when the order changes. Ids
            // must be unique across fixed filters and labels, because a lazy list throws on
            // duplicate keys.
            items(estadoChats.todosLosFiltros, key = { it.id }) { filtro ->
                val activo = filtro.id == filtroActivo
                // The active chip is filled with this colour and shows white text; the others use
                // it for the text over a 12% tint.
                val color = colorDesdeHex(filtro.colorHex)
                Text(
                    filtro.nombre,
                    color = if (activo) Color.White else color,
                    fontSize = 10.sp, fontFamily = pantonBlackCaps,
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(if (activo) color else color.copy(alpha = 0.12f))
                        .clickable { onFiltroChange(filtro.id) }.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
            // This chip always follows the filters and does not depend on estadoChats.
            item {
                Text(
                    "LISTA DE ETIQUETAS", color = colorTexto.copy(alpha = 0.7f), fontSize = 10.sp, fontFamily = pantonBlackCaps,
                    modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, colorBorde, RoundedCornerShape(50))
                        .clickable { onAbrirListasEtiquetas() }.padding(horizontal = 12.dp, vertical = 6.dp)
                )
            }
        }

        // listStateContactos is owned by the caller, so the scroll position lasts as long as that
        // object does. The same state feeds the bottom check above.
        LazyColumn(state = listStateContactos, modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Rows are keyed by phone number. Each row works out its last message, unread count
            // and presence on the spot from the maps passed in.
            items(estadoChats.chatsFiltrados, key = { it.key }) { (numero, mensajes) ->
                val contacto = contactos[numero]
                // The last message is the one with the greatest hora compared as text, the same
                // comparison calcularEstadoChats sorts by.
                val ultimo = mensajes.maxByOrNull { it.hora }
                // Uses the same contarNoLeidos rule as the "no_leidos" filter.
                val noLeidos = contarNoLeidos(mensajes, vistoPorMiChats[numero])
                val presencia = estadosPresenciaContactos[numero]
                val seleccionado = numero in seleccionados
                // While anything is selected, a tap toggles the row instead of opening it. A long
                // press always toggles, which is how a selection begins.
                FilaChatCrm(
                    numero = numero, nombre = contacto?.nombre ?: numero, fotoUrl = contacto?.fotoUrl, ultimo = ultimo, noLeidos = noLeidos,
                    presencia = presencia, activo = numero == chatActivo, seleccionado = seleccionado,
                    repositorio = repositorio, triggerEtiquetas = triggerEtiquetas,
                    onClick = { if (haySeleccion) onSeleccionToggle(numero) else onAbrirChat(numero) },
                    onLongClick = { onSeleccionToggle(numero) },
                    colorTarjeta = colorTarjeta, colorTexto = colorTexto, turquesa = turquesa, dorado = dorado,
                    pantonBlackCaps = pantonBlackCaps
                )
            }
            // The message section and its header appear only when the search found matches.
            if (estadoChats.mensajesEncontrados.isNotEmpty()) {
                item {
                    Text("MENSAJES", color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp, fontFamily = pantonBlackCaps, modifier = Modifier.padding(16.dp, 12.dp))
                }
                // Keys are prefixed with "msg_" and carry both the number and the message id,
                // which keeps them distinct from chat-row keys, since those are the bare numbers.
                items(estadoChats.mensajesEncontrados, key = { "msg_" + it.first + "_" + it.second.id }) { (numero, msg) ->
                    Column(
                        Modifier.fillMaxWidth().clickable { onAbrirMensaje(numero, msg) }.padding(horizontal = 16.dp, vertical = 8.dp)
                    ) {
                        // Falls back to the number when no contact name is known, as the chat rows
                        // do.
                        Text(contactos[numero]?.nombre ?: numero, color = colorTexto, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // Null text shows as empty, and long texts are cut to two lines.
                        Text(msg.texto ?: "", color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * Draws one chat row: avatar, name and time, a preview with an unread badge, then up to three
 * labels. The selection tint takes priority over the active-chat card colour, and tap and long
 * press go straight to the caller's callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FilaChatCrm(
    numero: String,
    nombre: String,
    fotoUrl: String?,
    ultimo: MensajeCrm?,
    noLeidos: Int,
    presencia: String?,
    activo: Boolean,
    seleccionado: Boolean,
    repositorio: CrmRepositorio,
    triggerEtiquetas: Int,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    colorTarjeta: Color,
    colorTexto: Color,
    turquesa: Color,
    dorado: Color,
    pantonBlackCaps: FontFamily
) {
    // remember(numero) seeds the state from the shared cache, so a row scrolled back into view
    // shows its last known labels at once; a different number gets a fresh state.
    val etiquetasDelChat = remember(numero) { mutableStateOf(cacheEtiquetasFilaContactos[numero] ?: emptyList()) }
    // The effect restarts when the number or triggerEtiquetas changes, so bumping the trigger
    // makes every composed row reload.
    LaunchedEffect(numero, triggerEtiquetas) {
        // cargarEtiquetasFila runs on Dispatchers.IO with the repository, the number and this
        // row's state holder. It is cancelled if the row leaves composition.
        withContext(Dispatchers.IO) { cargarEtiquetasFila(repositorio, numero, etiquetasDelChat) }
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .background(if (seleccionado) turquesa.copy(alpha = 0.15f) else if (activo) colorTarjeta else Color.Transparent)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Avatar: la foto de perfil, o la inicial; los grupos llevan su icono
        AvatarContactoCrm(nombre, fotoUrl, numero.contains("@g.us"), 44.dp, turquesa, pantonBlackCaps)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(nombre, color = colorTexto, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                // The time turns turquesa while there are unread messages; with no last message
                // the slot stays empty.
                Text(ultimo?.let { formatearHoraMensaje(it.hora) } ?: "", color = if (noLeidos > 0) turquesa else colorTexto.copy(alpha = 0.5f), fontSize = 10.sp)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Presence takes priority over the last message: "composing" and "recording"
                // replace the preview while they last. A message without text shows a paperclip
                // plus its mediaType, or "archivo" when that is null.
                val vistaPrevia = when {
                    presencia == "composing" -> "escribiendo..."
                    presencia == "recording" -> "grabando audio..."
                    ultimo == null -> ""
                    // Outgoing text gets a prefix, so an outgoing "Hola" shows as "Tú: Hola";
                    // incoming text shows bare.
                    !ultimo.texto.isNullOrBlank() -> (if (ultimo.tipo == "out") "Tú: " else "") + ultimo.texto
                    else -> "📎 " + (ultimo.mediaType ?: "archivo")
                }
                // Any non-null presence colours the preview turquesa, including values other than
                // the two handled above.
                Text(
                    vistaPrevia, color = if (presencia != null) turquesa else colorTexto.copy(alpha = 0.6f),
                    fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f)
                )
                // The badge is drawn only for a positive count.
                if (noLeidos > 0) {
                    Box(Modifier.clip(CircleShape).background(turquesa).padding(horizontal = 6.dp, vertical = 2.dp)) {
                        Text("$noLeidos", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
            if (etiquetasDelChat.value.isNotEmpty()) {
                Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // At most three labels are shown, in the order they are held in state.
                    etiquetasDelChat.value.take(3).forEach { tag ->
                        val c = colorDesdeHex(tag.colorHex)
                        Text(
                            tag.nombre.uppercase(), color = c, fontSize = 8.sp, fontFamily = pantonBlackCaps,
                            modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(c.copy(alpha = 0.12f)).padding(horizontal = 5.dp, vertical = 1.dp)
                        )
                    }
                }
            }
        }
    }
}
