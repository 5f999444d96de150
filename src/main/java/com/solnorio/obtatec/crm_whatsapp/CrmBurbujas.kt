/*
 * Draws one chat message bubble and prepares its text. The text is split into quoted and plain
 * blocks, and each block gets WhatsApp-style bold, italic and clickable URL annotations.
 * CrmBurbujas lays out the quoted reply, media, text blocks, time and delivery status, and
 * reactions. Its pointer handlers share one tap offset, one reaction-menu flag and the latest
 * selection state, so a press on the bubble or on any text block drives the same menu and
 * selection. Documents and links are opened on a background thread through java.awt.Desktop.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.input.pointer.pointerInput
import coil3.compose.SubcomposeAsyncImage
import kotlin.math.roundToInt

// ════════════════════════════════════════════════════════════
// BURBUJAS DE MENSAJE DEL CHAT
// ════════════════════════════════════════════════════════════

private val regexUrlBurbuja = Regex("""https?://[^\s]+""")

/** Reacciones rápidas del menú de pulsación larga. */
val reaccionesRapidasCrm = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

/**
 * Parte el texto en bloques: las líneas que empiezan con "> " forman citas, el resto texto normal.
 */
fun dividirBloquesWhatsApp(texto: String): List<BloqueMensajeWhatsApp> {
    // Consecutive lines of the same kind are merged into one block. For "hola\n> a\n> b\nfin" the
    // result is plain "hola", quote "a\nb", plain "fin". An empty text gives one plain block
    // holding "".
    val bloques = mutableListOf<BloqueMensajeWhatsApp>()
    texto.split("\n").forEach { linea ->
        val esCita = linea.startsWith("> ")
        // Only "> " with the space counts as a quote, so ">x" stays plain text.
        val contenido = if (esCita) linea.removePrefix("> ") else linea
        val ultimo = bloques.lastOrNull()
        if (ultimo != null && ultimo.esCita == esCita) {
            bloques[bloques.lastIndex] = ultimo.copy(texto = ultimo.texto + "\n" + contenido)
        } else {
            bloques.add(BloqueMensajeWhatsApp(esCita, contenido))
        }
    }
    return bloques
}

/**
 * Texto con el formato de WhatsApp: *negrita*, _cursiva_ y enlaces marcados con la anotación "URL"
 * que abre PointerTextTapHandler.
 */
fun textoAnotadoWhatsApp(texto: String, colorEnlace: Color): AnnotatedString = buildAnnotatedString {
    // i is the index of the first character not yet appended. The gap before each match goes in
    // unstyled.
    var i = 0
    // At any position the URL alternative is tried first and takes every non-space character, so a
    // "*" or "_" inside a link never starts bold or italic. The bold and italic forms need at
    // least one character between the markers and cannot cross a newline, so "**" stays literal.
    val patron = Regex("""https?://[^\s]+|\*[^*\n]+\*|_[^_\n]+_""")
    patron.findAll(texto).forEach { m ->
        if (m.range.first > i) append(texto.substring(i, m.range.first))
        val v = m.value
        when {
            // matches() tests the whole match, so only a URL takes this branch. The annotation and
            // the link style are pushed in that order, and the two pops close them in reverse.
            regexUrlBurbuja.matches(v) -> {
                pushStringAnnotation("URL", v)
                pushStyle(SpanStyle(color = colorEnlace, textDecoration = TextDecoration.Underline))
                append(v); pop(); pop()
            }
            // The match has no inner asterisks, so trim removes only the two markers: "*hola*" is
            // drawn as a bold "hola". Underscores are handled the same way below.
            v.startsWith("*") -> { pushStyle(SpanStyle(fontWeight = FontWeight.Bold)); append(v.trim('*')); pop() }
            else -> { pushStyle(SpanStyle(fontStyle = FontStyle.Italic)); append(v.trim('_')); pop() }
        }
        // range.last is inclusive, so the next unprocessed index is one past it.
        i = m.range.last + 1
    }
    // Trace for "hola *mundo* fin": "hola " plain, "mundo" bold, then " fin" appended here as the
    // tail.
    if (i < texto.length) append(texto.substring(i))
}

/** Abre un archivo local con la aplicación del sistema o un enlace en el navegador. */
fun abrirAdjuntoCrm(ruta: String) {
    // Runs on a new thread so browsing or opening a file does not block the caller. Any failure is
    // printed and swallowed. Where Desktop is unsupported, nothing happens.
    Thread {
        try {
            if (java.awt.Desktop.isDesktopSupported()) {
                // Any path starting with "http", including "https", is opened as a URI in the
                // browser. Anything else is opened as a local file.
                if (ruta.startsWith("http")) java.awt.Desktop.getDesktop().browse(java.net.URI(ruta))
                else java.awt.Desktop.getDesktop().open(java.io.File(ruta))
            }
        } catch (e: Exception) { e.printStackTrace() }
    }.start()
}

