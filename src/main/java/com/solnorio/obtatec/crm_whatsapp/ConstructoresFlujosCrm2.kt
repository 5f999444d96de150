/*
 * Builds three full-screen editors for the CRM: a broadcast editor, a tree-shaped interactive menu
 * editor and an AI configuration panel. Each composable keeps its whole form in Compose state made
 * with remember. Where an item is being edited, that state is keyed on the item's id, so opening
 * another item rebuilds the form. The form is drawn inside MarcoConstructorCrm. Saving launches a
 * helper on Dispatchers.IO, passing it the mutable state holders themselves (including the busy
 * flag and onCerrar) rather than copies. Picked files wait in archivosPendientes and
 * rutasTempAudio, and remote URLs to delete collect in urlsParaBorrar, until one of those helpers
 * runs.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SubdirectoryArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ConfiguracionIa
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.rememberGestorArchivosLocales
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerType
import io.ktor.client.HttpClient
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// ════════════════════════════════════════════════════════════
// CONSTRUCTORES DEL GESTOR DE FLUJOS: DIFUSIONES, MENÚS E IA
// ════════════════════════════════════════════════════════════

// ------------------------------------------------------------
// DIFUSIONES
// ------------------------------------------------------------

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ModalDifusionBuilderExt(
    emailUsuario: String,
    difusionesEnNube: List<DifusionGuardada>,
    plantillasEnNube: List<PlantillaCrm>,
    gruposDisponibles: List<Pair<String, String>>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    ktorClient: HttpClient,
    esPC: Boolean,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onCerrar: () -> Unit,
    jsonParser: Json,
    repositorio: CrmRepositorio,
    difusionAEditar: DifusionGuardada?,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    turquesa: Color,
    mostrarBotonCatalogo: Boolean,
    verde: Color,
    pantonBlackCaps: FontFamily
) {
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()
    // Key for every remember(clave) below: switching difusionAEditar to another id recreates all
    // of those fields from it, while every new broadcast shares the key "nueva".
    val clave = difusionAEditar?.id ?: "nueva"
    val nombre = remember(clave) { mutableStateOf(difusionAEditar?.nombre ?: "") }
    // Groups and target tags are held as immutable sets inside a MutableState, so each change must
    // assign a whole new set (see the group toggle) for Compose to notice it.
    val grupos = remember(clave) { mutableStateOf(difusionAEditar?.gruposDestino?.toSet() ?: emptySet()) }
    val etiquetasDestino = remember(clave) { mutableStateOf(difusionAEditar?.etiquetasDestino?.toSet() ?: emptySet()) }
    // Tag lists are copied into snapshot lists, so editing them never touches difusionAEditar;
    // orEmpty turns a missing list into an empty one.
    val asignarTags = remember(clave) { mutableStateListOf<String>().apply { addAll(difusionAEditar?.etiquetasAAsignar.orEmpty()) } }
    val eliminarTags = remember(clave) { mutableStateListOf<String>().apply { addAll(difusionAEditar?.etiquetasAEliminar.orEmpty()) } }
    // A new broadcast starts with one empty MensajePlantilla so the block editor has something to
    // show; an edited one takes its saved secuencia exactly as stored.
    val bloques = remember(clave) { mutableStateListOf<MensajePlantilla>().apply { addAll(difusionAEditar?.secuencia ?: listOf(MensajePlantilla())) } }
    // Staged uploads, filled by EditorBloquesCrm and handed to guardarDifusion on save; they live
    // only in memory for as long as this key is remembered.
    val archivosPendientes = remember(clave) { mutableStateMapOf<String, Pair<ByteArray, String>>() }
    val rutasTempAudio = remember(clave) { mutableStateMapOf<String, String>() }
    val urlsParaBorrar = remember(clave) { mutableStateListOf<String>() }
    // 0 means idle, 1 means sending now and 2 means scheduling; the two buttons compare against 1
    // and 2 to decide which one shows progress. This state is not keyed on clave.
    val accionEjecutando = remember { mutableStateOf(0) }
    // Programación: fecha y hora de Venezuela en formato de 12 horas
    val tipoProgramacion = remember(clave) { mutableStateOf("unica") }
    // The date starts empty and the time starts at 09:00 AM; the LaunchedEffect below may
    // overwrite these once the first frame has already been drawn with the defaults.
    val anio = remember(clave) { mutableStateOf("") }
    val mes = remember(clave) { mutableStateOf("") }
    val dia = remember(clave) { mutableStateOf("") }
    val hora = remember(clave) { mutableStateOf("09") }
    val minuto = remember(clave) { mutableStateOf("00") }
    val amPm = remember(clave) { mutableStateOf("AM") }
    // Starts hidden; only verificarPoliticasSpam, run from the effect below, can raise the
    // warning.
    val mostrarAdvertenciaSpam = remember { mutableStateOf(false) }
    // Runs once per opened broadcast, after composition: it first loads the saved schedule into
    // the holders, then checks whether this account must see the spam warning.
    LaunchedEffect(clave) {
        cargarProgramacionDifusion(difusionAEditar, tipoProgramacion, anio, mes, dia, minuto, amPm, hora)
        verificarPoliticasSpam(emailUsuario, mostrarAdvertenciaSpam)
    }
    // Las tareas pesadas de cada acción: 1 enviar ahora, 2 programar
    val ejecutar: (Int) -> Unit = { accion ->
        accionEjecutando.value = accion
        scope.launch(Dispatchers.IO) {
            // Two overloads of guardarDifusion: sending now passes no schedule fields, while
            // scheduling also passes the date parts, hour, AM/PM flag and tipoProgramacion.
            if (accion == 1) {
                guardarDifusion(difusionAEditar, emailUsuario, asignarTags, eliminarTags, ktorClient, difusionesEnNube, urlsParaBorrar, bloques,
                    nombre, grupos, etiquetasDestino, onUpdateDifusiones, jsonParser, archivosPendientes, rutasTempAudio, onCerrar, accionEjecutando)
            } else {
                guardarDifusion(difusionAEditar, emailUsuario, asignarTags, eliminarTags, ktorClient, difusionesEnNube, hora, amPm, anio, mes, dia,
                    minuto, urlsParaBorrar, bloques, nombre, grupos, etiquetasDestino, tipoProgramacion, onUpdateDifusiones, jsonParser,
                    archivosPendientes, rutasTempAudio, onCerrar, accionEjecutando)
            }
        }
    }

    // The title depends only on whether a broadcast was passed in; everything in the trailing
    // lambda becomes the frame's scrollable content.
    MarcoConstructorCrm(if (difusionAEditar == null) "NUEVA DIFUSIÓN" else "EDITAR DIFUSIÓN", verde, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        OutlinedTextField(nombre.value, { nombre.value = it }, label = { Text("Nombre de la campaña") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        EtiquetaCampoCrm("DESTINO: GRUPOS", colorTexto, pantonBlackCaps)
        // With no groups the hint is shown and the FlowRow below renders empty.
        if (gruposDisponibles.isEmpty()) Text("No hay grupos en tus chats.", color = colorTexto.copy(alpha = 0.4f), fontSize = 11.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each pair is (jid, display name); only the jid is stored in grupos.
            gruposDisponibles.forEach { (jid, nombreGrupo) ->
                val marcado = jid in grupos.value
                // marcado is read at composition, so a tap flips that state. For example, with
                // grupos = {a}, tapping chip a yields {} and tapping chip b yields {a, b}.
                Text(nombreGrupo, color = if (marcado) Color.White else verde, fontSize = 11.sp,
                    modifier = Modifier.clip(RoundedCornerShape(50)).background(if (marcado) verde else verde.copy(alpha = 0.12f))
                        .clickable { grupos.value = if (marcado) grupos.value - jid else grupos.value + jid }.padding(horizontal = 10.dp, vertical = 5.dp))
            }
        }
        EtiquetaCampoCrm("DESTINO: CONTACTOS CON ESTAS ETIQUETAS", colorTexto, pantonBlackCaps)
        // SelectorEtiquetasCrm edits a list, so destino is a list copy of the target-tag set; it
        // is created once per key and is not refreshed from later changes to etiquetasDestino.
        val destino = remember(clave) { mutableStateListOf<String>().apply { addAll(etiquetasDestino.value) } }
        SelectorEtiquetasCrm(destino, listaEtiquetasGlobal, colorTexto)
        // Keyed on a snapshot of the list's contents, this reruns after every edit and copies the
        // tags back as a set, which also drops duplicates.
        LaunchedEffect(destino.toList()) { etiquetasDestino.value = destino.toSet() }
        EtiquetaCampoCrm("MENSAJES", colorTexto, pantonBlackCaps)
        // The block editor shares the staging maps and the delete list with the save helpers, so
        // attachments picked here reach guardarDifusion.
        EditorBloquesCrm(bloques, archivosPendientes, rutasTempAudio, urlsParaBorrar, gestorArchivos, plantillasEnNube, verde, colorTarjeta, colorTexto, pantonBlackCaps)
        EtiquetaCampoCrm("AL ENVIAR: ASIGNAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(asignarTags, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("AL ENVIAR: QUITAR ETIQUETAS", colorTexto, pantonBlackCaps)
        SelectorEtiquetasCrm(eliminarTags, listaEtiquetasGlobal, colorTexto)
        EtiquetaCampoCrm("PROGRAMAR (HORA DE VENEZUELA)", colorTexto, pantonBlackCaps)
        // Stores the keys "unica" or "diaria"; the labels are only for display.
        SelectorOpcionCrm(listOf("unica" to "Una sola vez", "diaria" to "Todos los días"), tipoProgramacion.value, { tipoProgramacion.value = it }, colorTexto, colorTarjeta)
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Each field keeps digits only and caps the length: four characters for the year, two
            // for the rest. For example, typing "2a025" in Año leaves "2025", and "123" in Mes
            // leaves "12".
            listOf("Año" to anio, "Mes" to mes, "Día" to dia, "Hora" to hora, "Min" to minuto).forEach { (t, estado) ->
                OutlinedTextField(estado.value, { estado.value = it.filter { c -> c.isDigit() }.take(if (t == "Año") 4 else 2) }, label = { Text(t) }, singleLine = true, modifier = Modifier.weight(1f))
            }
            // Tapping the label switches between the two strings "AM" and "PM".
            Text(amPm.value, color = verde, fontFamily = pantonBlackCaps, modifier = Modifier.clickable { amPm.value = if (amPm.value == "AM") "PM" else "AM" }.padding(8.dp))
        }
        // Either action needs a non-blank name, at least one message block, and a target: at least
        // one group or at least one tag in destino.
        val listo = nombre.value.isNotBlank() && bloques.isNotEmpty() && (grupos.value.isNotEmpty() || destino.isNotEmpty())
        // Scheduling also needs a four-digit year and non-empty month and day; hour and minute
        // have defaults, and padding below turns an empty one into "00".
        val fechaCompleta = anio.value.length == 4 && mes.value.isNotBlank() && dia.value.isNotBlank()
        // PROGRAMAR shows progress only for action 2 and is enabled only when the form and the
        // date are both complete.
        BotonGuardarCrm("PROGRAMAR", accionEjecutando.value == 2, listo && fechaCompleta, dorado, pantonBlackCaps) {
            // Los campos de fecha van con dos dígitos, como los compara el motor de difusiones
            mes.value = mes.value.padStart(2, '0'); dia.value = dia.value.padStart(2, '0')
            hora.value = hora.value.padStart(2, '0'); minuto.value = minuto.value.padStart(2, '0')
            // Scheduling is action 2, which selects the overload that takes the date, time and
            // schedule-type holders.
            ejecutar(2)
        }
        // Sending now does not look at the date fields at all.
        BotonGuardarCrm("ENVIAR AHORA", accionEjecutando.value == 1, listo, verde, pantonBlackCaps) { ejecutar(1) }
    }

    // Políticas contra el spam: se aceptan una vez por cuenta
    if (mostrarAdvertenciaSpam.value) {
        // Drawn after the frame so it covers it. Dismissing it or pressing CANCELAR closes the
        // whole builder, while ACEPTO stores the current time under a per-email key and hides the
        // dialog.
        AlertDialog(
            onDismissRequest = onCerrar,
            title = { Text("USO RESPONSABLE", fontFamily = pantonBlackCaps) },
            text = { Text("Envía difusiones solo a personas que esperan tus mensajes. Los envíos masivos no deseados pueden hacer que Meta bloquee tu número.") },
            confirmButton = {
                TextButton(onClick = {
                    guardarPreferenciaFlujo("politicas_spam_aceptadas_$emailUsuario", getTimeMillis())
                    mostrarAdvertenciaSpam.value = false
                }) { Text("ACEPTO") }
            },
            dismissButton = { TextButton(onClick = onCerrar) { Text("CANCELAR") } }
        )
    }
}

// ------------------------------------------------------------
// MENÚS INTERACTIVOS
// ------------------------------------------------------------

@Composable
fun ModalMenuBuilderExt(
    emailUsuario: String,
    menuAEditar: MenuCrm?,
    menusEnNube: List<MenuCrm>,
    plantillasEnNube: List<PlantillaCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color,
    rojo: Color, pantonBlackCaps: FontFamily, ktorClient: HttpClient, jsonParser: Json, esPC: Boolean,
    onCerrar: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()
    // All new menus share the key "nuevo"; an edited menu is keyed on its id.
    val clave = menuAEditar?.id ?: "nuevo"
    // Null for a new menu; it is passed to guardarMenusEnNube as a holder, not as a value.
    val menuId = remember(clave) { mutableStateOf(menuAEditar?.id) }
    val menuNombre = remember(clave) { mutableStateOf(menuAEditar?.nombre ?: "") }
    val menuActivo = remember(clave) { mutableStateOf(menuAEditar?.activo ?: true) }
    // The tree is stored as a flat list linked by idPadre, with roots having a null idPadre. A new
    // menu starts with one root greeting node; idLocal, built from the current time, is what every
    // lookup below matches on.
    val nodos = remember(clave) {
        mutableStateListOf<NodoMenu>().apply { addAll(menuAEditar?.nodos ?: listOf(NodoMenu(idLocal = "n_${getTimeMillis()}", texto = "Hola, elige una opción:"))) }
    }
    val archivosPendientes = remember(clave) { mutableStateMapOf<String, Pair<ByteArray, String>>() }
    val rutasTempAudio = remember(clave) { mutableStateMapOf<String, String>() }
    val urlsParaBorrar = remember(clave) { mutableStateListOf<String>() }
    // Busy flag for the save button; it is not keyed on clave.
    val guardando = remember { mutableStateOf(false) }

    MarcoConstructorCrm(if (menuAEditar == null) "NUEVO MENÚ" else "EDITAR MENÚ", rojo, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        OutlinedTextField(menuNombre.value, { menuNombre.value = it }, label = { Text("Nombre del menú") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        InterruptorCrm("Menú activo", menuActivo.value, { menuActivo.value = it }, colorTexto)
        EtiquetaCampoCrm("OPCIONES (CADA RAMA RESPONDE A LO QUE ESCRIBE EL CLIENTE)", colorTexto, pantonBlackCaps)
        // Los nodos se muestran en orden de árbol: cada rama debajo de su nodo padre
        fun hijos(idPadre: String?): List<NodoMenu> = nodos.filter { it.idPadre == idPadre }
        // Recursive renderer: it draws one node's card, then calls itself for each child at nivel
        // + 1. The indent is 16dp per level, so a grandchild of a root starts 32dp in.
        @Composable
        fun NodoEditable(nodo: NodoMenu, nivel: Int) {
            // The index is looked up again on each composition because deletions shift positions;
            // if the node is already gone, nothing is drawn.
            val indexNodo = nodos.indexOfFirst { it.idLocal == nodo.idLocal }
            if (indexNodo < 0) return
            // The editor shows and edits only the first of the node's effective messages.
            val mensaje = nodo.obtenerMensajesEfectivos().first()
            // Each node gets its own picker. A picked file is processed on IO by the function
            // ProcesarArchivoMenuCoroutine returns, which is invoked through the trailing (); it
            // receives the message id, the staging maps, nodos and the index captured at this
            // composition.
            val picker = rememberFilePickerLauncher(type = PickerType.File()) { file ->
                if (file != null) scope.launch(Dispatchers.IO) {
                    ProcesarArchivoMenuCoroutine(file, mensaje.idLocal, gestorArchivos, rutasTempAudio, archivosPendientes, nodo,
                        kotlin.jvm.internal.Ref.IntRef().apply { element = 0 }, mensaje, nodos, indexNodo)()
                }
            }
            Column(
                Modifier.fillMaxWidth().padding(start = (nivel * 16).dp, top = 6.dp).clip(RoundedCornerShape(12.dp))
                    .background(colorTarjeta).border(1.dp, rojo.copy(alpha = 0.3f), RoundedCornerShape(12.dp)).padding(10.dp)
            ) {
                // En la raíz es la palabra clave que abre el menú
                OutlinedTextField(nodo.valorEntrada, { nodos[indexNodo] = nodo.copy(valorEntrada = it) }, label = { Text("Si el cliente escribe") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Each keystroke rebuilds the node through sincronizarConUltimoMensaje with a
                // one-element list holding the edited copy of the displayed message.
                OutlinedTextField(mensaje.texto, { t ->
                    nodos[indexNodo] = nodo.sincronizarConUltimoMensaje(listOf(mensaje.copy(texto = t)))
                }, label = { Text("Respuesta") }, modifier = Modifier.fillMaxWidth())
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { picker.launch() }) { Icon(Icons.Default.AttachFile, "Adjuntar", tint = rojo) }
                    // Status text for the displayed message's urlMedia.
                    Text(
                        when {
                            // A null or blank URL means no attachment.
                            mensaje.urlMedia.isNullOrBlank() -> "Sin archivo"
                            // The "local_pending_" prefix marks a file staged locally but not yet
                            // uploaded; any other value counts as already attached.
                            mensaje.urlMedia.startsWith("local_pending_") -> "Archivo listo para subir"
                            else -> "Archivo adjunto"
                        }, color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp, modifier = Modifier.weight(1f)
                    )
                    // The new branch is appended to the end of nodos with this node as its parent,
                    // so it renders last among this node's children.
                    IconButton(onClick = { nodos.add(NodoMenu(idLocal = "n_${getTimeMillis()}", idPadre = nodo.idLocal)) }) { Icon(Icons.Default.SubdirectoryArrowRight, "Añadir rama", tint = rojo) }
                    // Only non-root nodes get a delete button. Deletion collects the node and all
                    // its descendants recursively, queues any of their urlMedia values starting
                    // with "http" for remote deletion on save, then removes them all. For example,
                    // deleting B in the chain A→B→C removes B and C.
                    if (nodo.idPadre != null) IconButton(onClick = {
                        // Borrar una rama borra también todo lo que cuelga de ella
                        fun descendientes(id: String): List<String> = nodos.filter { it.idPadre == id }.flatMap { listOf(it.idLocal) + descendientes(it.idLocal) }
                        val aBorrar = setOf(nodo.idLocal) + descendientes(nodo.idLocal)
                        nodos.filter { it.idLocal in aBorrar }.forEach { n -> n.urlMedia?.takeIf { it.startsWith("http") }?.let { urlsParaBorrar.add(it) } }
                        nodos.removeAll { it.idLocal in aBorrar }
                    }) { Icon(Icons.Default.Delete, "Eliminar rama", tint = Color(0xFFE53935)) }
                }
            }
            // Children are drawn after the parent's card, which gives the indented tree order.
            hijos(nodo.idLocal).forEach { NodoEditable(it, nivel + 1) }
        }
        // Rendering starts from the nodes with no parent.
        hijos(null).forEach { NodoEditable(it, 0) }
        // Saving needs a non-blank menu name and at least one node; the busy flag is set before
        // the IO launch so the button shows progress at once.
        BotonGuardarCrm("GUARDAR MENÚ", guardando.value, menuNombre.value.isNotBlank() && nodos.isNotEmpty(), rojo, pantonBlackCaps) {
            guardando.value = true
            scope.launch(Dispatchers.IO) {
                // The helper receives the live holders, including menuId, guardando and onCerrar.
                guardarMenusEnNube(urlsParaBorrar, nodos, menusEnNube, emailUsuario, ktorClient, menuId, menuNombre, archivosPendientes, menuActivo, onUpdateMenus, onCerrar, guardando)
            }
        }
    }
}

// ------------------------------------------------------------
// CONFIGURACIÓN DE LA IA
// ------------------------------------------------------------

private val proveedoresIA = listOf("google" to "Gemini", "anthropic" to "Claude", "openai" to "ChatGPT", "grok" to "Grok", "deepseek" to "DeepSeek")

/**
 * Form for the AI settings: provider, model, per-provider API keys, creativity, prompts and
 * sub-prompts, permissions and the allowed catalog items. None of this state is keyed, so it
 * starts at the defaults below until the load effect fills it.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ModalConfiguracionIAExt(
    emailUsuario: String,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    proveedorGuardado: String,
    onGuardarProveedor: (String) -> Unit,
    iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit,
    onCerrar: () -> Unit,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color,
    colorTexto: Color, dorado: Color, turquesa: Color, morado: Color, verde: Color, azul: Color,
    pantonBlackCaps: FontFamily, esPC: Boolean
) {
    val scope = rememberCoroutineScope()
    // One API key per provider key, so switching provider keeps the key typed for each of them.
    val apiKeysPorProveedor = remember { mutableStateMapOf<String, String>() }
    val materialesPermitidosIA = remember { mutableStateListOf<String>() }
    val paquetesPermitidosIA = remember { mutableStateListOf<String>() }
    // Receives the loaded configuration; it is handed back to guardarConfiguracion on save.
    val configOriginal = remember { mutableStateOf<ConfiguracionIa?>(null) }
    val proveedorIA = remember { mutableStateOf(proveedorGuardado) }
    // The model starts from the default of the provider that was passed in.
    val modeloIA = remember { mutableStateOf(modeloPorDefecto(proveedorGuardado)) }
    val nivelCreatividad = remember { mutableStateOf(0.5f) }
    val permisoAsignarEtiquetas = remember { mutableStateOf(true) }
    val permisoEditarFlujos = remember { mutableStateOf(true) }
    val permisoResponderGrupos = remember { mutableStateOf(false) }
    val autoActivarNuevos = remember { mutableStateOf(false) }
    val permisoNotificarVentas = remember { mutableStateOf(true) }
    val permisoAutoApagado = remember { mutableStateOf(false) }
    val permisoAudio = remember { mutableStateOf(false) }
    val dividirMensajesLargos = remember { mutableStateOf(false) }
    val usarFormatoWhatsapp = remember { mutableStateOf(true) }
    val permisoCatalogo = remember { mutableStateOf(true) }
    val incluirPrecios = remember { mutableStateOf(true) }
    // The main prompt exists twice: promptTextField holds the editor's text and cursor, while
    // promptPrincipal holds the plain string. The save button copies the first into the second.
    val promptTextField = remember { mutableStateOf(TextFieldValue("")) }
    val promptPrincipal = remember { mutableStateOf("") }
    // Sub-prompts are also doubled: subPromptsList is the immutable list the helpers read, and
    // listaSubPrompts is the snapshot list the tabs and editor use. Every edit below writes both.
    val subPromptsList = remember { mutableStateOf(listOf<SubPrompt>()) }
    val listaSubPrompts = remember { mutableStateListOf<SubPrompt>() }
    val etiquetasMencionadas = remember { mutableStateOf(setOf<EtiquetaSync>()) }
    // Starts true, which keeps the save button disabled until loading is done; the loader receives
    // this holder.
    val cargandoDatos = remember { mutableStateOf(true) }
    val guardando = remember { mutableStateOf(false) }
    val pestanaActiva = remember { mutableStateOf("principal") }
    // The name typed for the next sub-prompt; it is cleared after the sub-prompt is added.
    var nombreSubPromptNuevo by remember { mutableStateOf("") }

    // Runs once per email. Loading happens on IO, and once it returns, the loaded sub-prompts are
    // copied into the snapshot list back on the effect's own context.
    LaunchedEffect(emailUsuario) {
        withContext(Dispatchers.IO) {
            cargarConfiguracionIa(
                emailUsuario, apiKeysPorProveedor, materialesPermitidosIA, paquetesPermitidosIA, listaEtiquetasGlobal, configOriginal,
                proveedorIA, modeloIA, nivelCreatividad, permisoAsignarEtiquetas, permisoEditarFlujos, permisoResponderGrupos,
                autoActivarNuevos, permisoNotificarVentas, permisoAutoApagado, permisoAudio, dividirMensajesLargos, usarFormatoWhatsapp,
                permisoCatalogo, incluirPrecios, promptTextField, promptPrincipal, subPromptsList, etiquetasMencionadas, cargandoDatos
            )
        }
        listaSubPrompts.clear(); listaSubPrompts.addAll(subPromptsList.value)
    }
    // El editor muestra el prompt principal o el del sub-prompt de la pestaña activa
    val guardarCambiosPrompt: (String, List<SubPrompt>) -> Unit = { principal, subs ->
        promptPrincipal.value = principal
        subPromptsList.value = subs
    }

    // The panel's content is laid out in the frame's trailing lambda, from the IA switch down to
    // the save button.
    MarcoConstructorCrm("INTELIGENCIA ARTIFICIAL", morado, esPC, onCerrar, colorFondo, colorBorde, colorTexto, pantonBlackCaps) {
        // The parent's state flips at once, before the remote update finishes.
        InterruptorCrm("IA encendida", iaGlobalActivo, { nuevo ->
            onToggleIA(nuevo)
            scope.launch(Dispatchers.IO) {
                // A failed save puts the switch back, so it shows the stored state.
                try { ActualizarEstadoIA(emailUsuario, nuevo)() } catch (e: Exception) {
                    // Cancellation is rethrown, so leaving the screen does not count as a failed
                    // save and does not revert the switch.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    // The revert runs on Main because onToggleIA changes UI state.
                    withContext(Dispatchers.Main) { onToggleIA(!nuevo) }
                }
            }
        }, colorTexto)
        EtiquetaCampoCrm("PROVEEDOR", colorTexto, pantonBlackCaps)
        // Options pair a stored provider key with its label. Choosing a provider resets the model
        // to that provider's default, replacing any model typed by hand.
        SelectorOpcionCrm(proveedoresIA, proveedorIA.value, {
            proveedorIA.value = it
            modeloIA.value = modeloPorDefecto(it)
        }, colorTexto, colorTarjeta)
        OutlinedTextField(modeloIA.value, { modeloIA.value = it }, label = { Text("Modelo") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Reads and writes the entry for the current provider; a provider with no entry shows an
        // empty field.
        OutlinedTextField(apiKeysPorProveedor[proveedorIA.value] ?: "", { apiKeysPorProveedor[proveedorIA.value] = it }, label = { Text("Clave API") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        EtiquetaCampoCrm("CREATIVIDAD", colorTexto, pantonBlackCaps)
        // Creativity ranges from 0 to 1 and defaults to 0.5 until the loaded value arrives.
        Slider(value = nivelCreatividad.value, onValueChange = { nivelCreatividad.value = it }, valueRange = 0f..1f)

        EtiquetaCampoCrm("INSTRUCCIONES (@ETIQUETA, #SUBPROMPT)", colorTexto, pantonBlackCaps)
        // pestanaActiva holds either "principal" or a sub-prompt id. The first tab selects the
        // main prompt, and each later tab comes from the function GestorItemContent returns,
        // called with this item scope and the index.
        LazyRow(Modifier.fillMaxWidth()) {
            item {
                TabPromptItem("PRINCIPAL", pestanaActiva.value == "principal", dorado, colorTarjeta, colorTexto, pantonBlackCaps, { pestanaActiva.value = "principal" }, { })
            }
            items(listaSubPrompts.size) { i ->
                GestorItemContent(listaSubPrompts, dorado, colorTarjeta, colorTexto, pantonBlackCaps, guardarCambiosPrompt, pestanaActiva, listaSubPrompts, promptPrincipal)(this, i)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Spaces become underscores while typing, so a sub-prompt name never contains a space.
            OutlinedTextField(nombreSubPromptNuevo, { nombreSubPromptNuevo = it.replace(" ", "_") }, label = { Text("Nuevo sub-prompt") }, singleLine = true, modifier = Modifier.weight(1f))
            IconButton(onClick = {
                if (nombreSubPromptNuevo.isNotBlank()) {
                    // Adds a sub-prompt with an id built from the current time, the trimmed name
                    // and empty content, then refreshes the immutable copy; the active tab does
                    // not change.
                    listaSubPrompts.add(SubPrompt("sp_${getTimeMillis()}", nombreSubPromptNuevo.trim(), ""))
                    subPromptsList.value = listaSubPrompts.toList()
                    nombreSubPromptNuevo = ""
                }
            }) { Icon(Icons.Default.Add, "Añadir sub-prompt", tint = dorado) }
        }
        // Null when the main tab is active or the id no longer exists; in both cases the editor
        // below works on the main prompt.
        val subActivo = listaSubPrompts.find { it.id == pestanaActiva.value }
        // Recreated whenever the active sub-prompt changes, starting with the cursor at the end of
        // its content.
        val textoSubActivo = remember(subActivo?.id) { mutableStateOf(TextFieldValue(subActivo?.contenido ?: "", TextRange(subActivo?.contenido?.length ?: 0))) }
        OutlinedTextField(
            value = if (subActivo == null) promptTextField.value else if (textoSubActivo.value.text == subActivo.contenido) textoSubActivo.value else TextFieldValue(subActivo.contenido, TextRange(subActivo.contenido.length)),
            onValueChange = { v ->
                if (subActivo == null) {
                    promptTextField.value = v
                } else {
                    textoSubActivo.value = v
                    // The edited text is written back by id into the snapshot list, and the
                    // immutable list is refreshed, so the tabs and the save both see it.
                    val i = listaSubPrompts.indexOfFirst { it.id == subActivo.id }
                    listaSubPrompts[i] = listaSubPrompts[i].copy(contenido = v.text)
                    subPromptsList.value = listaSubPrompts.toList()
                }
            },
            visualTransformation = PromptIAVisualTransformation(listaEtiquetasGlobal, listaSubPrompts, colorTexto, dorado),
            minLines = 6, modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp)
        )

        EtiquetaCampoCrm("PERMISOS", colorTexto, pantonBlackCaps)
        InterruptorCrm("Asignar etiquetas", permisoAsignarEtiquetas.value, { permisoAsignarEtiquetas.value = it }, colorTexto)
        InterruptorCrm("Disparar flujos", permisoEditarFlujos.value, { permisoEditarFlujos.value = it }, colorTexto)
        InterruptorCrm("Responder en grupos", permisoResponderGrupos.value, { permisoResponderGrupos.value = it }, colorTexto)
        InterruptorCrm("Activarse en contactos nuevos", autoActivarNuevos.value, { autoActivarNuevos.value = it }, colorTexto)
        InterruptorCrm("Avisarme de ventas", permisoNotificarVentas.value, { permisoNotificarVentas.value = it }, colorTexto)
        InterruptorCrm("Apagarse si respondo yo", permisoAutoApagado.value, { permisoAutoApagado.value = it }, colorTexto)
        InterruptorCrm("Escuchar audios", permisoAudio.value, { permisoAudio.value = it }, colorTexto)
        InterruptorCrm("Dividir mensajes largos", dividirMensajesLargos.value, { dividirMensajesLargos.value = it }, colorTexto)
        InterruptorCrm("Formato de WhatsApp", usarFormatoWhatsapp.value, { usarFormatoWhatsapp.value = it }, colorTexto)
        InterruptorCrm("Ofrecer el catálogo", permisoCatalogo.value, { permisoCatalogo.value = it }, colorTexto)
        // Turning the catalog off hides this section but leaves the chosen ids in their lists.
        if (permisoCatalogo.value) {
            InterruptorCrm("Incluir precios", incluirPrecios.value, { incluirPrecios.value = it }, colorTexto)
            EtiquetaCampoCrm("MATERIALES Y PAQUETES QUE PUEDE OFRECER", colorTexto, pantonBlackCaps)
            // The comparator is built from the current selection and sorting runs on every
            // recomposition, so the order may change as boxes are ticked.
            listaCatMateriales.sortedWith(MaterialesPermitidosComparator(materialesPermitidosIA)).forEach { m ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Ticking adds the material id and unticking removes one occurrence; ids are
                    // compared with m.id.
                    Checkbox(m.id in materialesPermitidosIA, { if (it) materialesPermitidosIA.add(m.id) else materialesPermitidosIA.remove(m.id) })
                    Text(m.title, color = colorTexto, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Same handling as the materials, applied to packages and their own selection list.
            listaCatPaquetes.sortedWith(PaquetesPermitidosComparator(paquetesPermitidosIA)).forEach { p ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(p.id in paquetesPermitidosIA, { if (it) paquetesPermitidosIA.add(p.id) else paquetesPermitidosIA.remove(p.id) })
                    Text(p.title, color = colorTexto, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // Enabled only after loading ends. Before the IO launch, the editor's text is copied into
        // promptPrincipal so the helper reads the latest main prompt. The helper gets the current
        // provider's key separately as well as the whole map, plus the live holders.
        BotonGuardarCrm("GUARDAR CONFIGURACIÓN", guardando.value, !cargandoDatos.value, morado, pantonBlackCaps) {
            guardando.value = true
            promptPrincipal.value = promptTextField.value.text
            scope.launch(Dispatchers.IO) {
                guardarConfiguracion(
                    listaEtiquetasGlobal, apiKeysPorProveedor[proveedorIA.value] ?: "", apiKeysPorProveedor, materialesPermitidosIA,
                    paquetesPermitidosIA, iaGlobalActivo, emailUsuario, listaCatMateriales, listaCatPaquetes, promptTextField,
                    proveedorIA, modeloIA, promptPrincipal, subPromptsList, nivelCreatividad, permisoAsignarEtiquetas,
                    permisoEditarFlujos, permisoResponderGrupos, autoActivarNuevos, permisoNotificarVentas, permisoAutoApagado,
                    permisoAudio, dividirMensajesLargos, usarFormatoWhatsapp, permisoCatalogo, incluirPrecios,
                    onGuardarProveedor, true, onCerrar, configOriginal, guardando
                )
            }
        }
    }
}
