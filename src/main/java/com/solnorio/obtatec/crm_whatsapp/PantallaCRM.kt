/*
 * Builds the WhatsApp CRM screen as one stateful composable that owns every piece of shared state
 * and hands values plus setter lambdas to the list, chat, connection panel and modal composables.
 * A socket opened once per signed-in email feeds connection status, QR, pairing code, presence and
 * live messages into that state. Separate LaunchedEffects pull history, cloud lists, configuration
 * and catalogue data. The local database flows drive the chats: every emission rebuilds the chat
 * history map, which in turn drives tag lookups, the filtered list state and the open chat's
 * messages. Drive actions wait for an auth token through a pending-action slot, and delete
 * requests from the flow manager are staged in one slot that the global modals read.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.ListaPaises
import com.solnorio.obtatec.LocalTemaOscuro
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.Pais
import com.solnorio.obtatec.base64ToImageBitmap
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.platform
import com.solnorio.obtatec.rememberGestorArchivosLocales
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font

//Pantalla de CRM
class PantallaCRM {

}

/** Servidor socket.io del CRM (la pasarela de WhatsApp); atiende en el mismo host que su API. */
const val URL_SOCKET_CRM = "https://crm-api.example"

/**
 * Pantalla del CRM de WhatsApp: a la izquierda la lista de chats, a la derecha el chat abierto o,
 * mientras el número no está vinculado, el panel del QR y del código de vinculación. Aquí viven el
 * socket, las sincronizaciones con el servidor y la nube y el estado compartido de los paneles.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PantallaCRM(onVolver: () -> Unit, crmRepositorio: CrmRepositorio) {
    // Local alias; every repository call below, including the per-account initialisation, goes
    // through this same instance.
    val repositorio = crmRepositorio
    // Read once for the life of this composition, so a later sign-in is not seen until the screen
    // is composed again from scratch. With no user it is the empty string, and the socket,
    // history, flow-list and catalogue effects then return without doing anything.
    val emailUsuario = remember { LousmFirebase.emailUsuarioActual ?: "" }
    // Todas las consultas de la base local quedan limitadas a esta cuenta
    remember(emailUsuario) { repositorio.inicializarUsuario(emailUsuario); emailUsuario }
    // Scope tied to this composition; coroutines launched from callbacks, including the socket
    // ones, are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // One parser shared by every sync and socket handler; ignoring unknown keys and lenient mode
    // let server payloads carry extra or loosely quoted fields without failing to decode.
    val jsonParser = remember { Json { ignoreUnknownKeys = true; isLenient = true } }
    val gestorArchivos = rememberGestorArchivosLocales()
    // Matches the platform name case-insensitively, so any name containing "desktop" counts. The
    // flag picks split mode in the flow manager and is passed to every filter and tag save call.
    val esDesktop = platform.name.contains("Desktop", ignoreCase = true)

    // Each themed colour below picks the dark or light variant from this flag; the accent colours
    // are the same in both themes.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val dorado = ColoresLousm.dorado
    val morado = ColoresLousm.morado
    val turquesa = ColoresLousm.turquesa
    val verde = ColoresLousm.verde
    val azul = ColoresLousm.azul
    val rojo = ColoresLousm.rojo
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // --- Conexión con WhatsApp ---
    val socketInstance = remember { mutableStateOf<CrmSocket?>(null) }
    // Raw status text shown in the panel. The screen counts as operational only when it equals
    // exactly "Operativo", which drives the history resync and the connection panel.
    val estadoConexion = remember { mutableStateOf("Conectando...") }
    // The status LED starts gold and is recoloured by the state handlers and the config sync.
    val ledColor = remember { mutableStateOf(dorado) }
    // Base64 image of the pairing QR; blank means there is no QR to show.
    val qrString = remember { mutableStateOf("") }
    // Null hides the loading line and, when there is no QR, the spinner too.
    val mensajeCarga = remember { mutableStateOf<String?>("Cargando CRM...") }
    // Pairing code from the server; cleared on each new request so the old code disappears.
    val codigoVinculacion = remember { mutableStateOf("") }
    // True from the moment a code is requested until the code or a pairing error arrives; it
    // disables the request button.
    val solicitandoCodigo = remember { mutableStateOf(false) }
    // Set before the logout call and handed to it so that call can clear it.
    val forzandoReinicio = remember { mutableStateOf(false) }
    // Phone as typed, shared with the connection panel; it and the country are both passed to the
    // country detection call.
    val telefonoVinculacion = remember { mutableStateOf("") }
    // Defaults to the first country; first() throws if the country list is empty.
    val paisSeleccionado = remember { mutableStateOf(ListaPaises.todos.first()) }

    // --- Datos de los chats ---
    val flujoMensajes = remember(emailUsuario) { repositorio.obtenerTodosLosMensajes() }
    // Starts as an empty list until the database flow emits, so effects that read it early see no
    // messages.
    val mensajesLocales = flujoMensajes.collectAsState(emptyList())
    val flujoContactos = remember(emailUsuario) { repositorio.obtenerTodosLosContactos() }
    val contactosLocales by flujoContactos.collectAsState(emptyList())
    // Contacts keyed by number, recomputed only when the contact list changes; with duplicate
    // numbers the last contact wins.
    val contactosPorNumero = remember(contactosLocales) { contactosLocales.associateBy { it.numeroContacto } }
    // Maps each chat number to its messages; filled from the local messages by the rebuild effect
    // and read by the list, the tag effect and the open chat.
    val historialChats = remember { mutableStateOf<Map<String, List<MensajeCrm>>>(emptyMap()) }
    // A plain map, not snapshot state: writes to it never trigger recomposition, it only carries
    // data between rebuilds.
    val cacheMensajesGlobal = remember { mutableMapOf<String, MensajeCrm>() }
    // Saveable so the open chat survives state restoration; null means no chat is open and the
    // connection panel is shown.
    val chatActivo = rememberSaveable { mutableStateOf<String?>(null) }
    val reaccionesMensajes = remember { mutableStateMapOf<String, ReaccionesMensaje>() }
    val estadosPresenciaContactos = remember { mutableStateMapOf<String, String>() }
    // Presence jobs per contact; this map is always passed together with the presence text map to
    // the presence handlers.
    val temporizadoresPresencia = remember { mutableStateMapOf<String, Job>() }
    // Seeded from the cached tags; replaced by the cloud sync, the list-creation callback and list
    // deletion.
    val listaEtiquetasGlobal = remember { mutableStateOf(CacheCRM.etiquetas) }
    // A counter whose only meaning is change: every increment re-runs the per-chat tag lookup and
    // is passed to the list and chat views.
    val triggerEtiquetas = remember { mutableStateOf(0) }
    // Last message seen by this user per chat, seeded from the cache once. A copy of it is a key
    // of the chat list state, so every change re-filters the list.
    val vistoPorMiChats = remember { mutableStateMapOf<String, String>().apply { putAll(CacheCRM.vistosPorMi) } }
    val recordatoriosActivosContactos = remember { mutableStateMapOf<String, Pair<Long, String>>() }
    // Per-contact menu states, filled by the menu loader and passed to the open chat.
    val estadosMenusContactos = remember { mutableStateMapOf<String, Map<String, Any>>() }
    // The lock and in-progress flow maps are only created here and handed to the open chat view.
    val bloqueosPorChat = remember { mutableStateMapOf<String, Boolean>() }
    val flujosEnProcesoPorChat = remember { mutableStateMapOf<String, String>() }
    // Tag ids per chat number, rebuilt in one pass on IO; the chat list filters read it.
    var etiquetasPorChat by remember { mutableStateOf<Map<String, Set<String>>>(emptyMap()) }

    // --- Motores, permisos y listas del gestor de flujos ---
    val botGlobalActivo = remember { mutableStateOf(CacheCRM.botActivo) }
    // The engine switches start from the cached values and are overwritten by the config sync; the
    // AI switch is the exception and always starts off.
    val difusionesGlobalActivo = remember { mutableStateOf(CacheCRM.difusionesActivas) }
    val recordatoriosGlobalActivo = remember { mutableStateOf(CacheCRM.recordatoriosActivos) }
    val menusGlobalActivo = remember { mutableStateOf(CacheCRM.menusActivos) }
    val iaGlobalActivo = remember { mutableStateOf(false) }
    // Permissions also start from the cache, only the config sync changes them, and the modals
    // receive them read-only.
    var permisoAutoBot by remember { mutableStateOf(CacheCRM.permisoAutoBot) }
    var permisoDifusiones by remember { mutableStateOf(CacheCRM.permisoDifusiones) }
    var permisoRecordatorios by remember { mutableStateOf(CacheCRM.permisoRecordatorios) }
    var permisoMenus by remember { mutableStateOf(CacheCRM.permisoMenus) }
    var permisoIA by remember { mutableStateOf(CacheCRM.permisoIA) }
    // The provider starts as "google" until the config sync or the flow manager changes it.
    var proveedorIAGlobal by remember { mutableStateOf("google") }
    // Filter ids in display order; empty until the config sync, and rewritten when the user
    // reorders lists.
    var ordenFiltros by remember { mutableStateOf(listOf<String>()) }
    var filtrosOcultos by remember { mutableStateOf(setOf<String>()) }
    var mostrarBotonCatalogo by remember { mutableStateOf(true) }
    var plantillasEnNube by remember { mutableStateOf(CacheCRM.plantillas) }
    var automatizacionesEnNube by remember { mutableStateOf(CacheCRM.automatizaciones) }
    var difusionesEnNube by remember { mutableStateOf(CacheCRM.difusiones) }
    var recordatoriosEnNube by remember { mutableStateOf(CacheCRM.recordatorios) }
    var menusEnNube by remember { mutableStateOf(CacheCRM.menus) }
    // True until the flow-list sync reports otherwise through its setter.
    var cargandoGestorFlujo by remember { mutableStateOf(true) }
    var listaCatMateriales by remember { mutableStateOf(listOf<MaterialItem>()) }
    var listaCatPaquetes by remember { mutableStateOf(listOf<PaqueteItem>()) }
    // Rate from the catalogue load; it stays 0.0 until that load arrives.
    var tasaSistemaGlobal by remember { mutableStateOf(0.0) }
    // Role flags from the catalogue load; both start false, so package and Drive options stay off
    // until it returns.
    var permisoPaquetes by remember { mutableStateOf(false) }
    var permisoDrive by remember { mutableStateOf(false) }
    var cargandoMaterialesCrm by remember { mutableStateOf(true) }

    // --- Estado de la interfaz ---
    var busquedaContacto by remember { mutableStateOf("") }
    var filtroActivo by remember { mutableStateOf("todos") }
    // Starts at 100 and is passed into the chat list computation; the list view can change it
    // through its callback.
    var limiteContactos by remember { mutableStateOf(100) }
    // Numbers picked for bulk delete or tagging; toggled one at a time, and emptied after a bulk
    // tag or a clear.
    var seleccionadosMasivos by remember { mutableStateOf(setOf<String>()) }
    // Each flag below shows one dialog, and the dialogs clear their own flag through their dismiss
    // callbacks.
    var mostrarBorradoMasivo by remember { mutableStateOf(false) }
    var mostrarEtiquetadoMasivo by remember { mutableStateOf(false) }
    var mostrarListasEtiquetas by remember { mutableStateOf(false) }
    var nuevaListaNombre by remember { mutableStateOf("") }
    // Default colour offered for a new tag list.
    var nuevaListaColor by remember { mutableStateOf("#F8A72B") }
    var mostrarAjustes by remember { mutableStateOf(false) }
    var mostrarGestorFlujo by remember { mutableStateOf(false) }
    var mostrarAlertaBorradoLocal by remember { mutableStateOf(false) }
    var mostrarModalGestionBackups by remember { mutableStateOf(false) }
    var mostrarModalCorreo by remember { mutableStateOf(false) }
    var mostrarSelectorMaterialesCorreo by remember { mutableStateOf(false) }
    // Pending deletion as (kind, id, item). The flow manager sets the kinds "menu", "plantilla",
    // "automatizacion", "difusion" and "recordatorio", and the global modals receive it together
    // with its setter.
    var itemParaEliminar by remember { mutableStateOf<Triple<String, String, *>?>(null) }
    // Text of the latest Drive copy, written by backup, restore and the settings lookup.
    val ultimaCopiaDrive = remember { mutableStateOf("") }
    val claveAppGmailInput = remember { mutableStateOf("") }
    // The credential save flags are only read and written by the settings modals.
    var guardandoCredencial by remember { mutableStateOf(false) }
    var credencialGuardada by remember { mutableStateOf(false) }
    // Last token delivered by the Drive auth launcher, which may be null.
    var tokenDriveActivo by remember { mutableStateOf<String?>(null) }
    // Drive action waiting for a token: "respaldo", "restaurar" or "gestionar".
    var accionPendienteDrive by remember { mutableStateOf<String?>(null) }
    // The Drive folder id and its history are only held here for the global modals.
    var idCarpetaCrm by remember { mutableStateOf("") }
    var historialCarpetasCrm by remember { mutableStateOf(listOf<String>()) }
    var procesandoDriveBackup by remember { mutableStateOf(false) }
    var procesandoDriveRestore by remember { mutableStateOf(false) }
    var cargandoListaBackups by remember { mutableStateOf(false) }
    var listaBackupsDrive by remember { mutableStateOf(listOf<DriveBackupInfo>()) }
    // Sets the busy flag on the caller's thread before launching, so the button reflects it at
    // once; the worker gets setters to report the last copy text and to clear the flag.
    val respaldarEnDrive: (String) -> Unit = { token ->
        procesandoDriveBackup = true
        scope.launch(Dispatchers.IO) { procesarRespaldoDrive(token, emailUsuario, repositorio, ktorClient, { ultimaCopiaDrive.value = it }, { procesandoDriveBackup = it }) }
    }
    // Same pattern as backup, with its own busy flag so restore and backup progress are shown
    // independently.
    val restaurarDeDrive: (String) -> Unit = { token ->
        procesandoDriveRestore = true
        scope.launch(Dispatchers.IO) { procesarRestauracionDrive(token, emailUsuario, repositorio, ktorClient, { ultimaCopiaDrive.value = it }, { procesandoDriveRestore = it }) }
    }
    // Marks the list as loading, then lets the IO worker replace the backup list and clear the
    // flag.
    val cargarCopiasDrive: (String) -> Unit = { token ->
        cargandoListaBackups = true
        scope.launch(Dispatchers.IO) { cargarBackupsDeDrive(token, emailUsuario, ktorClient, { listaBackupsDrive = it }, { cargandoListaBackups = it }) }
    }
    // La acción de Drive pedida sin token (respaldo, restaurar o gestionar) se hace al llegar el token
    val driveAuthLauncher = rememberDriveAuthLauncher { token ->
        tokenDriveActivo = token
        // The pending action is read and cleared before dispatching, so a later token delivery
        // cannot run it twice; with a null token it is simply dropped. For example, a pending
        // "gestionar" with a token opens the backup modal and loads its list.
        val accion = accionPendienteDrive
        accionPendienteDrive = null
        if (token != null) when (accion) {
            "respaldo" -> respaldarEnDrive(token)
            "restaurar" -> restaurarDeDrive(token)
            "gestionar" -> { mostrarModalGestionBackups = true; cargarCopiasDrive(token) }
        }
    }
    // Skipping the partial state makes the sheet either open fully or stay hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Contact panel width, starting at 360 dp; only the separator drag handler changes it.
    val anchoPanelContactos = remember { mutableStateOf(360.dp) }
    val estaArrastrandoSeparador = remember { mutableStateOf(false) }
    // Current density, handed to the separator drag handler together with the width state.
    val density = LocalDensity.current

    // Hoisted so the socket message handler gets the contacts list state and the at-bottom flag
    // derived from the messages list.
    val listStateContactos = rememberLazyListState()
    val listStateMensajes = rememberLazyListState()
    // La lista de mensajes va invertida: el elemento 0 es el mensaje más nuevo
    val isAtBottom = remember { derivedStateOf { listStateMensajes.firstVisibleItemIndex <= 1 } }
    // Shared by every caller that changes tags, so the tag lookup and the views refresh.
    val onTriggerEtiquetas: () -> Unit = { triggerEtiquetas.value++ }

    // ==========================================
    // SOCKET: estado de la conexión, QR, código y mensajes en vivo
    // ==========================================
    LaunchedEffect(emailUsuario) {
        // Without an account no socket is created, so the status stays at its initial value.
        if (emailUsuario.isBlank()) return@LaunchedEffect
        // Closes any earlier socket before the new one replaces it.
        socketInstance.value?.desconectar()
        val socket = CrmSocket(URL_SOCKET_CRM)
        socketInstance.value = socket
        // Firebase uid when there is a signed-in user; if the lookup throws or returns null, the
        // email is used as the id.
        val uid = try { Firebase.auth.currentUser?.uid } catch (e: Exception) { null } ?: emailUsuario
        // Every callback launches into the screen scope instead of touching state directly, and
        // status and message handling go to the IO dispatcher.
        socket.conectar(
            uid = uid,
            email = emailUsuario,
            onConectado = { scope.launch { mensajeCarga.value = "Conectando con WhatsApp..." } },
            onEstado = { estado ->
                scope.launch(Dispatchers.IO) {
                    // Presence updates switch to the main thread, where they write the presence
                    // map and its jobs; every other status goes to the CRM state handler, still on
                    // IO.
                    if (estado.startsWith("presencia_")) {
                        withContext(Dispatchers.Main) {
                            procesarEstadoPresencia(estadosPresenciaContactos, temporizadoresPresencia, scope, mutableStateOf(estado))
                        }
                    } else {
                        // The general handler gets the repository, the local messages and every
                        // connection field it may update: code, request flag, status, LED, QR and
                        // loading text.
                        procesarEstadoCrm(
                            estado, repositorio, scope, mensajesLocales, listaEtiquetasGlobal, triggerEtiquetas,
                            codigoVinculacion, solicitandoCodigo, estadoConexion, ledColor, qrString, mensajeCarga
                        )
                    }
                }
            },
            onQr = { qr -> scope.launch { QrLoadTask(qr, qrString, mensajeCarga).execute() } },
            onNuevoMensaje = { json ->
                scope.launch(Dispatchers.IO) {
                    // Each incoming message runs in its own IO coroutine, so messages arriving
                    // close together may be processed at the same time.
                    procesarMensajeSocket(
                        jsonParser, json, reaccionesMensajes, repositorio, estadosPresenciaContactos,
                        temporizadoresPresencia, scope, listStateContactos, chatActivo, isAtBottom
                    )
                }
            },
            onPairingCode = { codigo -> scope.launch { mostrarCodigoVinculacion(codigo, codigoVinculacion, solicitandoCodigo) } },
            onPairingError = { scope.launch { ocultarSolicitudCodigo(solicitandoCodigo) } }
        )
    }
    // Compose calls the returned object when the screen leaves composition. It receives the socket
    // holder rather than a fixed socket, so it sees the latest one.
    DisposableEffect(Unit) { DesconectarSocketAlSalir(socketInstance) }

    // ==========================================
    // SINCRONIZACIONES
    // ==========================================
    // Historial y contactos del servidor; se repite cada vez que WhatsApp queda operativo
    val operativo = estadoConexion.value == "Operativo"
    // Keyed on both values, so it runs at start and again on every flip of operativo in either
    // direction; the sync runs in both cases.
    LaunchedEffect(emailUsuario, operativo) {
        if (emailUsuario.isBlank()) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // Ids of messages marked "deleted_local", read from the snapshot at launch; before the
            // flow first emits, this list is empty.
            val borrados = mensajesLocales.value.filter { it.mediaType == "deleted_local" }.map { it.idMensaje }
            // Seen marks from the sync come back on IO and are written to the map on the main
            // thread.
            sincronizarHistorialCrm(ktorClient, jsonParser, repositorio, emailUsuario, borrados) { jid, visto ->
                withContext(Dispatchers.Main) { guardarVistoPorMi(vistoPorMiChats, jid, visto) }
            }
        }
        // Called only after the sync has finished, and only when the key was true.
        if (operativo) EstablecerOperativo(estadoConexion, ledColor)
    }
    // Cada cambio de la base local reconstruye los chats que ve la interfaz
    LaunchedEffect(mensajesLocales.value) {
        // Re-run on every new local message list; the cache map and the history state are both
        // handed over for the rebuild.
        procesarHistorialChats(mensajesLocales, cacheMensajesGlobal, historialChats)
    }
    // Etiquetas de la nube, vistos, motores y recordatorios activos
    LaunchedEffect(emailUsuario) {
        // Unlike the neighbouring loaders, this call has no blank-email check and no dispatcher
        // switch; it receives the tag, seen and engine states to fill.
        pantallaCRMSync(
            emailUsuario, jsonParser, recordatoriosActivosContactos, repositorio, listaEtiquetasGlobal, triggerEtiquetas,
            vistoPorMiChats, botGlobalActivo, difusionesGlobalActivo, recordatoriosGlobalActivo, menusGlobalActivo, iaGlobalActivo
        )
    }
    LaunchedEffect(emailUsuario) {
        // Loads per-contact menu states into the snapshot map on the IO dispatcher, again without
        // a blank-email check.
        withContext(Dispatchers.IO) { cargarEstadosMenusContactos(emailUsuario, estadosMenusContactos) }
    }
    // Listas del gestor de flujos y configuración del módulo
    LaunchedEffect(emailUsuario) {
        if (emailUsuario.isBlank()) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // Two callbacks split the result. The lists callback replaces the cloud copies and
            // replaces tags only when the list is non-empty, so an empty reply keeps the current
            // tags. The config callback fills permissions, engine switches, AI provider, filter
            // order, hidden filters and the catalogue button.
            cargaCrmSincronizacion(
                onSyncLists = { tpl, autos, difs, recs, menus, tags ->
                    plantillasEnNube = tpl; automatizacionesEnNube = autos; difusionesEnNube = difs
                    recordatoriosEnNube = recs; menusEnNube = menus
                    if (tags.isNotEmpty()) listaEtiquetasGlobal.value = tags
                },
                emailUsuario = emailUsuario,
                onSyncConfig = { pBot, pDif, pRec, pMen, difAct, recAct, menAct, botAct, iaAct, proveedor, pIA, orden, ocultos, catalogo ->
                    permisoAutoBot = pBot; permisoDifusiones = pDif; permisoRecordatorios = pRec; permisoMenus = pMen
                    difusionesGlobalActivo.value = difAct; recordatoriosGlobalActivo.value = recAct; menusGlobalActivo.value = menAct
                    botGlobalActivo.value = botAct; iaGlobalActivo.value = iaAct; proveedorIAGlobal = proveedor; permisoIA = pIA
                    ordenFiltros = orden; filtrosOcultos = ocultos; mostrarBotonCatalogo = catalogo
                },
                jsonParser = jsonParser,
                ktorClient = ktorClient,
                repositorio = repositorio,
                onTriggerEtiquetas = onTriggerEtiquetas,
                onSetCargandoGestor = { cargandoGestorFlujo = it },
                onSetMensajeCarga = { mensajeCarga.value = it },
                onSetEstadoConexion = { estadoConexion.value = it },
                onSetLedColor = LedColorSetter(ledColor)
            )
        }
    }
    // Materiales y paquetes del catálogo para enviarlos por chat o correo
    LaunchedEffect(emailUsuario) {
        if (emailUsuario.isBlank()) return@LaunchedEffect
        withContext(Dispatchers.IO) {
            // Only the rate, the material and package lists and the two role flags are kept; the
            // other four values are dropped.
            lanzadoresPesadosCRMCarga(
                emailUsuario,
                onInitMateriales = { tasa, _, _, _, _, mats, paqs, esPacker, esBookseller ->
                    tasaSistemaGlobal = tasa; listaCatMateriales = mats; listaCatPaquetes = paqs
                    permisoPaquetes = esPacker; permisoDrive = esBookseller
                },
                onSetCargandoMateriales = { cargandoMaterialesCrm = it }
            )
        }
    }
    // Etiquetas de cada chat, para los filtros de la lista
    LaunchedEffect(triggerEtiquetas.value, historialChats.value.keys) {
        // The keys are captured at launch. There is one repository query per chat, and the whole
        // map is replaced at once when all are done; a tag change elsewhere bumps the trigger and
        // forces this pass again.
        val numeros = historialChats.value.keys
        etiquetasPorChat = withContext(Dispatchers.IO) {
            numeros.associateWith { n -> repositorio.obtenerEtiquetasDeChatSync(n).map { it.idEtiqueta }.toSet() }
        }
    }
    // Re-run whenever the open chat changes, including when it is closed to null.
    LaunchedEffect(chatActivo.value) { LanzarPresencia(scope, chatActivo, emailUsuario) }
    LaunchedEffect(mostrarAjustes) {
        // Runs when settings open; closing them re-runs the effect but does nothing.
        if (mostrarAjustes) buscarUltimaCopiaDrive(scope, mutableStateOf(true), ultimaCopiaDrive, emailUsuario, claveAppGmailInput)
    }

    // Visto del chat abierto: al llegar al final con mensajes sin leer se avisa al servidor
    val mensajesChatActivo = historialChats.value[chatActivo.value].orEmpty().sortedBy { it.hora }
    // Raw database messages for the open chat, kept apart from the processed history; with no open
    // chat, none match.
    val mensajesLocalesChatActivo = mensajesLocales.value.filter { it.numeroContacto == chatActivo.value }
    // Unread count from the sorted messages and that chat's last seen mark, which may be null.
    val cantidadNoLeidosActivo = contarNoLeidos(mensajesChatActivo, vistoPorMiChats[chatActivo.value])
    // Called straight from the composable body, so it runs on every recomposition of the screen
    // with the current bottom flag and unread count.
    actualizarVistoChatActivo(
        chatActivo.value, isAtBottom.value, mensajesLocalesChatActivo, cantidadNoLeidosActivo,
        emailUsuario, vistoPorMiChats, scope
    )

    // The keys include a copy of the seen map. The map object itself never changes, so only a copy
    // lets content changes recompute the list state.
    val estadoChats = remember(historialChats.value, contactosPorNumero, listaEtiquetasGlobal.value, etiquetasPorChat, ordenFiltros, filtrosOcultos, filtroActivo, busquedaContacto, vistoPorMiChats.toMap(), limiteContactos) {
        calcularEstadoChats(
            historialChats.value, contactosPorNumero, listaEtiquetasGlobal.value, etiquetasPorChat,
            ordenFiltros, filtrosOcultos, filtroActivo, busquedaContacto, vistoPorMiChats, limiteContactos
        )
    }

    // Horizontal split: contacts at the set width, a 6 dp drag bar, then the chat or the
    // connection panel taking the rest.
    Row(Modifier.fillMaxSize().background(colorFondo)) {
        // Opening a chat and opening a message both just set the open chat number; the message
        // argument is ignored.
        VistaListaContactos(
            estadoChats = estadoChats,
            contactos = contactosPorNumero,
            chatActivo = chatActivo.value,
            onAbrirChat = { chatActivo.value = it },
            onAbrirMensaje = { numero, _ -> chatActivo.value = numero },
            vistoPorMiChats = vistoPorMiChats,
            estadosPresenciaContactos = estadosPresenciaContactos,
            repositorio = repositorio,
            triggerEtiquetas = triggerEtiquetas.value,
            busquedaContacto = busquedaContacto,
            onBusquedaChange = { busquedaContacto = it },
            filtroActivo = filtroActivo,
            onFiltroChange = { filtroActivo = it },
            listStateContactos = listStateContactos,
            limiteContactos = limiteContactos,
            onLimiteContactosChange = { limiteContactos = it },
            seleccionados = seleccionadosMasivos,
            onSeleccionToggle = { n -> seleccionadosMasivos = if (n in seleccionadosMasivos) seleccionadosMasivos - n else seleccionadosMasivos + n },
            onClearSeleccion = { seleccionadosMasivos = emptySet() },
            onBorrarSeleccionados = { mostrarBorradoMasivo = true },
            onEtiquetarSeleccionados = { mostrarEtiquetadoMasivo = true },
            onAbrirListasEtiquetas = { mostrarListasEtiquetas = true },
            estadoConexion = estadoConexion.value,
            ledColor = ledColor.value,
            onAbrirAjustes = { mostrarAjustes = true },
            onAbrirGestorFlujo = { mostrarGestorFlujo = true },
            onAbrirCorreo = { mostrarModalCorreo = true },
            onVolver = onVolver,
            modifier = Modifier.width(anchoPanelContactos.value).fillMaxHeight(),
            colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
            turquesa = turquesa, dorado = dorado, pantonBlackCaps = pantonBlackCaps
        )
        // Separador que cambia el ancho de la lista
        Box(
            Modifier.width(6.dp).fillMaxHeight()
                .background(if (estaArrastrandoSeparador.value) turquesa else colorBorde)
                .pointerInput(Unit, SeparadorArrastreHandler(estaArrastrandoSeparador, density, anchoPanelContactos))
        )
        // Weight 1 gives this box all the width left after the contacts panel and the bar.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            val chat = chatActivo.value
            // With no open chat the connection panel is shown, whether or not WhatsApp is
            // operational.
            if (chat == null) {
                // On a code request, the full number is the country prefix without its plus sign
                // followed by only the digits typed: prefix "+52" with "55 1234-5678" gives
                // "525512345678". The request flag is set and the old code cleared before the
                // socket request, and the number is saved on IO. The reset path sets its flag and
                // lets the logout call clear it.
                PanelConexionCRM(
                    operativo = operativo, estadoConexion = estadoConexion.value, ledColor = ledColor.value,
                    qrString = qrString.value, mensajeCarga = mensajeCarga.value, codigoVinculacion = codigoVinculacion.value,
                    solicitandoCodigo = solicitandoCodigo.value, telefonoVinculacion = telefonoVinculacion,
                    paisSeleccionado = paisSeleccionado,
                    onPrepararVinculacion = {
                        scope.launch(Dispatchers.IO) { detectarPaisDesdeVinculacion(emailUsuario, telefonoVinculacion, paisSeleccionado) }
                    },
                    onSolicitarCodigo = {
                        val numeroCompleto = paisSeleccionado.value.prefijo.removePrefix("+") + telefonoVinculacion.value.filter { it.isDigit() }
                        solicitandoCodigo.value = true
                        codigoVinculacion.value = ""
                        socketInstance.value?.solicitarCodigoVinculacion(emailUsuario, numeroCompleto)
                        scope.launch(Dispatchers.IO) { guardarNumeroVinculado(emailUsuario, numeroCompleto) }
                    },
                    forzandoReinicio = forzandoReinicio.value,
                    onForzarReinicio = {
                        forzandoReinicio.value = true
                        scope.launch(Dispatchers.IO) { logoutCRM(ktorClient, emailUsuario, forzandoReinicio) }
                    },
                    colorTarjeta = colorTarjeta, colorTexto = colorTexto, turquesa = turquesa, pantonBlackCaps = pantonBlackCaps
                )
            } else {
                // The contact name falls back to the raw number when the contact is unknown or has
                // no name.
                VistaChatActivo(
                    chatActivo = chat,
                    nombreContacto = contactosPorNumero[chat]?.nombre ?: chat,
                    mensajes = mensajesChatActivo,
                    reaccionesMensajes = reaccionesMensajes,
                    estadoPresencia = estadosPresenciaContactos[chat],
                    listStateMensajes = listStateMensajes,
                    repositorio = repositorio, ktorClient = ktorClient, jsonParser = jsonParser, emailUsuario = emailUsuario,
                    socketInstance = socketInstance.value, gestorArchivos = gestorArchivos,
                    listaEtiquetasGlobal = listaEtiquetasGlobal.value, triggerEtiquetas = triggerEtiquetas.value,
                    onTriggerEtiquetas = onTriggerEtiquetas, historialChats = historialChats.value,
                    plantillasEnNube = plantillasEnNube, recordatoriosEnNube = recordatoriosEnNube, menusEnNube = menusEnNube,
                    recordatoriosActivosContactos = recordatoriosActivosContactos, estadosMenusContactos = estadosMenusContactos,
                    bloqueosPorChat = bloqueosPorChat, flujosEnProcesoPorChat = flujosEnProcesoPorChat,
                    listaCatMateriales = listaCatMateriales, listaCatPaquetes = listaCatPaquetes,
                    permisoPaquetes = permisoPaquetes, permisoDrive = permisoDrive,
                    onCerrarChat = { chatActivo.value = null },
                    modifier = Modifier.fillMaxSize(),
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                    turquesa = turquesa, dorado = dorado, morado = morado, rojo = rojo, pantonBlackCaps = pantonBlackCaps
                )
            }
        }
    }

    // ==========================================
    // MODALES
    // ==========================================
    DialogoBorradoMasivoContactosCrm(
        mostrar = mostrarBorradoMasivo, onDismiss = { mostrarBorradoMasivo = false },
        seleccionadosMasivos = seleccionadosMasivos, onClearSeleccion = { seleccionadosMasivos = emptySet() },
        emailUsuario = emailUsuario, ktorClient = ktorClient, historialChats = historialChats.value,
        repositorio = repositorio, onTriggerEtiquetas = onTriggerEtiquetas,
        colorFondo = colorFondo, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps, scope = scope
    )
    // After bulk tagging, the selection is emptied and the trigger bumped so per-chat tags reload.
    ModalEtiquetadoMasivoCRM(
        mostrar = mostrarEtiquetadoMasivo, onDismiss = { mostrarEtiquetadoMasivo = false },
        contactosSeleccionados = seleccionadosMasivos, listaEtiquetasGlobal = listaEtiquetasGlobal.value,
        emailUsuario = emailUsuario, repositorio = repositorio,
        onFinalizado = { seleccionadosMasivos = emptySet(); onTriggerEtiquetas() },
        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
        turquesa = turquesa, verde = verde, dorado = dorado, morado = morado, pantonBlackCaps = pantonBlackCaps
    )
    // The modal is only composed while open, so its filter lists are built fresh each time it
    // shows.
    if (mostrarListasEtiquetas) {
        // Visible filters come first, then hidden base filters and hidden tags that are not
        // already visible, so hidden ones stay listed and can be shown again. Tag names are
        // uppercased here.
        val filtros = estadoChats.todosLosFiltros.let { visibles ->
            visibles + (filtrosBaseCrm + listaEtiquetasGlobal.value.map { FiltroVisual(it.id, it.nombre.uppercase(), it.colorHex, false) })
                .filter { f -> f.id in filtrosOcultos && visibles.none { it.id == f.id } }
        }
        // The modal works with names, and this maps them back to ids, falling back to the name
        // itself; with two filters of the same name, the last one wins.
        val idPorNombre = filtros.associate { it.nombre to it.id }
        // Each change updates state first and then saves a captured copy on IO, so the saved value
        // is the one just set. When toggling, oculto means the item is currently hidden, so it is
        // removed from the hidden set.
        ModalListasEtiquetasCRM(
            nuevaListaNombre = nuevaListaNombre, onNombreChange = { nuevaListaNombre = it },
            nuevaListaColor = nuevaListaColor, onColorChange = { nuevaListaColor = it },
            todosLosFiltros = filtros.map { it.nombre },
            filtrosOcultos = filtros.filter { it.id in filtrosOcultos }.map { it.nombre }.toSet(),
            onToggleVisibilidad = { nombre, oculto ->
                val id = idPorNombre[nombre] ?: nombre
                filtrosOcultos = if (oculto) filtrosOcultos - id else filtrosOcultos + id
                val nuevos = filtrosOcultos
                scope.launch(Dispatchers.IO) { guardarFiltrosOcultos(esDesktop, emailUsuario, nuevos, ktorClient) }
            },
            onCerrar = { mostrarListasEtiquetas = false },
            onCrearLista = {
                val nombre = nuevaListaNombre
                val color = nuevaListaColor
                scope.launch(Dispatchers.IO) {
                    // Name and colour were captured before launching, but the current tag list is
                    // read here, on IO.
                    crearListaEtiquetaCRM(esDesktop, emailUsuario, nombre, color, ktorClient, repositorio, listaEtiquetasGlobal.value,
                        { listaEtiquetasGlobal.value = it }, { nuevaListaNombre = it })
                }
            },
            onReordenar = { nombres ->
                ordenFiltros = nombres.map { idPorNombre[it] ?: it }
                val ids = ordenFiltros
                scope.launch(Dispatchers.IO) { guardarOrdenFiltrosCRM(esDesktop, emailUsuario, ids, ktorClient) }
            },
            onBorrarLista = { nombre ->
                val id = idPorNombre[nombre] ?: nombre
                if (filtrosBaseCrm.none { it.id == id }) {
                    // Base filters cannot be deleted. For a tag list, the action is built and
                    // invoked at once; it updates the tags, the cached tags and the filter order,
                    // given the current automations, templates and broadcasts.
                    BorradoListaCrmExternaAction(
                        onUpdateUI = { tags, orden, _, _, _, _ -> listaEtiquetasGlobal.value = tags; CacheCRM.etiquetas = tags; ordenFiltros = orden },
                        listaEtiquetasGlobal = listaEtiquetasGlobal.value, ordenFiltrosIds = ordenFiltros, etiquetasDelContactoPerfil = emptySet(),
                        nuevasAutos = kotlin.jvm.internal.Ref.ObjectRef<List<AutomatizacionCrm>>().apply { element = automatizacionesEnNube },
                        nuevasTpls = kotlin.jvm.internal.Ref.ObjectRef<List<PlantillaCrm>>().apply { element = plantillasEnNube },
                        nuevasDifs = kotlin.jvm.internal.Ref.ObjectRef<List<DifusionGuardada>>().apply { element = difusionesEnNube },
                        idBorrar = id
                    )()
                    if (filtroActivo == id) filtroActivo = "todos"
                    // Remote and repository deletion runs after the interface has already dropped
                    // the list.
                    scope.launch(Dispatchers.IO) { borrarListaEtiquetaCRM(esDesktop, emailUsuario, id, ktorClient, repositorio) }
                }
            },
            colorFondo = colorFondo, colorTarjeta = colorTarjeta, turquesa = turquesa, verde = verde, colorBorde = colorBorde,
            colorTexto = colorTexto, dorado = dorado, morado = morado, pantonBlackCaps = pantonBlackCaps
        )
    }

    // Settings, Drive, mail and confirmation dialogs share the state above through
    // value-and-setter pairs; deleting a backup marks the list as loading and lets the IO worker
    // replace it. Group chats are contacts whose number contains "@g.us", offered as number and
    // name, with the name falling back to the number.
    ModalesGlobalesCRM(
        scope = scope, repositorio = repositorio, ktorClient = ktorClient, jsonParser = jsonParser, emailUsuario = emailUsuario,
        mostrarAlertaBorradoLocal = mostrarAlertaBorradoLocal, onSetMostrarAlertaBorradoLocal = { mostrarAlertaBorradoLocal = it },
        mostrarModalGestionBackups = mostrarModalGestionBackups, onSetMostrarModalGestionBackups = { mostrarModalGestionBackups = it },
        cargandoListaBackups = cargandoListaBackups, listaBackupsDrive = listaBackupsDrive, tokenDriveActivo = tokenDriveActivo,
        onBorrarBackup = { token, id ->
            cargandoListaBackups = true
            scope.launch(Dispatchers.IO) { borrarBackupDrive(token, id, emailUsuario, ktorClient, { listaBackupsDrive = it }, { cargandoListaBackups = it }) }
        }, cargarBackupsDeDrive = cargarCopiasDrive,
        mostrarAjustes = mostrarAjustes, onSetMostrarAjustes = { mostrarAjustes = it },
        ultimaCopiaDrive = ultimaCopiaDrive.value, procesandoDriveBackup = procesandoDriveBackup, procesandoDriveRestore = procesandoDriveRestore,
        claveAppGmailInput = claveAppGmailInput.value, onClaveAppGmailChange = { claveAppGmailInput.value = it },
        accionPendienteDrive = accionPendienteDrive, onSetAccionPendienteDrive = { accionPendienteDrive = it },
        driveAuthLauncher = driveAuthLauncher, procesarRespaldoDrive = respaldarEnDrive, procesarRestauracionDrive = restaurarDeDrive,
        guardandoCredencial = guardandoCredencial, onSetGuardandoCredencial = { guardandoCredencial = it },
        credencialGuardada = credencialGuardada, onSetCredencialGuardada = { credencialGuardada = it },
        mostrarBotonCatalogo = mostrarBotonCatalogo, onMostrarBotonCatalogoChange = { mostrarBotonCatalogo = it },
        mostrarGestorFlujo = mostrarGestorFlujo, onSetMostrarGestorFlujo = { mostrarGestorFlujo = it },
        mostrarModalCorreo = mostrarModalCorreo, onSetMostrarModalCorreo = { mostrarModalCorreo = it },
        mostrarSelectorMaterialesCorreo = mostrarSelectorMaterialesCorreo, onSetMostrarSelectorMaterialesCorreo = { mostrarSelectorMaterialesCorreo = it },
        sheetState = sheetState,
        correosDestinoLista = emptyList(),
        idCarpetaCrm = idCarpetaCrm, onSetIdCarpetaCrm = { idCarpetaCrm = it },
        historialCarpetasCrm = historialCarpetasCrm, onSetHistorialCarpetasCrm = { historialCarpetasCrm = it },
        cargandoMaterialesCrm = cargandoMaterialesCrm,
        plantillasEnNube = plantillasEnNube, onUpdatePlantillas = { plantillasEnNube = it },
        automatizacionesEnNube = automatizacionesEnNube, onUpdateAutomatizaciones = { automatizacionesEnNube = it },
        difusionesEnNube = difusionesEnNube, onUpdateDifusiones = { difusionesEnNube = it },
        recordatoriosEnNube = recordatoriosEnNube, onUpdateRecordatorios = { recordatoriosEnNube = it },
        menusEnNube = menusEnNube, onUpdateMenus = { menusEnNube = it },
        listaEtiquetasGlobal = listaEtiquetasGlobal.value, onUpdateEtiquetas = { listaEtiquetasGlobal.value = it },
        listaCatMateriales = listaCatMateriales, listaCatPaquetes = listaCatPaquetes, driveItemsCrm = emptyList<DriveItem>(),
        permisoPaquetes = permisoPaquetes, permisoDrive = permisoDrive, tasaSistemaGlobal = tasaSistemaGlobal,
        cargandoGestorFlujo = cargandoGestorFlujo,
        botGlobalActivo = botGlobalActivo.value, onToggleBot = { botGlobalActivo.value = it },
        difusionesGlobalActivo = difusionesGlobalActivo.value, onToggleDifusiones = { difusionesGlobalActivo.value = it },
        recordatoriosGlobalActivo = recordatoriosGlobalActivo.value, onToggleRecordatorios = { recordatoriosGlobalActivo.value = it },
        menusGlobalActivo = menusGlobalActivo.value, onToggleMenus = { menusGlobalActivo.value = it },
        proveedorIAGlobal = proveedorIAGlobal, onUpdateProveedorIA = { proveedorIAGlobal = it },
        iaGlobalActivo = iaGlobalActivo.value, onToggleIA = { iaGlobalActivo.value = it },
        permisoIA = permisoIA, permisoAutoBot = permisoAutoBot, permisoDifusiones = permisoDifusiones,
        permisoRecordatorios = permisoRecordatorios, permisoMenus = permisoMenus,
        gruposDisponibles = contactosLocales.filter { it.numeroContacto.contains("@g.us") }.map { it.numeroContacto to (it.nombre ?: it.numeroContacto) },
        itemParaEliminar = itemParaEliminar, onSetItemParaEliminar = { itemParaEliminar = it },
        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
        dorado = dorado, morado = morado, turquesa = turquesa, verde = verde, azul = azul, rojo = rojo,
        pantonBlackCaps = pantonBlackCaps
    )

    // The flow manager gets the same lists and switches, and split mode follows the desktop flag.
    // Its delete requests only stage itemParaEliminar as a (kind, id, item) triple, which the
    // global modals hold.
    ModalesGestorFlujos(
        cargandoGestorFlujo = cargandoGestorFlujo,
        mostrarGestorFlujo = mostrarGestorFlujo,
        onCerrarGestorFlujo = { mostrarGestorFlujo = false },
        emailUsuario = emailUsuario,
        esModoDividido = esDesktop,
        plantillasEnNube = plantillasEnNube,
        automatizacionesEnNube = automatizacionesEnNube,
        botGlobalActivo = botGlobalActivo.value, onToggleBot = { botGlobalActivo.value = it },
        difusionesGlobalActivo = difusionesGlobalActivo.value, onToggleDifusiones = { difusionesGlobalActivo.value = it },
        permisoAutoBot = permisoAutoBot, permisoDifusiones = permisoDifusiones, permisoRecordatorios = permisoRecordatorios,
        recordatoriosGlobalActivo = recordatoriosGlobalActivo.value, mostrarBotonCatalogo = mostrarBotonCatalogo,
        permisoMenus = permisoMenus, onToggleRecordatorios = { recordatoriosGlobalActivo.value = it },
        onToggleMenus = { menusGlobalActivo.value = it }, menusGlobalActivo = menusGlobalActivo.value,
        proveedorIA = proveedorIAGlobal, onUpdateProveedorIA = { proveedorIAGlobal = it },
        iaGlobalActivo = iaGlobalActivo.value, onToggleIA = { iaGlobalActivo.value = it }, permisoIA = permisoIA,
        menusEnNube = menusEnNube, onUpdateMenus = { menusEnNube = it },
        onRequestDeleteMenu = { id, menu -> itemParaEliminar = Triple("menu", id, menu) },
        onUpdatePlantillas = { plantillasEnNube = it },
        onUpdateAutomatizaciones = { automatizacionesEnNube = it },
        onRequestDeletePlantilla = { id, tpl -> itemParaEliminar = Triple("plantilla", id, tpl) },
        onRequestDeleteAuto = { id, auto -> itemParaEliminar = Triple("automatizacion", id, auto) },
        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
        dorado = dorado, morado = morado, turquesa = turquesa, verde = verde, azul = azul, rojo = rojo,
        pantonBlackCaps = pantonBlackCaps, ktorClient = ktorClient, jsonParser = jsonParser,
        listaCatMateriales = listaCatMateriales, listaCatPaquetes = listaCatPaquetes, tasaSistemaGlobal = tasaSistemaGlobal,
        gruposDisponibles = contactosLocales.filter { it.numeroContacto.contains("@g.us") }.map { it.numeroContacto to (it.nombre ?: it.numeroContacto) },
        listaEtiquetasGlobal = listaEtiquetasGlobal.value,
        difusionesEnNube = difusionesEnNube, onUpdateDifusiones = { difusionesEnNube = it },
        onRequestDeleteDifusion = { id, dif -> itemParaEliminar = Triple("difusion", id, dif) },
        repositorio = repositorio,
        recordatoriosEnNube = recordatoriosEnNube, onUpdateRecordatorios = { recordatoriosEnNube = it },
        onRequestDeleteRecordatorio = { id, rec -> itemParaEliminar = Triple("recordatorio", id, rec) }
    )
}

/**
 * Panel derecho sin chat abierto. Mientras WhatsApp no está operativo muestra el QR que envía el
 * servidor o la vinculación por código (país, número y el código de 8 caracteres); una vez
 * operativo invita a elegir un chat.
 */
