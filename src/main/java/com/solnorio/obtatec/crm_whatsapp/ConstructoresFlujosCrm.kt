/*
 * Builds the editors for three kinds of CRM flow: sequences of message blocks, keyword auto-reply
 * rules and timed reminders. The shared pieces (frame, field captions, label chips, colour row,
 * dropdown, switch, block editor and save button) are composed by the three Modal…BuilderExt
 * functions. Each modal keeps its form in remember blocks keyed on the id being edited, or on a
 * fixed key for a new item, so editing another item rebuilds the form from that item. Sequences
 * and reminders share the block editor, whose bubbles edit a SnapshotStateList of MensajePlantilla
 * in place, keep chosen files in archivosPendientes and queue replaced remote files in
 * urlsParaBorrar; the save action launched on IO receives those collections together with the form
 * state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.rememberGestorArchivosLocales
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerType
import io.ktor.client.HttpClient
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// ════════════════════════════════════════════════════════════
// CONSTRUCTORES DEL GESTOR DE FLUJOS: SECUENCIAS, AUTOMATIZACIONES Y RECORDATORIOS
// ════════════════════════════════════════════════════════════

/** Colores que ofrecen los constructores para identificar un flujo. */
internal val paletaFlujosCrm = listOf("#F8A72B", "#12A19A", "#E53935", "#43A047", "#8E24AA", "#1E88E5")

/**
 * Marco común de los constructores: en modo dividido ocupa el panel derecho; si no, se abre como
 * ventana modal. La cabecera lleva el título y el botón de cerrar.
 */
@Composable
internal fun MarcoConstructorCrm(
    titulo: String,
    color: Color,
    esPC: Boolean,
    onCerrar: () -> Unit,
    colorFondo: Color,
    colorBorde: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // The body is a composable lambda taking a Modifier, so the same column is drawn either inline
    // or inside the dialog; it scrolls as a whole, header included.
    val cuerpo = @Composable { modifier: Modifier ->
        Column(modifier.background(colorFondo).verticalScroll(rememberScrollState()).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(titulo, color = color, fontFamily = pantonBlackCaps, fontSize = 16.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = onCerrar) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
            }
            Spacer(Modifier.height(12.dp))
            contenido()
        }
    }
    // In split mode the frame fills the space its caller gives it; otherwise it opens as a dialog
    // whose dismiss request calls onCerrar, the same as the close button.
    if (esPC) {
        cuerpo(Modifier.fillMaxSize())
    } else {
        // usePlatformDefaultWidth = false lets the box below take 95% of the width and 92% of the
        // height instead of the platform's default dialog width.
        Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Box(Modifier.fillMaxWidth(0.95f).fillMaxHeight(0.92f).clip(RoundedCornerShape(20.dp)).border(1.dp, colorBorde, RoundedCornerShape(20.dp))) {
                cuerpo(Modifier.fillMaxSize())
            }
        }
    }
}

/**
 * Field caption with fixed spacing above and below, placed among the frame's column content.
 */
@Composable
internal fun EtiquetaCampoCrm(texto: String, colorTexto: Color, pantonBlackCaps: FontFamily) {
    Spacer(Modifier.height(12.dp))
    Text(texto, color = colorTexto.copy(alpha = 0.7f), fontFamily = pantonBlackCaps, fontSize = 10.sp)
    Spacer(Modifier.height(6.dp))
}

/** Chips de las etiquetas del usuario; tocar una la añade o la quita de [seleccion]. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SelectorEtiquetasCrm(seleccion: SnapshotStateList<String>, listaEtiquetasGlobal: List<EtiquetaSync>, colorTexto: Color) {
    // With no labels there is nothing to toggle, so a hint replaces the chips.
    if (listaEtiquetasGlobal.isEmpty()) {
        Text("No hay etiquetas creadas.", color = colorTexto.copy(alpha = 0.4f), fontSize = 11.sp)
        return
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        listaEtiquetasGlobal.forEach { tag ->
            val c = colorDesdeHex(tag.colorHex)
            // Membership is by label id, so a renamed label stays selected. A selected chip is
            // filled with its colour and has white text; an unselected one has a faint tint of it.
            // A malformed colorHex turns grey through colorDesdeHex.
            val marcada = tag.id in seleccion
            Text(
                tag.nombre, color = if (marcada) Color.White else c, fontSize = 11.sp,
                modifier = Modifier.clip(RoundedCornerShape(50)).background(if (marcada) c else c.copy(alpha = 0.12f))
                    .clickable { if (marcada) seleccion.remove(tag.id) else seleccion.add(tag.id) }
                    .padding(horizontal = 10.dp, vertical = 5.dp)
            )
        }
    }
}

/** Fila de colores de la paleta; el elegido lleva borde. */
@Composable
internal fun SelectorColorFlujoCrm(colorHex: String, onColor: (String) -> Unit, colorTexto: Color) {
    // The chosen swatch is found by exact string comparison, so a stored colour outside the
    // palette, or written in a different case, shows no border on any swatch.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        paletaFlujosCrm.forEach { hex ->
            Box(
                Modifier.size(28.dp).clip(CircleShape).background(colorDesdeHex(hex))
                    .border(if (hex == colorHex) 2.dp else 0.dp, if (hex == colorHex) colorTexto else Color.Transparent, CircleShape)
                    .clickable { onColor(hex) }
            )
        }
    }
}

