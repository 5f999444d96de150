/*
 * Builds a two-tab certificate screen. The emit tab takes typed or pasted student data, the
 * template, colour and logo choices, shows a live preview and writes one PDF per student. The
 * history tab searches, sorts and multi-selects issued certificates, then shares them by WhatsApp,
 * mails them, edits their contact data or deletes them. All state is held in remembered
 * MutableState values declared at the top of PantallaCertificados, and helpers such as
 * sincronizarCertificados, emitirCertificadosLocales and guardarEdicionCertificado receive those
 * holders as parameters. On entry the state is seeded from CacheCertificados when the cache
 * belongs to the same account, and a LaunchedEffect then syncs again on the IO dispatcher. The
 * modals are declared after the main layout and open when their state holds true or a certificate.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlin.io.encoding.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font
import androidx.compose.ui.window.PopupProperties

// ==========================================
// PANTALLA DE CERTIFICADOS: EMITIR (diseño + PDF local) E HISTORIAL (abrir, editar, enviar, borrar)
// ==========================================

// Paletas rápidas: color principal, color oscuro y nombre
private val paletasCertificado = listOf(
    Triple("#2898C8", "#0F1E2B", "OCÉANO"),
    Triple("#12A19A", "#0B3B38", "TURQUESA"),
    Triple("#F8A72B", "#2B1D0B", "DORADO"),
    Triple("#C70A0A", "#2B0B0B", "CARMESÍ"),
    Triple("#8E24AA", "#1F0B2B", "VIOLETA"),
    Triple("#00A84C", "#0B2B17", "ESMERALDA")
)

private val regexCorreoValido = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

/**
 * onVolver leaves the screen. onNavegarPerfil is called from the expired-module warning and the
 * missing-Gmail-key warning, so the user can sort out either problem in the profile.
 */
