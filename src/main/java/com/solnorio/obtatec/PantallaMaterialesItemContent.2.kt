/*
 * Renders one row of a Drive materials list. It sorts the item into a kind using its MIME type and
 * file extension, then picks an icon, tint and subtitle from that kind and lays them out as a
 * clickable card. Tapping the card builds a navigation action from the caller's folder history,
 * current folder id, search text and filter, then runs it at once. Files also get a share button
 * whose action is built from the clipboard, message preferences, scope and expiry flags. All
 * mutable state belongs to the caller; this row only reads it and passes it on.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.ContenidoItemMaterial(
    item: DriveItem,
    index: Int,
    dorado: Color,
    uriHandler: UriHandler,

    historialCarpetas: MutableState<List<String>>,
    idCarpetaActual: MutableState<String>,
    buscadorDrive: MutableState<String>,
    filtroDriveSeleccionado: MutableState<String>,

    scope: CoroutineScope,
    clipboardManager: ClipboardManager,
    colorTexto: Color,

    prefUsarFirmaMaterial: MutableState<Boolean>,
    prefCustomMessage: MutableState<String>,
    prefWhatsappSend: MutableState<String>,
    isBooksellerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>
) {
    // Only the exact Drive folder MIME type counts as a folder, and the name is not checked, so a
    // folder is never detected by its name.
    val esCarpeta = item.mimeType == "application/vnd.google-apps.folder"
    // The PDF, EPUB and audio checks each accept either the MIME type or a case-insensitive name
    // suffix, so "Notas.PDF" with a generic MIME type still counts as a PDF. These flags can
    // overlap.
    val esPdf = item.mimeType == "application/pdf" || item.name.endsWith(".pdf", ignoreCase = true)
    val esEpub = item.mimeType == "application/epub+zip" || item.name.endsWith(".epub", ignoreCase = true)
    val esAudio = item.mimeType.startsWith("audio/") || item.name.endsWith(".mp3", ignoreCase = true)

    // The branches are tested in order (folder, PDF, EPUB, audio), and the first true flag wins.
    // For example, "x.pdf" with an audio/ MIME type shows the PDF icon. Any other item gets the
    // generic file icon.
    val iconoArchivo: ImageVector = when {
        esCarpeta -> Icons.Default.Folder
        esPdf -> Icons.Default.PictureAsPdf
        esEpub -> Icons.Default.AutoStories
        esAudio -> Icons.Default.LibraryMusic
        else -> Icons.Default.InsertDriveFile
    }

    // This uses the same order as the icon, so the tint always matches it. Folders take the
    // caller's dorado color, and each other kind has a fixed color.
    val colorIcono = when {
        esCarpeta -> dorado
        esPdf -> Color(0xFFE53935)
        esEpub -> Color(0xFF43A047)
        esAudio -> Color(0xFF8E24AA)
        else -> Color(0xFF1E88E5)
    }

    // The same order is used again, so the subtitle names the same kind the icon shows.
    val subTituloTexto = when {
        esCarpeta -> "Carpeta de Materiales"
        esPdf -> "Documento PDF"
        esEpub -> "Libro Digital EPUB"
        esAudio -> "Archivo de Audio"
        else -> "Archivo Digital"
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .estiloTarjeta()
            .clickable {
                // AccionAbrirCarpetaDrive returns a function that the trailing () invokes right
                // away. It is rebuilt on each click, so it sees the current state values, and
                // esCarpeta lets it treat files and folders differently.
                AccionAbrirCarpetaDrive(
                    esCarpeta = esCarpeta,
                    item = item,
                    uriHandler = uriHandler,
                    historialCarpetas = historialCarpetas,
                    idCarpetaActual = idCarpetaActual,
                    buscadorDrive = buscadorDrive,
                    filtroDriveSeleccionado = filtroDriveSeleccionado
                )()
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description marks the icon as decorative; the subtitle text names the kind
        // instead.
        Icon(
            imageVector = iconoArchivo,
            contentDescription = null,
            tint = colorIcono,
            modifier = Modifier.size(28.dp)
        )
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives the text column the width left over after the icon and share button, so
        // long names wrap instead of pushing the button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            // Names longer than two lines are cut off.
            Text(
                text = item.name,
                color = colorTexto,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2
            )
            // This uses the title's color at half alpha.
            Text(
                text = subTituloTexto,
                color = colorTexto.copy(alpha = 0.5f),
                fontSize = 11.sp,
                style = estiloPantonLight
            )
        }


        // Folders get no share button, so only files reach the bookseller check and the send.
        if (!esCarpeta) {
            // As with the card click, the call returns an action that runs straight away on each
            // tap, and the button handles its own tap.
            IconButton(
                onClick = {
                    ValidarBooksellerClick(
                        item = item,
                        clipboardManager = clipboardManager,
                        uriHandler = uriHandler,
                        prefUsarFirmaMaterial = prefUsarFirmaMaterial,
                        prefCustomMessage = prefCustomMessage,
                        prefWhatsappSend = prefWhatsappSend,
                        scope = scope,
                        isBooksellerExpired = isBooksellerExpired,
                        mostrarModalExpirado = mostrarModalExpirado
                    )()
                },
                modifier = Modifier.size(36.dp)
            ) {
                // The 20dp icon sits inside the 36dp button and has no description.
                Icon(Icons.Default.Share, null, modifier = Modifier.size(20.dp))
            }
        }
    }
}
