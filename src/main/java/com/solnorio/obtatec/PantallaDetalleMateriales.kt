/*
 * Shows one catalogue material in Compose and lets the viewer act on it according to their role. A
 * WhatsApp-style formatter turns marked text into a styled AnnotatedString. A wrapper runs the
 * LousmCoin purchase dialog and, when it succeeds, updates the buyer's accesses on the IO
 * dispatcher. The screen keeps a local copy of the material in state keyed by its id. Every field
 * editor, the links editor and the cover buttons receive that state with a shared scope, a loading
 * flag and onMaterialEditado. Whether the material is open comes from the admin flag or the local
 * access list, and the price shown and charged is the discounted value rounded to cents.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.withContext
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// --- FUNCIÓN DE FORMATO WHATSAPP ---
fun renderizarFormatoWhatsApp(original: String, colorBase: Color): AnnotatedString {
    // Walks the regex matches from left to right. Text between matches is appended in colorBase
    // and the markers themselves are dropped. For example, "hola *mundo*" becomes "hola " in the
    // base style followed by "mundo" in bold, without the asterisks. Input with no marks comes
    // back as one base-coloured span, and an empty string gives an empty result.
    return buildAnnotatedString {
        var lastIndex = 0
        // Five alternatives with one capture group each. Group 1 is a line that starts with ">"
        // ((?m) makes ^ match at every line start), with one optional space, up to the end of the
        // line. Group 2 is a ``` block, matched lazily and across newlines. Groups 3 to 5 are
        // *bold*, _italic_ and ~strike~, none of which may contain its own marker or a newline.
        // When several alternatives could match at one position, the one listed first wins, so ">
        // *x*" is taken as a quote.
        val regex = Regex("(?m)^>\\s?(.*)|```([\\s\\S]*?)```|\\*([^\\*\\n]+)\\*|_([^_\\n]+)_|~([^~\\n]+)~")
        // findAll yields non-overlapping matches in order, so lastIndex only moves forward and
        // every substring call below has start <= end.
        regex.findAll(original).forEach { r ->
            withStyle(SpanStyle(color = colorBase)) { append(original.substring(lastIndex, r.range.first)) }
            // Only the group of the alternative that matched is non-null. The others stay null,
            // which is why the when below checks them in turn.
            val blockQuote = r.groups[1]?.value
            val codeBlock = r.groups[2]?.value
            val bold = r.groups[3]?.value
            val italic = r.groups[4]?.value
            val strike = r.groups[5]?.value
            when {
                // A quote gets a bar prefix and a faint background, and its content is parsed
                // again by this same function, so marks inside a quote are styled too. The
                // recursion ends because each level drops at least the leading ">". Since "."
                // stops at a newline, the line break after the quote falls into the next gap.
                blockQuote != null -> withStyle(SpanStyle(color = colorBase.copy(alpha = 0.7f), fontStyle = FontStyle.Italic, background = colorBase.copy(alpha = 0.1f))) {
                    append("┃ "); append(renderizarFormatoWhatsApp(blockQuote, colorBase))
                }
                // Code-block content is appended as is, without recursion, so *, _ and ~ inside it
                // stay literal. No colour is set here, so the surrounding text colour applies.
                codeBlock != null -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = Color.Black.copy(alpha = 0.3f))) { append(codeBlock) }
                bold != null -> withStyle(SpanStyle(color = colorBase, fontWeight = FontWeight.Bold)) { append(bold) }
                italic != null -> withStyle(SpanStyle(color = colorBase, fontStyle = FontStyle.Italic)) { append(italic) }
                strike != null -> withStyle(SpanStyle(color = colorBase.copy(alpha = 0.5f), textDecoration = TextDecoration.LineThrough)) { append(strike) }
            }
            // range.last is inclusive, so +1 points at the first character after the match. No
            // alternative can match an empty string, so this always advances.
            lastIndex = r.range.last + 1
        }
        // Appends whatever follows the last match. When the string ends exactly on a match,
        // nothing is added.
        if (lastIndex < original.length) withStyle(SpanStyle(color = colorBase)) { append(original.substring(lastIndex)) }
    }
}

/**
 * Connects CompraLousmCoin to the access update. The dialog handles the confirmation and the coin
 * charge, and its success callback starts desbloqueoMaterialLousmCoinActualizarAccesos on the IO
 * dispatcher with this material and the caller's current access list.
 */