@Composable
fun PantallaCertificados(onVolver: () -> Unit, onNavegarPerfil: () -> Unit = {}) {
    // Theme colours come from the current dark/light flag and are re-read on every recomposition,
    // so a theme switch restyles the whole screen.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = obtenerColorTarjeta(esOscuro)
    val colorBorde = obtenerColorBorde(esOscuro)
    val turquesa = ColoresLousm.turquesa
    val dorado = ColoresLousm.dorado
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // Persisted key-value store. It supplies the defaults for the business name, the two
    // certificate colours and the include-logo flag.
    val settings = remember { Settings() }
    val gestorArchivos = rememberGestorArchivosLocales()
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    val compartirWhatsApp = rememberWhatsAppShare()
    // Sin sesión se trabaja solo en el equipo ("local_user" nunca va a la nube)
    val email = remember { LousmFirebase.emailUsuarioActual ?: "local_user" }
    // La caché solo vale para la cuenta con la que se sincronizó
    val cache = CacheCertificados.sincronizadoUnaVez && CacheCertificados.emailSincronizado == email

    // 0 shows the emit tab and any other value shows the history. A successful emission sets it to
    // 1.
    val pestanaActiva = remember { mutableStateOf(0) }
    // When the cache matches this account the history appears at once. Otherwise it stays empty
    // until the sync fills it.
    val certificados = remember { mutableStateOf(if (cache) CacheCertificados.certificados else emptyList()) }
    val materialesDisponibles = remember { mutableStateOf(if (cache) CacheCertificados.materialesDisponibles else emptyList()) }
    val urlLogoUsuario = remember { mutableStateOf(if (cache) CacheCertificados.urlLogoUsuario else "") }
    val userBusinessName = remember { mutableStateOf(if (cache) CacheCertificados.userBusinessName else "") }
    // Holds the module's end date as text, blank when it is unknown. moduloVencido decides from it
    // whether emission is blocked, and the date is also printed under the emit button.
    val isCertifierExpired = remember { mutableStateOf(if (cache) CacheCertificados.isCertifierExpired else "") }
    // Gmail app password. While it is blank, the mail actions show a warning modal instead of the
    // send dialog.
    val claveGmailUsuario = remember { mutableStateOf(if (cache) CacheCertificados.claveGmailUsuario else "") }
    // Starts as false when cached data is used, otherwise as true until the first sync attempt
    // ends. It drives the loader and holds back the empty-history message.
    val sincronizando = remember { mutableStateOf(!cache) }
    // True while PDFs are being written. It disables the emit button and shows the loader.
    val generando = remember { mutableStateOf(false) }

    // Formulario y diseño
    val inputNombre = remember { mutableStateOf("") }
    // Starts with the "V-" prefix. Because that prefix has no digit, the cedula stays out of the
    // preview until a number is typed.
    val inputCedula = remember { mutableStateOf("V-") }
    val inputCurso = remember { mutableStateOf("") }
    val inputCorreo = remember { mutableStateOf("") }
    val inputTelefono = remember { mutableStateOf("") }
    // Defaults to today's date, formatted by obtenerFechaActualFormatada.
    val inputFecha = remember { mutableStateOf(obtenerFechaActualFormatada()) }
    val inputModalidad = remember { mutableStateOf("asincrónica") }
    // Takes the cached business name first and falls back to the value persisted under
    // cert_business_name. The sync can replace it later, since this holder is passed to
    // sincronizarCertificados.
    val inputEmprendimiento = remember { mutableStateOf(userBusinessName.value.ifBlank { settings.getString("cert_business_name", "") }) }
    // The two certificate colours persist across visits under their own keys. The values shown are
    // only used when nothing is stored yet.
    val colorPrimarioCertHex = remember { mutableStateOf(settings.getString("cert_color_primario", "#2898C8")) }
    val colorOscuroCertHex = remember { mutableStateOf(settings.getString("cert_color_oscuro", "#0F1E2B")) }
    // Every visit starts with the POLIGONOS_3D template and text option 1, because neither choice
    // is persisted.
    val estiloPlantillaCert = remember { mutableStateOf(EstiloPlantillaCertificado.POLIGONOS_3D) }
    val opcionTexto = remember { mutableStateOf(OpcionTextoCertificado.OPCION_1) }
    val incluirCedula = remember { mutableStateOf(true) }
    val mostrarMalla = remember { mutableStateOf(true) }
    // Saved logo as Base64, blank when there is none. It is copied from the cache and refilled
    // from the stored file when it is blank.
    val logoLocalBase64 = remember { mutableStateOf(CacheCertificados.logoLocalBase64) }
    val incluirLogoEnCertificado = remember { mutableStateOf(settings.getBoolean("cert_incluir_logo", false)) }
    // The picked image as it was before any background removal. It is passed along with the
    // preview bytes to aplicarImagenSeleccionada, procesarFondoIA and guardarLogoLocalmente.
    val imagenOriginalRespaldo = remember { mutableStateOf<ByteArray?>(null) }
    // Logo that has been picked but not saved. While it is non-null it replaces the saved logo in
    // the thumbnail and brings up the save and background-removal buttons.
    val imagenVistaPrevia = remember { mutableStateOf<ByteArray?>(null) }
    // Once true, the background-removal button stays disabled for the current image.
    val fondoRemovidoExitosamente = remember { mutableStateOf(false) }
    val procesandoFondoIA = remember { mutableStateOf(false) }
    val textoPegado = remember { mutableStateOf("") }
    // Parsed rows from the paste box, set only when two or more were found. While it is non-empty,
    // the single-student fields are hidden and emission produces one certificate per row.
    val estudiantesPegados = remember { mutableStateOf<List<DatosAnalizadosEstudiante>>(emptyList()) }
    val mostrarSelectorPrimario = remember { mutableStateOf(false) }
    val mostrarSelectorOscuro = remember { mutableStateOf(false) }

    // Historial
    val seleccionados = remember { mutableStateOf<Set<String>>(emptySet()) }
    val busqueda = remember { mutableStateOf("") }
    // Index into the four sort labels: 0 newest, 1 oldest, 2 A–Z, 3 Z–A. The same index picks the
    // comparator for the list.
    val orden = remember { mutableStateOf(0) }
    val mostrarMenuOrden = remember { mutableStateOf(false) }

    // Toast, modales y edición
    val mensajeToast = remember { mutableStateOf("") }
    // Colour key for the toast. The calls below use "verde", "dorado" and "rojo".
    val tipoColorToast = remember { mutableStateOf("verde") }
    val mostrarToast = remember { mutableStateOf(false) }
    val mostrarModalCorreoCertificado = remember { mutableStateOf(false) }
    // Certificates handed to the mail dialog. The dialog rebuilds its recipients, subject and
    // message whenever this list changes.
    val certificadosAdjuntosCorreo = remember { mutableStateOf<List<CertificadoGenerado>>(emptyList()) }
    val mostrarAlertaSinClaveCorreo = remember { mutableStateOf(false) }
    val mostrarModalExpirado = remember { mutableStateOf(false) }
    // A non-null value opens the edit-contact modal for that certificate. certABorrar works the
    // same way for the delete modal.
    val certAEditar = remember { mutableStateOf<CertificadoGenerado?>(null) }
    val editCorreo = remember { mutableStateOf("") }
    // Defaults to the first country of ListaPaises.
    val editPaisSeleccionado = remember { mutableStateOf(ListaPaises.todos.first()) }
    val editTelefono = remember { mutableStateOf("") }
    val editErrorEmail = remember { mutableStateOf(false) }
    val certABorrar = remember { mutableStateOf<CertificadoGenerado?>(null) }
    val mostrarModalBorrarMasivo = remember { mutableStateOf(false) }

    // Locales primero, luego la nube; el logo guardado en el equipo se recupera si no hay uno en memoria
    LaunchedEffect(email) {
        // The stored logo file is read only when neither the cache nor earlier state supplied a
        // logo. orEmpty turns a missing file into a blank value.
        if (logoLocalBase64.value.isBlank()) logoLocalBase64.value = gestorArchivos.cargarImagenBase64("logo_certificado").orEmpty()
        try {
            // The sync runs on the IO dispatcher and writes its results into the state holders
            // passed to it.
            withContext(Dispatchers.IO) {
                sincronizarCertificados(email, gestorArchivos, settings, certificados, materialesDisponibles, urlLogoUsuario, userBusinessName, inputEmprendimiento, isCertifierExpired, claveGmailUsuario)
            }
            // The account is recorded as synced only after sincronizarCertificados returns without
            // throwing.
            CacheCertificados.emailSincronizado = email
        } catch (e: Exception) {
            // A failed sync only shows a toast. The states keep whatever cached or partly synced
            // values they already had.
            lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo sincronizar el historial", "rojo")
        }
        // Reached after both success and failure, so the loader and the empty-message guard are
        // released after every attempt.
        sincronizando.value = false
    }

    // Snapshot of every design input, rebuilt on each recomposition. Since it is a data class
    // (copy is used below), remember(estadoDiseno) re-renders the preview only when a field
    // actually changes.
    val estadoDiseno = EstadoDisenoCertificado(
        nombreEstudiante = inputNombre.value,
        cedulaEstudiante = inputCedula.value,
        nombreCurso = inputCurso.value,
        emprendimiento = inputEmprendimiento.value,
        fechaEmision = inputFecha.value,
        modalidadCurso = inputModalidad.value,
        colorPrimarioHex = colorPrimarioCertHex.value,
        colorOscuroHex = colorOscuroCertHex.value,
        estiloPlantilla = estiloPlantillaCert.value,
        opcionTexto = opcionTexto.value,
        mostrarMallaFondo = mostrarMalla.value,
        incluirLogo = incluirLogoEnCertificado.value,
        // Como en el PDF: una cédula sin números no se imprime
        incluirCedula = incluirCedula.value && inputCedula.value.any { it.isDigit() },
        logoBase64 = logoLocalBase64.value.ifBlank { null }
    )

    // Emitir: el módulo vencido solo muestra el aviso; con estudiantes pegados sale un PDF por cada uno
    val emitir: () -> Unit = {
        ReproductorSonidos.reproducirClick()
        if (moduloVencido(isCertifierExpired.value)) {
            // An expired module stops emission before any of the inputs are checked.
            mostrarModalExpirado.value = true
        } else if (estudiantesPegados.value.isEmpty() && inputNombre.value.isBlank()) {
            // Without a pasted batch only the name is required. The cedula, course, phone and
            // email may be blank.
            lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "Escribe el nombre del estudiante", "dorado")
        } else {
            // Without a batch, the trimmed form fields become a one-item list, so both paths go
            // through the same emission call.
            val estudiantes = estudiantesPegados.value.ifEmpty {
                listOf(DatosAnalizadosEstudiante(inputNombre.value.trim(), inputCedula.value.trim(), inputTelefono.value.trim(), inputCorreo.value.trim(), inputCurso.value.trim()))
            }
            // Set before the coroutine starts, so a second click cannot start another emission
            // while this one runs.
            generando.value = true
            scope.launch {
                val nuevos = try {
                    // The emission receives the raw cedula checkbox value rather than the
                    // preview's digit-checked value.
                    withContext(Dispatchers.IO) { emitirCertificadosLocales(email, gestorArchivos, estadoDiseno.copy(incluirCedula = incluirCedula.value), estudiantes) }
                } catch (e: Exception) {
                    // El PDF y el índice local ya quedaron; falló el registro en la nube
                    GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos).filter { c -> certificados.value.none { it.id == c.id } }
                }
                // New certificates go in front of the current list, which is then mirrored to the
                // cache. For example, 3 emitted onto 10 existing gives 13, with the new ones
                // first.
                certificados.value = nuevos + certificados.value
                CacheCertificados.certificados = certificados.value
                // Cleared on both outcomes before the toast is shown.
                generando.value = false
                // An empty result counts as failure, whether it came from the emission or from the
                // fallback reload.
                if (nuevos.isEmpty()) {
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo generar el PDF", "rojo")
                } else {
                    ReproductorSonidos.reproducirTransicion()
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "${nuevos.size} certificado(s) emitido(s)", "verde")
                    // On success the batch and the pasted text are cleared and the history tab
                    // opens. The single-student form keeps its values.
                    estudiantesPegados.value = emptyList()
                    textoPegado.value = ""
                    pestanaActiva.value = 1
                }
            }
        }
    }

    // The caption names the course and the student, and adds " • business" when a business name is
    // set. A certificate with a local file is shared as a file through compartirArchivoNativo,
    // limited to WhatsApp and aimed at its stored phone. Any other certificate sends the caption
    // plus its pdfUrl through compartirWhatsApp with an empty number.
    val compartirPorWhatsApp: (CertificadoGenerado) -> Unit = { cert ->
        val texto = "🎓 Certificado de ${cert.curso} para ${cert.nombrecliente}" +
                (if (userBusinessName.value.isNotBlank()) " • ${userBusinessName.value}" else "")
        if (cert.tieneArchivoLocal) compartirArchivoNativo(cert.pdfUrl, soloWhatsApp = true, texto = texto, telefono = cert.telefono)
        else compartirWhatsApp("", "$texto\n${cert.pdfUrl}")
    }

    // One colour set shared by every text field on the screen, and also passed to the mail dialog.
    val coloresCampo = OutlinedTextFieldDefaults.colors(
        focusedBorderColor = turquesa, unfocusedBorderColor = colorBorde,
        focusedTextColor = colorTexto, unfocusedTextColor = colorTexto,
        focusedLabelColor = turquesa, unfocusedLabelColor = colorTexto.copy(alpha = 0.6f), cursorColor = turquesa
    )

    // Single-line when lineas is 1, otherwise multi-line with at least lineas rows. Each keystroke
    // is written straight into the given state, and bottom padding is added to the caller's
    // modifier.
    @Composable
    fun Campo(estado: MutableState<String>, etiqueta: String, modifier: Modifier = Modifier.fillMaxWidth(), lineas: Int = 1) {
        OutlinedTextField(
            value = estado.value, onValueChange = { estado.value = it }, label = { Text(etiqueta, fontSize = 12.sp) },
            singleLine = lineas == 1, minLines = lineas, colors = coloresCampo, modifier = modifier.padding(bottom = 8.dp)
        )
    }

    // Chip used for the tabs, templates, text options and sort menu. It is tinted when activa is
    // true, and a click plays the sound before running onClick.
    @Composable
    fun Opcion(texto: String, activa: Boolean, onClick: () -> Unit) {
        Box(
            Modifier.padding(end = 6.dp, bottom = 6.dp).clip(RoundedCornerShape(10.dp))
                .background(if (activa) turquesa.copy(alpha = 0.2f) else colorTarjeta)
                .border(1.dp, if (activa) turquesa else colorBorde, RoundedCornerShape(10.dp))
                .clickable { ReproductorSonidos.reproducirClick(); onClick() }.padding(horizontal = 10.dp, vertical = 6.dp)
        ) { Text(texto, color = if (activa) turquesa else colorTexto, fontSize = 10.sp, fontFamily = pantonBlackCaps) }
    }

    // Checkbox bound directly to a Boolean state, with the label to its right.
    @Composable
    fun Casilla(estado: MutableState<Boolean>, texto: String) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(end = 12.dp)) {
            Checkbox(checked = estado.value, onCheckedChange = { estado.value = it }, colors = CheckboxDefaults.colors(checkedColor = turquesa))
            Text(texto, color = colorTexto, fontSize = 12.sp)
        }
    }

    @Composable
    fun Titulo(texto: String) {
        Text(texto, color = turquesa, fontSize = 12.sp, fontFamily = pantonBlackCaps, modifier = Modifier.padding(top = 10.dp, bottom = 6.dp))
    }

    // The outer Box lets the loader and toast overlay the content; the toast sits at the bottom
    // centre.
    Box(Modifier.fillMaxSize().background(colorFondo)) {
        Column(Modifier.fillMaxSize().padding(20.dp)) {
            // Cabecera: volver, título y pestañas
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { ReproductorSonidos.reproducirClick(); onVolver() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = colorTexto)
                }
                Text("CERTIFICADOS", color = colorTexto, fontSize = 22.sp, fontFamily = pantonBlackCaps, modifier = Modifier.weight(1f))
                Opcion("EMITIR", pestanaActiva.value == 0) { pestanaActiva.value = 0 }
                // The history label counts every certificate, not only those passing the current
                // search.
                Opcion("HISTORIAL (${certificados.value.size})", pestanaActiva.value == 1) { pestanaActiva.value = 1 }
            }
            Spacer(Modifier.height(12.dp))

            // The emit tab splits the width equally between the form and the preview column.
            if (pestanaActiva.value == 0) {
                Row(Modifier.fillMaxSize()) {
                    // Formulario
                    Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(end = 16.dp)) {
                        Titulo("PEGAR LISTA DE ESTUDIANTES")
                        Campo(textoPegado, "Uno por línea: nombre, cédula, teléfono, correo, curso", lineas = 3)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Zero parsed names gives a warning, exactly one fills the form, and
                            // two or more become the pasted batch.
                            BotonTrueWin(texto = "ANALIZAR", onClick = {
                                val lista = analizarDatosEstudiantes(textoPegado.value)
                                when (lista.size) {
                                    0 -> lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se encontraron nombres", "dorado")
                                    // Un solo estudiante llena el formulario
                                    1 -> lista.first().let { d ->
                                        inputNombre.value = d.nombre.orEmpty()
                                        // Only non-null parsed fields overwrite the form, while
                                        // the name is always replaced. For example, a line without
                                        // a cedula keeps "V-".
                                        d.cedula?.let { inputCedula.value = it }
                                        d.correo?.let { inputCorreo.value = it }
                                        d.telefono?.let { inputTelefono.value = it }
                                        d.curso?.let { inputCurso.value = it }
                                        // Clears any earlier batch, so the single-student fields
                                        // show again.
                                        estudiantesPegados.value = emptyList()
                                    }
                                    else -> estudiantesPegados.value = lista
                                }
                            }, estilo = EstilosBoton.azul)
                            // The counter and the QUITAR button appear only while a batch exists.
                            // QUITAR drops the batch without touching the pasted text.
                            if (estudiantesPegados.value.isNotEmpty()) {
                                Spacer(Modifier.width(12.dp))
                                Text("${estudiantesPegados.value.size} ESTUDIANTES LISTOS", color = turquesa, fontSize = 11.sp, fontFamily = pantonBlackCaps, modifier = Modifier.weight(1f))
                                TextButton(onClick = { estudiantesPegados.value = emptyList() }) { Text("QUITAR", color = ColoresLousm.rojo) }
                            }
                        }
                        // Lists the batch names separated by " • ", with a blank name shown as
                        // empty.
                        if (estudiantesPegados.value.isNotEmpty()) {
                            Text(estudiantesPegados.value.joinToString(" • ") { it.nombre.orEmpty() }, color = colorTexto.copy(alpha = 0.7f), fontSize = 11.sp, modifier = Modifier.padding(vertical = 6.dp))
                        }

                        Titulo("DATOS DEL CERTIFICADO")
                        // The per-student fields are hidden in batch mode, where emission uses the
                        // pasted rows. Course, date, modality and business stay visible as shared
                        // inputs.
                        if (estudiantesPegados.value.isEmpty()) {
                            Campo(inputNombre, "Nombre y Apellido")
                            Row {
                                Campo(inputCedula, "Cédula", Modifier.weight(1f).padding(end = 8.dp))
                                Campo(inputTelefono, "Teléfono", Modifier.weight(1f))
                            }
                            Campo(inputCorreo, "Correo del estudiante")
                        }
                        Box {
                            // Remembered inside this Box, so the open/closed state of the
                            // suggestions belongs to this field alone.
                            val mostrarCursos = remember { mutableStateOf(false) }
                            // Up to 6 known courses that contain the typed text, ignoring case,
                            // but are not exactly equal to it. For example, "ingl" lists "Inglés
                            // I", and that entry drops out once the field equals "Inglés I". Blank
                            // input gives no suggestions.
                            val sugerencias = materialesDisponibles.value.filter { inputCurso.value.isNotBlank() && it.contains(inputCurso.value, ignoreCase = true) && it != inputCurso.value }.take(6)
                            OutlinedTextField(
                                value = inputCurso.value, onValueChange = { inputCurso.value = it; mostrarCursos.value = true },
                                label = { Text("Curso", fontSize = 12.sp) }, singleLine = true, colors = coloresCampo,
                                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                            )
                            // Opens only while there are suggestions. focusable = false keeps
                            // keyboard focus in the text field, so typing continues while the menu
                            // shows.
                            DropdownMenu(expanded = mostrarCursos.value && sugerencias.isNotEmpty(), onDismissRequest = { mostrarCursos.value = false }, properties = PopupProperties(focusable = false)) {
                                sugerencias.forEach { curso ->
                                    DropdownMenuItem(text = { Text(curso, fontSize = 12.sp) }, onClick = { inputCurso.value = curso; mostrarCursos.value = false })
                                }
                            }
                        }
                        Row {
                            Campo(inputFecha, "Fecha", Modifier.weight(1f).padding(end = 8.dp))
                            Campo(inputModalidad, "Modalidad", Modifier.weight(1f))
                        }
                        Campo(inputEmprendimiento, "Emprendimiento / Academia")

                        Titulo("PLANTILLA")
                        Row(Modifier.fillMaxWidth()) {
                            // One chip per enum entry, so adding a template style adds a chip here
                            // without any other change.
                            EstiloPlantillaCertificado.entries.forEach { estilo ->
                                Opcion(estilo.titulo.uppercase(), estiloPlantillaCert.value == estilo) { estiloPlantillaCert.value = estilo }
                            }
                        }
                        Titulo("TEXTO")
                        Row {
                            OpcionTextoCertificado.entries.forEach { op ->
                                Opcion(op.etiqueta.uppercase(), opcionTexto.value == op) { opcionTexto.value = op }
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Casilla(incluirCedula, "Incluir cédula")
                            Casilla(mostrarMalla, "Malla de fondo")
                            Casilla(incluirLogoEnCertificado, "Incluir logo")
                        }

                        Titulo("COLORES")
                        // CertificadoPaletaItem returns an item builder. LazyRow calls it with the
                        // item scope and each palette index.
                        val paletaItem = CertificadoPaletaItem(paletasCertificado, colorTarjeta, turquesa, colorBorde, settings, colorPrimarioCertHex, colorOscuroCertHex, colorTexto, pantonBlackCaps)
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(paletasCertificado.size) { paletaItem(this, it) }
                        }
                        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Both the swatch and its label open the same RGB selector modal. The
                            // primary and dark colours each have their own modal.
                            Box(Modifier.size(22.dp).clip(CircleShape).background(parsearColorHex(colorPrimarioCertHex.value)).clickable { mostrarSelectorPrimario.value = true })
                            TextButton(onClick = { mostrarSelectorPrimario.value = true }) { Text("PRINCIPAL ${colorPrimarioCertHex.value}", color = colorTexto, fontSize = 11.sp) }
                            Box(Modifier.size(22.dp).clip(CircleShape).background(parsearColorHex(colorOscuroCertHex.value)).clickable { mostrarSelectorOscuro.value = true })
                            TextButton(onClick = { mostrarSelectorOscuro.value = true }) { Text("OSCURO ${colorOscuroCertHex.value}", color = colorTexto, fontSize = 11.sp) }
                        }

                        Titulo("LOGO")
                        // Single-image picker. A cancelled pick (null) does nothing; otherwise the
                        // file is handed to aplicarImagenSeleccionada along with the backup,
                        // preview and background-removed states.
                        val selectorLogo = rememberFilePickerLauncher(type = PickerType.Image, mode = PickerMode.Single) { archivo ->
                            if (archivo != null) scope.launch { aplicarImagenSeleccionada(archivo, imagenOriginalRespaldo, imagenVistaPrevia, fondoRemovidoExitosamente) }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            val bytesLogo = imagenVistaPrevia.value
                            // An unsaved pick takes priority over the saved logo, and a blank
                            // saved value gives no image. The bitmap is decoded again only when
                            // one of the two sources changes.
                            val bitmapLogo = remember(bytesLogo, logoLocalBase64.value) {
                                if (bytesLogo != null) byteArrayToImageBitmap(bytesLogo) else base64ToImageBitmap(logoLocalBase64.value).takeIf { logoLocalBase64.value.isNotBlank() }
                            }
                            if (bitmapLogo != null) {
                                Box {
                                    Image(bitmapLogo, contentDescription = "Logo", modifier = Modifier.size(70.dp).clip(RoundedCornerShape(8.dp)))
                                    // The remove badge is shown only for the saved logo, not for
                                    // an unsaved pick.
                                    if (bytesLogo == null) {
                                        // Quitar el logo guardado
                                        Box(Modifier.align(Alignment.TopEnd).size(22.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.6f)).clickable {
                                            // The logo is cleared from state, cache and disk
                                            // together, because the LaunchedEffect reloads the
                                            // file whenever the state is blank.
                                            logoLocalBase64.value = ""
                                            CacheCertificados.logoLocalBase64 = ""
                                            gestorArchivos.borrarArchivo("logo_certificado.jpg")
                                        }, contentAlignment = Alignment.Center) { CerrarIconoCertificados() }
                                    }
                                }
                                Spacer(Modifier.width(12.dp))
                            }
                            BotonTrueWin(texto = "ELEGIR IMAGEN", onClick = { selectorLogo.launch() }, estilo = EstilosBoton.brandDark)
                            if (bytesLogo != null) {
                                Spacer(Modifier.width(8.dp))
                                // Writes the picked bytes to the logo_certificado file in the
                                // background and passes their Base64 form to
                                // guardarLogoLocalmente. The cache then takes whatever
                                // logoLocalBase64 holds after that call.
                                BotonTrueWin(texto = "GUARDAR LOGO", onClick = {
                                    scope.launch { gestorArchivos.guardarImagen(bytesLogo, "logo_certificado") }
                                    guardarLogoLocalmente(Base64.Default.encode(bytesLogo), settings, logoLocalBase64, incluirLogoEnCertificado, imagenOriginalRespaldo, imagenVistaPrevia, scope, mensajeToast, tipoColorToast, mostrarToast)
                                    CacheCertificados.logoLocalBase64 = logoLocalBase64.value
                                }, estilo = EstilosBoton.verde)
                            }
                        }
                        // Quitar el fondo del logo elegido (una vez por imagen)
                        if (imagenVistaPrevia.value != null) BotonTrueWin(texto = if (procesandoFondoIA.value) "QUITANDO FONDO..." else "QUITAR FONDO (IA)", onClick = {
                            procesandoFondoIA.value = true
                            scope.launch { procesarFondoIA(imagenOriginalRespaldo, imagenVistaPrevia, fondoRemovidoExitosamente, procesandoFondoIA) }
                        }, modifier = Modifier.padding(top = 8.dp), estilo = EstilosBoton.morado, habilitado = !procesandoFondoIA.value && !fondoRemovidoExitosamente.value)
                        Spacer(Modifier.height(24.dp))
                    }

                    // Vista previa y emisión
                    Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Compiles the design and rasterizes only its first page at scale 1.5 on
                        // the certificate canvas. This runs inside composition, but only when
                        // estadoDiseno changes.
                        val vistaPrevia = remember(estadoDiseno) {
                            val pagina = MotorCertificadosLocal.compilarCertificado(estadoDiseno).first()
                            renderizarPaginaABufferedImageJvm(pagina, MotorCertificadosLocal.lienzoCertificado, 1.5f).toComposeImageBitmap()
                        }
                        // The aspect ratio is the canvas ancho divided by alto, so the preview box
                        // has the page's proportions.
                        Image(
                            vistaPrevia, contentDescription = "Vista previa del certificado", contentScale = ContentScale.Fit,
                            modifier = Modifier.fillMaxWidth().aspectRatio(MotorCertificadosLocal.lienzoCertificado.ancho / MotorCertificadosLocal.lienzoCertificado.alto)
                                .clip(RoundedCornerShape(12.dp)).border(1.dp, colorBorde, RoundedCornerShape(12.dp))
                        )
                        Spacer(Modifier.height(20.dp))
                        // The label switches to the plural only for more than one pasted student.
                        val cuantos = estudiantesPegados.value.size
                        BotonTrueWin(
                            texto = if (cuantos > 1) "EMITIR $cuantos CERTIFICADOS" else "EMITIR CERTIFICADO",
                            onClick = emitir, habilitado = !generando.value, estilo = EstilosBoton.dorado
                        )
                        // The end date is shown whenever it is known, whether it has passed or
                        // not.
                        if (isCertifierExpired.value.isNotBlank()) {
                            Text("Módulo activo hasta: ${isCertifierExpired.value}", color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp, modifier = Modifier.padding(top = 8.dp))
                        }
                    }
                }
            } else {
                // Historial: búsqueda, orden y selección
                val modoSeleccion = seleccionados.value.isNotEmpty()
                // Any selected id swaps the search header for the selection bar.
                if (modoSeleccion) {
                    // Selection is resolved against the full list, so items hidden by the current
                    // search are still acted on.
                    val elegidos = certificados.value.filter { it.id in seleccionados.value }
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(turquesa.copy(alpha = 0.15f)).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { seleccionados.value = emptySet() }) { CancelarIconoCertificados() }
                        Text("${seleccionados.value.size} SELECCIONADOS", color = colorTexto, fontSize = 13.sp, fontFamily = pantonBlackCaps, modifier = Modifier.weight(1f))
                        // Each chosen certificate is shared in turn, with one WhatsApp share per
                        // item.
                        IconButton(onClick = { ReproductorSonidos.reproducirClick(); elegidos.forEach(compartirPorWhatsApp) }) { WhatsAppIconoCertificados() }
                        // Mailing needs the Gmail app password. Without it, the warning modal
                        // opens instead of the send dialog.
                        IconButton(onClick = {
                            ReproductorSonidos.reproducirClick()
                            if (claveGmailUsuario.value.isBlank()) mostrarAlertaSinClaveCorreo.value = true
                            else { certificadosAdjuntosCorreo.value = elegidos; mostrarModalCorreoCertificado.value = true }
                        }) { Icon(Icons.Default.Email, contentDescription = "Correo", tint = dorado) }
                        // Opens the confirmation modal. The actual deletion happens only after
                        // ELIMINAR is pressed there.
                        IconButton(onClick = { mostrarModalBorrarMasivo.value = true }) { EliminarIconoCertificados() }
                    }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = busqueda.value, onValueChange = { busqueda.value = it }, singleLine = true, colors = coloresCampo,
                            label = { Text("Buscar por nombre, cédula o curso", fontSize = 12.sp) }, modifier = Modifier.weight(1f)
                        )
                        Spacer(Modifier.width(12.dp))
                        // The label order matches the orden index: 0 newest, 1 oldest, 2 A–Z, 3
                        // Z–A.
                        val nombresOrden = listOf("RECIENTES", "ANTIGUOS", "A - Z", "Z - A")
                        Box {
                            Opcion(nombresOrden[orden.value], true) { mostrarMenuOrden.value = true }
                            DropdownMenu(expanded = mostrarMenuOrden.value, onDismissRequest = { mostrarMenuOrden.value = false }) {
                                nombresOrden.forEachIndexed { i, nombre ->
                                    DropdownMenuItem(text = { Text(nombre, fontSize = 12.sp) }, onClick = { orden.value = i; mostrarMenuOrden.value = false })
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // Trimmed, lower-case query, where blank shows everything. It matches substrings
                // of the name, cedula or course; for example, "123" finds cedula "V-12345678".
                val consulta = busqueda.value.trim().lowercase()
                val lista = certificados.value
                    .filter { consulta.isBlank() || it.nombrecliente.lowercase().contains(consulta) || it.cedula.lowercase().contains(consulta) || it.curso.lowercase().contains(consulta) }
                    .sortedWith(
                        when (orden.value) {
                            // Any orden value other than 1, 2 or 3 falls back to newest first.
                            1 -> CertificadosByTimestampAsc()
                            2 -> CertificadosPorNombre()
                            3 -> CertificadosByNombreDesc()
                            else -> CertificadosByTimestampDesc()
                        }
                    )
                // Held back while a sync is running, so the empty message does not flash before
                // the data arrives.
                if (lista.isEmpty() && !sincronizando.value) {
                    Text("Aún no hay certificados", color = colorTexto.copy(alpha = 0.5f), fontSize = 14.sp, modifier = Modifier.padding(24.dp))
                }
                // PantallaCertificadosItem returns an item builder. It is given the filtered list
                // and the state holders that its cards open modals with or write to.
                val tarjeta = PantallaCertificadosItem(
                    lista, turquesa, modoSeleccion, seleccionados, colorTexto, pantonBlackCaps, dorado, gestorArchivos, scope, uriHandler,
                    claveGmailUsuario, mostrarAlertaSinClaveCorreo, certificadosAdjuntosCorreo, mostrarModalCorreoCertificado, userBusinessName,
                    mensajeToast, tipoColorToast, mostrarToast, colorTarjeta, colorBorde, inputNombre, inputCedula, inputCurso, inputCorreo, inputFecha,
                    colorPrimarioCertHex, colorOscuroCertHex, estiloPlantillaCert, isCertifierExpired, mostrarModalExpirado, inputEmprendimiento,
                    pestanaActiva, editCorreo, editPaisSeleccionado, editTelefono, editErrorEmail, certAEditar, certABorrar
                )
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by certificate id, so they keep their identity across
                    // re-sorting. LazyColumn requires these keys to be unique.
                    items(lista.size, key = { lista[it].id }) { tarjeta(this, it) }
                }
            }
        }

        // Shown while emitting, or while the first sync runs and there is nothing to show yet.
        // Cached data therefore skips the sync loader.
        LoaderLousm(mostrar = generando.value || (sincronizando.value && certificados.value.isEmpty()))
        ToastLousm(mensaje = mensajeToast.value, mostrar = mostrarToast.value, tipoColor = tipoColorToast.value, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp))
    }

    // ---------- MODALES ----------
    ModalSelectorColorRGB(mostrarSelectorPrimario.value, colorPrimarioCertHex.value, colorTarjeta, colorTexto, colorBorde, turquesa, pantonBlackCaps,
        onDismiss = { mostrarSelectorPrimario.value = false },
        onColorAplicado = { hex -> CertificadoAplicarColoresAccion(hex, colorOscuroCertHex.value, settings, colorPrimarioCertHex, colorOscuroCertHex)(); mostrarSelectorPrimario.value = false })
    // Each selector changes one colour and passes the other's current value, so
    // CertificadoAplicarColoresAccion always gets the full pair. Its result is a function that is
    // called immediately, after which the modal closes.
    ModalSelectorColorRGB(mostrarSelectorOscuro.value, colorOscuroCertHex.value, colorTarjeta, colorTexto, colorBorde, turquesa, pantonBlackCaps,
        onDismiss = { mostrarSelectorOscuro.value = false },
        onColorAplicado = { hex -> CertificadoAplicarColoresAccion(colorPrimarioCertHex.value, hex, settings, colorPrimarioCertHex, colorOscuroCertHex)(); mostrarSelectorOscuro.value = false })

    // Continuing closes the warning and goes to the profile, where the plan can be renewed.
    ModalAdvertenciaLousm(
        mostrar = mostrarModalExpirado.value, onDismiss = { mostrarModalExpirado.value = false },
        onContinuar = { mostrarModalExpirado.value = false; onNavegarPerfil() },
        titulo = "MÓDULO VENCIDO", subtitulo = "Certificador venció el ${isCertifierExpired.value}",
        textoLargo = "Tu acceso al módulo de certificados terminó. Renueva tu plan desde tu perfil para volver a emitir certificados."
    )
    // Continuing closes the warning and goes to the profile, where the Gmail app password can be
    // set.
    ModalAdvertenciaLousm(
        mostrar = mostrarAlertaSinClaveCorreo.value, onDismiss = { mostrarAlertaSinClaveCorreo.value = false },
        onContinuar = { mostrarAlertaSinClaveCorreo.value = false; onNavegarPerfil() },
        titulo = "FALTA TU CLAVE DE GMAIL", subtitulo = "Clave de Aplicación",
        textoLargo = "Para enviar certificados desde tu correo configura tu Clave de Aplicación de Gmail en tu Perfil."
    )

    // The dialog owns its recipients, subject and message state. Its visibility is the shared
    // holder, so the selection bar and the cards can open it.
    ModalCorreoCertificados(
        mostrarModalCorreoCertificado, certificadosAdjuntosCorreo.value, claveGmailUsuario.value, email, userBusinessName.value,
        gestorArchivos, colorTexto, coloresCampo
    )

    // Editar el contacto del certificado
    CustomModal(mostrar = certAEditar.value != null, onDismiss = { certAEditar.value = null }, titulo = "EDITAR CONTACTO") {
        // Nothing is drawn when no certificate is set. The edit fields are not filled here; they
        // show whatever editCorreo, editTelefono and editPaisSeleccionado already hold.
        val cert = certAEditar.value ?: return@CustomModal
        Column(Modifier.fillMaxWidth()) {
            Text(cert.nombrecliente, color = colorTexto, fontSize = 14.sp, fontFamily = pantonBlackCaps, modifier = Modifier.padding(bottom = 8.dp))
            OutlinedTextField(
                value = editCorreo.value, onValueChange = { editCorreo.value = it; editErrorEmail.value = false },
                label = { Text("Correo", fontSize = 12.sp) }, isError = editErrorEmail.value, singleLine = true, colors = coloresCampo,
                supportingText = if (editErrorEmail.value) ({ Text("Correo no válido", color = ColoresLousm.rojo) }) else null,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            CampoTelefonoLousm(editTelefono.value, { editTelefono.value = it }, editPaisSeleccionado.value, { editPaisSeleccionado.value = it }, textoLabel = "Teléfono")
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shares with the certificate's stored phone, not the number being edited.
                IconButton(onClick = { compartirPorWhatsApp(cert) }) { WhatsAppIconoCertificadosPequeno() }
                Spacer(Modifier.weight(1f))
                // A blank email passes validation; a non-blank one must match regexCorreoValido,
                // or the field is marked and nothing is saved.
                BotonTrueWin(texto = "GUARDAR", onClick = {
                    val correo = editCorreo.value.trim()
                    if (correo.isNotBlank() && !regexCorreoValido.matches(correo)) {
                        editErrorEmail.value = true
                    } else {
                        // Keeps only the digits and removes a single leading zero, then prepends
                        // the selected country's prefijo. For example, "0414-555 1234" becomes
                        // "4145551234" before the prefix is added. No digits gives an empty phone.
                        val numero = editTelefono.value.filter { it.isDigit() }.removePrefix("0")
                        val telNuevo = if (numero.isBlank()) "" else editPaisSeleccionado.value.prefijo + numero
                        scope.launch {
                            try {
                                // The saving runs on IO and receives the new phone together with
                                // the correo, list and modal states. A failure only shows a toast,
                                // and the modal stays open.
                                withContext(Dispatchers.IO) { guardarEdicionCertificado(cert, email, gestorArchivos, telNuevo, editCorreo, certificados, certAEditar) }
                                lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "Contacto actualizado", "verde")
                            } catch (e: Exception) {
                                lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo guardar el cambio", "rojo")
                            }
                        }
                    }
                }, estilo = EstilosBoton.verde)
            }
        }
    }

    // Borrar uno
    CustomModal(mostrar = certABorrar.value != null, onDismiss = { certABorrar.value = null }, titulo = "ELIMINAR CERTIFICADO") {
        // Nothing is drawn when no certificate is set.
        val cert = certABorrar.value ?: return@CustomModal
        ConfirmarBorrado("Se eliminará el certificado de ${cert.nombrecliente} (${cert.curso}).", colorTexto, { certABorrar.value = null }) {
            scope.launch {
                try {
                    // On failure the modal is closed here. On success, closing is left to
                    // eliminarCertificadoSeleccionado, which receives certABorrar.
                    withContext(Dispatchers.IO) { eliminarCertificadoSeleccionado(cert, gestorArchivos, email, certificados, certABorrar) }
                } catch (e: Exception) {
                    certABorrar.value = null
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudo eliminar", "rojo")
                }
            }
        }
    }

    // Borrar los seleccionados
    CustomModal(mostrar = mostrarModalBorrarMasivo.value, onDismiss = { mostrarModalBorrarMasivo.value = false }, titulo = "ELIMINAR SELECCIONADOS") {
        // The count reflects the selection at the time the modal is drawn.
        ConfirmarBorrado("Se eliminarán ${seleccionados.value.size} certificados.", colorTexto, { mostrarModalBorrarMasivo.value = false }) {
            scope.launch {
                try {
                    // On failure the modal is closed here. On success, closing is left to
                    // borrarCertificadosMasivo, which receives the modal's state along with the
                    // list and the selection.
                    withContext(Dispatchers.IO) { borrarCertificadosMasivo(email, gestorArchivos, certificados, seleccionados, mostrarModalBorrarMasivo) }
                } catch (e: Exception) {
                    mostrarModalBorrarMasivo.value = false
                    lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, "No se pudieron eliminar", "rojo")
                }
            }
        }
    }
}

