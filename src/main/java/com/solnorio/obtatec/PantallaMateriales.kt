/*
 * Renders the materials screen: a catalog you can search, sort, filter by category and
 * multi-select, a tab with the user's packages and a library backed by Drive. It also hosts the
 * modals for pasting lists, bulk purchase, bulk delete, email, new material and package editing.
 * PantallaMateriales owns all of this state as remembered MutableState holders and seeds the
 * catalog values from CacheMateriales. It passes the holders to the tab composables, the modals
 * and the loader helpers, which write their results back into them. One LaunchedEffect syncs the
 * catalog and packages for the signed-in email, and another loads or searches the current Drive
 * folder while tab 2 is open. Values that must outlive the screen are mirrored into
 * CacheMateriales, and the chosen sort order is stored in Settings under "filtro_orden".
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.crm_whatsapp.cargarDriveItems
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font

// Órdenes del catálogo; el elegido se guarda en la preferencia "filtro_orden"
private val OPCIONES_ORDEN = listOf("A-Z", "Z-A", "Precio", "Seleccionados")

// Filtros de la librería (Drive)
private val FILTROS_DRIVE = listOf("Todos", "Carpetas", "Archivos")

// El router de App.5 vuelve al inicio sin pasar por el perfil.
@Composable
fun PantallaMateriales(onVolver: () -> Unit) = PantallaMateriales(onRegresar = onVolver, onIrAlPerfil = {})

// ==========================================
// PANTALLA DE MATERIALES
// Catálogo (buscar, ordenar, categorías, selección, pegado de listas, compra masiva, correo),
// paquetes del usuario (módulo packer) y librería de Drive (módulo librero). F5 recarga.
// ==========================================
@Composable
fun PantallaMateriales(onRegresar: () -> Unit, onIrAlPerfil: () -> Unit) {
    // The scope is tied to this composition, so the save, delete, purchase and email jobs launched
    // from click handlers below are cancelled if the screen leaves composition before they finish.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val clipboardManager = LocalClipboardManager.current
    val esOscuro = LocalTemaOscuro.current
    // Theme colors are picked on every recomposition from LocalTemaOscuro and passed as plain
    // parameters into the tabs and modals, so switching the theme recolors the whole screen,
    // including any open modal.
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val dorado = ColoresLousm.dorado
    val turquesa = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val gestorArchivos = rememberGestorArchivosLocales()
    val compartidorArchivo = rememberCompartidorArchivoNativo()
    // A Settings instance is remembered so the same store is reused across recompositions. It is
    // only read for the initial sort order and written when the user picks another order in
    // PestanaCatalogo.
    val settings = remember { Settings() }
    // ignoreUnknownKeys lets responses carry fields that the target classes lack without failing
    // decoding. This parser is handed to cargarDriveItems for the library listing.
    val jsonParser = remember { Json { ignoreUnknownKeys = true } }
    // With no signed-in user the email is empty, and both the catalog load and the package load
    // are skipped. The screen then shows whatever CacheMateriales already held.
    val emailActual = LousmFirebase.emailUsuarioActual ?: ""

    // --- Datos del catálogo (se parte de la caché) ---
    val categoriasDisponibles = remember { mutableStateOf(CacheMateriales.categorias) }
    // Like the other holders in this block, this one is seeded from CacheMateriales only on first
    // composition. Later cache changes reach the UI only through explicit writes, such as
    // cargarCatalogoMateriales filling these holders or onMaterialEditado and
    // onAccesosActualizados copying values back.
    val tasaCambio = remember { mutableStateOf(CacheMateriales.tasaCambio) }
    val tiposDisponibles = remember { mutableStateOf(CacheMateriales.tipos) }
    val esAdmin = remember { mutableStateOf(CacheMateriales.esAdmin) }
    val misAccesos = remember { mutableStateOf(CacheMateriales.misAccesos) }
    val lousmCoin = remember { mutableStateOf(CacheMateriales.lousmCoin) }
    val claveGmailUsuario = remember { mutableStateOf(CacheMateriales.claveGmailUsuario) }
    val prefUsarFirmaMaterial = remember { mutableStateOf(CacheMateriales.prefUsarFirmaMaterial) }
    val prefFirmaPaquete = remember { mutableStateOf(CacheMateriales.prefFirmaPaquete) }
    val prefUsarFirmaPaquete = remember { mutableStateOf(CacheMateriales.prefUsarFirmaPaquete) }
    val isPacker = remember { mutableStateOf(CacheMateriales.isPacker) }
    val isPackerExpired = remember { mutableStateOf(CacheMateriales.isPackerExpired) }
    val isBookseller = remember { mutableStateOf(CacheMateriales.isBookseller) }
    val isBooksellerExpired = remember { mutableStateOf(CacheMateriales.isBooksellerExpired) }
    val prefWhatsappSend = remember { mutableStateOf(CacheMateriales.prefWhatsappSend) }
    val prefCustomMessage = remember { mutableStateOf(CacheMateriales.prefCustomMessage) }
    val descuentoCatalogo = remember { mutableStateOf(CacheMateriales.descuentoCatalogo) }
    val mostrarTasaCatalogo = remember { mutableStateOf(CacheMateriales.mostrarTasaCatalogo) }
    val materiales = remember { mutableStateOf(CacheMateriales.materiales) }

    // Selected tab: 0 is the catalog, 1 the packages and 2 the library. The when further down
    // treats any value other than 1 or 2 as the catalog.
    val pestanaNavegacion = remember { mutableStateOf(0) }
    val isRefreshing = remember { mutableStateOf(false) }
    // A counter used only as a LaunchedEffect key. Changing its value restarts both the catalog
    // effect and the library effect, which is how a refresh is requested.
    val triggerRefresco = remember { mutableStateOf(0) }
    val estaCargando = remember { mutableStateOf(false) }
    val mostrarModalExpirado = remember { mutableStateOf(false) }

    // --- Catálogo ---
    val textoBuscador = remember { mutableStateOf("") }
    // The initial order comes from the "filtro_orden" preference and defaults to "A-Z". An unknown
    // stored value still sorts A-Z because the sort's else branch catches it.
    val ordenFiltro = remember { mutableStateOf(settings.getString("filtro_orden", "A-Z")) }
    val menuOrdenExpandido = remember { mutableStateOf(false) }
    val categoriaSeleccionada = remember { mutableStateOf("") }
    // Ids of the selected materials. A non-empty set turns on selection mode for the cards and
    // shows the bulk-action bar.
    val seleccionados = remember { mutableStateOf<Set<String>>(emptySet()) }
    val materialEnDetalle = remember { mutableStateOf<MaterialItem?>(null) }
    val listStateMateriales = rememberLazyListState()
    // The toast text: an empty string hides it. The companion colorNotificacionPegado holds a
    // color name such as "verde" or "rojo" that ToastLousm interprets.
    val mostrarNotificacionPegado = remember { mutableStateOf("") }
    val colorNotificacionPegado = remember { mutableStateOf("verde") }
    val mostrarModalPegado = remember { mutableStateOf(false) }
    val textoPegado = remember { mutableStateOf("") }
    val procesandoEnvioImagen = remember { mutableStateOf(false) }
    val mostrarModalCompraMasiva = remember { mutableStateOf(false) }
    val mostrarModalBorrarMasivo = remember { mutableStateOf(false) }

    // --- Correo ---
    val mostrarAlertaSinClaveCorreo = remember { mutableStateOf(false) }
    // Ids of the materials to attach, as given by whoever opens the modal. The email modal keeps
    // only the ids that still exist in materiales.
    val materialesAdjuntosCorreo = remember { mutableStateOf<List<String>>(emptyList()) }
    val mostrarModalCorreoCatalogo = remember { mutableStateOf(false) }
    val correoDestinatarios = remember { mutableStateOf("") }
    val correoAsunto = remember { mutableStateOf("") }
    val correoMensajeTexto = remember { mutableStateOf("") }
    val enviandoCorreo = remember { mutableStateOf(false) }
    val exitoCorreo = remember { mutableStateOf(false) }
    val errorCorreo = remember { mutableStateOf("") }

    // --- Alta de material (administrador) ---
    val mostrarModalAlta = remember { mutableStateOf(false) }
    val nuevoTitle = remember { mutableStateOf("") }
    val nuevoPrice = remember { mutableStateOf("") }
    val nuevoLink = remember { mutableStateOf("") }
    val nuevoCategory = remember { mutableStateOf("") }
    val nuevoContent = remember { mutableStateOf("") }
    val nuevoAvailable = remember { mutableStateOf(true) }
    val nuevoTypes = remember { mutableStateOf<List<String>>(emptyList()) }
    val nuevaPortadaBytes = remember { mutableStateOf<ByteArray?>(null) }
    val errorAlta = remember { mutableStateOf("") }
    val usuariosACopiarAcceso = remember { mutableStateOf<List<String>>(emptyList()) }

    // --- Paquetes ---
    val misPaquetes = remember { mutableStateOf(CacheMateriales.misPaquetes) }
    // Null means the package form creates a new package. A non-null value makes the form edit that
    // package and drives the effects in ModalPaquete that load its image options and stored cover.
    val paqueteEnEdicion = remember { mutableStateOf<PaqueteItem?>(null) }
    val nuevoPaqueteNombre = remember { mutableStateOf("") }
    val nuevoPaquetePrecio = remember { mutableStateOf("") }
    val nuevoPaqueteTipo = remember { mutableStateOf<List<String>>(emptyList()) }
    // "packs" is the default category for a new package and is restored each time the new-package
    // form is opened.
    val nuevoPaqueteCategoria = remember { mutableStateOf("packs") }
    val nuevoPaqueteContenido = remember { mutableStateOf("") }
    val nuevoPaqueteContenidoCompartir = remember { mutableStateOf("") }
    val cursosEtiquetados = remember { mutableStateOf<List<MaterialItem>>(emptyList()) }
    val nuevaPortadaBytesPaquete = remember { mutableStateOf<ByteArray?>(null) }
    // Extension of the chosen cover file, "jpg" until the media picker records another one. It is
    // shown in the form label and passed to guardarPaquete.
    val nuevaPortadaExtPaquete = remember { mutableStateOf("jpg") }
    val nuevoPaqueteUsarImagenEnvio = remember { mutableStateOf(false) }
    val nuevoPaqueteUsarImagenCompartir = remember { mutableStateOf(true) }
    val busquedaMaterial = remember { mutableStateOf("") }
    val mostrarModalAltaPaquete = remember { mutableStateOf(false) }
    val paqueteABorrarConfirmacion = remember { mutableStateOf<PaqueteItem?>(null) }
    val textoPegadoPaquete = remember { mutableStateOf("") }
    val mostrarNotificacionPegadoPaquete = remember { mutableStateOf<String?>(null) }
    // Local path of the stored cover while editing a package. Only its file name is shown in the
    // form, and borrarPaqueteSeguro also receives it.
    val rutaPreviewLocalModal = remember { mutableStateOf<String?>(null) }

    // --- Librería (Drive) ---
    val idCarpetaActual = remember { mutableStateOf("") }
    // Stack of the folders visited before the current one. The back button pops its last entry.
    val historialCarpetas = remember { mutableStateOf<List<String>>(emptyList()) }
    val buscadorDrive = remember { mutableStateOf("") }
    val filtroDriveSeleccionado = remember { mutableStateOf("Todos") }
    val driveItems = remember { mutableStateOf<List<DriveItem>>(emptyList()) }
    val cargandoDrive = remember { mutableStateOf(false) }

    // Carga del catálogo: una vez por sesión, o de nuevo tras F5 / refrescar
    LaunchedEffect(triggerRefresco.value) {
        // Nothing is loaded without a signed-in email, so an empty email leaves both the catalog
        // and the packages as the cache had them.
        if (emailActual.isBlank()) return@LaunchedEffect
        // A different account than the one last synced drops the cached packages and clears the
        // synced flag. This forces the package load below, so another user's packages are never
        // shown.
        if (CacheMateriales.emailSincronizado != emailActual) {
            CacheMateriales.paquetesSincronizados = false
            misPaquetes.value = emptyList()
            CacheMateriales.misPaquetes = emptyList()
        }
        // The catalog is fetched only when the cache has never synced or synced another account. A
        // rerun caused by triggerRefresco alone therefore reloads only if something has reset
        // these cache flags.
        if (!CacheMateriales.sincronizadoUnaVez || CacheMateriales.emailSincronizado != emailActual) {
            isRefreshing.value = true
            try {
                // cargarCatalogoMateriales receives the state holders themselves and runs on the
                // IO dispatcher. The effect waits for it before recording the synced email.
                withContext(Dispatchers.IO) {
                    cargarCatalogoMateriales(
                        emailActual, categoriasDisponibles, tasaCambio, tiposDisponibles, esAdmin, misAccesos, lousmCoin,
                        claveGmailUsuario, prefUsarFirmaMaterial, prefFirmaPaquete, prefUsarFirmaPaquete, isPacker, isPackerExpired,
                        isBookseller, isBooksellerExpired, prefWhatsappSend, prefCustomMessage, descuentoCatalogo, mostrarTasaCatalogo, materiales
                    )
                }
                // The email is recorded only after a successful load. After an exception the
                // mismatch remains, so the next run of this effect tries again.
                CacheMateriales.emailSincronizado = emailActual
            } catch (e: Exception) {
                // The message starts with the warning sign, so ToastLousm shows it gold even
                // though the color is set to "rojo". The notification effect then hides it by
                // itself.
                mostrarNotificacionPegado.value = "⚠️ No se pudo cargar el catálogo."
                colorNotificacionPegado.value = "rojo"
            }
            // The spinner is turned off on both success and failure, because this line runs after
            // the try/catch. Cancelling the effect skips it.
            isRefreshing.value = false
        }
        // Packages load independently of the catalog and only while the flag is false. The flag is
        // set only after a successful fetch, so a failure retries on the next run.
        if (!CacheMateriales.paquetesSincronizados) {
            try {
                val paquetes = withContext(Dispatchers.IO) { LousmFirebase.obtenerPaquetes(emailActual) }
                misPaquetes.value = paquetes
                CacheMateriales.misPaquetes = paquetes
                CacheMateriales.paquetesSincronizados = true
            } catch (e: Exception) {
                mostrarNotificacionPegado.value = "⚠️ No se pudieron cargar tus paquetes."
                colorNotificacionPegado.value = "rojo"
            }
        }
    }

    // Librería: la carpeta actual (de la caché si ya se abrió) o la búsqueda
    LaunchedEffect(pestanaNavegacion.value, idCarpetaActual.value, buscadorDrive.value, triggerRefresco.value) {
        // The library loads nothing until its tab is open. Opening tab 2 changes a key, which
        // restarts this effect.
        if (pestanaNavegacion.value != 2) return@LaunchedEffect
        val enCache = CacheMateriales.driveCache[idCarpetaActual.value]
        // Browsing a folder without a search uses the cached listing, if one exists, without a
        // network call. Any non-blank search always goes to the network.
        if (buscadorDrive.value.isBlank() && enCache != null) {
            driveItems.value = enCache
            return@LaunchedEffect
        }
        // Espera a que se deje de escribir antes de buscar
        if (buscadorDrive.value.isNotBlank()) delay(400)
        cargandoDrive.value = true
        // cargarDriveItems is handed the search text, the listing and the loading flag as state
        // holders, and fills them from the IO dispatcher.
        withContext(Dispatchers.IO) { cargarDriveItems(idCarpetaActual.value, ktorClient, jsonParser, buscadorDrive, driveItems, cargandoDrive) }
        // Results are re-sorted after loading: folders come first, and then items are ordered by
        // name through NameComparator.
        driveItems.value = driveItems.value.sortedWith(FoldersFirstComparator.then(NameComparator))
        // Only plain folder listings are cached, under the folder id. Search results are never
        // stored, so clearing the search shows the folder's own listing again.
        if (buscadorDrive.value.isBlank()) CacheMateriales.driveCache[idCarpetaActual.value] = driveItems.value
    }

    // Los avisos de pegado y compra se ocultan solos
    LaunchedEffect(mostrarNotificacionPegado.value) { limpiarNotificacionPegado(mostrarNotificacionPegado) }

    // Un cambio hecho en el detalle llega a la lista y a la caché
    val onMaterialEditado: (MaterialItem) -> Unit = { mat ->
        materiales.value = materiales.value.map { if (it.id == mat.id) mat else it }
        CacheMateriales.materiales = materiales.value
    }
    // Called from the detail screen after access changes. Besides the access list, it copies the
    // coin balance from CacheMateriales into the header, so a purchase made in the detail screen
    // shows the new balance here.
    val onAccesosActualizados: (List<String>) -> Unit = { lista ->
        misAccesos.value = lista
        CacheMateriales.misAccesos = lista
        lousmCoin.value = CacheMateriales.lousmCoin
    }
    // El correo pide la clave de aplicación de Gmail del perfil
    val abrirCorreo: (List<String>) -> Unit = { ids ->
        if (claveGmailUsuario.value.isBlank()) {
            // Without a Gmail application key the email modal never opens. The alert instead
            // offers a route to the profile through onIrAlPerfil.
            mostrarAlertaSinClaveCorreo.value = true
        } else {
            // The attachment ids and a cleared error are set before the modal becomes visible, so
            // it never shows an error from an earlier attempt.
            materialesAdjuntosCorreo.value = ids
            errorCorreo.value = ""
            mostrarModalCorreoCatalogo.value = true
        }
    }

    // The Box below must hold focus to receive the F5 key events. The requester is shared by
    // composition and the effect that asks for focus.
    val focusRequester = remember { FocusRequester() }
    // Focus is requested again whenever the detail screen opens or closes. While the detail screen
    // is shown the requester is not attached to anything, so requestFocus throws, and the empty
    // catch absorbs that.
    LaunchedEffect(materialEnDetalle.value) { try { focusRequester.requestFocus() } catch (e: Exception) { } }

    val detalle = materialEnDetalle.value
    // The detail screen replaces the whole main view. The modals declared after this if/else are
    // still composed, so the email modal opened from the detail screen appears over it.
    if (detalle != null) {
        PantallaDetalleMateriales(
            material = detalle, esAdmin = esAdmin.value, misAccesos = misAccesos.value,
            categoriasDisponibles = categoriasDisponibles.value, tiposDisponibles = tiposDisponibles.value,
            descuentoCatalogo = descuentoCatalogo.value, mostrarTasaCatalogo = mostrarTasaCatalogo.value, tasaCambio = tasaCambio.value,
            saldoLousmCoin = lousmCoin.value, prefUsarFirmaMaterial = prefUsarFirmaMaterial, prefCustomMessage = prefCustomMessage,
            prefWhatsappSend = prefWhatsappSend, gestorArchivos = gestorArchivos,
            onVolver = { materialEnDetalle.value = null },
            onMaterialEditado = onMaterialEditado,
            onAccesosActualizados = onAccesosActualizados,
            onCopiarMaterial = { mat ->
                // Nuevo material con los datos de este y el acceso de sus mismos usuarios
                materialEnDetalle.value = null
                nuevoTitle.value = mat.title
                nuevoPrice.value = mat.price.toString()
                nuevoLink.value = mat.link
                nuevoCategory.value = mat.category
                nuevoContent.value = mat.content
                nuevoAvailable.value = mat.available
                nuevoTypes.value = mat.type
                nuevaPortadaBytes.value = null
                errorAlta.value = ""
                estaCargando.value = true
                scope.launch(Dispatchers.IO) { cargarUsuariosACopiarAcceso(mat, usuariosACopiarAcceso, mostrarModalAlta, estaCargando) }
            },
            onEnviarCorreo = { mat -> abrirCorreo(listOf(mat.id)) }
        )
    } else {
        // The key handler sits on the outermost Box so F5 works from any tab. RefrescoF5Materiales
        // is given the tab, the folder, the spinner and the refresh counter.
        Box(
            modifier = Modifier.fillMaxSize().background(colorFondo)
                .onKeyEvent(RefrescoF5Materiales(pestanaNavegacion, idCarpetaActual, isRefreshing, triggerRefresco))
                .focusRequester(focusRequester).focusable()
        ) {
            Column(modifier = Modifier.fillMaxSize().padding(top = 12.dp)) {
                // --- Cabecera ---
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onRegresar) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = colorTexto) }
                    Text("MATERIALES", modifier = Modifier.weight(1f), color = colorTexto, fontSize = 20.sp, fontFamily = pantonBlackCaps)
                    // Shows the balance from the lousmCoin holder, which changes through the
                    // catalog load, onAccesosActualizados and the bulk purchase callback.
                    Text("${lousmCoin.value} LOUSM COINS", color = dorado, fontSize = 12.sp, fontFamily = pantonBlackCaps)
                    // F5 recarga (RefrescoF5Materiales); mientras tanto se ve el indicador
                    if (isRefreshing.value) {
                        CircularProgressIndicator(modifier = Modifier.padding(horizontal = 12.dp).size(18.dp), strokeWidth = 2.dp, color = dorado)
                    }
                    if (esAdmin.value) {
                        // A new material starts from a blank form. It also clears
                        // usuariosACopiarAcceso, so the access list left by an earlier copy is not
                        // applied to an unrelated material.
                        IconButton(onClick = {
                            nuevoTitle.value = ""; nuevoPrice.value = ""; nuevoLink.value = ""; nuevoCategory.value = ""
                            nuevoContent.value = ""; nuevoAvailable.value = true; nuevoTypes.value = emptyList()
                            nuevaPortadaBytes.value = null; errorAlta.value = ""; usuariosACopiarAcceso.value = emptyList()
                            mostrarModalAlta.value = true
                        }) { Icon(Icons.Default.Add, "Nuevo material", tint = turquesa) }
                    }
                }

                // --- Pestañas: catálogo, paquetes (packer) y librería (librero) ---
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The catalog tab is always listed. Packages appear for packers or admins and
                    // the library for booksellers or admins, and each tab keeps its fixed index
                    // whatever the others do.
                    val pestanas = listOf(0 to "CATÁLOGO") +
                        (if (isPacker.value || esAdmin.value) listOf(1 to "MIS PAQUETES") else emptyList()) +
                        (if (isBookseller.value || esAdmin.value) listOf(2 to "LIBRERÍA") else emptyList())
                    // Clicking a tab only changes pestanaNavegacion. The when below and the
                    // library effect react to that value.
                    pestanas.forEach { (indice, nombre) ->
                        val activa = pestanaNavegacion.value == indice
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(if (activa) turquesa else colorTarjeta)
                                .clickable { pestanaNavegacion.value = indice }.padding(horizontal = 14.dp, vertical = 8.dp)
                        ) { Text(nombre, color = if (activa) Color.White else colorTexto, fontSize = 11.sp, fontFamily = pantonBlackCaps) }
                    }
                }

                // The content follows the stored index, not the visible tab list. Index 1 shows
                // packages, 2 the library, and anything else the catalog.
                when (pestanaNavegacion.value) {
                    // PestanaPaquetes gets the package list and the sending and expiry state. It
                    // only raises the new and edit actions, while the form itself lives in
                    // ModalPaquete at the end of this screen.
                    1 -> PestanaPaquetes(
                        misPaquetes, colorTexto, colorTarjeta, dorado, pantonBlackCaps, gestorArchivos, compartidorArchivo, scope,
                        clipboardManager, uriHandler, prefUsarFirmaPaquete, prefFirmaPaquete, prefWhatsappSend, procesandoEnvioImagen,
                        isPackerExpired, mostrarModalExpirado, paqueteABorrarConfirmacion,
                        onNuevoPaquete = {
                            validarPermisosMóduloPaquetes(scope, isPackerExpired, mostrarModalExpirado) {
                                // These resets run only when the permission check lets the action
                                // through. A new package then starts with no edit target, empty
                                // fields, the category "packs", "jpg", image sending off and image
                                // promotion on.
                                paqueteEnEdicion.value = null; nuevoPaqueteNombre.value = ""; nuevoPaquetePrecio.value = ""
                                nuevoPaqueteTipo.value = emptyList(); nuevoPaqueteCategoria.value = "packs"; nuevoPaqueteContenido.value = ""
                                nuevoPaqueteContenidoCompartir.value = ""; cursosEtiquetados.value = emptyList(); nuevaPortadaBytesPaquete.value = null
                                nuevaPortadaExtPaquete.value = "jpg"; nuevoPaqueteUsarImagenEnvio.value = false; nuevoPaqueteUsarImagenCompartir.value = true
                                busquedaMaterial.value = ""; rutaPreviewLocalModal.value = null
                                mostrarModalAltaPaquete.value = true
                            }
                        },
                        editar = { p ->
                            PaqueteValidarEditarAccion(
                                p, paqueteEnEdicion, nuevoPaqueteNombre, nuevoPaquetePrecio, nuevoPaqueteTipo, nuevoPaqueteCategoria,
                                nuevoPaqueteContenido, nuevoPaqueteContenidoCompartir, cursosEtiquetados, nuevaPortadaBytesPaquete, busquedaMaterial,
                                mostrarModalAltaPaquete, scope, isPackerExpired, mostrarModalExpirado
                            )
                        }
                    )
                    // The library tab: a header with back navigation and search, type filter
                    // chips, then the listing.
                    2 -> Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The back button appears only after at least one folder has been
                            // opened.
                            if (historialCarpetas.value.isNotEmpty()) {
                                // Vuelve a la carpeta anterior del historial
                                IconButton(onClick = {
                                    idCarpetaActual.value = historialCarpetas.value.last()
                                    historialCarpetas.value = historialCarpetas.value.dropLast(1)
                                    buscadorDrive.value = ""
                                }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Carpeta anterior", tint = dorado) }
                            }
                            // Typing here changes a key of the library effect, which debounces and
                            // runs the search.
                            CampoBusqueda(buscadorDrive, "Buscar en la librería...", colorTexto, colorTarjeta, dorado, Modifier.weight(1f))
                        }
                        // These filters act only on the loaded listing and never trigger a new
                        // request.
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
                            items(FILTROS_DRIVE) { filtro ->
                                ChipFiltro(filtro, filtroDriveSeleccionado.value == filtro, colorTexto, colorTarjeta, turquesa) { filtroDriveSeleccionado.value = filtro }
                            }
                        }
                        // The spinner follows the cargandoDrive flag that cargarDriveItems
                        // receives.
                        if (cargandoDrive.value) CircularProgressIndicator(modifier = Modifier.size(22.dp).align(Alignment.CenterHorizontally), color = dorado)
                        val visibles = driveItems.value.filter {
                            val esCarpeta = it.mimeType == "application/vnd.google-apps.folder"
                            when (filtroDriveSeleccionado.value) { "Carpetas" -> esCarpeta; "Archivos" -> !esCarpeta; else -> true }
                        }
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
                            // Items are keyed by Drive id. LazyColumn rejects duplicate keys, so
                            // an id repeated within one listing would fail here.
                            itemsIndexed(visibles, key = { _, it -> it.id }) { index, item ->
                                ContenidoItemMaterial(
                                    item, index, dorado, uriHandler, historialCarpetas, idCarpetaActual, buscadorDrive, filtroDriveSeleccionado,
                                    scope, clipboardManager, colorTexto, prefUsarFirmaMaterial,
                                    prefCustomMessage, prefWhatsappSend, isBooksellerExpired, mostrarModalExpirado
                                )
                            }
                            // The empty message waits until loading ends, so a folder is not
                            // reported empty while its request is still running.
                            if (visibles.isEmpty() && !cargandoDrive.value) item { Text("Sin archivos aquí.", color = colorTexto.copy(alpha = 0.5f), fontSize = 13.sp) }
                        }
                    }
                    else -> PestanaCatalogo(
                        materiales = materiales.value, esAdmin = esAdmin.value, misAccesos = misAccesos.value, seleccionados = seleccionados,
                        textoBuscador = textoBuscador, ordenFiltro = ordenFiltro, menuOrdenExpandido = menuOrdenExpandido, settings = settings,
                        categoriaSeleccionada = categoriaSeleccionada, categoriasDisponibles = categoriasDisponibles.value,
                        listStateMateriales = listStateMateriales, colorFondo = colorFondo, colorTexto = colorTexto, colorTarjeta = colorTarjeta,
                        dorado = dorado, turquesa = turquesa, pantonBlackCaps = pantonBlackCaps,
                        onPegarLista = { textoPegado.value = ""; mostrarModalPegado.value = true },
                        onComprarSeleccion = { mostrarModalCompraMasiva.value = true },
                        onBorrarSeleccion = { mostrarModalBorrarMasivo.value = true },
                        onCorreoSeleccion = { abrirCorreo(seleccionados.value.toList()) }
                    ) { lista, index ->
                        PantallaMaterialesItemContent(
                            items = lista, index = index, modoSeleccion = seleccionados.value.isNotEmpty(), seleccionados = seleccionados.value,
                            setSeleccionados = { seleccionados.value = it }, esAdmin = esAdmin.value, misAccesos = misAccesos.value.toSet(),
                            gestorArchivos = gestorArchivos, colorFondo = colorFondo, colorTexto = colorTexto, dorado = dorado,
                            pantonBlackCaps = pantonBlackCaps, categoriasDisponibles = categoriasDisponibles.value,
                            descuentoCatalogo = descuentoCatalogo.value, mostrarTasaCatalogo = mostrarTasaCatalogo.value, tasaCambio = tasaCambio.value,
                            tiposDisponibles = tiposDisponibles.value.map { it.nombre }, scope = scope,
                            // En escritorio la portada se copia al portapapeles para pegarla en el chat
                            compartidorBase64 = { _, urlImagen -> copiarImagenNativa(urlImagen) },
                            uriHandler = uriHandler, clipboardManager = clipboardManager, claveGmailUsuario = claveGmailUsuario.value,
                            setMostrarAlertaSinClaveCorreo = { mostrarAlertaSinClaveCorreo.value = it },
                            setMaterialesAdjuntosCorreo = { materialesAdjuntosCorreo.value = it },
                            setMostrarModalCorreoCatalogo = { errorCorreo.value = ""; mostrarModalCorreoCatalogo.value = it },
                            procesandoEnvioImagen = procesandoEnvioImagen.value, setProcesandoEnvioImagen = { procesandoEnvioImagen.value = it },
                            prefUsarFirmaMaterial = prefUsarFirmaMaterial.value, prefCustomMessage = prefCustomMessage.value,
                            prefWhatsappSend = prefWhatsappSend.value, setMaterialEnDetalle = { materialEnDetalle.value = it }
                        )
                    }
                }
            }

            // A message that starts with the warning sign is shown in gold whatever color was set.
            // Any other message uses colorNotificacionPegado. The toast is pinned to the bottom of
            // the Box.
            ToastLousm(
                mensaje = mostrarNotificacionPegado.value, mostrar = mostrarNotificacionPegado.value.isNotBlank(),
                tipoColor = if (mostrarNotificacionPegado.value.startsWith("⚠️")) "dorado" else colorNotificacionPegado.value,
                modifier = Modifier.align(Alignment.BottomCenter)
            )
            // Declared last inside the Box, so the loader draws above the tabs while estaCargando
            // is true.
            LoaderLousm(mostrar = estaCargando.value)
        }
    }

    // --- Pegar una lista de cursos para seleccionarlos ---
    CustomModal(mostrar = mostrarModalPegado.value, onDismiss = { mostrarModalPegado.value = false }, titulo = "PEGAR LISTA DE CURSOS") {
        // Pasting selects courses by title, one per line. The matching is done by
        // procesarTextoCopiado.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Pega los nombres de los cursos, uno por línea. Se seleccionan los que coinciden con tu catálogo.", color = colorTexto.copy(alpha = 0.8f), fontSize = 13.sp, style = estiloPantonLight)
            CampoTextoModal(textoPegado, "Un curso por línea...", colorTexto, colorBorde, dorado, lineas = 6)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // An empty clipboard, or a clipboard without text, leaves an empty field, which
                // keeps the SELECCIONAR button disabled.
                BotonTrueWin("PEGAR", onClick = { textoPegado.value = clipboardManager.getText()?.text ?: "" }, modifier = Modifier.weight(1f), estilo = EstilosBoton.brandDark)
                // Disabled for a blank field. Clicking closes the modal, shows the loader and
                // presets a green toast before the work starts.
                BotonTrueWin("SELECCIONAR", modifier = Modifier.weight(1f), estilo = EstilosBoton.azul, habilitado = textoPegado.value.isNotBlank(), onClick = {
                    mostrarModalPegado.value = false
                    estaCargando.value = true
                    colorNotificacionPegado.value = "verde"
                    scope.launch(Dispatchers.Default) {
                        // Runs on Dispatchers.Default with the catalog, access list, selection,
                        // search, order, list state and loader flag. It can therefore change the
                        // selection and what the catalog shows.
                        procesarTextoCopiado(
                            textoPegado.value, materiales, esAdmin, misAccesos, seleccionados, settings, scope,
                            mostrarNotificacionPegado, textoBuscador, ordenFiltro, listStateMateriales, estaCargando
                        )
                    }
                })
            }
        }
    }

    // --- Compra masiva con LousmCoin de lo seleccionado que aún no es tuyo ---
    val materialesNoComprados = materiales.value.filter { it.id in seleccionados.value && it.id !in misAccesos.value }
    // Each price is discounted and rounded to cents before adding. For example, 9.99 with a 0.1
    // discount gives 8.991, then 899.1, which rint turns into 899, so 8.99. Math.rint sends exact
    // halves to the even cent.
    val costoMasivo = materialesNoComprados.sumOf { Math.rint(it.price * (1.0 - descuentoCatalogo.value) * 100.0) / 100.0 }
    // The confirmation opens only when the flag is set and something is still unpaid. A selection
    // made only of owned materials never shows it.
    CompraLousmCoin(
        mostrarModalConfirmacion = mostrarModalCompraMasiva.value && materialesNoComprados.isNotEmpty(),
        onSetMostrarModalConfirmacion = { mostrarModalCompraMasiva.value = it },
        costo = costoMasivo,
        costoOriginal = materialesNoComprados.sumOf { it.price },
        saldoActual = lousmCoin.value,
        tituloArticulo = "${materialesNoComprados.size} materiales",
        emailUsuario = emailActual,
        ktorClient = ktorClient,
        onCompraExitosa = {
            lousmCoin.value = CacheMateriales.lousmCoin
            val comprados = materialesNoComprados
            scope.launch(Dispatchers.IO) { actualizarAccesosUsuario(comprados, misAccesos, seleccionados, mostrarNotificacionPegado, colorNotificacionPegado) }
        },
        onMostrarToast = { msg, color -> colorNotificacionPegado.value = color; mostrarNotificacionPegado.value = msg }
    )

    // --- Borrado de los materiales seleccionados (administrador) ---
    ModalAdvertenciaLousm(
        mostrar = mostrarModalBorrarMasivo.value,
        onDismiss = { mostrarModalBorrarMasivo.value = false },
        onContinuar = {
            estaCargando.value = true
            scope.launch(Dispatchers.IO) { borrarMaterialesSeleccionados(seleccionados, materiales, mostrarModalBorrarMasivo, estaCargando) }
        },
        titulo = "ELIMINAR MATERIALES",
        subtitulo = "${seleccionados.value.size} seleccionados",
        textoLargo = "Se borrarán los materiales, sus portadas y el acceso que tenían los usuarios. Esta acción no se puede deshacer."
    )

    // --- Sin clave de Gmail no hay correo ---
    ModalAdvertenciaLousm(
        mostrar = mostrarAlertaSinClaveCorreo.value,
        onDismiss = { mostrarAlertaSinClaveCorreo.value = false },
        onContinuar = { mostrarAlertaSinClaveCorreo.value = false; onIrAlPerfil() },
        titulo = "FALTA TU CLAVE DE GMAIL",
        subtitulo = "Configúrala en tu Perfil",
        textoLargo = "Para enviar materiales por correo necesitas la Clave de Aplicación de tu cuenta de Gmail. Agrégala en tu Perfil y vuelve a intentarlo."
    )

    // --- Plan del módulo vencido ---
    ModalAdvertenciaLousm(
        mostrar = mostrarModalExpirado.value,
        onDismiss = { mostrarModalExpirado.value = false },
        onContinuar = { mostrarModalExpirado.value = false; onIrAlPerfil() },
        titulo = "TU PLAN VENCIÓ",
        subtitulo = "Módulo desactivado",
        textoLargo = "El plan de este módulo venció. Renueva tu suscripción desde tu Perfil para seguir usándolo."
    )

    // --- Correo con los materiales elegidos ---
    CustomModal(mostrar = mostrarModalCorreoCatalogo.value, onDismiss = { if (!enviandoCorreo.value) mostrarModalCorreoCatalogo.value = false }, titulo = "ENVIAR POR CORREO") {
        // The attachments are matched against the loaded catalog, so ids that are not in
        // materiales are dropped from both the list shown and the email.
        val adjuntos = materiales.value.filter { it.id in materialesAdjuntosCorreo.value }
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(adjuntos.joinToString("\n") { "• ${it.title}" }, color = colorTexto, fontSize = 12.sp)
            CampoTextoModal(correoDestinatarios, "Correos de destino, separados por coma", colorTexto, colorBorde, dorado)
            CampoTextoModal(correoAsunto, "Asunto", colorTexto, colorBorde, dorado)
            CampoTextoModal(correoMensajeTexto, "Mensaje", colorTexto, colorBorde, dorado, lineas = 4)
            if (errorCorreo.value.isNotBlank()) Text(errorCorreo.value, color = ColoresLousm.rojo, fontSize = 12.sp)
            if (exitoCorreo.value) Text("✓ Correo enviado", color = ColoresLousm.verde, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            val destinatarios = correoDestinatarios.value.split(",", ";", " ", "\n").map { it.trim() }.filter { it.contains("@") }
            // Sending requires that no send is running, at least one recipient remains after the
            // split, and at least one attachment exists.
            BotonTrueWin(
                if (enviandoCorreo.value) "ENVIANDO..." else "ENVIAR", modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.dorado,
                habilitado = !enviandoCorreo.value && destinatarios.isNotEmpty() && adjuntos.isNotEmpty(),
                onClick = {
                    enviandoCorreo.value = true
                    errorCorreo.value = ""
                    scope.launch(Dispatchers.IO) {
                        // enviarCorreoCatalogo gets the recipients, the text fields, the success,
                        // sending and error holders, and a callback that closes the modal.
                        enviarCorreoCatalogo(
                            adjuntos.toSet(), emailActual, destinatarios, ktorClient, correoMensajeTexto, correoAsunto, exitoCorreo,
                            enviandoCorreo, { mostrarModalCorreoCatalogo.value = false }, errorCorreo
                        )
                    }
                }
            )
        }
    }

    // --- Alta de material (administrador) ---
    ModalAltaMaterial(
        mostrarModalAlta, nuevoTitle, nuevoPrice, nuevoLink, nuevoCategory, nuevoContent, nuevoAvailable, nuevoTypes, nuevaPortadaBytes,
        errorAlta, usuariosACopiarAcceso, estaCargando, materiales, categoriasDisponibles.value, tiposDisponibles.value,
        colorTexto, colorBorde, dorado, scope
    )

    // --- Alta / edición de paquete y su borrado ---
    ModalPaquete(
        emailActual, gestorArchivos, scope, estaCargando, materiales, esAdmin, misAccesos, tiposDisponibles.value, paqueteEnEdicion,
        nuevoPaqueteNombre, nuevoPaquetePrecio, nuevoPaqueteTipo, nuevoPaqueteCategoria, nuevoPaqueteContenido, nuevoPaqueteContenidoCompartir,
        cursosEtiquetados, nuevaPortadaBytesPaquete, nuevaPortadaExtPaquete, nuevoPaqueteUsarImagenEnvio, nuevoPaqueteUsarImagenCompartir,
        busquedaMaterial, mostrarModalAltaPaquete, misPaquetes, textoPegadoPaquete, mostrarNotificacionPegadoPaquete, rutaPreviewLocalModal,
        colorTexto, colorBorde, dorado, turquesa, clipboardManager
    )
    // The package is read once into a local value, so the confirm callback acts on the package
    // that the dialog shows.
    val paqueteABorrar = paqueteABorrarConfirmacion.value
    ModalAdvertenciaLousm(
        mostrar = paqueteABorrar != null,
        onDismiss = { paqueteABorrarConfirmacion.value = null },
        onContinuar = {
            if (paqueteABorrar != null) {
                scope.launch(Dispatchers.IO) {
                    // EliminarPaqueteMaterial builds an action from the cover id, the package id
                    // and the email, and the trailing parentheses run that action at once on IO.
                    EliminarPaqueteMaterial(paqueteABorrar.localImageId, paqueteABorrar.id, emailActual, gestorArchivos, misPaquetes, paqueteABorrarConfirmacion)()
                }
            }
        },
        titulo = "ELIMINAR PAQUETE",
        subtitulo = paqueteABorrar?.title ?: "",
        textoLargo = "Se borrará el paquete y su portada. Esta acción no se puede deshacer."
    )
}

// Pestaña del catálogo: buscador, orden, categorías, barra de selección y la lista de tarjetas
@Composable
private fun PestanaCatalogo(
    materiales: List<MaterialItem>,
    esAdmin: Boolean,
    misAccesos: List<String>,
    seleccionados: MutableState<Set<String>>,
    textoBuscador: MutableState<String>,
    ordenFiltro: MutableState<String>,
    menuOrdenExpandido: MutableState<Boolean>,
    settings: Settings,
    categoriaSeleccionada: MutableState<String>,
    categoriasDisponibles: List<CategoriaMaterial>,
    listStateMateriales: androidx.compose.foundation.lazy.LazyListState,
    colorFondo: Color,
    colorTexto: Color,
    colorTarjeta: Color,
    dorado: Color,
    turquesa: Color,
    pantonBlackCaps: FontFamily,
    onPegarLista: () -> Unit,
    onComprarSeleccion: () -> Unit,
    onBorrarSeleccion: () -> Unit,
    onCorreoSeleccion: () -> Unit,
    tarjeta: @Composable androidx.compose.foundation.lazy.LazyItemScope.(List<MaterialItem>, Int) -> Unit
) {
    // The list is computed from the live search, category, order and selection states, so any
    // change to them reorders or refilters the cards.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(horizontal = 24.dp), verticalAlignment = Alignment.CenterVertically) {
            // Filters by title, ignoring case, and ignores spaces at either end of the search
            // text.
            CampoBusqueda(textoBuscador, "Buscar material...", colorTexto, colorTarjeta, dorado, Modifier.weight(1f))
            // Only opens the paste modal. PantallaMateriales clears the previous text first.
            IconButton(onClick = onPegarLista) { Icon(Icons.Default.ContentPaste, "Pegar lista de cursos", tint = turquesa) }
            Box {
                IconButton(onClick = { menuOrdenExpandido.value = true }) { Icon(Icons.Default.Sort, "Ordenar", tint = dorado) }
                DropdownMenu(expanded = menuOrdenExpandido.value, onDismissRequest = { menuOrdenExpandido.value = false }) {
                    // Choosing an order also writes it to "filtro_orden", so it is the order used
                    // when the screen is next opened.
                    OPCIONES_ORDEN.forEach { orden ->
                        DropdownMenuItem(
                            text = { Text(orden, fontWeight = if (orden == ordenFiltro.value) FontWeight.Bold else FontWeight.Normal) },
                            onClick = { ordenFiltro.value = orden; settings.putString("filtro_orden", orden); menuOrdenExpandido.value = false }
                        )
                    }
                }
            }
        }
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(horizontal = 24.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            // An empty category id means "Todas", and no category filter is applied.
            item { ChipFiltro("Todas", categoriaSeleccionada.value.isBlank(), colorTexto, colorTarjeta, turquesa) { categoriaSeleccionada.value = "" } }
            // Ids are compared after trimming on both sides, as in the list filter below, so ids
            // padded with spaces still match.
            items(categoriasDisponibles) { cat ->
                ChipFiltro(cat.nombre, categoriaSeleccionada.value.trim() == cat.id.trim(), colorTexto, colorTarjeta, turquesa) { categoriaSeleccionada.value = cat.id }
            }
        }
        // The bar exists only while something is selected, and its close icon empties the
        // selection.
        if (seleccionados.value.isNotEmpty()) {
            // Counts selected materials that are loaded and not owned. This is the same rule that
            // PantallaMateriales uses to price the bulk purchase.
            val noComprados = materiales.count { it.id in seleccionados.value && it.id !in misAccesos }
            // Admins can always email. Other users can only if every selected id is in their
            // access list, so one unowned selection hides CORREO.
            val todosConAcceso = esAdmin || seleccionados.value.all { it in misAccesos }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 4.dp).clip(RoundedCornerShape(12.dp))
                    .background(turquesa.copy(alpha = 0.15f)).padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("${seleccionados.value.size} seleccionados", modifier = Modifier.weight(1f), color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps)
                // Admins never see COMPRAR, and other users see it only when at least one selected
                // material is unpaid.
                if (!esAdmin && noComprados > 0) TextoAccion("COMPRAR ($noComprados)", dorado, onComprarSeleccion)
                if (todosConAcceso) TextoAccion("CORREO", turquesa, onCorreoSeleccion)
                if (esAdmin) TextoAccion("ELIMINAR", ColoresLousm.rojo, onBorrarSeleccion)
                IconButton(onClick = { seleccionados.value = emptySet() }, modifier = Modifier.size(28.dp)) { Icon(Icons.Default.Close, "Quitar selección", tint = colorTexto) }
            }
        }
        // Quien no es administrador solo ve los materiales disponibles (visibles)
        val lista = materiales
            .filter { esAdmin || it.available }
            .filter { categoriaSeleccionada.value.isBlank() || it.category.trim() == categoriaSeleccionada.value.trim() }
            .filter { textoBuscador.value.isBlank() || it.title.contains(textoBuscador.value.trim(), ignoreCase = true) }
            .let { l ->
                when (ordenFiltro.value) {
                    "Z-A" -> l.sortedByDescending { it.title.lowercase() }
                    "Precio" -> l.sortedBy { it.price }
                    "Seleccionados" -> l.sortedWith(compareByDescending<MaterialItem> { it.id in seleccionados.value }.thenBy { it.title.lowercase() })
                    else -> l.sortedBy { it.title.lowercase() }
                }
            }
        // The list is filtered by availability (admins also see hidden materials), category and
        // title, then sorted. "Seleccionados" puts selected materials first, each group ordered by
        // title. For example, with Excel selected and Word not, Excel comes before Access and
        // Word.
        LazyColumn(state = listStateMateriales, modifier = Modifier.fillMaxSize().background(colorFondo), contentPadding = PaddingValues(bottom = 32.dp)) {
            // Keys and content types come from PantallaMaterialesItemKey and
            // PantallaMaterialesItemContentType, built from each item's id and the constant
            // "material".
            items(
                count = lista.size,
                key = PantallaMaterialesItemKey({ (it as MaterialItem).id }, lista),
                contentType = PantallaMaterialesItemContentType({ "material" }, lista)
            ) { index -> tarjeta(lista, index) }
            // Shown only when the filters leave nothing, so an empty search or category result
            // explains itself.
            if (lista.isEmpty()) item { Text("No hay materiales que mostrar.", modifier = Modifier.padding(24.dp), color = colorTexto.copy(alpha = 0.5f), fontSize = 13.sp) }
        }
    }
}

// Pestaña de paquetes del usuario: crear, editar, borrar, enviar sus enlaces y promocionarlo
@Composable
private fun PestanaPaquetes(
    misPaquetes: MutableState<List<PaqueteItem>>,
    colorTexto: Color,
    colorTarjeta: Color,
    dorado: Color,
    pantonBlackCaps: FontFamily,
    gestorArchivos: GestorArchivosLocales,
    compartidorArchivo: (String, String) -> Unit,
    scope: kotlinx.coroutines.CoroutineScope,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    uriHandler: androidx.compose.ui.platform.UriHandler,
    prefUsarFirmaPaquete: MutableState<Boolean>,
    prefFirmaPaquete: MutableState<String>,
    prefWhatsappSend: MutableState<String>,
    procesandoEnvioImagen: MutableState<Boolean>,
    isPackerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>,
    paqueteABorrarConfirmacion: MutableState<PaqueteItem?>,
    onNuevoPaquete: () -> Unit,
    editar: (PaqueteItem) -> () -> Unit
) {
    // The first item is always the button for a new package, followed by one card per package.
    LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp), contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 32.dp)) {
        item { BotonTrueWin("NUEVO PAQUETE", onClick = onNuevoPaquete, modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.morado) }
        // Cards are keyed by package id, so per-card state such as the local cover path follows
        // its package when the list changes.
        items(misPaquetes.value, key = { it.id }) { p ->
            // Copia local de la portada para compartirla como archivo
            val rutaPreviewLocal = remember(p.localImageId) { mutableStateOf<String?>(null) }
            LaunchedEffect(p.localImageId) {
                // Only cover ids that start with "http" are downloaded. descargarPortadaLocal gets
                // a fresh holder with this package and writes the local path into
                // rutaPreviewLocal.
                if (p.localImageId.startsWith("http")) withContext(Dispatchers.IO) { descargarPortadaLocal(gestorArchivos, mutableStateOf<PaqueteItem?>(p), rutaPreviewLocal) }
            }
            Column(modifier = Modifier.fillMaxWidth().estiloTarjeta(14.dp).padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(p.title, color = colorTexto, fontSize = 15.sp, fontFamily = pantonBlackCaps)
                        // Shows the price and the number of linked courses, taken from
                        // linksVinculados.
                        Text("$${p.precio} • ${p.linksVinculados.size} cursos", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
                    }
                    // editar(p) is evaluated during composition and returns the click handler,
                    // which PaqueteValidarEditarAccion builds with its permission check.
                    IconButton(onClick = editar(p)) { Icon(Icons.Default.Edit, "Editar Paquete", tint = Color(0xFF1E88E5), modifier = Modifier.size(18.dp)) }
                    // Deleting goes through the same expiry check, and only then stores the
                    // package for the confirmation dialog in PantallaMateriales.
                    IconButton(onClick = { validarPermisosMóduloPaquetes(scope, isPackerExpired, mostrarModalExpirado) { paqueteABorrarConfirmacion.value = p } }) {
                        Icon(Icons.Default.Delete, "Eliminar", tint = Color(0xFFE53935), modifier = Modifier.size(18.dp))
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both send buttons share one procesandoEnvioImagen flag, so while one package
                    // is being sent every card's buttons are disabled.
                    BotonTrueWin(
                        "ENVIAR LINKS", modifier = Modifier.weight(1f), estilo = EstilosBoton.verde, habilitado = !procesandoEnvioImagen.value,
                        onClick = AccionValidarPaquete(
                            p, clipboardManager, scope, prefUsarFirmaPaquete, prefFirmaPaquete, prefWhatsappSend, procesandoEnvioImagen,
                            rutaPreviewLocal, compartidorArchivo, uriHandler, isPackerExpired, mostrarModalExpirado
                        )
                    )
                    // Promoting calls ValidarYCompartirPaquete inside the click. It receives the
                    // same sending flag and expiry state as ENVIAR LINKS.
                    BotonTrueWin(
                        "PROMOCIONAR", modifier = Modifier.weight(1f), estilo = EstilosBoton.azul, habilitado = !procesandoEnvioImagen.value,
                        onClick = {
                            ValidarYCompartirPaquete(
                                p, clipboardManager, scope, prefWhatsappSend, procesandoEnvioImagen, rutaPreviewLocal, compartidorArchivo,
                                uriHandler, isPackerExpired, mostrarModalExpirado
                            )
                        }
                    )
                }
            }
        }
        // The empty message appears below the new-package button and never replaces it.
        if (misPaquetes.value.isEmpty()) item { Text("Aún no tienes paquetes.", color = colorTexto.copy(alpha = 0.5f), fontSize = 13.sp) }
    }
}

// Formulario de alta de material; al copiar un material llega con sus datos y sus usuarios
@Composable
private fun ModalAltaMaterial(
    mostrarModalAlta: MutableState<Boolean>,
    nuevoTitle: MutableState<String>,
    nuevoPrice: MutableState<String>,
    nuevoLink: MutableState<String>,
    nuevoCategory: MutableState<String>,
    nuevoContent: MutableState<String>,
    nuevoAvailable: MutableState<Boolean>,
    nuevoTypes: MutableState<List<String>>,
    nuevaPortadaBytes: MutableState<ByteArray?>,
    errorAlta: MutableState<String>,
    usuariosACopiarAcceso: MutableState<List<String>>,
    estaCargando: MutableState<Boolean>,
    materiales: MutableState<List<MaterialItem>>,
    categoriasDisponibles: List<CategoriaMaterial>,
    tiposDisponibles: List<TipoMaterial>,
    colorTexto: Color,
    colorBorde: Color,
    dorado: Color,
    scope: kotlinx.coroutines.CoroutineScope
) {
    // A cancelled picker returns null and changes nothing. A chosen image has its bytes read on IO
    // into nuevaPortadaBytes.
    val selectorPortada = rememberFilePickerLauncher(type = PickerType.Image) { file ->
        if (file != null) scope.launch(Dispatchers.IO) { cargarBytesPortada(file, nuevaPortadaBytes) }
    }
    // Dismissal is blocked while estaCargando is true, so the form stays open during a save.
    CustomModal(mostrar = mostrarModalAlta.value, onDismiss = { if (!estaCargando.value) mostrarModalAlta.value = false }, titulo = "NUEVO MATERIAL") {
        Column(modifier = Modifier.heightIn(max = 560.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            CampoTextoModal(nuevoTitle, "Título", colorTexto, colorBorde, dorado)
            CampoTextoModal(nuevoPrice, "Precio (USD)", colorTexto, colorBorde, dorado)
            CampoTextoModal(nuevoLink, "Enlace del material", colorTexto, colorBorde, dorado)
            Text("CATEGORÍA", color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // Exactly one category can be chosen, by id. Clicking another chip replaces
            // nuevoCategory.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                categoriasDisponibles.forEach { cat ->
                    ChipFiltro(cat.nombre, nuevoCategory.value == cat.id, colorTexto, Color.Transparent, ColoresLousm.turquesa) { nuevoCategory.value = cat.id }
                }
            }
            Text("FORMATOS", color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // Formats allow several choices. OpcionesChips edits the nuevoTypes list.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OpcionesChips(tiposDisponibles, nuevoTypes, colorTexto, FontFamily.Default)
            }
            CampoTextoModal(nuevoContent, "Descripción", colorTexto, colorBorde, dorado, lineas = 4)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Visible en el catálogo", modifier = Modifier.weight(1f), color = colorTexto, fontSize = 14.sp)
                // When off, the material is saved as unavailable, and non-admins do not see it in
                // the catalog filter.
                Switch(checked = nuevoAvailable.value, onCheckedChange = { nuevoAvailable.value = it }, colors = SwitchDefaults.colors(checkedTrackColor = dorado))
            }
            // The size uses integer division by 1024, so 150000 bytes shows as 146 KB and anything
            // under 1024 bytes as 0 KB.
            BotonTrueWin(
                if (nuevaPortadaBytes.value == null) "ELEGIR PORTADA" else "PORTADA LISTA (${(nuevaPortadaBytes.value?.size ?: 0) / 1024} KB)",
                onClick = { selectorPortada.launch() }, modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.brandDark
            )
            // Shown only after copying a material. It reports how many users
            // cargarUsuariosACopiarAcceso found.
            if (usuariosACopiarAcceso.value.isNotEmpty()) {
                Text("Se dará acceso a ${usuariosACopiarAcceso.value.size} usuarios del material copiado.", color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
            }
            if (errorAlta.value.isNotBlank()) Text(errorAlta.value, color = ColoresLousm.rojo, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            // Saving needs a non-blank title and no save in progress. Other fields are handled by
            // guardarMaterial.
            BotonTrueWin(
                "GUARDAR MATERIAL", modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.dorado,
                habilitado = !estaCargando.value && nuevoTitle.value.isNotBlank(),
                onClick = {
                    estaCargando.value = true
                    errorAlta.value = ""
                    scope.launch(Dispatchers.IO) {
                        // guardarMaterial gets every field along with the error, loader, catalog,
                        // modal and copied-users holders, so it reports results through them.
                        guardarMaterial(
                            nuevoTitle, errorAlta, estaCargando, nuevaPortadaBytes, nuevoTypes, nuevoPrice, nuevoLink, nuevoCategory,
                            nuevoContent, nuevoAvailable, materiales, mostrarModalAlta, usuariosACopiarAcceso
                        )
                    }
                }
            )
        }
    }
}

// Formulario de paquete: datos, portada (imagen o video), cursos vinculados y guardado
@Composable
private fun ModalPaquete(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    scope: kotlinx.coroutines.CoroutineScope,
    estaCargando: MutableState<Boolean>,
    materiales: MutableState<List<MaterialItem>>,
    esAdmin: MutableState<Boolean>,
    misAccesos: MutableState<List<String>>,
    tiposDisponibles: List<TipoMaterial>,
    paqueteEnEdicion: MutableState<PaqueteItem?>,
    nuevoPaqueteNombre: MutableState<String>,
    nuevoPaquetePrecio: MutableState<String>,
    nuevoPaqueteTipo: MutableState<List<String>>,
    nuevoPaqueteCategoria: MutableState<String>,
    nuevoPaqueteContenido: MutableState<String>,
    nuevoPaqueteContenidoCompartir: MutableState<String>,
    cursosEtiquetados: MutableState<List<MaterialItem>>,
    nuevaPortadaBytesPaquete: MutableState<ByteArray?>,
    nuevaPortadaExtPaquete: MutableState<String>,
    nuevoPaqueteUsarImagenEnvio: MutableState<Boolean>,
    nuevoPaqueteUsarImagenCompartir: MutableState<Boolean>,
    busquedaMaterial: MutableState<String>,
    mostrarModalAltaPaquete: MutableState<Boolean>,
    misPaquetes: MutableState<List<PaqueteItem>>,
    textoPegadoPaquete: MutableState<String>,
    mostrarNotificacionPegadoPaquete: MutableState<String?>,
    rutaPreviewLocalModal: MutableState<String?>,
    colorTexto: Color,
    colorBorde: Color,
    dorado: Color,
    turquesa: Color,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager
) {
    // Accepts images or videos. On IO, PantallaMaterialesPaqueteMediaPicker stores the bytes and
    // the extension in the form state.
    val selectorMedia = rememberFilePickerLauncher(type = PickerType.ImageAndVideo) { file ->
        if (file != null) scope.launch(Dispatchers.IO) { PantallaMaterialesPaqueteMediaPicker(file, nuevaPortadaBytesPaquete, nuevaPortadaExtPaquete).run() }
    }
    // Al abrir un paquete para editarlo se toman también sus opciones de imagen
    LaunchedEffect(paqueteEnEdicion.value?.id) {
        paqueteEnEdicion.value?.let {
            nuevoPaqueteUsarImagenEnvio.value = it.usarImagenEnvio
            nuevoPaqueteUsarImagenCompartir.value = it.usarImagenCompartir
        }
    }
    val cargandoPortadaLocal = remember { mutableStateOf(false) }
    // Reloads the stored cover whenever the edited package's cover id changes. cargarPortadaLocal
    // sets cargandoPortadaLocal and the local path.
    LaunchedEffect(paqueteEnEdicion.value?.localImageId) { cargarPortadaLocal(paqueteEnEdicion, cargandoPortadaLocal, gestorArchivos, rutaPreviewLocalModal) }
    // A package message clears itself after 4 seconds. A new message changes the key, which
    // cancels the old timer and starts again.
    LaunchedEffect(mostrarNotificacionPegadoPaquete.value) {
        if (mostrarNotificacionPegadoPaquete.value != null) { delay(4000); mostrarNotificacionPegadoPaquete.value = null }
    }

    CustomModal(
        mostrar = mostrarModalAltaPaquete.value,
        onDismiss = { if (!estaCargando.value) { mostrarModalAltaPaquete.value = false; paqueteEnEdicion.value = null } },
        titulo = if (paqueteEnEdicion.value != null) "EDITAR PAQUETE" else "NUEVO PAQUETE"
    ) {
        Column(modifier = Modifier.heightIn(max = 560.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            CampoTextoModal(nuevoPaqueteNombre, "Nombre del paquete", colorTexto, colorBorde, dorado)
            CampoTextoModal(nuevoPaquetePrecio, "Precio (USD)", colorTexto, colorBorde, dorado)
            CampoTextoModal(nuevoPaqueteCategoria, "Categoría", colorTexto, colorBorde, dorado)
            Text("FORMATOS", color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OpcionesChips(tiposDisponibles, nuevoPaqueteTipo, colorTexto, FontFamily.Default)
            }
            CampoTextoModal(nuevoPaqueteContenido, "Texto del paquete (va con los enlaces)", colorTexto, colorBorde, dorado, lineas = 4)
            CampoTextoModal(nuevoPaqueteContenidoCompartir, "Texto para promocionar", colorTexto, colorBorde, dorado, lineas = 3)

            // Portada: imagen o video
            val portadaActual = paqueteEnEdicion.value?.localImageId ?: ""
            // The label shows the first matching case: new bytes, then a cover still loading, then
            // a stored cover, then "Sin portada".
            Text(
                when {
                    nuevaPortadaBytesPaquete.value != null -> "Nueva portada (${nuevaPortadaExtPaquete.value}, ${(nuevaPortadaBytesPaquete.value?.size ?: 0) / 1024} KB)"
                    cargandoPortadaLocal.value -> "Cargando portada..."
                    // Only the part after the last slash of the local path is shown. For example,
                    // "/tmp/covers/p1.jpg" shows as "p1.jpg".
                    portadaActual.isNotBlank() -> "Portada guardada" + (rutaPreviewLocalModal.value?.let { " (${it.substringAfterLast('/')})" } ?: "")
                    else -> "Sin portada"
                },
                color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BotonTrueWin("IMAGEN O VIDEO", onClick = { selectorMedia.launch() }, modifier = Modifier.weight(1f), estilo = EstilosBoton.brandDark)
                val enEdicion = paqueteEnEdicion.value
                // Removing a cover is offered only while editing a package that has one.
                // borrarPaqueteSeguro updates the edit target, the package list and the local
                // path.
                if (enEdicion != null && portadaActual.isNotBlank()) {
                    BotonTrueWin("QUITAR PORTADA", modifier = Modifier.weight(1f), estilo = EstilosBoton.rojo, onClick = {
                        estaCargando.value = true
                        scope.launch(Dispatchers.IO) { borrarPaqueteSeguro(enEdicion, gestorArchivos, paqueteEnEdicion, misPaquetes, rutaPreviewLocalModal, estaCargando) }
                    })
                }
            }
            FilaInterruptor("Enviar la portada con los enlaces", nuevoPaqueteUsarImagenEnvio, colorTexto, dorado)
            FilaInterruptor("Promocionar con la portada", nuevoPaqueteUsarImagenCompartir, colorTexto, dorado)

            // Cursos vinculados: búsqueda o lista pegada
            Text("CURSOS VINCULADOS (${cursosEtiquetados.value.size})", color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            // Clicking a linked course removes it by id, leaving the others in order.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                cursosEtiquetados.value.forEach { curso ->
                    ChipFiltro("${curso.title}  ✕", true, colorTexto, Color.Transparent, turquesa) { cursosEtiquetados.value = cursosEtiquetados.value.filter { it.id != curso.id } }
                }
            }
            CampoTextoModal(busquedaMaterial, "Buscar curso para vincular...", colorTexto, colorBorde, dorado)
            // Suggestions appear from 2 characters, measured before trimming. They are limited to
            // owned materials unless the user is an admin, exclude courses already linked, and
            // show at most 6. Picking one links it and clears the search.
            if (busquedaMaterial.value.length >= 2) {
                materiales.value
                    .filter { (esAdmin.value || it.id in misAccesos.value) && it.title.contains(busquedaMaterial.value.trim(), ignoreCase = true) && cursosEtiquetados.value.none { c -> c.id == it.id } }
                    .take(6)
                    .forEach { m ->
                        Text(
                            "+ ${m.title}", color = turquesa, fontSize = 13.sp,
                            modifier = Modifier.fillMaxWidth().clickable { cursosEtiquetados.value = cursosEtiquetados.value + m; busquedaMaterial.value = "" }.padding(vertical = 4.dp)
                        )
                    }
            }
            CampoTextoModal(textoPegadoPaquete, "O pega una lista de cursos (uno por línea)", colorTexto, colorBorde, dorado, lineas = 3)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BotonTrueWin("PEGAR", onClick = { textoPegadoPaquete.value = clipboardManager.getText()?.text ?: "" }, modifier = Modifier.weight(1f), estilo = EstilosBoton.brandDark)
                // The text is read before the job starts. Linking runs on Dispatchers.Default
                // through procesarTextoCopiado, which appends to cursosEtiquetados and reports
                // through the package message. The field is cleared afterwards.
                BotonTrueWin("VINCULAR LISTA", modifier = Modifier.weight(1f), estilo = EstilosBoton.azul, habilitado = textoPegadoPaquete.value.isNotBlank(), onClick = {
                    estaCargando.value = true
                    val texto = textoPegadoPaquete.value
                    scope.launch(Dispatchers.Default) {
                        procesarTextoCopiado(texto, materiales, esAdmin, misAccesos, cursosEtiquetados, mostrarNotificacionPegadoPaquete, estaCargando)
                        textoPegadoPaquete.value = ""
                    }
                })
            }
            // Messages that start with a check mark are green, and all others are gold.
            mostrarNotificacionPegadoPaquete.value?.let { Text(it, color = if (it.startsWith("✓")) ColoresLousm.verde else dorado, fontSize = 12.sp) }

            // Saving needs a name and no save in progress. The price, cover and links are handled
            // by guardarPaquete.
            BotonTrueWin(
                "GUARDAR PAQUETE", modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.morado,
                habilitado = !estaCargando.value && nuevoPaqueteNombre.value.isNotBlank(),
                onClick = {
                    estaCargando.value = true
                    scope.launch(Dispatchers.IO) {
                        // Only exceptions stop the job here. The catch returns to the main
                        // dispatcher, clears the loader so the form can be dismissed again, and
                        // shows a message in the form.
                        try {
                            guardarPaquete(
                                email, gestorArchivos, paqueteEnEdicion, nuevoPaqueteNombre, estaCargando, nuevaPortadaBytesPaquete,
                                nuevaPortadaExtPaquete, cursosEtiquetados, nuevoPaqueteTipo, nuevoPaqueteContenido, nuevoPaqueteContenidoCompartir,
                                nuevoPaqueteCategoria, nuevoPaquetePrecio, nuevoPaqueteUsarImagenEnvio, nuevoPaqueteUsarImagenCompartir,
                                misPaquetes, mostrarModalAltaPaquete
                            )
                        } catch (e: Exception) {
                            withContext(Dispatchers.Main) {
                                estaCargando.value = false
                                mostrarNotificacionPegadoPaquete.value = "⚠️ No se pudo guardar el paquete."
                            }
                        }
                    }
                }
            )
        }
    }
}

// --- Piezas de formulario de esta pantalla ---

@Composable
private fun CampoBusqueda(texto: MutableState<String>, pista: String, colorTexto: Color, colorTarjeta: Color, dorado: Color, modifier: Modifier = Modifier) {
    // A single-line search box: the hint shows while the text is empty, and the close icon appears
    // only with text and empties it.
    Row(
        modifier = modifier.clip(RoundedCornerShape(12.dp)).background(colorTarjeta).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Search, null, tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        BasicTextField(
            value = texto.value, onValueChange = { texto.value = it }, modifier = Modifier.weight(1f), singleLine = true,
            textStyle = TextStyle(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(dorado),
            decorationBox = { inner -> if (texto.value.isEmpty()) Text(pista, color = colorTexto.copy(alpha = 0.4f), fontSize = 14.sp); inner() }
        )
        if (texto.value.isNotEmpty()) Icon(Icons.Default.Close, "Borrar", tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(16.dp).clickable { texto.value = "" })
    }
}

/**
 * For lineas of 1 the field is single-line. Larger values allow many lines with at least that many
 * visible, and the hint shows only while the text is empty.
 */