/** Desplegable de opciones (valor, texto) con el texto del valor elegido. */
@Composable
internal fun SelectorOpcionCrm(opciones: List<Pair<String, String>>, valor: String, onValor: (String) -> Unit, colorTexto: Color, colorTarjeta: Color) {
    // Each dropdown keeps its own open flag.
    var abierto by remember { mutableStateOf(false) }
    Box {
        // Shown text: the label of the matching option; if the value is not among the options, the
        // raw value; if it is blank, "Elegir...". A rule whose idPlantilla points to a sequence no
        // longer in the list therefore shows the bare id.
        Text(
            opciones.find { it.first == valor }?.second ?: valor.ifBlank { "Elegir..." }, color = colorTexto, fontSize = 13.sp,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(colorTarjeta).clickable { abierto = true }.padding(12.dp)
        )
        DropdownMenu(expanded = abierto, onDismissRequest = { abierto = false }) {
            // Picking an option reports its value and closes the menu.
            opciones.forEach { (v, t) -> DropdownMenuItem(text = { Text(t) }, onClick = { onValor(v); abierto = false }) }
        }
    }
}

@Composable
internal fun InterruptorCrm(texto: String, valor: Boolean, onValor: (Boolean) -> Unit, colorTexto: Color) {
    // The text takes the remaining width, so the switch sits at the right edge.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(texto, color = colorTexto, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Switch(checked = valor, onCheckedChange = onValor)
    }
}

/** Tipos de bloque que ofrece el editor de secuencias. */
private val tiposBloqueCrm = listOf(
    "texto" to "Texto", "media" to "Imagen o video", "audio" to "Audio", "documento" to "Documento",
    "sticker" to "Sticker", "encuesta" to "Encuesta", "contacto" to "Contacto", "conector" to "Conectar secuencia"
)

/**
 * Burbuja de un bloque de la secuencia: tipo, texto (con variables {nombre} resaltadas), archivo,
 * nota de voz grabada, opciones de encuesta, contacto, secuencia conectada y espera antes de enviar.
 */