/**
 * Una burbuja del chat. Pulsación larga: selecciona y abre las reacciones; toque con selección
 * activa: alterna la selección; arrastre a la derecha: responder. Las reacciones en vivo del
 * socket tienen prioridad sobre las guardadas en el mensaje.
 */
@Composable
fun CrmBurbujas(
    mensaje: MensajeCrm,
    reacciones: ReaccionesMensaje?,
    estaSeleccionado: Boolean,
    haySeleccion: Boolean,
    resaltado: Boolean,
    onSelectionToggle: (MensajeCrm) -> Unit,
    onSwipeToReply: (MensajeCrm) -> Unit,
    onReaccionar: (MensajeCrm, String) -> Unit,
    onIrACita: (String) -> Unit,
    onVerImagen: (String) -> Unit,
    colorTexto: Color,
    colorBurbujaMia: Color,
    colorBurbujaOtro: Color,
    turquesa: Color
) {
    // Only type "out" counts as the user's own message. That sets right alignment, the own-bubble
    // colour and the status icon.
    val esMio = mensaje.tipo == "out"
    val haptic = LocalHapticFeedback.current
    val uriHandler = LocalUriHandler.current
    // The tap offset and the menu flag live here and are passed both to the bubble's handler and
    // to every text block's handler, so all of them open the same DropdownMenu.
    val tapOffset = remember { mutableStateOf(Offset.Zero) }
    val mostrarMenuReacciones = remember { mutableStateOf(false) }
    val swipeOffset = remember { mutableStateOf(0f) }
    // The pointerInput blocks restart only when their keys change, which is mensaje.id and, for
    // text, the annotated string. These updated-state holders let them read the current selection
    // without restarting.
    val currentEstaSeleccionado = rememberUpdatedState(estaSeleccionado)
    val currentHaySeleccion = rememberUpdatedState(haySeleccion)
    // Reactions passed in from outside replace the ones stored on the message. Without them, the
    // message's own pair is used.
    val reaccionesFinales = reacciones ?: ReaccionesMensaje(mensaje.reaccionMia, mensaje.reaccionContacto)
    // The local copy is used only while the file still exists on disk; otherwise the remote URL is
    // used. If both are missing, no image, video or audio is drawn.
    val fuenteMedia = mensaje.rutaLocal?.takeIf { java.io.File(it).exists() } ?: mensaje.mediaUrl

    // Selection wins over highlight: 0.15 alpha when selected, 0.08 when only highlighted.
    Box(
        modifier = Modifier.fillMaxWidth()
            .background(if (estaSeleccionado) turquesa.copy(alpha = 0.15f) else if (resaltado) turquesa.copy(alpha = 0.08f) else Color.Transparent)
            .pointerInput(mensaje.id, PointerSwipeHandler(80f, haptic, onSwipeToReply, mensaje, swipeOffset))
            .padding(horizontal = 12.dp, vertical = 3.dp),
        contentAlignment = if (esMio) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // The offset lambda reads swipeOffset at placement time, so the bubble follows the drag.
        // Width is capped at 420dp.
        Column(
            modifier = Modifier
                .offset { IntOffset(swipeOffset.value.roundToInt(), 0) }
                .widthIn(max = 420.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (esMio) colorBurbujaMia else colorBurbujaOtro)
                .pointerInput(mensaje.id, PointerTapHandler(haptic, onSelectionToggle, mensaje, tapOffset, currentEstaSeleccionado, mostrarMenuReacciones, currentHaySeleccion))
                .padding(8.dp)
        ) {
            // Remitente dentro de un grupo
            if (!esMio && mensaje.remitente != null && mensaje.remitente != "me") {
                // A sender of "me" is skipped even on incoming messages.
                Text(mensaje.remitente, color = turquesa, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }

            // Cita del mensaje respondido; al tocarla se navega hasta él
            if (!mensaje.replyToId.isNullOrBlank()) {
                // Tapping the quote hands replyToId to onIrACita.
                Column(
                    Modifier.fillMaxWidth().padding(bottom = 4.dp).clip(RoundedCornerShape(8.dp))
                        .background(colorTexto.copy(alpha = 0.08f)).clickable { onIrACita(mensaje.replyToId) }.padding(6.dp)
                ) {
                    Text(mensaje.replyToRemitente ?: "", color = turquesa, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // When the quoted message had no text, its media type is shown instead, then
                    // an empty string.
                    Text(
                        mensaje.replyToTexto ?: mensaje.replyToMediaType ?: "", color = colorTexto.copy(alpha = 0.7f),
                        fontSize = 11.sp, maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Other media types draw nothing here. Their text, if any, is shown below.
            when (mensaje.mediaType) {
                "image", "sticker" -> if (fuenteMedia != null) {
                    Box {
                        // Kamel 0.9 no funciona con Ktor 3 (NoSuchMethodError al bajar y al decodificar): Coil carga la URL o la ruta local
                        SubcomposeAsyncImage(
                            model = fuenteMedia,
                            contentDescription = "Imagen",
                            modifier = Modifier.width(260.dp).heightIn(max = 320.dp).clip(RoundedCornerShape(8.dp)),
                            contentScale = ContentScale.Crop,
                            error = { Text("No se pudo cargar la imagen", color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp) }
                        )
                        // The full-screen button sits over the image's top-right corner and opens
                        // the same source the image loaded.
                        IconButton(
                            onClick = { onVerImagen(fuenteMedia) }, modifier = Modifier.align(Alignment.TopEnd).size(28.dp),
                            content = ComposableSingletonsCrmBurbujas.iconoPantallaCompleta
                        )
                    }
                }
                "video" -> if (fuenteMedia != null) ReproductorVideoBurbuja(fuenteMedia, Modifier.width(300.dp))
                "audio", "ptt" -> if (fuenteMedia != null) Box(Modifier.width(260.dp)) { ReproductorAudioBurbuja(fuenteMedia, colorTexto) }
                "document" -> Row(
                    Modifier.clip(RoundedCornerShape(8.dp)).background(colorTexto.copy(alpha = 0.06f))
                        .clickable(enabled = fuenteMedia != null) { fuenteMedia?.let { abrirAdjuntoCrm(it) } }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The row is clickable only when a source exists. The label falls back to
                    // "Documento".
                    Icon(Icons.Default.Description, null, tint = turquesa)
                    Spacer(Modifier.width(6.dp))
                    Text(mensaje.texto ?: "Documento", color = colorTexto, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }

            val texto = mensaje.texto
            // Documents are excluded because their text is already shown as the file name in the
            // document row.
            if (!texto.isNullOrBlank() && mensaje.mediaType != "document") {
                // Deleted messages are drawn faded and in italics, without block splitting or
                // markup.
                if (mensaje.mediaType == "deleted") {
                    Text(texto, color = colorTexto.copy(alpha = 0.5f), fontSize = 13.sp, fontStyle = FontStyle.Italic)
                } else {
                    dividirBloquesWhatsApp(texto).forEach { bloque ->
                        val anotado = textoAnotadoWhatsApp(bloque.texto, turquesa)
                        // Each block keeps its own layout result. onTextLayout fills it, and it is
                        // handed to that block's tap handler together with the annotated string.
                        val textLayoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
                        val modBloque = if (bloque.esCita) Modifier.clip(RoundedCornerShape(4.dp))
                            .background(colorTexto.copy(alpha = 0.06f)).padding(start = 8.dp) else Modifier
                        Text(
                            anotado, color = colorTexto, fontSize = 14.sp,
                            onTextLayout = { textLayoutResult.value = it },
                            modifier = modBloque.pointerInput(
                                mensaje.id, anotado,
                                PointerTextTapHandler(haptic, onSelectionToggle, mensaje, tapOffset, currentEstaSeleccionado, mostrarMenuReacciones, currentHaySeleccion, textLayoutResult, anotado, uriHandler)
                            )
                        )
                    }
                }
            }

            // Hora y estado de entrega (1 enviado, 2 entregado, 3 leído)
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                Text(formatearHoraMensaje(mensaje.hora), color = colorTexto.copy(alpha = 0.5f), fontSize = 9.sp)
                if (esMio) {
                    Spacer(Modifier.width(3.dp))
                    // A "local_" id shows the clock whatever its estado. Otherwise estado 3 or
                    // more gives a blue double check, 2 a grey double check, and anything else,
                    // for example 1, a single grey check.
                    val (icono, tinte) = when {
                        mensaje.id.startsWith("local_") -> Icons.Default.Schedule to colorTexto.copy(alpha = 0.5f)
                        mensaje.estado >= 3 -> Icons.Default.DoneAll to Color(0xFF34B7F1)
                        mensaje.estado == 2 -> Icons.Default.DoneAll to colorTexto.copy(alpha = 0.5f)
                        else -> Icons.Default.Done to colorTexto.copy(alpha = 0.5f)
                    }
                    Icon(icono, null, tint = tinte, modifier = Modifier.size(14.dp))
                }
            }

            // Emojis from the reaction list are drawn in a row under the time. Nothing is drawn
            // when the list is empty.
            if (reaccionesFinales.lista.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    reaccionesFinales.lista.forEach { Text(it, fontSize = 14.sp) }
                }
            }
        }

        // The menu is anchored in the outer Box and opened through the shared flag. Dismissing it
        // only clears that flag.
        DropdownMenu(expanded = mostrarMenuReacciones.value, onDismissRequest = { mostrarMenuReacciones.value = false }) {
            Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                reaccionesRapidasCrm.forEach { emoji ->
                    Text(
                        emoji, fontSize = 22.sp,
                        modifier = Modifier.clip(RoundedCornerShape(50)).clickable {
                            // The menu is closed before the reaction is reported.
                            mostrarMenuReacciones.value = false
                            onReaccionar(mensaje, emoji)
                        }.padding(4.dp)
                    )
                }
            }
        }
    }
    // This 1dp spacer separates consecutive bubbles.
    Spacer(Modifier.height(1.dp))
}
