/*
 * Renders one open conversation: a header with avatar, presence, labels, reminder time and a
 * contact menu, then a selection bar for deleting messages, then the message list, quick
 * templates, reply, attachment and AI-suggestion previews, and finally the input row. State
 * remembered with chatActivo as key (draft, reply target, selection, attachment, highlight, AI
 * flags, header labels) starts over when another chat is shown. Dialog, panel and recording flags
 * are not keyed and survive the switch. Database and network work is launched on Dispatchers.IO
 * through helper functions, which get callbacks or MutableState holders to write results back. The
 * shared per-chat maps are read with chatActivo and handed to those helpers to update.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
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
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.bd.CrmRepositorio
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerType
import coil3.compose.SubcomposeAsyncImage
import io.ktor.client.HttpClient
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// ════════════════════════════════════════════════════════════
// CHAT ABIERTO: CABECERA, MENSAJES Y ÁREA DE ENTRADA
// ════════════════════════════════════════════════════════════

@Composable
fun VistaChatActivo(
    chatActivo: String,
    nombreContacto: String,
    mensajes: List<MensajeCrm>,
    reaccionesMensajes: SnapshotStateMap<String, ReaccionesMensaje>,
    estadoPresencia: String?,
    listStateMensajes: LazyListState,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    jsonParser: Json,
    emailUsuario: String,
    socketInstance: CrmSocket?,
    gestorArchivos: GestorArchivosLocales,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    triggerEtiquetas: Int,
    onTriggerEtiquetas: () -> Unit,
    historialChats: Map<String, List<MensajeCrm>>,
    plantillasEnNube: List<PlantillaCrm>,
    recordatoriosEnNube: List<RecordatorioCrm>,
    menusEnNube: List<MenuCrm>,
    recordatoriosActivosContactos: SnapshotStateMap<String, Pair<Long, String>>,
    estadosMenusContactos: SnapshotStateMap<String, Map<String, Any>>,
    bloqueosPorChat: SnapshotStateMap<String, Boolean>,
    flujosEnProcesoPorChat: SnapshotStateMap<String, String>,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    permisoPaquetes: Boolean,
    permisoDrive: Boolean,
    onCerrarChat: () -> Unit,
    modifier: Modifier,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    turquesa: Color,
    dorado: Color,
    morado: Color,
    rojo: Color,
    pantonBlackCaps: FontFamily
) {
    // This scope belongs to the composition, so every coroutine launched from the callbacks below
    // is cancelled when this view leaves the screen.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // The check is case-insensitive on the platform name. The result is passed to the contact,
    // reminder and menu helpers and to the catalogue panel.
    val esDesktop = com.solnorio.obtatec.platform.name.contains("Desktop", ignoreCase = true)

    // The draft, reply target, selection, attachment and highlight use remember(chatActivo), so
    // opening another chat gives each of them a fresh empty value.
    var textoEntrada by remember(chatActivo) { mutableStateOf("") }
    var mensajeAResponder by remember(chatActivo) { mutableStateOf<MensajeCrm?>(null) }
    // This flag is not keyed by chat, so a send still running keeps the spinner and the disabled
    // send button after switching to another chat.
    var enviandoMensaje by remember { mutableStateOf(false) }
    var seleccionados by remember(chatActivo) { mutableStateOf(setOf<String>()) }
    var bytesAdjunto by remember(chatActivo) { mutableStateOf<ByteArray?>(null) }
    var nombreAdjunto by remember(chatActivo) { mutableStateOf("") }
    var mensajeResaltadoId by remember(chatActivo) { mutableStateOf<String?>(null) }
    // These dialog and panel flags are not keyed by chat, so one left open stays open when
    // chatActivo changes.
    var imagenAmpliada by remember { mutableStateOf<String?>(null) }
    var mostrarOpcionesBorrado by remember { mutableStateOf(false) }
    var mostrarMenuContacto by remember { mutableStateOf(false) }
    var dialogoContacto by remember { mutableStateOf<String?>(null) }
    var mostrarPanelCatalogo by remember { mutableStateOf(false) }
    // Recording survives a chat switch. chatGrabacion stores the chat where recording started, so
    // stopping it while another chat is open still sends the note to the first chat.
    val grabando = remember { mutableStateOf(false) }
    val chatGrabacion = remember { mutableStateOf("") }
    // The flag resets to false for each chat until the IA check below writes the stored value into
    // it.
    val iaManejandoChat = remember(chatActivo) { mutableStateOf(false) }
    val cargandoSugerenciaIA = remember { mutableStateOf(false) }
    val sugerenciaIA = remember(chatActivo) { mutableStateOf("") }
    val etiquetasVisualesHeader = remember(chatActivo) { mutableStateOf(listOf<EtiquetaSync>()) }
    // Maps a template id to a Long that sorts the quick templates in descending order. Ids missing
    // from the map count as 0, so they go last.
    val ordenPreferenciasCache = remember { mutableStateOf(mapOf<String, Long>()) }
    val grabadorAudio = rememberGrabadorAudio()

    // Etiquetas de la cabecera, estado de la IA y el orden de las plantillas rápidas
    LaunchedEffect(chatActivo, triggerEtiquetas, listaEtiquetasGlobal) {
        // Runs again whenever the chat, the global label list or the triggerEtiquetas number
        // changes. Changing that number forces a reload without changing chats. The helper
        // receives the holder that the header labels read.
        withContext(Dispatchers.IO) { cargarEtiquetasFiltradas(repositorio, chatActivo, listaEtiquetasGlobal, etiquetasVisualesHeader) }
    }
    LaunchedEffect(chatActivo) {
        // The state holder is passed in so the helper can set the flag that drives the robot icon
        // and the IA dialog switch.
        withContext(Dispatchers.IO) { comprobarIaActiva(emailUsuario, chatActivo, ktorClient, iaManejandoChat) }
    }
    // Foto de perfil: la guardada primero y luego la que da el servidor
    val fotoContacto = remember(chatActivo) { mutableStateOf<String?>(null) }
    LaunchedEffect(chatActivo) {
        withContext(Dispatchers.IO) {
            // Gives null when no contact is stored, and the avatar then shows the initial until a
            // photo arrives.
            fotoContacto.value = repositorio.obtenerContactoSync(chatActivo)?.fotoUrl
            fetchContactPhoto(ktorClient, jsonParser, repositorio, chatActivo, emailUsuario, fotoContacto)
        }
    }
    LaunchedEffect(plantillasEnNube) {
        // Recomputes the template order each time the plantillasEnNube list changes.
        withContext(Dispatchers.IO) { areaEntradaTextoChatMapa(plantillasEnNube, ordenPreferenciasCache) }
    }
    // El resaltado de una cita visitada se apaga solo
    LaunchedEffect(mensajeResaltadoId) {
        // The effect is keyed by the id, so highlighting another message before 1500 ms cancels
        // the running delay and starts the timer again for the new one.
        if (mensajeResaltadoId != null) { kotlinx.coroutines.delay(1500); mensajeResaltadoId = null }
    }

    // asReversed is a reversed view, not a copy. Combined with reverseLayout it puts
    // mensajes[last] at the bottom of the screen and index 0 of this view as the newest message.
    val mensajesInvertidos = remember(mensajes) { mensajes.asReversed() }
    val haySeleccion = seleccionados.isNotEmpty()
    // Only an explicit true locks the chat. A missing entry or false leaves sending enabled.
    val chatBloqueado = bloqueosPorChat[chatActivo] == true
    // Holds a template id while a sequence is being sent in this chat. The id is looked up in
    // plantillasEnNube below to show its name.
    val flujoEnProceso = flujosEnProcesoPorChat[chatActivo]

    // A cancelled picker gives null and nothing happens. Otherwise the file is read on IO and its
    // bytes and name land in the attachment state. The third callback does nothing.
    val filePicker = rememberFilePickerLauncher(type = PickerType.File()) { file ->
        if (file != null) scope.launch(Dispatchers.IO) {
            cargarArchivoChat(file, { bytesAdjunto = it }, { nombreAdjunto = it }, { })
        }
    }
    val multimediaPicker = rememberFilePickerLauncher(type = PickerType.ImageAndVideo) { file ->
        if (file != null) scope.launch(Dispatchers.IO) {
            cargarMultimediaChat(file, { bytesAdjunto = it }, { nombreAdjunto = it }, { })
        }
    }

    // The labelled lambda lets the guards leave the block early. It serves both the send button
    // and nothing else shown.
    val enviar: () -> Unit = enviar@{
        // This guard repeats the button's enabled state, so a second tap while sending or while
        // locked has no effect.
        if (enviandoMensaje || chatBloqueado) return@enviar
        val texto = textoEntrada.trim()
        val bytes = bytesAdjunto
        // Checks the trimmed text, so for example "   " with no attachment sends nothing and
        // leaves the input untouched.
        if (texto.isBlank() && bytes == null) return@enviar
        // The values are copied into locals before the state is cleared, so the coroutine sends
        // what was typed even though the input empties at once. For example "hola" is kept in
        // texto while textoEntrada becomes "".
        enviandoMensaje = true
        textoEntrada = ""
        bytesAdjunto = null
        val nombre = nombreAdjunto
        nombreAdjunto = ""
        // Presence goes out as "composing" before the send. After enviarEntradaChat returns, the
        // pause is emitted. With no socket both steps are skipped.
        socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)
        scope.launch(Dispatchers.IO) {
            // Receives setters for the sending flag and the reply target, so the helper itself
            // decides when the spinner stops and whether the reply preview is cleared.
            enviarEntradaChat(
                bytes, nombre, gestorArchivos, chatActivo, repositorio, texto, mensajeAResponder,
                emailUsuario, ktorClient, { enviandoMensaje = it }, { mensajeAResponder = it }
            )
            emitirPausaChatCRM(socketInstance, chatActivo, emailUsuario)
        }
        // Scrolls in a separate coroutine on the UI dispatcher. It does not wait for the send to
        // finish.
        scope.launch { desplazarAlInicioMensajes(listStateMensajes) }
    }

    Column(modifier = modifier.background(colorFondo)) {
        // --- CABECERA DEL CHAT ---
        Row(
            Modifier.fillMaxWidth().background(colorTarjeta).padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar treats a jid containing "@g.us" as a group and shows the group icon
            // instead of an initial.
            IconButton(onClick = onCerrarChat) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Cerrar chat", tint = colorTexto) }
            AvatarContactoCrm(nombreContacto, fotoContacto.value, chatActivo.contains("@g.us"), 36.dp, turquesa, pantonBlackCaps)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(nombreContacto, color = colorTexto, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Shows the typing row for "composing" and "recording". Any other value, including
                // null, shows the jid part before "@", so "123@x" shows "123".
                when (estadoPresencia) {
                    "composing" -> FilaEscribiendo("escribiendo", turquesa)
                    "recording" -> FilaEscribiendo("grabando audio", turquesa)
                    else -> Text(chatActivo.substringBefore("@"), color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp)
                }
                if (etiquetasVisualesHeader.value.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        etiquetasVisualesHeader.value.forEach { tag ->
                            val c = colorDesdeHex(tag.colorHex)
                            // Each label is drawn upper-cased in its own colour over a 12 % tint
                            // of that colour.
                            Text(tag.nombre.uppercase(), color = c, fontSize = 8.sp, fontFamily = pantonBlackCaps,
                                modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(c.copy(alpha = 0.12f)).padding(horizontal = 5.dp, vertical = 1.dp))
                        }
                    }
                }
            }
            // The map value is a pair of epoch milliseconds and reminder id, and only the time is
            // shown here. It goes through Instant.toString as an ISO-8601 UTC string before
            // formatting.
            recordatoriosActivosContactos[chatActivo]?.let { (ts, _) ->
                Text("⏰ " + formatearHoraMensaje(java.time.Instant.ofEpochMilli(ts).toString()), color = morado, fontSize = 10.sp)
                Spacer(Modifier.width(6.dp))
            }
            if (iaManejandoChat.value) Icon(Icons.Default.SmartToy, "IA activa", tint = turquesa, modifier = Modifier.size(18.dp))
            Box {
                IconButton(onClick = { mostrarMenuContacto = true }) { Icon(Icons.Default.MoreVert, "Opciones", tint = colorTexto) }
                DropdownMenu(expanded = mostrarMenuContacto, onDismissRequest = { mostrarMenuContacto = false }) {
                    // Each item stores its id in dialogoContacto. These ids must match the
                    // branches of the when at the end of this function, or the item opens nothing.
                    listOf("nombre" to "Editar nombre", "etiquetas" to "Etiquetas", "recordatorio" to "Recordatorio",
                        "menu" to "Menú interactivo", "ia" to "IA en este chat", "eliminar" to "Eliminar contacto").forEach { (id, titulo) ->
                        DropdownMenuItem(text = { Text(titulo) }, onClick = { mostrarMenuContacto = false; dialogoContacto = id })
                    }
                }
            }
        }

        // --- BARRA DE SELECCIÓN DE MENSAJES ---
        if (haySeleccion) {
            Row(
                Modifier.fillMaxWidth().background(turquesa.copy(alpha = 0.12f)).padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Clearing the set hides this bar, because haySeleccion is derived from it.
                IconButton(onClick = { seleccionados = emptySet() }) { Icon(Icons.Default.Close, "Cancelar", tint = colorTexto) }
                Text("${seleccionados.size} seleccionados", color = colorTexto, modifier = Modifier.weight(1f))
                Box {
                    IconButton(onClick = { mostrarOpcionesBorrado = true }, content = ComposableSingletonsVistaChatActivo.iconoBorrar)
                    DropdownMenu(expanded = mostrarOpcionesBorrado, onDismissRequest = { mostrarOpcionesBorrado = false }) {
                        // Built from the current mensajes, so a selected id whose message is no
                        // longer in the list is simply left out.
                        val aBorrar = mensajes.filter { it.id in seleccionados }
                        DropdownMenuItem(text = { Text("Eliminar para mí") }, onClick = {
                            mostrarOpcionesBorrado = false
                            seleccionados = emptySet()
                            scope.launch(Dispatchers.IO) { borrarMensajesLocalesCrm(aBorrar, repositorio, chatActivo) }
                        })
                        // Solo los mensajes propios se pueden borrar para todos
                        if (aBorrar.isNotEmpty() && aBorrar.all { it.tipo == "out" }) {
                            // all() is true on an empty list, which is why the isNotEmpty check
                            // comes first. For example, three selected outgoing messages show this
                            // option, while one incoming message among them hides it.
                            DropdownMenuItem(text = { Text("Eliminar para todos", color = rojo) }, onClick = {
                                mostrarOpcionesBorrado = false
                                seleccionados = emptySet()
                                scope.launch(Dispatchers.IO) { eliminarMensajesSalientes(aBorrar, ktorClient, repositorio, chatActivo, emailUsuario) }
                            })
                        }
                    }
                }
            }
        }

        // --- MENSAJES (el más nuevo abajo) ---
        LazyColumn(
            state = listStateMensajes, reverseLayout = true,
            modifier = Modifier.weight(1f).fillMaxWidth()
        ) {
            // This extra item sits at index 0, which is the visual bottom of the reversed list.
            // Every message is therefore one position further down than its index in
            // mensajesInvertidos.
            item(content = ComposableSingletonsVistaChatActivo.espacioInferior)
            // Keying by id keeps each bubble's state and the scroll position when messages arrive,
            // and ids must be unique. A reaction updates reaccionesMensajes before the server
            // call, seeding the entry from the message's own reactions. Repeating one's own emoji
            // sends "" and stores null.
            items(mensajesInvertidos, key = { it.id }) { msg ->
                CrmBurbujas(
                    mensaje = msg,
                    reacciones = reaccionesMensajes[msg.id],
                    estaSeleccionado = msg.id in seleccionados,
                    haySeleccion = haySeleccion,
                    resaltado = msg.id == mensajeResaltadoId,
                    onSelectionToggle = { m -> seleccionados = if (m.id in seleccionados) seleccionados - m.id else seleccionados + m.id },
                    onSwipeToReply = { m -> mensajeAResponder = m },
                    onReaccionar = { m, emoji ->
                        seleccionados = emptySet()
                        // Repetir la propia reacción la quita
                        val emojiFinal = if ((reaccionesMensajes[m.id]?.mia ?: m.reaccionMia) == emoji) "" else emoji
                        reaccionesMensajes[m.id] = (reaccionesMensajes[m.id] ?: ReaccionesMensaje(m.reaccionMia, m.reaccionContacto)).copy(mia = emojiFinal.ifEmpty { null })
                        scope.launch(Dispatchers.IO) { enviarReaccionCrm(repositorio, m, emojiFinal, emailUsuario, chatActivo, emojiFinal, ktorClient) }
                    },
                    onIrACita = { idCita ->
                        val indice = mensajesInvertidos.indexOfFirst { it.id == idCita }
                        if (indice >= 0) scope.launch {
                            // The +1 skips the bottom spacer item. For example, a quote pointing
                            // at the newest message (index 0) scrolls to list position 1.
                            navegarABurbujaMensaje(focusManager, listStateMensajes, indice + 1, { mensajeResaltadoId = it }, idCita)
                        }
                    },
                    onVerImagen = { imagenAmpliada = it },
                    colorTexto = colorTexto,
                    colorBurbujaMia = turquesa.copy(alpha = 0.22f),
                    colorBurbujaOtro = colorTarjeta,
                    turquesa = turquesa
                )
            }
        }

        // --- PLANTILLAS RÁPIDAS (las usadas hace poco primero) ---
        val rapidas = plantillasEnNube.filter { it.visibleEnAccesoRapido }
            .sortedByDescending { ordenPreferenciasCache.value[it.id] ?: 0L }
        if (rapidas.isNotEmpty()) {
            LazyRow(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 12.dp)
            ) {
                items(rapidas, key = { it.id }) { tpl ->
                    val c = colorDesdeHex(tpl.colorHex)
                    // A sequence in progress or a locked chat dims every chip to 40 % and disables
                    // its click, so two sequences cannot be started from here at once.
                    val ocupado = flujoEnProceso != null || chatBloqueado
                    Text(
                        tpl.nombre, color = if (ocupado) c.copy(alpha = 0.4f) else c, fontSize = 11.sp, fontFamily = pantonBlackCaps,
                        modifier = Modifier.clip(RoundedCornerShape(50)).border(1.dp, c.copy(alpha = 0.5f), RoundedCornerShape(50))
                            .clickable(enabled = !ocupado) {
                                // Stores the current time under the template id, which is the kind
                                // of value the descending sort of quick templates uses.
                                guardarPreferenciaFlujo(tpl.id, getTimeMillis())
                                // Sets the chat lock in its own coroutine on the UI dispatcher. It
                                // runs separately from the IO coroutine that dispatches the
                                // sequence.
                                scope.launch { areaEntradaTextoChatBloqueo(bloqueosPorChat, chatActivo) }
                                scope.launch(Dispatchers.IO) {
                                    // Receives the shared lock and in-progress maps with
                                    // chatActivo as key, so the helper can update both while the
                                    // sequence runs.
                                    despacharSecuenciaManual(scope, emailUsuario, chatActivo, tpl, ktorClient, bloqueosPorChat, chatActivo, flujosEnProcesoPorChat)
                                }
                            }.padding(horizontal = 12.dp, vertical = 5.dp)
                    )
                }
            }
        }
        if (flujoEnProceso != null) {
            // Shows an empty name when the id being sent is no longer in plantillasEnNube.
            val nombreFlujo = plantillasEnNube.find { it.id == flujoEnProceso }?.nombre ?: ""
            Text("Enviando secuencia $nombreFlujo...", color = dorado, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 16.dp))
        }

        // --- RESPUESTA, ADJUNTO Y SUGERENCIA DE LA IA ---
        mensajeAResponder?.let { resp ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(8.dp)).background(colorTarjeta).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    // Outgoing messages are labelled "Tú". The preview text falls back to the
                    // media type and then to an empty string.
                    Text(if (resp.tipo == "out") "Tú" else nombreContacto, color = turquesa, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text(resp.texto ?: resp.mediaType ?: "", color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                IconButton(onClick = { mensajeAResponder = null }) { Icon(Icons.Default.Close, "Quitar respuesta", tint = colorTexto) }
            }
        }
        if (bytesAdjunto != null) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.AttachFile, null, tint = dorado, modifier = Modifier.size(16.dp))
                Text(nombreAdjunto, color = colorTexto, fontSize = 12.sp, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Both the bytes and the name are cleared, because the send path checks
                // bytesAdjunto and reads nombreAdjunto separately.
                IconButton(onClick = { bytesAdjunto = null; nombreAdjunto = "" }) { Icon(Icons.Default.Close, "Quitar adjunto", tint = colorTexto) }
            }
        }
        // Tapping the suggestion replaces the whole draft with it and clears the suggestion, which
        // hides this box.
        if (sugerenciaIA.value.isNotBlank()) {
            Text(
                sugerenciaIA.value, color = colorTexto, fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(8.dp))
                    .background(morado.copy(alpha = 0.12f)).clickable { textoEntrada = sugerenciaIA.value; sugerenciaIA.value = "" }.padding(8.dp)
            )
        }

        // --- ÁREA DE ENTRADA ---
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { filePicker.launch() }) { Icon(Icons.Default.AttachFile, "Adjuntar", tint = colorTexto.copy(alpha = 0.7f)) }
            IconButton(onClick = { multimediaPicker.launch() }) { Icon(Icons.Default.Image, "Imagen o video", tint = colorTexto.copy(alpha = 0.7f)) }
            IconButton(onClick = { mostrarPanelCatalogo = true }) { Icon(Icons.Default.Storefront, "Catálogo", tint = dorado) }
            Box(
                Modifier.weight(1f).heightIn(min = 40.dp).clip(RoundedCornerShape(20.dp)).background(colorTarjeta).padding(horizontal = 14.dp, vertical = 10.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The placeholder is drawn under the field only while the draft is empty. It shows
                // "Grabando..." while a voice note is being recorded.
                if (textoEntrada.isEmpty()) Text(if (grabando.value) "Grabando..." else "Escribe un mensaje", color = colorTexto.copy(alpha = 0.4f), fontSize = 14.sp)
                BasicTextField(
                    value = textoEntrada,
                    onValueChange = { textoEntrada = it },
                    textStyle = androidx.compose.ui.text.TextStyle(color = colorTexto, fontSize = 14.sp),
                    cursorBrush = SolidColor(turquesa),
                    maxLines = 5,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The loading flag is set before launching, and the helper is given both holders so it
            // can clear the flag and fill the suggestion.
            IconButton(onClick = {
                cargandoSugerenciaIA.value = true
                scope.launch(Dispatchers.IO) {
                    // The reply target is preferred. Otherwise the last incoming message in
                    // mensajes is used, which is the newest one because mensajes runs oldest
                    // first. With no incoming messages null is passed.
                    obtenerSugerenciaIA(emailUsuario, chatActivo, mensajeAResponder ?: mensajes.lastOrNull { it.tipo == "in" }, ktorClient, jsonParser, cargandoSugerenciaIA, sugerenciaIA)
                }
            }) {
                if (cargandoSugerenciaIA.value) CircularProgressIndicator(Modifier.size(18.dp), color = morado, strokeWidth = 2.dp)
                else Icon(Icons.Default.AutoAwesome, "Sugerencia IA", tint = morado)
            }
            // The mic replaces the send button only when there is no text and no attachment.
            // Typing switches back to send.
            if (textoEntrada.isBlank() && bytesAdjunto == null) {
                // Nota de voz: un toque graba y otro la envía
                IconButton(onClick = {
                    try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
                    if (grabando.value) {
                        // The recording flag is cleared and chatOrigen captured at once. The
                        // second tap therefore toggles back to the mic even before the audio bytes
                        // are ready.
                        grabando.value = false
                        val chatOrigen = chatGrabacion.value
                        socketInstance?.emitirPresencia(chatOrigen, "paused", emailUsuario)
                        // The spinner flag is raised here. It is lowered only by envioAudioChat
                        // through its setter, or on the UI dispatcher when the recorder returns no
                        // bytes.
                        enviandoMensaje = true
                        scope.launch(Dispatchers.IO) {
                            val bytes = grabadorAudio.detenerGrabacion()
                            if (bytes != null) envioAudioChat(bytes, emailUsuario, chatOrigen, ktorClient) { enviandoMensaje = it }
                            else withContext(Dispatchers.Main) { enviandoMensaje = false }
                        }
                    } else {
                        // The flags and the "recording" presence are set inside the callback, so
                        // nothing changes if the recorder never calls it.
                        grabadorAudio.iniciarGrabacion {
                            chatGrabacion.value = chatActivo
                            grabando.value = true
                            socketInstance?.emitirPresencia(chatActivo, "recording", emailUsuario)
                        }
                    }
                }) { Icon(if (grabando.value) Icons.Default.Stop else Icons.Default.Mic, "Nota de voz", tint = if (grabando.value) rojo else turquesa) }
            } else {
                // enabled mirrors the guard at the top of enviar.
                IconButton(onClick = enviar, enabled = !enviandoMensaje && !chatBloqueado) {
                    if (enviandoMensaje) CircularProgressIndicator(Modifier.size(18.dp), color = turquesa, strokeWidth = 2.dp)
                    else Icon(Icons.AutoMirrored.Filled.Send, "Enviar", tint = turquesa)
                }
            }
        }
    }

    // --- MATERIALES, PAQUETES, DRIVE Y CATÁLOGO DE WHATSAPP ---
    if (mostrarPanelCatalogo) {
        // Shown while the flag is true. The close callback clears it. The panel gets the same lock
        // and in-progress maps as the quick templates.
        PanelCatalogoChatCrm(
            chatActivo, emailUsuario, socketInstance, ktorClient, jsonParser, listaCatMateriales, listaCatPaquetes, permisoPaquetes, permisoDrive,
            plantillasEnNube, bloqueosPorChat, flujosEnProcesoPorChat, esDesktop, { mostrarPanelCatalogo = false },
            colorFondo, colorTarjeta, colorTexto, turquesa, dorado, pantonBlackCaps
        )
    }

    // --- IMAGEN A PANTALLA COMPLETA ---
    imagenAmpliada?.let { fuente ->
        Dialog(onDismissRequest = { imagenAmpliada = null }) {
            // The image fills the dialog, and a tap on it, like a dismiss request, clears
            // imagenAmpliada and closes the dialog.
            SubcomposeAsyncImage(
                model = fuente,
                contentDescription = "Imagen", contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().clickable { imagenAmpliada = null }
            )
        }
    }

    // --- DIÁLOGOS DEL CONTACTO ---
    when (dialogoContacto) {
        "nombre" -> {
            // This state is created when the branch enters composition, starting from the current
            // name, and is dropped when the dialog closes. Reopening the dialog starts again from
            // nombreContacto.
            var nombreNuevo by remember { mutableStateOf(nombreContacto) }
            AlertDialog(
                onDismissRequest = { dialogoContacto = null },
                title = { Text("Editar nombre", fontFamily = pantonBlackCaps) },
                text = { OutlinedTextField(nombreNuevo, { nombreNuevo = it }, singleLine = true) },
                confirmButton = {
                    TextButton(enabled = nombreNuevo.isNotBlank(), onClick = {
                        dialogoContacto = null
                        scope.launch(Dispatchers.IO) {
                            // Sends the trimmed name, so for example "  Ana  " is saved as "Ana".
                            // The blank check on the button keeps empty names out.
                            sincronizarContactoCrm(repositorio, chatActivo, nombreNuevo.trim(), null, esDesktop, emailUsuario, ktorClient, onTriggerEtiquetas)
                        }
                    }) { Text("GUARDAR") }
                },
                dismissButton = { TextButton(onClick = { dialogoContacto = null }) { Text("CANCELAR") } }
            )
        }
        "etiquetas" -> {
            // Starts empty and is filled by the effect below. Until the load finishes every switch
            // shows off, and ticking rows edits only this local set.
            var etiquetasDelContacto by remember { mutableStateOf(setOf<String>()) }
            LaunchedEffect(chatActivo) {
                withContext(Dispatchers.IO) { cargarEtiquetasContacto(repositorio, chatActivo) { etiquetasDelContacto = it } }
            }
            AlertDialog(
                onDismissRequest = { dialogoContacto = null },
                title = { Text("Etiquetas", fontFamily = pantonBlackCaps) },
                text = {
                    Column {
                        listaEtiquetasGlobal.forEach { tag ->
                            val marcada = tag.id in etiquetasDelContacto
                            Row(
                                Modifier.fillMaxWidth().clickable { etiquetasDelContacto = if (marcada) etiquetasDelContacto - tag.id else etiquetasDelContacto + tag.id }.padding(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(Modifier.size(12.dp).clip(CircleShape).background(colorDesdeHex(tag.colorHex)))
                                Spacer(Modifier.width(8.dp))
                                Text(tag.nombre, modifier = Modifier.weight(1f))
                                // With onCheckedChange null the switch only displays the state.
                                // The row's clickable does the toggling.
                                Switch(checked = marcada, onCheckedChange = null)
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        dialogoContacto = null
                        val nuevas = etiquetasDelContacto
                        scope.launch(Dispatchers.IO) {
                            // Gets the edited set captured at confirm time together with the
                            // global list. The object is built and then invoked.
                            ContactoCrmSync(repositorio, chatActivo, nombreContacto, listaEtiquetasGlobal, nuevas, esDesktop, emailUsuario, ktorClient, onTriggerEtiquetas)()
                        }
                    }) { Text("GUARDAR") }
                },
                dismissButton = { TextButton(onClick = { dialogoContacto = null }) { Text("CANCELAR") } }
            )
        }
        "recordatorio" -> {
            // The value is the pair of time and reminder id. While it exists, the dialog shows it
            // instead of the list of reminders to pick.
            val activo = recordatoriosActivosContactos[chatActivo]
            AlertDialog(
                onDismissRequest = { dialogoContacto = null },
                title = { Text("Recordatorio", fontFamily = pantonBlackCaps) },
                text = {
                    Column {
                        if (activo != null) {
                            // Falls back to the raw reminder id when no reminder in the cloud list
                            // has that id.
                            Text("Pendiente: " + (recordatoriosEnNube.find { it.id == activo.second }?.nombre ?: activo.second))
                        } else if (recordatoriosEnNube.isEmpty()) {
                            Text("No hay recordatorios creados.")
                        } else recordatoriosEnNube.forEach { rec ->
                            Text(rec.nombre, modifier = Modifier.fillMaxWidth().clickable {
                                // The dialog closes before scheduling starts. The helper receives
                                // the shared map so it can record the active reminder.
                                dialogoContacto = null
                                scope.launch(Dispatchers.IO) {
                                    programarRecordatorioContacto(recordatoriosEnNube, chatActivo, esDesktop, emailUsuario, rec.id, recordatoriosActivosContactos)
                                }
                            }.padding(8.dp))
                        }
                    }
                },
                confirmButton = {
                    if (activo != null) TextButton(onClick = {
                        dialogoContacto = null
                        scope.launch(Dispatchers.IO) { cancelarRecordatorioContacto(ktorClient, emailUsuario, chatActivo, recordatoriosActivosContactos) }
                    }) { Text("CANCELAR RECORDATORIO", color = rojo) }
                },
                dismissButton = { TextButton(onClick = { dialogoContacto = null }) { Text("CERRAR") } }
            )
        }
        "menu" -> {
            // Read from the shared map. Its "idMenu" entry names the menu the contact is in.
            val estadoMenu = estadosMenusContactos[chatActivo]
            val cancelandoMenu = remember { mutableStateOf(false) }
            AlertDialog(
                onDismissRequest = { dialogoContacto = null },
                title = { Text("Menú interactivo", fontFamily = pantonBlackCaps) },
                text = {
                    Column {
                        if (estadoMenu != null) {
                            // Falls back to the stored id as text. A missing key prints "null".
                            Text("En el menú: " + (menusEnNube.find { it.id == estadoMenu["idMenu"] }?.nombre ?: estadoMenu["idMenu"].toString()))
                        } else if (menusEnNube.isEmpty()) {
                            Text("No hay menús creados.")
                        } else menusEnNube.forEach { menu ->
                            Text(menu.nombre, modifier = Modifier.fillMaxWidth().clickable {
                                dialogoContacto = null
                                // The root is the first node without a parent, or else the first
                                // node. An empty menu gives null, so "" is sent as the node id and
                                // null is saved.
                                val raiz = menu.nodos.firstOrNull { it.idPadre == null } ?: menu.nodos.firstOrNull()
                                scope.launch(Dispatchers.IO) {
                                    // These two calls run in order in one coroutine, so the state
                                    // is saved only after the dispatch call returns.
                                    despacharMenuManual(ktorClient, emailUsuario, chatActivo, menu.id, raiz?.idLocal ?: "")
                                    guardarEstadoMenuContacto(menu.id, esDesktop, emailUsuario, chatActivo, ktorClient, raiz?.idLocal, estadosMenusContactos)
                                }
                            }.padding(8.dp))
                        }
                    }
                },
                confirmButton = {
                    if (estadoMenu != null) TextButton(onClick = {
                        cancelandoMenu.value = true
                        dialogoContacto = null
                        scope.launch(Dispatchers.IO) {
                            // The helper receives a callback that starts its own IO coroutine to
                            // save the menu state it reports, plus the cancelandoMenu flag.
                            sacarMenuCliente(ktorClient, emailUsuario, chatActivo, { idMenu, idNodo ->
                                scope.launch(Dispatchers.IO) {
                                    guardarEstadoMenuContacto(idMenu, esDesktop, emailUsuario, chatActivo, ktorClient, idNodo, estadosMenusContactos)
                                }
                            }, cancelandoMenu)
                        }
                    }) { Text("SACAR DEL MENÚ", color = rojo) }
                },
                dismissButton = { TextButton(onClick = { dialogoContacto = null }) { Text("CERRAR") } }
            )
        }
        "ia" -> AlertDialog(
            onDismissRequest = { dialogoContacto = null },
            title = { Text("IA en este chat", fontFamily = pantonBlackCaps) },
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (iaManejandoChat.value) "La IA responde este chat." else "Respondes tú.", modifier = Modifier.weight(1f))
                    // The switch flips at once and the save runs in the background.
                    Switch(checked = iaManejandoChat.value, onCheckedChange = { nuevo ->
                        iaManejandoChat.value = nuevo
                        scope.launch(Dispatchers.IO) {
                            // A failed save puts the switch back, so it shows the stored state.
                            try { ActualizarIaActiva(emailUsuario, chatActivo, nuevo, ktorClient)() } catch (e: Exception) {
                                // Cancellation is rethrown so that leaving the screen mid-save
                                // does not revert the switch or swallow the cancellation.
                                if (e is kotlinx.coroutines.CancellationException) throw e
                                withContext(Dispatchers.Main) { iaManejandoChat.value = !nuevo }
                            }
                        }
                    })
                }
            },
            confirmButton = { TextButton(onClick = { dialogoContacto = null }) { Text("LISTO") } }
        )
        "eliminar" -> AlertDialog(
            onDismissRequest = { dialogoContacto = null },
            title = { Text("¿Eliminar contacto?", fontFamily = pantonBlackCaps) },
            text = { Text("Se borrarán sus mensajes y etiquetas de este equipo y del servidor.") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch(Dispatchers.IO) {
                        // The dialog is not closed on click. It closes through the callback given
                        // to the helper, and the chat closes only when the helper reports null.
                        borrarMensajesContacto(ktorClient, chatActivo, emailUsuario, historialChats, repositorio,
                            { dialogoContacto = null }, chatActivo, { if (it == null) onCerrarChat() }, onTriggerEtiquetas)
                    }
                }) { Text("ELIMINAR", color = rojo) }
            },
            dismissButton = { TextButton(onClick = { dialogoContacto = null }) { Text("CANCELAR") } }
        )
    }
}

/** Avatar redondo: la foto de perfil si hay, si no la inicial (o el icono de grupo). */
@Composable
fun AvatarContactoCrm(nombre: String, fotoUrl: String?, esGrupo: Boolean, tamano: androidx.compose.ui.unit.Dp, turquesa: Color, pantonBlackCaps: FontFamily) {
    // Draws a circle of the given size with a 20 % turquoise backdrop, and either the photo or the
    // fallback content on top.
    Box(Modifier.size(tamano).clip(CircleShape).background(turquesa.copy(alpha = 0.2f)), contentAlignment = Alignment.Center) {
        // One lambda serves both cases, no photo at all and a photo that fails to load, so the
        // fallback looks the same either way.
        val inicial: @Composable () -> Unit = {
            if (esGrupo) Icon(Icons.Default.Group, null, tint = turquesa)
            else Text(nombre.trim().take(1).uppercase(), color = turquesa, fontFamily = pantonBlackCaps, fontSize = 16.sp)
        }
        // A blank URL counts as no photo. A blank name draws an empty initial, because take(1) of
        // "" is "".
        if (fotoUrl.isNullOrBlank()) inicial()
        else SubcomposeAsyncImage(
            model = fotoUrl, contentDescription = "Foto de perfil",
            contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize(), error = { inicial() }
        )
    }
}

/** Texto "escribiendo" con tres puntos que saltan uno tras otro. */
@Composable
private fun FilaEscribiendo(texto: String, color: Color) {
    // Each dot has its own offset animation, starting at rest at 0.
    val anim1 = remember { Animatable(0f) }
    val anim2 = remember { Animatable(0f) }
    val anim3 = remember { Animatable(0f) }
    // The loop runs until the row leaves composition. Each animateTo suspends until it finishes,
    // so the first dot rises 5 dp and drops, then the second, then the third, in turn.
    LaunchedEffect(Unit) {
        while (true) {
            anim1.animateTo(-5f); anim1.animateTo(0f)
            anim2.animateTo(-5f); anim2.animateTo(0f)
            animacionPuntosEscribiendo3(anim3)
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(texto, color = color, fontSize = 11.sp)
        // A negative value moves a dot up, so -5 lifts it by 5 dp.
        listOf(anim1, anim2, anim3).forEach { a ->
            Text(".", color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.offset(y = a.value.dp))
        }
    }
}