@Composable
fun DesbloqueoMaterialLousmCoin(
    mostrarModalConfirmacion: Boolean,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    material: MaterialItem,
    costoFinal: Double,
    saldoActual: Double,
    emailUsuario: String,
    misAccesos: List<String>,
    ktorClient: HttpClient,
    onDesbloqueoExitoso: (List<String>) -> Unit,
    onMostrarToast: (String, String) -> Unit
) {
    // Tied to this composable's lifetime. A launch from it is cancelled if this function leaves
    // the composition.
    val scope = rememberCoroutineScope()
    // Desbloquear en un hilo de IO
    val onDesbloquear: () -> Unit = remember(scope, misAccesos, material, emailUsuario, ktorClient, onDesbloqueoExitoso, onMostrarToast) { {
        scope.launch(Dispatchers.IO) {
            desbloqueoMaterialLousmCoinActualizarAccesos(misAccesos, material, emailUsuario, ktorClient, onDesbloqueoExitoso, onMostrarToast)
        }
    }}

    // costo is the already discounted final price and costoOriginal is the list price from the
    // material, so the dialog receives both values.
    CompraLousmCoin(
        mostrarModalConfirmacion = mostrarModalConfirmacion,
        onSetMostrarModalConfirmacion = onSetMostrarModalConfirmacion,
        costo = costoFinal,
        costoOriginal = material.price,
        saldoActual = saldoActual,
        tituloArticulo = material.title,
        emailUsuario = emailUsuario,
        ktorClient = ktorClient,
        onCompraExitosa = onDesbloquear,
        onMostrarToast = onMostrarToast
    )
}