@Composable
private fun PanelConexionCRM(
    operativo: Boolean,
    estadoConexion: String,
    ledColor: Color,
    qrString: String,
    mensajeCarga: String?,
    codigoVinculacion: String,
    solicitandoCodigo: Boolean,
    telefonoVinculacion: MutableState<String>,
    paisSeleccionado: MutableState<Pais>,
    onPrepararVinculacion: () -> Unit,
    onSolicitarCodigo: () -> Unit,
    forzandoReinicio: Boolean,
    onForzarReinicio: () -> Unit,
    colorTarjeta: Color,
    colorTexto: Color,
    turquesa: Color,
    pantonBlackCaps: FontFamily
) {
    // Everything is centred in a padded column, and the early return below cuts it short once a
    // chat can be picked.
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A 50 percent corner radius turns the 12 dp square into a round LED.
            Box(Modifier.size(12.dp).clip(RoundedCornerShape(50)).background(ledColor))
            Spacer(Modifier.width(8.dp))
            Text(estadoConexion.uppercase(), color = colorTexto, fontFamily = pantonBlackCaps, fontSize = 14.sp)
        }
        Spacer(Modifier.height(16.dp))
        // The prompt shows only when the connection is operational and no QR is pending; a
        // non-blank QR keeps the pairing view even then.
        if (operativo && qrString.isBlank()) {
            Text("Selecciona un chat para empezar.", color = colorTexto.copy(alpha = 0.6f))
            return@Column
        }
        // Reached only on the pairing path, and runs once each time this part enters composition.
        LaunchedEffect(Unit) { onPrepararVinculacion() }
        // The loading text shows above the QR whenever it is non-null.
        mensajeCarga?.let { Text(it, color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp); Spacer(Modifier.height(12.dp)) }

        // QR: el servidor lo envía como imagen en base64 (data URL)
        if (qrString.isNotBlank()) {
            // Decoded once per QR string rather than on every recomposition; a null result means
            // the string could not be turned into an image.
            val imagen = remember(qrString) { base64ToImageBitmap(qrString) }
            Box(Modifier.size(260.dp).clip(RoundedCornerShape(12.dp)).background(Color.White), contentAlignment = Alignment.Center) {
                if (imagen != null) Image(imagen, "Código QR", Modifier.fillMaxSize().padding(8.dp))
                else ComposableSingletonsPantallaCRM.textoErrorCargarQr(this, IllegalArgumentException(qrString.take(40)))
            }
            Spacer(Modifier.height(8.dp))
            Text("Escanea el código desde WhatsApp > Dispositivos vinculados.", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
        } else if (mensajeCarga != null) {
            // The spinner shows only while loading with no QR yet.
            CircularProgressIndicator(color = turquesa)
        }

        Spacer(Modifier.height(24.dp))
        Text("O VINCULA CON TU NÚMERO", color = colorTexto.copy(alpha = 0.7f), fontFamily = pantonBlackCaps, fontSize = 11.sp)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dropdown's open state is local to this row.
            var abrirPaises by remember { mutableStateOf(false) }
            Box {
                Text(
                    paisSeleccionado.value.prefijo, color = colorTexto,
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(colorTarjeta).clickable { abrirPaises = true }.padding(12.dp)
                )
                DropdownMenu(expanded = abrirPaises, onDismissRequest = { abrirPaises = false }) {
                    // Picking a country writes the shared state, which the code request reads for
                    // the prefix.
                    ListaPaises.todos.forEach { pais ->
                        DropdownMenuItem(text = { Text("${pais.nombre} ${pais.prefijo}") }, onClick = { paisSeleccionado.value = pais; abrirPaises = false })
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // Stores the text as typed; non-digits are stripped only when the full number is
            // built.
            OutlinedTextField(
                value = telefonoVinculacion.value, onValueChange = { telefonoVinculacion.value = it },
                singleLine = true, placeholder = { Text("Número de teléfono") }, modifier = Modifier.width(220.dp)
            )
        }
        Spacer(Modifier.height(12.dp))
        // Enabled only when no request is pending and the input has at least one digit.
        Button(
            onClick = onSolicitarCodigo,
            enabled = !solicitandoCodigo && telefonoVinculacion.value.any { it.isDigit() },
            colors = ButtonDefaults.buttonColors(containerColor = turquesa)
        ) {
            // While a request is pending, the label is swapped for a small spinner.
            if (solicitandoCodigo) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            else Text("SOLICITAR CÓDIGO", fontFamily = pantonBlackCaps)
        }
        // Shown once a code arrives; it is cleared on each new request.
        if (codigoVinculacion.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            Text(codigoVinculacion, color = turquesa, fontFamily = pantonBlackCaps, fontSize = 32.sp)
            Text("Escríbelo en WhatsApp > Dispositivos vinculados > Vincular con número.", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
        }
        // Sesión trabada en el servidor: se cierra allí y el servidor manda un QR nuevo
        Spacer(Modifier.height(16.dp))
        // Disabled while a reset is in progress; the logout call clears the flag.
        TextButton(onClick = onForzarReinicio, enabled = !forzandoReinicio) {
            if (forzandoReinicio) CircularProgressIndicator(Modifier.size(16.dp), color = turquesa, strokeWidth = 2.dp)
            else Text("REINICIAR SESIÓN DE WHATSAPP", color = colorTexto.copy(alpha = 0.6f), fontFamily = pantonBlackCaps, fontSize = 11.sp)
        }
    }
}