@Composable
private fun CampoTextoModal(texto: MutableState<String>, pista: String, colorTexto: Color, colorBorde: Color, dorado: Color, lineas: Int = 1) {
    BasicTextField(
        value = texto.value, onValueChange = { texto.value = it },
        modifier = Modifier.fillMaxWidth().border(1.dp, colorBorde, RoundedCornerShape(10.dp)).padding(12.dp),
        singleLine = lineas == 1, minLines = lineas,
        textStyle = TextStyle(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(dorado),
        decorationBox = { inner -> Box { if (texto.value.isEmpty()) Text(pista, color = colorTexto.copy(alpha = 0.4f), fontSize = 14.sp); inner() } }
    )
}

/**
 * The active state changes the background to the active color at 20% alpha, the border and text to
 * the active color, and the text weight to bold.
 */
@Composable
private fun ChipFiltro(texto: String, activo: Boolean, colorTexto: Color, colorTarjeta: Color, colorActivo: Color, onClick: () -> Unit) {
    Box(
        modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(if (activo) colorActivo.copy(alpha = 0.2f) else colorTarjeta)
            .border(1.dp, if (activo) colorActivo else colorTexto.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
            .clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp)
    ) { Text(texto, color = if (activo) colorActivo else colorTexto, fontSize = 12.sp, fontWeight = if (activo) FontWeight.Bold else FontWeight.Normal) }
}

/**
 * A clickable label used in the selection bar, clipped so the click ripple follows the rounded
 * shape.
 */
@Composable
private fun TextoAccion(texto: String, color: Color, onClick: () -> Unit) {
    Text(texto, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(6.dp))
}

/**
 * Declared on ColumnScope, so it can only be placed inside a Column, as in the package form. The
 * switch writes straight into the holder it is given.
 */
@Composable
private fun ColumnScope.FilaInterruptor(texto: String, valor: MutableState<Boolean>, colorTexto: Color, dorado: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(texto, modifier = Modifier.weight(1f), color = colorTexto, fontSize = 13.sp)
        Switch(checked = valor.value, onCheckedChange = { valor.value = it }, colors = SwitchDefaults.colors(checkedTrackColor = dorado))
    }
}