// ==========================================
// PANTALLA DE DETALLE DE UN MATERIAL
// Vista del material; el administrador edita cada campo en su sitio, cambia o quita la portada,
// copia el material en uno nuevo y da o quita el acceso a usuarios. Quien no tiene acceso lo
// compra con LousmCoin o lo desbloquea pegando su enlace.
// ==========================================
@Composable
fun PantallaDetalleMateriales(
    material: MaterialItem,
    esAdmin: Boolean,
    misAccesos: List<String>,
    categoriasDisponibles: List<CategoriaMaterial>,
    tiposDisponibles: List<TipoMaterial>,
    descuentoCatalogo: Double,
    mostrarTasaCatalogo: Boolean,
    tasaCambio: Double,
    saldoLousmCoin: Double,
    prefUsarFirmaMaterial: MutableState<Boolean>,
    prefCustomMessage: MutableState<String>,
    prefWhatsappSend: MutableState<String>,
    gestorArchivos: GestorArchivosLocales,
    onVolver: () -> Unit,
    onMaterialEditado: (MaterialItem) -> Unit,
    onAccesosActualizados: (List<String>) -> Unit,
    onCopiarMaterial: (MaterialItem) -> Unit,
    onEnviarCorreo: (MaterialItem) -> Unit
) {
    // One scope shared by every save, upload, access change and toast started from this screen.
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val clipboardManager = LocalClipboardManager.current
    val haptic = LocalHapticFeedback.current
    // Each colour is picked once per composition from the dark-theme flag. Gold and turquoise are
    // the same in both themes.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val dorado = ColoresLousm.dorado
    val turquesa = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // Keyed on material.id. A recomposition that passes an updated object with the same id keeps
    // the local copy and its edits, while a different id starts again from the new parameter.
    val materialActual = remember(material.id) { mutableStateOf(material) }
    // Has no key, so it holds misAccesos only as it was on the first composition. Later changes
    // come through the purchase and link-unlock callbacks that receive this state.
    val accesosLocales = remember { mutableStateOf(misAccesos) }
    // An Int shared by every field's onEstadoEdicionCambia callback and by the links editor.
    // intentarSalir reads it together with mostrarAvisoSalir when the back arrow is pressed.
    val camposEnEdicion = remember { mutableStateOf(0) }
    val menuOpcionesExpandido = remember { mutableStateOf(false) }
    val estaCargando = remember { mutableStateOf(false) }
    val mostrarAvisoSalir = remember { mutableStateOf(false) }
    val subiendoImagen = remember { mutableStateOf(false) }
    // Keyed on the cover URL, so a new URL clears the old bitmap and the failure flag before the
    // effect below loads it again.
    val bitmapPreviewLocal = remember(materialActual.value.imagenUrl) { mutableStateOf<ImageBitmap?>(null) }
    val falloImagenLocal = remember(materialActual.value.imagenUrl) { mutableStateOf(false) }
    val procesandoEnvioImagen = remember { mutableStateOf(false) }
    // Compra y desbloqueo
    val mostrarModalCompra = remember { mutableStateOf(false) }
    // Shared by the coin purchase, the link unlock and the open button. ToastLousm shows it
    // whenever it is not blank.
    val mensajeToastCompra = remember { mutableStateOf("") }
    // Colour name for the toast, starting as "verde".
    val colorToastCompra = remember { mutableStateOf("verde") }
    val mostrarModalDesbloqueoEnlace = remember { mutableStateOf(false) }
    val enlaceIngresadoDesbloqueo = remember { mutableStateOf("") }
    val errorDesbloqueoEnlace = remember { mutableStateOf("") }
    // True while a pasted link is being checked. It blocks closing the unlock dialog and disables
    // its button.
    val desbloqueandoEnlace = remember { mutableStateOf(false) }
    // Edición de enlaces
    val editandoEnlace = remember { mutableStateOf(false) }
    val nuevoEnlace = remember { mutableStateOf("") }
    val nuevoEnlaceDemo = remember { mutableStateOf("") }
    // Usuarios con acceso (administrador)
    val listaTodosLosUsuarios = remember { mutableStateOf<List<UsuarioPerfilAdmin>>(emptyList()) }
    val usuariosConAcceso = remember { mutableStateOf<List<String>>(emptyList()) }
    val cargandoUsuarios = remember { mutableStateOf(false) }
    val busquedaUsuario = remember { mutableStateOf("") }
    val expandirDropdownUsuarios = remember { mutableStateOf(false) }

    // Restarts whenever the cover URL changes, and Compose cancels the load still running for the
    // previous URL.
    LaunchedEffect(materialActual.value.imagenUrl) {
        cargarImagenSiHayUrl(materialActual.value, gestorArchivos, bitmapPreviewLocal, falloImagenLocal)
    }
    // Keyed on admin status and material id. A non-admin never loads users, so both user lists
    // stay empty. The loading flag is set on the main dispatcher before the load moves to IO.
    LaunchedEffect(esAdmin, material.id) {
        if (esAdmin) {
            setCargandoUsuarios(cargandoUsuarios, true)
            withContext(Dispatchers.IO) { cargarUsuarios(listaTodosLosUsuarios, materialActual, usuariosConAcceso, cargandoUsuarios) }
        }
    }

    // Admins always see the full material. Anyone else needs the material id in the local access
    // list.
    val tieneAccesoCompleto = esAdmin || accesosLocales.value.contains(materialActual.value.id)
    // Mismo redondeo que la tarjeta del catálogo
    val precioFinal = Math.rint(materialActual.value.price * (1.0 - descuentoCatalogo) * 100.0) / 100.0

    // The picker result goes to onImagenSeleccionada together with the upload flag and the
    // material state, so the cover box can show a spinner while it runs.
    val selectorPortada = rememberFilePickerLauncher(type = PickerType.Image) { file ->
        onImagenSeleccionada(scope, subiendoImagen, materialActual, onMaterialEditado, file)
    }

    Box(modifier = Modifier.fillMaxSize().background(colorFondo)) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back goes through intentarSalir rather than straight to onVolver, so the
                // unsaved-changes warning can be shown first.
                IconButton(onClick = { intentarSalir(onVolver, camposEnEdicion, mostrarAvisoSalir) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = colorTexto)
                }
                Text("DETALLE DEL MATERIAL", modifier = Modifier.weight(1f), color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                // Only admins get the options menu, and it holds a single copy entry.
                if (esAdmin) {
                    Box {
                        IconButton(onClick = { setMenuOpcionesExpandido(menuOpcionesExpandido, true) }) {
                            Icon(Icons.Default.MoreVert, "Opciones", tint = colorTexto)
                        }
                        DropdownMenu(expanded = getMenuOpcionesExpandido(menuOpcionesExpandido), onDismissRequest = { setMenuOpcionesExpandido(menuOpcionesExpandido, false) }) {
                            itemCopiar(menuOpcionesExpandido, onCopiarMaterial, materialActual, colorTexto)
                        }
                    }
                }
            }

            // --- Portada ---
            if (materialActual.value.imagenUrl.isNotBlank() || esAdmin) {
                // The cover area appears when there is a URL, or always for an admin so an empty
                // cover can still be uploaded.
                Box(
                    modifier = Modifier.fillMaxWidth().height(220.dp).clip(RoundedCornerShape(16.dp)).background(colorTarjeta),
                    contentAlignment = Alignment.Center
                ) {
                    val bitmap = bitmapPreviewLocal.value
                    // The branch order matters. An upload in progress wins. A loaded bitmap comes
                    // next. A placeholder icon shows when there is no URL or loading failed.
                    // Otherwise the URL is still loading and a small spinner appears. For example,
                    // a set URL with no bitmap and no failure shows the 24 dp spinner.
                    when {
                        subiendoImagen.value -> CircularProgressIndicator(color = dorado)
                        bitmap != null -> Image(bitmap = bitmap, contentDescription = "Portada", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        materialActual.value.imagenUrl.isBlank() || falloImagenLocal.value ->
                            Icon(Icons.Default.Image, null, tint = colorTexto.copy(alpha = 0.2f), modifier = Modifier.size(48.dp))
                        else -> CircularProgressIndicator(modifier = Modifier.size(24.dp), color = dorado)
                    }
                }
                if (esAdmin) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The label depends on whether a cover URL exists. Both cover buttons are
                        // disabled during an upload so two uploads cannot overlap.
                        BotonTrueWin(
                            if (materialActual.value.imagenUrl.isBlank()) "SUBIR PORTADA" else "CAMBIAR PORTADA",
                            onClick = { selectorPortada.launch() }, modifier = Modifier.weight(1f), estilo = EstilosBoton.azul, habilitado = !subiendoImagen.value
                        )
                        if (materialActual.value.imagenUrl.isNotBlank()) {
                            // Borra la portada de Storage, de la caché local y del material
                            BotonTrueWin(
                                "QUITAR PORTADA", onClick = { subirImagenDesdeGestor(scope, subiendoImagen, gestorArchivos, materialActual, onMaterialEditado) },
                                modifier = Modifier.weight(1f), estilo = EstilosBoton.rojo, habilitado = !subiendoImagen.value
                            )
                        }
                    }
                }
            }

            // --- Campos (editables por el administrador) ---
            CampoDetalleEditable(
                etiqueta = "TÍTULO", valorInicial = materialActual.value.title, esAdmin = esAdmin,
                colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                onEstadoEdicionCambia = { onEditandoCampo(camposEnEdicion, it) },
                onGuardar = { guardarCampoTexto(scope, estaCargando, onMaterialEditado, materialActual, it) },
                vistaPersonalizada = { TituloMaterial(colorTexto, pantonBlackCaps, materialActual) }
            )
            // The options are pairs of category id and name. The stored value is the id, and the
            // read-only view resolves the name through NombreCategoria.
            CampoOpcionesEditable(
                etiqueta = "CATEGORÍA", valorInicial = materialActual.value.category, opciones = categoriasDisponibles.map { it.id to it.nombre },
                esAdmin = esAdmin, colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                onEstadoEdicionCambia = { cambiarCamposEnEdicionAlterno(camposEnEdicion, it) },
                onGuardar = { guardarEnlaceMaterial(scope, estaCargando, onMaterialEditado, materialActual, it) },
                vistaPersonalizada = { NombreCategoria(categoriasDisponibles, colorTexto, materialActual) }
            )
            // Edits the material's list of format types, chosen from tiposDisponibles.
            CampoMultiSelectEditable(
                etiqueta = "FORMATOS", seleccionados = materialActual.value.type, opcionesDisponibles = tiposDisponibles,
                esAdmin = esAdmin, colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                onEstadoEdicionCambia = { onEditandoCampo3(camposEnEdicion, it) },
                onGuardar = { guardarListaTipos(scope, estaCargando, onMaterialEditado, materialActual, it) },
                vistaPersonalizada = { TiposMaterial(colorTexto, materialActual, tiposDisponibles, pantonBlackCaps) }
            )
            // The price is edited as its Double text, so 12.5 appears as "12.5". The read-only
            // view shows PreciosMaterial with the rounded discounted price from above.
            CampoDetalleEditable(
                etiqueta = "PRECIO", valorInicial = materialActual.value.price.toString(), esAdmin = esAdmin,
                colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                onEstadoEdicionCambia = { alternarCampoEnEdicion(camposEnEdicion, it) },
                onGuardar = { onPrecioEditado(onMaterialEditado, materialActual, scope, estaCargando, it) },
                vistaPersonalizada = { PreciosMaterial(descuentoCatalogo, colorTexto, precioFinal, turquesa, mostrarTasaCatalogo, tasaCambio, materialActual) }
            )
            // Only admins see availability, which is why esAdmin is passed as a literal true here.
            if (esAdmin) {
                CampoBooleanoEditable(
                    etiqueta = "DISPONIBILIDAD", valorInicial = materialActual.value.available, esAdmin = true,
                    colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                    leadingIcon = { IconoVisibilidad(turquesa) },
                    onEstadoEdicionCambia = { cambiarCamposEnEdicion(camposEnEdicion, it) },
                    onGuardar = { guardarEstadoMaterial(scope, estaCargando, onMaterialEditado, materialActual, it) }
                )
            }
            // The only multiline field. Its read-only view is the copyable description text.
            CampoDetalleEditable(
                etiqueta = "DESCRIPCIÓN", valorInicial = materialActual.value.content, esAdmin = esAdmin, esMultilinea = true,
                colorTexto = colorTexto, colorBorde = colorBorde, colorTarjeta = colorTarjeta, dorado = dorado,
                onEstadoEdicionCambia = { onEditandoCampo2(camposEnEdicion, it) },
                onGuardar = { guardarCampoTexto2(scope, estaCargando, onMaterialEditado, materialActual, it) },
                vistaPersonalizada = { TextoDescripcionCopiable(colorTexto, haptic, clipboardManager, materialActual) }
            )

            // --- Enlaces del material y de la demo (administrador) ---
            if (esAdmin) {
                // The border turns gold and thicker while the links are being edited.
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colorTarjeta)
                        .border(if (editandoEnlace.value) 1.5.dp else 0.5.dp, if (editandoEnlace.value) dorado else colorBorde, RoundedCornerShape(14.dp))
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("ENLACES", modifier = Modifier.weight(1f), color = if (editandoEnlace.value) dorado else colorTexto.copy(alpha = 0.4f), fontSize = 10.sp, fontWeight = FontWeight.Bold, style = estiloPantonLight)
                        if (editandoEnlace.value) {
                            // Clears the edit state first and then saves both link fields through
                            // guardarCambiosMaterial, which also receives editandoEnlace.
                            IconButton(onClick = {
                                cambiarCamposEnEdicion(camposEnEdicion, false)
                                guardarCambiosMaterial(scope, estaCargando, onMaterialEditado, materialActual, nuevoEnlace, nuevoEnlaceDemo, editandoEnlace)
                            }) { IconoGuardar(turquesa) }
                        }
                        // The toggle runs first, so the shared edit state is then given the new
                        // value of editandoEnlace rather than the old one.
                        IconButton(onClick = {
                            toggleEdicionEnlace(editandoEnlace, materialActual, nuevoEnlace, nuevoEnlaceDemo)
                            cambiarCamposEnEdicion(camposEnEdicion, editandoEnlace.value)
                        }) { Icon(if (editandoEnlace.value) Icons.Default.Close else Icons.Default.Edit, "Editar enlaces", tint = dorado, modifier = Modifier.size(18.dp)) }
                    }
                    if (editandoEnlace.value) {
                        BasicTextField(
                            value = nuevoEnlace.value, onValueChange = { actualizarNuevoEnlace(nuevoEnlace, it) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), singleLine = true,
                            textStyle = TextStyle(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(dorado),
                            decorationBox = { inner -> HintPegarNuevoEnlace(colorTexto, nuevoEnlace, inner) }
                        )
                        BasicTextField(
                            value = nuevoEnlaceDemo.value, onValueChange = { actualizarNuevoEnlaceDemo(nuevoEnlaceDemo, it) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), singleLine = true,
                            textStyle = TextStyle(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(dorado),
                            decorationBox = { inner -> HintPegarEnlaceDemo(colorTexto, nuevoEnlaceDemo, inner) }
                        )
                    } else {
                        // Blank links show a placeholder text instead of an empty line.
                        Text(materialActual.value.link.ifBlank { "Sin enlace" }, color = colorTexto, fontSize = 13.sp)
                        Text("Demo: " + materialActual.value.linkDemo.ifBlank { "sin demo" }, color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
                    }
                }
            }

            // --- Demo ---
            if (materialActual.value.linkDemo.isNotBlank()) {
                // Demo buttons appear whenever a demo link exists, whether or not the viewer has
                // access to the material itself.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    BotonTrueWin("VER DEMO", onClick = { onAbrirDemoClick(uriHandler, materialActual) }, modifier = Modifier.weight(1f), estilo = EstilosBoton.azul)
                    BotonTrueWin("COPIAR DEMO", onClick = { onCopiarDemoClick(haptic, clipboardManager, materialActual) }, modifier = Modifier.weight(1f), estilo = EstilosBoton.brandDark)
                }
            }

            // --- Acceso: material completo o vista bloqueada ---
            if (tieneAccesoCompleto) {
                // Uses the same handler as the buy button below with the same arguments, but
                // passes true as the first argument where the buy button passes false.
                BotonTrueWin(
                    "ABRIR MATERIAL", modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.verde,
                    onClick = { onComprarClick(true, uriHandler, precioFinal, saldoLousmCoin, scope, materialActual, mostrarModalCompra, mensajeToastCompra, colorToastCompra) }
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // onClick is not a lambda written here but the value EnvioWhatsappAccion
                    // returns. It is rebuilt on each composition with the current material and the
                    // user's signature, message and send preferences. The button is disabled while
                    // procesandoEnvioImagen is true.
                    BotonTrueWin(
                        "WHATSAPP", modifier = Modifier.weight(1f), estilo = EstilosBoton.verde, habilitado = !procesandoEnvioImagen.value,
                        onClick = EnvioWhatsappAccion(scope, procesandoEnvioImagen, materialActual.value, prefUsarFirmaMaterial, prefCustomMessage, clipboardManager, uriHandler, prefWhatsappSend)
                    )
                    BotonTrueWin("CORREO", onClick = { onEnviarCorreo(materialActual.value) }, modifier = Modifier.weight(1f), estilo = EstilosBoton.dorado)
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Lock, null, tint = dorado, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    // The balance is inserted as a plain Double, so 12.5 shows as "12.5".
                    Text("Material bloqueado. Tu saldo: $saldoLousmCoin LOUSM COINS", color = colorTexto.copy(alpha = 0.7f), fontSize = 13.sp)
                }
                // The label shows the same rounded precioFinal that the purchase charges, for
                // example "COMPRAR POR 8.99 LOUSM COINS".
                BotonTrueWin(
                    "COMPRAR POR $precioFinal LOUSM COINS", modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.dorado,
                    onClick = { onComprarClick(false, uriHandler, precioFinal, saldoLousmCoin, scope, materialActual, mostrarModalCompra, mensajeToastCompra, colorToastCompra) }
                )
                // Opens the dialog where a user who already has the material link can unlock it by
                // pasting it.
                BotonTrueWin("YA TENGO EL ENLACE", onClick = { setMostrarModalDesbloqueoEnlace(mostrarModalDesbloqueoEnlace, true) }, modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.azul)
            }

            // --- Usuarios con acceso (administrador) ---
            if (esAdmin) {
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(colorTarjeta)
                        .border(0.5.dp, colorBorde, RoundedCornerShape(14.dp)).padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // The count is the number of emails currently granted, including changes made
                    // on this screen.
                    Text("USUARIOS CON ACCESO (${usuariosConAcceso.value.size})", color = colorTexto.copy(alpha = 0.4f), fontSize = 10.sp, fontWeight = FontWeight.Bold, style = estiloPantonLight)
                    Box {
                        BasicTextField(
                            value = busquedaUsuario.value, onValueChange = { cambiarBusquedaUsuario(busquedaUsuario, expandirDropdownUsuarios, it) },
                            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), singleLine = true,
                            textStyle = TextStyle(color = colorTexto, fontSize = 13.sp), cursorBrush = SolidColor(dorado),
                            decorationBox = { inner -> HintAnadirUsuario(colorTexto, busquedaUsuario, inner) }
                        )
                        // focusable = false keeps focus in the search field, so the user can keep
                        // typing while the suggestions are open.
                        DropdownMenu(
                            expanded = expandirDropdownUsuarios.value, onDismissRequest = { expandirDropdownUsuarios.value = false },
                            properties = PopupProperties(focusable = false)
                        ) {
                            // Matches are case-insensitive substrings of the email against the
                            // trimmed query, excluding users who already have access, capped at 8.
                            // An empty query matches every email, so the first 8 users without
                            // access are listed.
                            val coincidencias = listaTodosLosUsuarios.value
                                .filter { it.correo.contains(busquedaUsuario.value.trim(), ignoreCase = true) && it.correo !in usuariosConAcceso.value }
                                .take(8)
                            // A placeholder item with a no-op click when nothing matches.
                            if (coincidencias.isEmpty()) DropdownMenuItem(text = { SinCoincidencias(colorTexto) }, onClick = {})
                            coincidencias.forEach { usr ->
                                DropdownMenuItem(
                                    text = { CorreoUsuario(usr, colorTexto) },
                                    onClick = { agregarUsuarioAcceso(scope, busquedaUsuario, expandirDropdownUsuarios, usuariosConAcceso, materialActual, usr) }
                                )
                            }
                        }
                    }
                    // Shown while the user list for this material is loading.
                    if (cargandoUsuarios(cargandoUsuarios)) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = dorado)
                    usuariosConAcceso.value.forEach { correo ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(correo, modifier = Modifier.weight(1f), color = colorTexto, fontSize = 13.sp)
                            // The email is removed from the visible list right away, and the
                            // stored access is updated afterwards on the IO dispatcher.
                            IconButton(onClick = {
                                // Quita el material de los accesos de ese usuario
                                setUsuariosConAcceso(usuariosConAcceso, usuariosConAcceso.value - correo)
                                scope.launch(Dispatchers.IO) { actualizarAccesosPerfil(correo, materialActual) }
                            }, modifier = Modifier.size(28.dp)) {
                                Icon(Icons.Default.Close, "Quitar acceso", tint = ColoresLousm.rojo, modifier = Modifier.size(16.dp))
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }

        // Placed at the bottom of the Box, above the scrolling column, and visible only while the
        // purchase or unlock message is not blank.
        ToastLousm(
            mensaje = getMensajeToastCompra(mensajeToastCompra), mostrar = getMensajeToastCompra(mensajeToastCompra).isNotBlank(),
            tipoColor = getColorToastCompra(colorToastCompra), modifier = Modifier.align(Alignment.BottomCenter)
        )
        // A full-screen loader driven by estaCargando, which the field saves receive.
        LoaderLousm(mostrar = getEstaCargando(estaCargando))
    }

    // --- Compra con LousmCoin ---
    DesbloqueoMaterialLousmCoin(
        mostrarModalConfirmacion = getMostrarModalCompra(mostrarModalCompra),
        onSetMostrarModalConfirmacion = { onMostrarModalCompraChange(mostrarModalCompra, it) },
        material = materialActual.value,
        costoFinal = precioFinal,
        saldoActual = saldoLousmCoin,
        emailUsuario = LousmFirebase.emailUsuarioActual ?: "",
        misAccesos = accesosLocales.value,
        ktorClient = ktorClient,
        onDesbloqueoExitoso = { onAccesosChange(onAccesosActualizados, accesosLocales, it) },
        onMostrarToast = { msg, color -> onToast(scope, mensajeToastCompra, colorToastCompra, msg, color) }
    )

    // --- Desbloqueo con el enlace del material ---
    CustomModal(
        mostrar = getMostrarModalDesbloqueoEnlace(mostrarModalDesbloqueoEnlace),
        onDismiss = { if (!getDesbloqueandoEnlace(desbloqueandoEnlace)) setMostrarModalDesbloqueoEnlace(mostrarModalDesbloqueoEnlace, false) },
        titulo = "DESBLOQUEAR CON ENLACE"
    ) {
        // Dialog content for unlocking with a link. The dialog cannot be dismissed while
        // verification is running, as the onDismiss check above shows.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Si ya tienes el enlace de este material, pégalo aquí para desbloquearlo.", color = colorTexto.copy(alpha = 0.85f), fontSize = 13.sp, style = estiloPantonLight)
            // The border turns red whenever an error message is present.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .border(1.dp, if (getErrorDesbloqueoEnlace(errorDesbloqueoEnlace).isNotBlank()) ColoresLousm.rojo else colorBorde, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each edit goes through onEnlaceChanged, which also receives the error state so
                // it can be updated as the user types.
                BasicTextField(
                    value = getEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo),
                    onValueChange = { onEnlaceChanged(enlaceIngresadoDesbloqueo, errorDesbloqueoEnlace, it) },
                    modifier = Modifier.weight(1f), singleLine = true,
                    textStyle = TextStyle(color = colorTexto, fontSize = 13.sp), cursorBrush = SolidColor(turquesa),
                    decorationBox = { inner -> enlacePlaceholder(colorTexto, enlaceIngresadoDesbloqueo, inner) }
                )
                // Pastes the clipboard text, or an empty string when the clipboard holds no text.
                Text(
                    "PEGAR", color = turquesa, fontSize = 10.sp, fontFamily = pantonBlackCaps,
                    modifier = Modifier.clickable { pegarClick(clipboardManager.getText()?.text ?: "", enlaceIngresadoDesbloqueo, errorDesbloqueoEnlace) }.padding(start = 8.dp)
                )
            }
            // The message explains why the last check failed and stays until the error state is
            // cleared.
            if (getErrorDesbloqueoEnlace(errorDesbloqueoEnlace).isNotBlank()) {
                Text(getErrorDesbloqueoEnlace(errorDesbloqueoEnlace), color = ColoresLousm.rojo, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
            // Disabled while a check is running or the field is blank. The label switches to a
            // verifying text during the check.
            BotonTrueWin(
                if (getDesbloqueandoEnlace(desbloqueandoEnlace)) "VERIFICANDO..." else "DESBLOQUEAR",
                modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.azul,
                habilitado = !getDesbloqueandoEnlace(desbloqueandoEnlace) && getEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo).isNotBlank(),
                onClick = {
                    onDesbloquearClick(
                        scope, enlaceIngresadoDesbloqueo, materialActual, desbloqueandoEnlace, accesosLocales, onAccesosActualizados,
                        mostrarModalDesbloqueoEnlace, errorDesbloqueoEnlace, mensajeToastCompra, colorToastCompra
                    )
                }
            )
        }
    }

    // --- Aviso de campos sin guardar ---
    CustomModal(mostrar = getMostrarAvisoSalir(mostrarAvisoSalir), onDismiss = { mostrarAvisoSalir.value = false }, titulo = "CAMBIOS SIN GUARDAR") {
        // The warning's content. It receives onVolver so it can leave the screen, and dismissing
        // the dialog only hides it.
        Column(modifier = Modifier.fillMaxWidth()) { AvisoSalirSinGuardar(colorTexto, onVolver, mostrarAvisoSalir) }
    }
}