@Composable
internal fun BurbujaSecuencia(
    bloque: MensajePlantilla,
    index: Int,
    total: Int,
    bloques: SnapshotStateList<MensajePlantilla>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudio: SnapshotStateMap<String, String>,
    urlsParaBorrar: SnapshotStateList<String>,
    gestorArchivos: GestorArchivosLocales,
    plantillasEnNube: List<PlantillaCrm>,
    colorBurbuja: Color,
    colorTarjeta: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily
) {
    // Each bubble has its own scope, recorder and dropdown flags; since EditorBloquesCrm keys
    // bubbles by idLocal, this state follows the block when it moves.
    val scope = rememberCoroutineScope()
    // Writes go to this bubble's index in the shared list; the bounds check skips the write once
    // the list has shrunk below that index.
    val onUpdateBloque: (MensajePlantilla) -> Unit = { nuevo -> if (index < bloques.size) bloques[index] = nuevo }
    val grabador = rememberGrabadorAudio()
    val grabando = remember { mutableStateOf(false) }
    // grabando, contando and segundos are only read in this composable; they are handed to
    // alternarGrabacionAudioBloque together with the scope.
    val contando = remember { mutableStateOf(false) }
    val segundos = remember { mutableStateOf(0) }
    val expandirTiempos = remember { mutableStateOf(false) }
    val expandirSecuencias = remember { mutableStateOf(false) }
    // The picker type follows the block type: documents and audio open a general file picker,
    // every other type opens images and videos. The chosen file is processed on IO with the same
    // bloques list and index as this bubble.
    val picker = rememberFilePickerLauncher(type = if (bloque.tipo == "documento" || bloque.tipo == "audio") PickerType.File() else PickerType.ImageAndVideo) { file ->
        if (file != null) scope.launch(Dispatchers.IO) {
            procesarArchivoSeleccionado(file, bloque, gestorArchivos, archivosPendientes, bloques, index, rutasTempAudio)
        }
    }

    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(14.dp)).background(colorTarjeta).border(1.dp, colorBurbuja.copy(alpha = 0.3f), RoundedCornerShape(14.dp)).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("#${index + 1}", color = colorBurbuja, fontFamily = pantonBlackCaps, fontSize = 12.sp)
            Spacer(Modifier.width(8.dp))
            Box(Modifier.weight(1f)) {
                SelectorOpcionCrm(tiposBloqueCrm, bloque.tipo, { nuevoTipo ->
                    // Cambiar de tipo suelta el archivo anterior
                    bloque.url?.takeIf { it.startsWith("http") }?.let { urlsParaBorrar.add(it) }
                    // The URL is cleared, so the new type starts without a file. A remote (http)
                    // URL is queued in urlsParaBorrar for the save action; a local_pending_ marker
                    // is simply dropped.
                    onUpdateBloque(bloque.copy(tipo = nuevoTipo, url = null))
                }, colorTexto, colorTarjeta)
            }
            // Moves by removing and reinserting the same bloque instance, e.g. the block at index
            // 2 goes to index 1 and the one there shifts to 2; its idLocal key, and with it this
            // bubble's state, moves too. Disabled on the first block.
            IconButton(enabled = index > 0, onClick = { bloques.removeAt(index); bloques.add(index - 1, bloque) }) { iconoSubirBloque(colorTexto) }
            // Disabled on the last block, where index == total - 1.
            IconButton(enabled = index < total - 1, onClick = { bloques.removeAt(index); bloques.add(index + 1, bloque) }) { iconoBajarBloque(colorTexto) }
            // Deleting queues the block's remote file for removal and drops any pending bytes
            // stored under its idLocal before the block leaves the list.
            IconButton(onClick = {
                bloque.url?.takeIf { it.startsWith("http") }?.let { urlsParaBorrar.add(it) }
                archivosPendientes.remove(bloque.idLocal)
                bloques.removeAt(index)
            }) { Icon(Icons.Default.Delete, "Eliminar bloque", tint = Color(0xFFE53935), modifier = Modifier.size(18.dp)) }
        }
        Spacer(Modifier.height(8.dp))

        // Only file types, audio, contacto and conector get extra controls here; texto and
        // encuesta rely on the text field and options further down.
        when (bloque.tipo) {
            "media", "documento", "sticker" -> Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { picker.launch() }) { Icon(Icons.Default.AttachFile, "Elegir archivo", tint = colorBurbuja) }
                Text(
                    when {
                        bloque.url.isNullOrBlank() -> "Sin archivo"
                        // local_pending_ marks a file chosen but not uploaded yet; a real URL
                        // shows its last path segment without the query, e.g. …/foto.jpg?alt=media
                        // shows foto.jpg.
                        bloque.url.startsWith("local_pending_") -> "Archivo listo para subir"
                        else -> bloque.url.substringAfterLast("/").substringBefore("?")
                    },
                    color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            "audio" -> Row(verticalAlignment = Alignment.CenterVertically) {
                // One button both starts and stops recording; the callback receives the recorded
                // bytes.
                IconButton(onClick = {
                    alternarGrabacionAudioBloque(grabador, { bytes ->
                        // La nota de voz (OGG) queda pendiente de subir como cualquier archivo elegido
                        archivosPendientes[bloque.idLocal] = bytes to "ogg"
                        // The bytes are stored under idLocal first, so they sit in
                        // archivosPendientes before the preview is written on IO.
                        scope.launch(Dispatchers.IO) { guardarAudioPreview(bloque, gestorArchivos, bytes, rutasTempAudio, bloques, index) }
                    }, scope, grabando, contando, segundos)
                }) { Icon(if (grabando.value) Icons.Default.Stop else Icons.Default.Mic, "Grabar", tint = if (grabando.value) Color(0xFFE53935) else colorBurbuja) }
                Text(
                    when {
                        // Countdown text wins over recording text, which wins over the file state.
                        contando.value -> "Grabando en ${segundos.value}..."
                        grabando.value -> "Grabando... toca para terminar"
                        bloque.url.isNullOrBlank() -> "Graba una nota de voz o adjunta un audio"
                        else -> "Audio listo"
                    }, color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp
                )
                // Audio blocks can also attach an existing file through the general file picker.
                IconButton(onClick = { picker.launch() }) { Icon(Icons.Default.AttachFile, "Adjuntar audio", tint = colorBurbuja) }
            }
            "contacto" -> {
                OutlinedTextField(bloque.contactoNombre, { onUpdateBloque(bloque.copy(contactoNombre = it)) }, label = { Text("Nombre del contacto") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // The number goes through actualizarNumeroContactoBloque rather than a plain copy
                // like the name field above.
                OutlinedTextField(bloque.contactoNumero, { actualizarNumeroContactoBloque(onUpdateBloque, bloque, it) }, label = { Text("Número") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            "conector" -> Box {
                Row(Modifier.clickable { expandirSecuencias.value = true }, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Link, null, tint = colorBurbuja, modifier = Modifier.size(16.dp))
                    Spacer(Modifier.width(6.dp))
                    // Shows the linked sequence's name; an id with no sequence in plantillasEnNube
                    // shows the prompt instead.
                    Text(plantillasEnNube.find { it.id == bloque.idSecuenciaConector }?.nombre ?: "Elegir secuencia a conectar", color = colorTexto, fontSize = 13.sp)
                }
                DropdownMenu(expanded = expandirSecuencias.value, onDismissRequest = { expandirSecuencias.value = false }) {
                    SecuenciaMenuContent(plantillasEnNube, colorTexto, bloque, onUpdateBloque, colorBurbuja, pantonBlackCaps, expandirSecuencias)
                }
            }
        }

        // Body text is edited for texto, media, documento, encuesta and any other type; conector,
        // contacto, audio and sticker have no text field.
        if (bloque.tipo != "conector" && bloque.tipo != "contacto" && bloque.tipo != "audio" && bloque.tipo != "sticker") {
            Box(Modifier.fillMaxWidth().heightIn(min = 40.dp).padding(vertical = 4.dp)) {
                // SpintaxVisualTransformation changes only how the text is drawn; bloque.texto
                // keeps exactly what was typed.
                BasicTextField(
                    value = bloque.texto,
                    onValueChange = { actualizarTextoBloque(onUpdateBloque, bloque, it) },
                    textStyle = androidx.compose.ui.text.TextStyle(color = colorTexto, fontSize = 14.sp),
                    cursorBrush = SolidColor(colorBurbuja),
                    visualTransformation = SpintaxVisualTransformation(colorTexto, colorBurbuja),
                    modifier = Modifier.fillMaxWidth(),
                    decorationBox = { inner -> PlaceholderTextoMensaje(bloque, bloque.tipo, colorTexto) { inner() } }
                )
            }
        }
        // Options are edited and removed by position; + OPCIÓN appends an empty string, so a new
        // row appears ready to type.
        if (bloque.tipo == "encuesta") {
            bloque.opcionesEncuesta.forEachIndexed { i, opcion ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BasicTextField(
                        value = opcion, onValueChange = { actualizarOpcion(bloque, i, onUpdateBloque, it) },
                        textStyle = androidx.compose.ui.text.TextStyle(color = colorTexto, fontSize = 13.sp),
                        modifier = Modifier.weight(1f).padding(vertical = 6.dp),
                        decorationBox = { inner -> OpcionContenedor(opcion, i, colorTexto) { inner() } }
                    )
                    IconButton(onClick = { eliminarOpcion(bloque, onUpdateBloque, i) }) { Icon(Icons.Default.Close, "Quitar opción", tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(16.dp)) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Checkbox and + OPCIÓN each write a copy of the block through onUpdateBloque,
                // like every other field of the bubble.
                Checkbox(checked = bloque.seleccionMultiple, onCheckedChange = { onUpdateBloque(bloque.copy(seleccionMultiple = it)) })
                Text("Varias respuestas", color = colorTexto, fontSize = 12.sp, modifier = Modifier.weight(1f))
                Text("+ OPCIÓN", color = colorBurbuja, fontSize = 11.sp, fontFamily = pantonBlackCaps,
                    modifier = Modifier.clickable { onUpdateBloque(bloque.copy(opcionesEncuesta = bloque.opcionesEncuesta + "")) }.padding(6.dp))
            }
        }

        // Espera antes de enviar el bloque (en segundos)
        Box {
            // Blank min and max read "Espera automática"; if either is set both are shown, e.g.
            // min 3 with a blank max reads "Espera 3- seg".
            Row(Modifier.clickable { expandirTiempos.value = true }.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Timer, null, tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(
                    if (bloque.delayMin.isBlank() && bloque.delayMax.isBlank()) "Espera automática" else "Espera ${bloque.delayMin}-${bloque.delayMax} seg",
                    color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp
                )
            }
            DropdownMenu(expanded = expandirTiempos.value, onDismissRequest = { expandirTiempos.value = false }) {
                // The menu gets the expanded flag so it can close itself once a time is chosen.
                TiemposMenuContent(onUpdateBloque, bloque, colorTexto, pantonBlackCaps, expandirTiempos)
            }
        }
    }
}

/** Lista de burbujas con el botón para añadir un bloque al final. */
@Composable
internal fun EditorBloquesCrm(
    bloques: SnapshotStateList<MensajePlantilla>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    rutasTempAudio: SnapshotStateMap<String, String>,
    urlsParaBorrar: SnapshotStateList<String>,
    gestorArchivos: GestorArchivosLocales,
    plantillasEnNube: List<PlantillaCrm>,
    colorBurbuja: Color,
    colorTarjeta: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily
) {
    // key(idLocal) ties each bubble's remembered state to its block rather than its position;
    // without it, moving or deleting a block would leave a neighbour with the recorder or dropdown
    // state of another block.
    bloques.forEachIndexed { index, bloque ->
        androidx.compose.runtime.key(bloque.idLocal) {
            BurbujaSecuencia(bloque, index, bloques.size, bloques, archivosPendientes, rutasTempAudio, urlsParaBorrar, gestorArchivos, plantillasEnNube, colorBurbuja, colorTarjeta, colorTexto, pantonBlackCaps)
        }
    }
    // Appends a MensajePlantilla built with its default values at the end of the list.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp).clip(RoundedCornerShape(12.dp)).border(1.dp, colorBurbuja.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .clickable { bloques.add(MensajePlantilla()) }.padding(12.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Add, null, tint = colorBurbuja)
        Text("AÑADIR MENSAJE", color = colorBurbuja, fontFamily = pantonBlackCaps, fontSize = 12.sp)
    }
}

@Composable
internal fun BotonGuardarCrm(texto: String, guardando: Boolean, habilitado: Boolean, color: Color, pantonBlackCaps: FontFamily, onClick: () -> Unit) {
    Spacer(Modifier.height(16.dp))
    // Disabled while saving and showing a spinner instead of the label, so repeated taps do not
    // start a second save.
    Button(onClick = onClick, enabled = habilitado && !guardando, colors = ButtonDefaults.buttonColors(containerColor = color), modifier = Modifier.fillMaxWidth().height(48.dp)) {
        if (guardando) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(texto, fontFamily = pantonBlackCaps)
    }
}

// ------------------------------------------------------------
// SECUENCIAS (PLANTILLAS)
// ------------------------------------------------------------

@Composable
fun ModalSecuenciaBuilderExt(
    emailUsuario: String,
    plantillaAEditar: PlantillaCrm?,
    plantillasEnNube: List<PlantillaCrm>,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    recordatoriosEnNube: List<RecordatorioCrm>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    esPC: Boolean,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    ktorClient: HttpClient,
    jsonParser: Json,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color,
    turquesa: Color, dorado: Color, morado: Color, verde: Color,
    mostrarBotonCatalogo: Boolean,
    mostrarBotonDepartamentos: Boolean,
    pantonBlackCaps: FontFamily,
    onArchivoSubido: (String, String, String, String, String) -> Unit,
    onBloqueCambiado: (String, String) -> Unit,
    onAudioGrabado: (String, String, String) -> Unit,
    onSecuenciaGuardada: (String) -> Unit,
    onCerrar: () -> Unit
) {
    // Every form state below is remembered against claveEdicion and is rebuilt when the edited
    // sequence changes; guardando is not keyed and survives that change.
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()
    val claveEdicion = plantillaAEditar?.id ?: "nueva"
    val nombre = remember(claveEdicion) { mutableStateOf(plantillaAEditar?.nombre ?: "") }
    val visible = remember(claveEdicion) { mutableStateOf(plantillaAEditar?.visibleEnAccesoRapido ?: true) }
    // A new sequence starts visible in quick replies and with the first colour of the palette.
    val colorHex = remember(claveEdicion) { mutableStateOf(plantillaAEditar?.colorHex ?: "#F8A72B") }
    val idRecordatorio = remember(claveEdicion) { mutableStateOf(plantillaAEditar?.idRecordatorioVincular) }
    val asignarTags = remember(claveEdicion) { mutableStateListOf<String>().apply { addAll(plantillaAEditar?.etiquetasAAsignar.orEmpty()) } }
    val eliminarTags = remember(claveEdicion) { mutableStateListOf<String>().apply { addAll(plantillaAEditar?.etiquetasAEliminar.orEmpty()) } }
    // A new sequence starts with one empty block, so the save button only waits for a name.
    val bloques = remember(claveEdicion) { mutableStateListOf<MensajePlantilla>().apply { addAll(plantillaAEditar?.secuencia ?: listOf(MensajePlantilla())) } }
    // Pending uploads, audio preview paths and URLs to delete belong to this edit and are dropped
    // with it when the key changes.
    val archivosPendientes = remember(claveEdicion) { mutableStateMapOf<String, Pair<ByteArray, String>>() }
    val rutasTempAudio = remember(claveEdicion) { mutableStateMapOf<String, String>() }
    val urlsParaBorrar = remember(claveEdicion) { mutableStateListOf<String>() }
    val guardando = remember { mutableStateOf(false) }

    MarcoConstructorCrm(if (plantillaAEditar == null) "NUEVA SECUENCIA" else "EDITAR SECUENCIA", dorado, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        OutlinedTextField(nombre.value, { nombre.value = it }, label = { Text("Nombre de la secuencia") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        EtiquetaCampoCrm("COLOR", colorTexto, pantonBlackCaps)
        SelectorColorFlujoCrm(colorHex.value, { colorHex.value = it }, colorTexto)
        InterruptorCrm("Visible en respuestas rápidas del chat", visible.value, { visible.value = it }, colorTexto)
        EtiquetaCampoCrm("MENSAJES", colorTexto, pantonBlackCaps)
        // Bubbles take the colour chosen above, so changing the swatch recolours the editor at
        // once.
        EditorBloquesCrm(bloques, archivosPendientes, rutasTempAudio, urlsParaBorrar, gestorArchivos, plantillasEnNube, colorDesdeHex(colorHex.value), colorTarjeta, colorTexto, pantonBlackCaps)
        EtiquetaCampoCrm("AL ENVIAR: ASIGNAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(asignarTags, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("AL ENVIAR: QUITAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(eliminarTags, listaEtiquetasGlobal, colorTexto)
        // The reminder row is shown only with mostrarBotonDepartamentos; when hidden,
        // idRecordatorio keeps the edited sequence's value and is still passed to the save action.
        if (mostrarBotonDepartamentos) {
            EtiquetaCampoCrm("AL ENVIAR: PROGRAMAR RECORDATORIO", colorTexto, pantonBlackCaps)
            // The blank option stands for none: choosing it stores null, and a null value is shown
            // as "Ninguno".
            SelectorOpcionCrm(listOf("" to "Ninguno") + recordatoriosEnNube.map { it.id to it.nombre }, idRecordatorio.value ?: "",
                { idRecordatorio.value = it.ifBlank { null } }, colorTexto, colorTarjeta)
        }
        // Enabled only with a non-blank name and at least one block.
        BotonGuardarCrm("GUARDAR SECUENCIA", guardando.value, nombre.value.isNotBlank() && bloques.isNotEmpty(), dorado, pantonBlackCaps) {
            guardando.value = true
            // An existing sequence keeps its id, so saving overwrites it; a new one gets tpl_
            // followed by the current time in milliseconds.
            val id = plantillaAEditar?.id ?: "tpl_${getTimeMillis()}"
            scope.launch(Dispatchers.IO) {
                // The action receives the live state objects rather than copies, so it reads the
                // form as it is when ejecutar runs; it also gets the automations list and
                // callback, onCerrar, and guardando to end the save.
                GuardarSecuenciaAccion(
                    bloques, emailUsuario, id, nombre.value.trim(), asignarTags, eliminarTags, plantillasEnNube,
                    urlsParaBorrar, ktorClient, automatizacionesEnNube, archivosPendientes, visible, colorHex, idRecordatorio,
                    EliminarArchivoStorageRef, onUpdatePlantillas, onUpdateAutomatizaciones, rutasTempAudio, onCerrar, guardando, jsonParser
                ).ejecutar()
            }
        }
    }
}

// ------------------------------------------------------------
// AUTOMATIZACIONES (AUTOBOT POR PALABRA CLAVE)
// ------------------------------------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ModalAutomatizacionBuilderExt(
    emailUsuario: String,
    automAEditar: AutomatizacionCrm?,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    esPC: Boolean,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    plantillasEnNube: List<PlantillaCrm>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    ktorClient: HttpClient,
    jsonParser: Json,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color,
    colorTexto: Color, turquesa: Color, dorado: Color, pantonBlackCaps: FontFamily,
    onReglaGuardada: (String) -> Unit,
    onPrioridadCambiada: (String, Int) -> Unit,
    onReglaEliminada: (String) -> Unit,
    onCerrar: () -> Unit
) {
    // The form is keyed on the rule id, or "nueva" for a new rule; guardando is outside the key.
    val scope = rememberCoroutineScope()
    val clave = automAEditar?.id ?: "nueva"
    // Keywords are stored as one comma-separated string: they are split, trimmed and empty pieces
    // dropped, so "hola, precio," becomes the chips hola and precio.
    val palabras = remember(clave) { mutableStateListOf<String>().apply { addAll(automAEditar?.palabraClave?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()) } }
    var palabraNueva by remember(clave) { mutableStateOf("") }
    val responderSi = remember(clave) { mutableStateListOf<String>().apply { addAll(automAEditar?.responderSiEtiquetas.orEmpty()) } }
    val noResponderSi = remember(clave) { mutableStateListOf<String>().apply { addAll(automAEditar?.noResponderSiEtiquetas.orEmpty()) } }
    // Holds the rule's id, null for a new rule, for the save call and for the priority check
    // below.
    val editId = remember(clave) { mutableStateOf(automAEditar?.id) }
    val condicion = remember(clave) { mutableStateOf(automAEditar?.condicion ?: "contiene") }
    val idPlantilla = remember(clave) { mutableStateOf(automAEditar?.idPlantilla ?: "") }
    val frecuencia = remember(clave) { mutableStateOf(automAEditar?.frecuencia ?: "siempre") }
    val disparador = remember(clave) { mutableStateOf(automAEditar?.disparador ?: "cliente") }
    val enGrupos = remember(clave) { mutableStateOf(automAEditar?.ejecutarEnGrupos ?: false) }
    val notificar = remember(clave) { mutableStateOf(automAEditar?.activarNotificacion ?: false) }
    val omitir = remember(clave) { mutableStateOf(automAEditar?.omitirSiYaEnviado ?: false) }
    // A new rule is placed last: with 3 rules it gets priority 4 and orden 3.
    val prioridad = remember(clave) { mutableStateOf(automAEditar?.prioridad ?: (automatizacionesEnNube.size + 1)) }
    val activa = remember(clave) { mutableStateOf(automAEditar?.activa ?: true) }
    val orden = remember(clave) { mutableStateOf(automAEditar?.orden ?: automatizacionesEnNube.size) }
    var guardando by remember { mutableStateOf(false) }

    MarcoConstructorCrm(if (automAEditar == null) "NUEVA REGLA" else "EDITAR REGLA", turquesa, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        EtiquetaCampoCrm("PALABRAS CLAVE", colorTexto, pantonBlackCaps)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Tapping a chip removes that keyword.
            palabras.forEach { p ->
                Text("$p  ✕", color = turquesa, fontSize = 12.sp, modifier = Modifier.clip(RoundedCornerShape(50)).background(turquesa.copy(alpha = 0.12f)).clickable { palabras.remove(p) }.padding(horizontal = 10.dp, vertical = 5.dp))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(palabraNueva, { palabraNueva = it }, label = { Text("Nueva palabra") }, singleLine = true, modifier = Modifier.weight(1f))
            // The field accepts several words separated by commas; each is trimmed and skipped if
            // already a chip (a case-sensitive check), so "hola, precio" adds two chips, then the
            // field is cleared.
            IconButton(onClick = {
                palabraNueva.split(",").map { it.trim() }.filter { it.isNotEmpty() && it !in palabras }.forEach { palabras.add(it) }
                palabraNueva = ""
            }) { Icon(Icons.Default.Add, "Añadir", tint = turquesa) }
        }
        EtiquetaCampoCrm("CONDICIÓN", colorTexto, pantonBlackCaps)
        SelectorOpcionCrm(listOf("contiene" to "El mensaje contiene la palabra", "exacta" to "El mensaje es exactamente la palabra", "cualquier" to "Cualquier mensaje"), condicion.value, { condicion.value = it }, colorTexto, colorTarjeta)
        EtiquetaCampoCrm("RESPONDER CON LA SECUENCIA", colorTexto, pantonBlackCaps)
        SelectorOpcionCrm(plantillasEnNube.map { it.id to it.nombre }, idPlantilla.value, { idPlantilla.value = it }, colorTexto, colorTarjeta)
        EtiquetaCampoCrm("QUIÉN LA DISPARA", colorTexto, pantonBlackCaps)
        SelectorOpcionCrm(listOf("cliente" to "El cliente", "yo" to "Por mí", "ambos" to "Ambos"), disparador.value, { disparador.value = it }, colorTexto, colorTarjeta)
        EtiquetaCampoCrm("FRECUENCIA", colorTexto, pantonBlackCaps)
        SelectorOpcionCrm(listOf("siempre" to "Siempre", "unica" to "Una vez por contacto"), frecuencia.value, { frecuencia.value = it }, colorTexto, colorTarjeta)
        EtiquetaCampoCrm("PRIORIDAD (1 = PRIMERA)", colorTexto, pantonBlackCaps)
        // Non-digits are stripped and an empty or too large number becomes 0, e.g. "1a2" gives 12.
        OutlinedTextField(prioridad.value.toString(), { prioridad.value = it.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }, singleLine = true, modifier = Modifier.width(120.dp))
        InterruptorCrm("Responder también en grupos", enGrupos.value, { enGrupos.value = it }, colorTexto)
        InterruptorCrm("Avisarme cuando se dispare", notificar.value, { notificar.value = it }, colorTexto)
        InterruptorCrm("Omitir si ya se envió la secuencia", omitir.value, { omitir.value = it }, colorTexto)
        InterruptorCrm("Regla activa", activa.value, { activa.value = it }, colorTexto)
        EtiquetaCampoCrm("SOLO SI EL CONTACTO TIENE", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(responderSi, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("NUNCA SI EL CONTACTO TIENE", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(noResponderSi, listaEtiquetasGlobal, colorTexto)
        // Enabled only with a sequence chosen and either at least one keyword or the "cualquier"
        // condition, which needs no keywords.
        BotonGuardarCrm("GUARDAR REGLA", guardando, idPlantilla.value.isNotBlank() && (palabras.isNotEmpty() || condicion.value == "cualquier"), turquesa, pantonBlackCaps) {
            guardando = true
            scope.launch(Dispatchers.IO) {
                // Dos reglas no comparten prioridad: la que ya tenía la elegida pasa a la que tenía
                // esta regla (o al último puesto si la regla es nueva)
                val prioridadAnterior = automAEditar?.prioridad ?: (automatizacionesEnNube.size + 1)
                // Priority swap: if rule A at 2 is edited to 1 while rule B holds 1, B is saved
                // with 2 first, then A with 1. Only the first rule holding that priority is moved,
                // nothing moves when the priority is unchanged, and for a new rule the displaced
                // one goes to size + 1.
                automatizacionesEnNube.firstOrNull { it.id != editId.value && it.prioridad == prioridad.value }
                    ?.takeIf { prioridad.value != prioridadAnterior }
                    ?.let { autoColision -> guardarAutomatizacion(autoColision, emailUsuario, prioridadAnterior, ktorClient) }
                // Saves this rule from the live form states; the lambda passed in ends the save
                // and closes the builder.
                guardarAutomatizacion(
                    palabras, responderSi, noResponderSi, emailUsuario, ktorClient, automatizacionesEnNube, editId, condicion,
                    idPlantilla, frecuencia, disparador, enGrupos, notificar, omitir, prioridad, activa, orden,
                    onUpdateAutomatizaciones, { guardando = false; onCerrar() }, jsonParser
                )
                guardando = false
            }
        }
    }
}

// ------------------------------------------------------------
// RECORDATORIOS
// ------------------------------------------------------------

@Composable
fun ModalRecordatorioBuilderExt(
    emailUsuario: String,
    recordatorioAEditar: RecordatorioCrm?,
    plantillasEnNube: List<PlantillaCrm>,
    recordatoriosEnNube: List<RecordatorioCrm>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    listaCatMateriales: List<MaterialItem>,
    esPC: Boolean,
    listaCatPaquetes: List<PaqueteItem>,
    ktorClient: HttpClient,
    jsonParser: Json,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color,
    turquesa: Color, dorado: Color, morado: Color, verde: Color,
    mostrarBotonCatalogo: Boolean,
    pantonBlackCaps: FontFamily,
    onCerrar: () -> Unit
) {
    // The form is keyed on the reminder id, or "nuevo"; a new reminder defaults to a delay of 1
    // day and the palette's purple entry.
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()
    val clave = recordatorioAEditar?.id ?: "nuevo"
    val nombre = remember(clave) { mutableStateOf(recordatorioAEditar?.nombre ?: "") }
    val meses = remember(clave) { mutableStateOf(recordatorioAEditar?.meses ?: 0) }
    val dias = remember(clave) { mutableStateOf(recordatorioAEditar?.dias ?: 1) }
    val horas = remember(clave) { mutableStateOf(recordatorioAEditar?.horas ?: 0) }
    val minutos = remember(clave) { mutableStateOf(recordatorioAEditar?.minutos ?: 0) }
    val colorHex = remember(clave) { mutableStateOf(recordatorioAEditar?.colorHex ?: "#8E24AA") }
    val notificar = remember(clave) { mutableStateOf(recordatorioAEditar?.activarNotificacion ?: false) }
    val vincular = remember(clave) { mutableStateOf(recordatorioAEditar?.idRecordatorioVincular ?: "") }
    val asignarTags = remember(clave) { mutableStateListOf<String>().apply { addAll(recordatorioAEditar?.etiquetasAAsignar.orEmpty()) } }
    val eliminarTags = remember(clave) { mutableStateListOf<String>().apply { addAll(recordatorioAEditar?.etiquetasAEliminar.orEmpty()) } }
    val responderSi = remember(clave) { mutableStateListOf<String>().apply { addAll(recordatorioAEditar?.responderSiEtiquetas.orEmpty()) } }
    val noResponderSi = remember(clave) { mutableStateListOf<String>().apply { addAll(recordatorioAEditar?.noResponderSiEtiquetas.orEmpty()) } }
    val bloques = remember(clave) { mutableStateListOf<MensajePlantilla>().apply { addAll(recordatorioAEditar?.secuencia ?: listOf(MensajePlantilla())) } }
    val archivosPendientes = remember(clave) { mutableStateMapOf<String, Pair<ByteArray, String>>() }
    val rutasTempAudio = remember(clave) { mutableStateMapOf<String, String>() }
    val urlsParaBorrar = remember(clave) { mutableStateListOf<String>() }
    val guardando = remember { mutableStateOf(false) }

    MarcoConstructorCrm(if (recordatorioAEditar == null) "NUEVO RECORDATORIO" else "EDITAR RECORDATORIO", morado, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        OutlinedTextField(nombre.value, { nombre.value = it }, label = { Text("Nombre del recordatorio") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        EtiquetaCampoCrm("SE ENVÍA DESPUÉS DE", colorTexto, pantonBlackCaps)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The four delay fields share one parse: digits only, and blank or too large becomes
            // 0, so typing "2h" in Horas stores 2.
            listOf("Meses" to meses, "Días" to dias, "Horas" to horas, "Minutos" to minutos).forEach { (t, estado) ->
                OutlinedTextField(estado.value.toString(), { estado.value = it.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }, label = { Text(t) }, singleLine = true, modifier = Modifier.weight(1f))
            }
        }
        EtiquetaCampoCrm("COLOR", colorTexto, pantonBlackCaps)
        SelectorColorFlujoCrm(colorHex.value, { colorHex.value = it }, colorTexto)
        EtiquetaCampoCrm("MENSAJES", colorTexto, pantonBlackCaps)
        // Reminder bubbles always use the morado colour, not the colour chosen above.
        EditorBloquesCrm(bloques, archivosPendientes, rutasTempAudio, urlsParaBorrar, gestorArchivos, plantillasEnNube, morado, colorTarjeta, colorTexto, pantonBlackCaps)
        EtiquetaCampoCrm("AL ENVIAR: ASIGNAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(asignarTags, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("AL ENVIAR: QUITAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(eliminarTags, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("SOLO SI EL CONTACTO TIENE", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(responderSi, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("CANCELAR SI EL CONTACTO TIENE", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(noResponderSi, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("AL TERMINAR, PROGRAMAR OTRO RECORDATORIO", colorTexto, pantonBlackCaps)
        // The reminder being edited is left out of its own chain list. Here "none" stays a blank
        // string, unlike the sequence builder, which stores null.
        SelectorOpcionCrm(listOf("" to "Ninguno") + recordatoriosEnNube.filter { it.id != recordatorioAEditar?.id }.map { it.id to it.nombre },
            vincular.value, { vincular.value = it }, colorTexto, colorTarjeta)
        InterruptorCrm("Avisarme cuando se envíe", notificar.value, { notificar.value = it }, colorTexto)
        // Same rule as sequences: a name and at least one block.
        BotonGuardarCrm("GUARDAR RECORDATORIO", guardando.value, nombre.value.isNotBlank() && bloques.isNotEmpty(), morado, pantonBlackCaps) {
            guardando.value = true
            // An edited reminder keeps its id; a new one gets rec_ followed by the current time in
            // milliseconds.
            val id = recordatorioAEditar?.id ?: "rec_${getTimeMillis()}"
            scope.launch(Dispatchers.IO) {
                // The delay goes in as plain numbers read at tap time; the lists and other fields
                // go in as live state, with onCerrar and guardando to end the save.
                guardarRecordatorio(
                    bloques, emailUsuario, id, nombre.value.trim(), meses.value, dias.value, horas.value, minutos.value,
                    asignarTags, eliminarTags, responderSi, noResponderSi, recordatoriosEnNube, urlsParaBorrar, ktorClient,
                    archivosPendientes, colorHex, notificar, vincular, onUpdateRecordatorios, rutasTempAudio, onCerrar, guardando, jsonParser
                )
            }
        }
    }
}