/**
 * Cancel only runs onCancelar. ELIMINAR plays the click and then runs onEliminar, and the caller
 * launches the work and closes the modal.
 */
@Composable
private fun ConfirmarBorrado(texto: String, colorTexto: Color, onCancelar: () -> Unit, onEliminar: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(texto, color = colorTexto, fontSize = 14.sp)
        Spacer(Modifier.height(16.dp))
        Row {
            TextButton(onClick = onCancelar, content = textCancelar)
            Spacer(Modifier.width(12.dp))
            BotonTrueWin(texto = "ELIMINAR", onClick = { ReproductorSonidos.reproducirClick(); onEliminar() }, estilo = EstilosBoton.rojo)
        }
    }
}

// Correo: los PDF locales van adjuntos por Gmail del usuario; los de la nube, como enlaces
@Composable
private fun ModalCorreoCertificados(
    mostrar: MutableState<Boolean>,
    adjuntos: List<CertificadoGenerado>,
    claveGmail: String,
    emailUsuario: String,
    negocio: String,
    gestorArchivos: GestorArchivosLocales,
    colorTexto: Color,
    coloresCampo: androidx.compose.material3.TextFieldColors
) {
    // This scope belongs to the dialog's composition and is used to launch the send on IO.
    val scope = rememberCoroutineScope()
    val destinatarios = remember(adjuntos) { mutableStateOf(adjuntos.map { it.correo }.filter { it.isNotBlank() }.distinct().joinToString(", ")) }
    // A single attachment gets a course-specific subject, and several get the generic one.
    val correoAsunto = remember(adjuntos) { mutableStateOf(if (adjuntos.size == 1) "Tu certificado de ${adjuntos.first().curso}" else "Certificados") }
    // The default message ends with the business name after a blank line, when one is set.
    val correoMensajeTexto = remember(adjuntos) {
        mutableStateOf("¡Hola!\nTe enviamos tu certificado. ¡Felicitaciones por culminar el curso!" + (if (negocio.isNotBlank()) "\n\n$negocio" else ""))
    }
    // The success and sending flags are not keyed on adjuntos, so they carry over between openings
    // until cerrar or the sender resets them.
    val exitoCorreo = remember { mutableStateOf(false) }
    val enviandoCorreo = remember { mutableStateOf(false) }
    val errorCorreo = remember { mutableStateOf("") }
    // Hides the dialog through cerrarYLimpiarCorreo, which also receives the subject, message and
    // success flag, and then clears the error. The same lambda is passed to the sender.
    val cerrar = { cerrarYLimpiarCorreo({ mostrar.value = false }, correoAsunto, correoMensajeTexto, exitoCorreo); errorCorreo.value = "" }

    // Dismissing the dialog in any way runs cerrar.
    CustomModal(mostrar = mostrar.value, onDismiss = cerrar, titulo = "ENVIAR POR CORREO") {
        Column(Modifier.fillMaxWidth()) {
            Text("${adjuntos.size} certificado(s)", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp, modifier = Modifier.padding(bottom = 8.dp))
            OutlinedTextField(destinatarios.value, { destinatarios.value = it }, label = { Text("Para (separados por coma)", fontSize = 12.sp) }, colors = coloresCampo, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(correoAsunto.value, { correoAsunto.value = it }, label = { Text("Asunto", fontSize = 12.sp) }, singleLine = true, colors = coloresCampo, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(correoMensajeTexto.value, { correoMensajeTexto.value = it }, label = { Text("Mensaje", fontSize = 12.sp) }, minLines = 4, colors = coloresCampo, modifier = Modifier.fillMaxWidth())
            if (errorCorreo.value.isNotBlank()) Text(errorCorreo.value, color = ColoresLousm.rojo, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp))
            if (exitoCorreo.value) Text("¡Correo enviado!", color = ColoresLousm.verde, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 6.dp))
            Spacer(Modifier.height(16.dp))
            // Disabled while sending, so each click sends only once.
            BotonTrueWin(
                texto = if (enviandoCorreo.value) "ENVIANDO..." else "ENVIAR", habilitado = !enviandoCorreo.value, estilo = EstilosBoton.dorado,
                modifier = Modifier.align(Alignment.End),
                onClick = {
                    val lista = destinatarios.value.split(',', ';', ' ').map { it.trim() }.filter { it.isNotBlank() }
                    if (lista.isEmpty() || lista.any { !regexCorreoValido.matches(it) }) {
                        errorCorreo.value = "Revisa los correos de destino"
                    } else {
                        errorCorreo.value = ""
                        // Set before the launch so the button disables at once.
                        enviandoCorreo.value = true
                        // The send runs on IO. It receives the attachments as a set, the parsed
                        // recipients, the shared ktorClient, and the state holders and cerrar,
                        // which it uses to report progress, success or errors.
                        scope.launch(Dispatchers.IO) {
                            enviarCorreoCertificados(
                                adjuntos.toSet(), claveGmail, emailUsuario, lista, ktorClient, gestorArchivos,
                                correoMensajeTexto, correoAsunto, exitoCorreo, enviandoCorreo, cerrar, errorCorreo
                            )
                        }
                    }
                }
            )
        }
    }
}
