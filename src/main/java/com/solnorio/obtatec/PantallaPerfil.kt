/*
 * Builds the profile screen as one Compose function whose content is picked by a tab string:
 * personal data and settings, subscription plans with entrepreneur packs, or WhatsApp send
 * metrics. All screen state lives in remembered MutableState holders, which are handed to suspend
 * helpers such as cargarDatosPerfil, sincronizarTasas and cargarMetricasWhatsApp so they can fill
 * them, while a live observer copies permission fields onto the loaded profile. Edits go into
 * buffer copies, one field at a time, and only the save helpers receive those buffers. Top-level
 * helpers mask phone numbers, format amounts, and derive the seven-day bar chart and the ranking
 * from each material's timestamp history.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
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
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font
import kotlinx.coroutines.launch

/**
 * Passed as the placeholder slot of the material signature field in the send settings modal;
 * placeholderFirmaPaquetes and placeholderClave below fill the package signature field and the
 * Gmail key field the same way.
 */
internal val placeholderFirmaMateriales: @Composable () -> Unit = @Composable {
    Text("Firma de materiales...")
}

internal val placeholderFirmaPaquetes: @Composable () -> Unit = @Composable {
    Text("Firma exclusiva para paquetes...")
}

internal val placeholderClave: @Composable () -> Unit = @Composable {
    Text("Ingresa la clave...")
}

/**
 * Turns the up arrow into a down arrow by rotating it 180 degrees, and tints it white at 85%
 * opacity.
 */
internal val iconoMostrarTarjeta: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "Mostrar tarjeta",
        modifier = Modifier.rotate(180f),
        tint = Color.White.copy(0.85f)
    )
}

internal val iconoMostrarTarjetaSecundario: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "Mostrar tarjeta",
        modifier = Modifier.rotate(180f),
        tint = Color.White.copy(0.85f)
    )
}


// "+584125550101" → "+58412****101": solo se ven el inicio y los tres últimos dígitos
fun censurarTelefonoSeguro(telefono: String): String =
    if (telefono.length <= 9) "*".repeat(telefono.length)
    else telefono.take(6) + "*".repeat(telefono.length - 9) + telefono.takeLast(3)

// 36.5 → "36.50", como los montos de la calculadora de tasas
fun formatearDosDecimales(valor: Double): String = "%.2f".format(valor)

// Envíos por día de los últimos 7 días, un segmento por material
fun barrasUltimosDias(metricas: List<MetricaMaterial>, hoy: java.time.LocalDate = java.time.LocalDate.now()): List<BarraDinamica> {
    // Day boundaries use the device's time zone, so the same send history can land on different
    // days on devices set to other zones.
    val zona = java.time.ZoneId.systemDefault()
    // Counting 6 down to 0 puts the oldest day first: with hoy on 10 March the bars run from
    // "04/03" to "10/03", because the label is day/month with two digits each.
    return (6 downTo 0).map { atras ->
        val dia = hoy.minusDays(atras.toLong())
        // Both bounds come from atStartOfDay rather than adding a fixed 24 hours, so days of 23 or
        // 25 hours around clock changes still end exactly at the next local midnight.
        val inicio = dia.atStartOfDay(zona).toInstant().toEpochMilli()
        // The next midnight minus one millisecond makes the closed range inicio..fin cover the
        // whole day without reaching the next bar's start, so a send at exactly midnight counts
        // for only one day.
        val fin = dia.plusDays(1).atStartOfDay(zona).toInstant().toEpochMilli() - 1
        // Each bar keeps its millisecond bounds as well as its label; the screen later identifies
        // the focused bar by inicioTimestamp.
        BarraDinamica(
            etiqueta = "%02d/%02d".format(dia.dayOfMonth, dia.monthValue),
            inicioTimestamp = inicio,
            finTimestamp = fin,
            segmentos = metricas.mapNotNull { m ->
                val n = m.historial.count { it in inicio..fin }
                // Materials with no sends that day are dropped, so a quiet day has an empty
                // segment list and its bar draws only the label.
                if (n > 0) SegmentoBarra(m.colorCard, n, m.titulo) else null
            }
        )
    }
}

// Ranking de materiales por envíos; "Por Categoría" suma los envíos de cada categoría
fun ordenarMetricas(metricas: List<MetricaMaterial>, filtro: String): List<MetricaMaterial> {
    // cantidadTotal is always recomputed from the history length, so whatever count the loaded
    // metric carried is replaced; copy leaves the input list's items unchanged.
    val conTotal = metricas.map { it.copy(cantidadTotal = it.historial.size) }
    // The filter must match "Por Categoría" exactly, accent included; any other string, "Más
    // enviados" among them, gives the plain per-material ranking.
    return if (filtro == "Por Categoría") {
        // Each category becomes one synthetic entry whose id and title are the category name and
        // whose categoria field holds the member count: two materials with 3 and 5 sends give one
        // row "2 materiales" with cantidadTotal 8 and the two histories merged. Ties keep their
        // input order because sortedByDescending is stable.
        conTotal.groupBy { it.categoria }.map { (categoria, lista) ->
            MetricaMaterial(id = categoria, titulo = categoria, categoria = "${lista.size} materiales", precio = 0.0,
                cantidadTotal = lista.sumOf { it.cantidadTotal }, historial = lista.flatMap { it.historial })
        }.sortedByDescending { it.cantidadTotal }
    } else conTotal.sortedByDescending { it.cantidadTotal }
}

// ==========================================
// PANTALLA DE PERFIL (App la llama PerfilTemplate): datos, ajustes de envío, tasa, tema, versión,
// planes y niveles, métricas de WhatsApp. destinoInicial abre la pestaña que nombra.
// ==========================================
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PerfilTemplate(
    onRegresar: () -> Unit,
    gestorArchivos: GestorArchivosLocales = rememberGestorArchivosLocales(),
    esOscuro: Boolean = LocalTemaOscuro.current,
    onEsOscuroChange: (Boolean) -> Unit = {},
    modoTema: ModoTema = ModoTema.SISTEMA,
    onModoTemaChange: (ModoTema) -> Unit = {},
    onCerrarSesion: () -> Unit = {},
    versionInterna: String = VERSION_INTERNA_APP,
    onForzarActualizacion: () -> Unit = {},
    destinoInicial: String = "perfil"
) {
    // Scope tied to this composition; click handlers launch the save and delete helpers in it, and
    // those coroutines are cancelled once the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Falls back to an empty string when no user is signed in; that same value keys every
    // LaunchedEffect below and is passed to every loader and save helper.
    val email = LousmFirebase.emailUsuarioActual ?: ""
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val turquesa = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // --- Perfil y sus copias editables ---
    val perfil = remember { mutableStateOf<PerfilUsuario?>(null) }
    // Editable copies filled by cargarDatosPerfil; the data rows read perfil rather than these
    // buffers, so typed text only shows in the rows once perfil itself is replaced.
    val bufferNombre = remember { mutableStateOf("") }
    val bufferNegocio = remember { mutableStateOf("") }
    // The default matches one of the two send modes offered in the settings modal, "ShareWhatsapp"
    // and "Copiar".
    val bufferWhatsappSend = remember { mutableStateOf("ShareWhatsapp") }
    val bufferCustomMessage = remember { mutableStateOf("") }
    val bufferFirmaPaquete = remember { mutableStateOf("") }
    val bufferClaveGmail = remember { mutableStateOf("") }
    val bufferUsarFirmaMaterial = remember { mutableStateOf(true) }
    val bufferUsarFirmaPaquete = remember { mutableStateOf(true) }
    val bufferTelPais = remember { mutableStateOf(ListaPaises.todos.first()) }
    val bufferTelNumero = remember { mutableStateOf("") }
    // Shown above the tab content; both the profile loader and the metrics loader write it, so a
    // later failure overwrites an earlier message.
    val mensajeError = remember { mutableStateOf<String?>(null) }
    // Filled by the profile loader and only displayed in the summary line of the data tab.
    val nivelCrmActivo = remember { mutableStateOf(0) }
    val mapaSuscripcionesGeneral = remember { mutableStateOf<Map<String, SuscripcionLousm>>(emptyMap()) }
    // null means the packs have not arrived yet; the plans tab reads it through orEmpty, so null
    // and an empty list both hide the pack pager.
    val listaPacksEmprendedor = remember { mutableStateOf<List<PackEmprendedorLousm>?>(null) }
    val cargandoPacksEmprendedor = remember { mutableStateOf(true) }
    // Passed to LoaderLousm while perfil is still null; the failure path of the profile load sets
    // it to false.
    val estaCargando = remember { mutableStateOf(true) }

    // Selects which single field editor is open; NINGUNO hides the editor card, so only one field
    // can be edited at a time.
    val campoActivo = remember { mutableStateOf(CampoActivo.NINGUNO) }
    // Shared by the field save button and the send settings save, so saving the settings also
    // disables the field GUARDAR button until the helper clears it.
    val guardando = remember { mutableStateOf(false) }
    // Error shown inside the editor card; CANCELAR clears it together with closing the editor.
    val errorInline = remember { mutableStateOf<String?>(null) }
    val mostrarModalAjustesEnvio = remember { mutableStateOf(false) }
    // Toggles between the masked and full phone number; it is also passed to
    // NivelesEmprendedorFlowContent on the plans tab.
    val telefonoVisibleLocal = remember { mutableStateOf(false) }
    // These requesters are attached to the name and business text fields, and the effects inside
    // the editor ask them for focus.
    val focusNombre = remember { FocusRequester() }
    val focusNegocio = remember { FocusRequester() }

    // --- Tasa: preferencias y calculadora ---
    val tasaPersonalizadaDB = remember { mutableStateOf(0.0) }
    val inputTasaCustom = remember { mutableStateOf("") }
    // Picks which rate the USD calculator multiplies by: true uses tasaBcv, false uses the saved
    // custom rate.
    val usarTasaBcvSistema = remember { mutableStateOf(true) }
    val mostrarTasaCatalogo = remember { mutableStateOf(false) }
    val mostrarTasaInicio = remember { mutableStateOf(false) }
    // The calculator text pair; textoBs is never typed by the user and is shown only as text after
    // the "=" sign.
    val textoUsd = remember { mutableStateOf("") }
    val textoBs = remember { mutableStateOf("") }
    val consultandoTasa = remember { mutableStateOf(false) }
    val tasaBcv = remember { mutableStateOf(0.0) }
    // Status text from the rate sync, rendered below the calculator only when not blank.
    val estadoSync = remember { mutableStateOf("") }
    // Turned on by typing in the custom rate field and enables its GUARDAR button.
    val editandoTasaCustom = remember { mutableStateOf(false) }
    val guardandoTasaCustom = remember { mutableStateOf(false) }
    // Recomputed on each recomposition: BCV 36.5 and custom 40.0 with the toggle on gives 36.5.
    // Being a plain Double, it reaches sincronizarTasas as the value it held when that effect
    // started.
    val tasaActivaCalculadora = if (usarTasaBcvSistema.value) tasaBcv.value else tasaPersonalizadaDB.value

    // --- Métricas de WhatsApp ---
    val listaMetricasBrutas = remember { mutableStateOf<List<MetricaMaterial>>(emptyList()) }
    // The default matches the first filter button's text, so that button starts highlighted.
    val filtroOrdenActivo = remember { mutableStateOf("Más enviados") }
    // A non-null value opens the delete history modal for that material.
    val metricaAEliminar = remember { mutableStateOf<MetricaMaterial?>(null) }
    // The bar the user tapped; the chart matches it by start timestamp, and while it is set the
    // delete-day button shows.
    val barraDiaEnfocado = remember { mutableStateOf<BarraDinamica?>(null) }

    // Keyed on destinoInicial, so a new destination from the caller resets the tab; "perfil",
    // "planes" and "metricas" are the tab ids, and any other string shows the data tab through the
    // else branch.
    val pestana = remember(destinoInicial) { mutableStateOf(destinoInicial) }

    // Runs once per email and restarts, cancelling the previous run, if the email changes.
    LaunchedEffect(email) {
        try {
            // cargarDatosPerfil receives every holder it fills: the profile, all edit buffers, the
            // error, the CRM level, subscriptions, packs and both loading flags.
            cargarDatosPerfil(email, perfil, bufferNombre, bufferNegocio, bufferWhatsappSend, bufferCustomMessage, bufferFirmaPaquete,
                bufferClaveGmail, bufferUsarFirmaMaterial, bufferUsarFirmaPaquete, bufferTelPais, bufferTelNumero, mensajeError,
                nivelCrmActivo, mapaSuscripcionesGeneral, listaPacksEmprendedor, cargandoPacksEmprendedor, estaCargando)
        } catch (e: Exception) {
            // On failure the loading flag is cleared as well, so LoaderLousm is told to stop while
            // perfil stays null and the error text explains why.
            mensajeError.value = "Error cargando el perfil: ${e.message}"
            estaCargando.value = false
        }
    }
    // Permisos en vivo: un cambio del admin se ve sin volver a entrar
    LaunchedEffect(email) {
        // Only role, level, permission flags, lousmCoin and product access are copied from each
        // update, leaving name, phone and the edit buffers untouched. While perfil is still null,
        // ?.copy yields null, so updates that arrive before the first load are dropped.
        try {
            LousmFirebase.observarPerfil(email) { p ->
                perfil.value = perfil.value?.copy(role = p.role, level = p.level, isCRM = p.isCRM, isCRMExpired = p.isCRMExpired,
                    isCertifier = p.isCertifier, isCertifierExpired = p.isCertifierExpired, isPacker = p.isPacker,
                    isPackerExpired = p.isPackerExpired, isBookseller = p.isBookseller, isProductos = p.isProductos,
                    isProductosExpired = p.isProductosExpired, lousmCoin = p.lousmCoin, accesoProductos = p.accesoProductos)
            }
        } catch (e: Exception) { }
    }
    // The role key is null until the profile loads, so loading it changes the key and restarts
    // this effect; the null guard ends the earlier run. A later role change, for example to
    // "admin" from the observer, syncs again with the new admin flag.
    LaunchedEffect(email, perfil.value?.role) {
        if (perfil.value == null) return@LaunchedEffect
        sincronizarTasas(email, perfil.value?.role == "admin", tasaPersonalizadaDB, inputTasaCustom, usarTasaBcvSistema, mostrarTasaCatalogo,
            mostrarTasaInicio, textoUsd, textoBs, consultandoTasa, tasaActivaCalculadora, tasaBcv, estadoSync)
    }
    // Metrics load in their own effect, so a metrics failure leaves the profile tabs working.
    LaunchedEffect(email) {
        try { cargarMetricasWhatsApp(email, listaMetricasBrutas) } catch (e: Exception) {
            mensajeError.value = "Error cargando las métricas: ${e.message}"
        }
    }

    // The root Box lets the two CustomModal calls after the Column draw above the tab content.
    Box(Modifier.fillMaxSize().background(colorFondo)) {
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onRegresar) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = colorTexto) }
                Text("MI PERFIL", color = colorTexto, fontSize = 18.sp, fontFamily = pantonBlackCaps)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is a tab id and its label; the label of the current tab is drawn in
                // turquoise and the others at half opacity.
                listOf("perfil" to "DATOS", "planes" to "PLANES Y NIVELES", "metricas" to "MÉTRICAS").forEach { (id, titulo) ->
                    TextButton(onClick = { pestana.value = id }) {
                        Text(titulo, color = if (pestana.value == id) turquesa else colorTexto.copy(alpha = 0.5f), fontFamily = pantonBlackCaps, fontSize = 12.sp)
                    }
                }
            }
            mensajeError.value?.let { Text(it, color = ColoresLousm.rojo, fontSize = 12.sp) }

            // Read once into a local so every branch below can use p as non-null after the null
            // check.
            val p = perfil.value
            Box(Modifier.fillMaxSize()) {
                when {
                    // Until the profile loads, no tab renders, whichever tab is selected.
                    p == null -> LoaderLousm(mostrar = estaCargando.value)
                    pestana.value == "planes" -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                        Text("SUSCRIPCIONES", color = colorTexto, fontFamily = pantonBlackCaps)
                        // Only active subscriptions become plans; benefits are ordered by
                        // ComparadorOrdenSuscripcionA and prices become two-decimal strings, so
                        // 9.5 shows as "9.50". The module is rebuilt on each recomposition.
                        val modulo = ModuloSuscripcionMaster(
                            id = "suscripciones", tituloMaster = "Suscripciones",
                            planes = mapaSuscripcionesGeneral.value.filter { it.value.active }.map { (id, s) ->
                                PlanSuscripcion(id, s.titulo, s.subtitulo, s.color, s.color2,
                                    s.infoLista.values.sortedWith(ComparadorOrdenSuscripcionA()),
                                    s.precios.mapValues { formatearDosDecimales(it.value) })
                            }
                        )
                        // The pager is created only when at least one plan exists, since its page
                        // count comes from the plan list.
                        if (modulo.planes.isNotEmpty()) {
                            // initialPage applies only when the state is first remembered; later
                            // changes to planActivoIndex do not move the pager.
                            val pagerPlanes = rememberPagerState(initialPage = modulo.planActivoIndex) { modulo.planes.size }
                            // Holds drag distance between pointer events for the drag handler.
                            val acumulador = remember { mutableStateOf(0f) }
                            // Built-in swiping is off, so page changes come only from
                            // ArrastreHorizontalSuscripcion; pointerInput restarts that handler
                            // whenever modulo is no longer equal to the previous key.
                            HorizontalPager(pagerPlanes, userScrollEnabled = false,
                                modifier = Modifier.fillMaxWidth().pointerInput(modulo, ArrastreHorizontalSuscripcion(pagerPlanes, modulo, scope, acumulador))) { i ->
                                val plan = modulo.planes[i]
                                // The card's highlight and title colour both come from the plan's
                                // raw hex colour string.
                                Column(Modifier.padding(8.dp).estiloTarjeta(colorResalte = parsearColorHex(plan.colorDestacadoRaw)).padding(16.dp)) {
                                    Text(plan.tituloPlan.uppercase(), color = parsearColorHex(plan.colorDestacadoRaw), fontFamily = pantonBlackCaps, fontSize = 16.sp)
                                    Text(plan.nombrePlan, color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
                                    // In "$periodo: $$precio" the first $ of the pair is literal
                                    // text and $precio is the template, so a monthly price reads
                                    // like "mensual: $9.50".
                                    plan.precios.entries.sortedWith(ComparadorValorNumerico1<Any>()).forEach { (periodo, precio) ->
                                        Text("$periodo: $$precio", color = colorTexto, fontSize = 13.sp)
                                    }
                                    // Each benefit's text goes through parsearBeneficio to get an
                                    // optional icon and text for BeneficioFila.
                                    plan.beneficios.forEach { BeneficioFila(parsearBeneficio(it.texto), colorTexto, turquesa) }
                                }
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        Text("NIVELES EMPRENDEDOR", color = colorTexto, fontFamily = pantonBlackCaps)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // NivelesEmprendedorFlowContent returns content that is called here
                            // with the FlowRow scope as its receiver; the badge colour comes from
                            // the user's level.
                            NivelesEmprendedorFlowContent(colorTarjeta, obtenerColorPorNivel(p.level), p, colorTexto, telefonoVisibleLocal)(this)
                        }
                        val packs = listaPacksEmprendedor.value.orEmpty()
                        if (packs.isNotEmpty()) {
                            // Read during composition because composition locals are out of reach
                            // inside click lambdas; the handler is then passed into the purchase
                            // action.
                            val uriHandler = LocalUriHandler.current
                            val pagerPacks = rememberPagerState { packs.size }
                            val acumulador = remember { mutableStateOf(0f) }
                            // A level string that is empty or not a number counts as 0, so no pack
                            // is treated as already owned unless one has nivel 0.
                            val nivelUsuario = p.level.toLongOrNull() ?: 0L
                            HorizontalPager(pagerPacks, userScrollEnabled = false,
                                modifier = Modifier.fillMaxWidth().pointerInput(packs, DragPagerPointerHandler(pagerPacks, packs, scope, acumulador))) { i ->
                                val pack = packs[i]
                                // Subir de nivel descuenta el precio del nivel que ya se tiene
                                val packActual = packs.find { it.nivel == nivelUsuario }
                                // A discount applies only to packs above the user's level, and
                                // only when a pack matching that level exists.
                                val tieneDescuento = packActual != null && pack.nivel > nivelUsuario
                                // User at level 1 whose pack costs 20 looking at a level 3 pack of
                                // 50 pays 50 - 20 = 30, shown as "ADQUIRIR POR $30". Lower or
                                // equal packs show full price; negatives clamp to 0 and toInt
                                // drops cents, so 29.99 shows 29. The !! only runs when
                                // tieneDescuento, which requires packActual to be non-null.
                                val precioFinal = (pack.precio - if (tieneDescuento) packActual!!.precio else 0.0).coerceAtLeast(0.0).toInt()
                                Column(Modifier.padding(8.dp).estiloTarjeta(colorResalte = parsearColorHex(pack.color)).padding(16.dp)) {
                                    Text("NIVEL ${pack.nivel} · ${pack.titulo.uppercase()}", color = parsearColorHex(pack.color), fontFamily = pantonBlackCaps, fontSize = 16.sp)
                                    Text(pack.subtitulo, color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
                                    // Pack benefits are ordered by ComparadorOrdenPackA and
                                    // rendered with the same row as subscription benefits.
                                    pack.infoLista.values.sortedWith(ComparadorOrdenPackA()).forEach { BeneficioFila(parsearBeneficio(it.texto), colorTexto, turquesa) }
                                    Spacer(Modifier.height(8.dp))
                                    // The button action is built by AbrirWhatsappPaquete from the
                                    // discount flag, current level, pack, final price, profile and
                                    // URI handler.
                                    BotonGlow("ADQUIRIR POR $$precioFinal", AbrirWhatsappPaquete(tieneDescuento, nivelUsuario, pack, precioFinal, p, uriHandler))
                                }
                            }
                        }
                    }
                    pestana.value == "metricas" -> Column(Modifier.fillMaxSize()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // These texts must match the strings ordenarMetricas checks, so the
                            // labels double as filter values.
                            listOf("Más enviados", "Por Categoría").forEach { f ->
                                TextButton(onClick = { filtroOrdenActivo.value = f }) {
                                    Text(f, color = if (filtroOrdenActivo.value == f) turquesa else colorTexto.copy(alpha = 0.5f), fontSize = 12.sp)
                                }
                            }
                        }
                        // Recomputed on each recomposition with today's date, so the week shown
                        // moves once the date changes and the screen recomposes.
                        val barras = barrasUltimosDias(listaMetricasBrutas.value)
                        // The tallest day total, never below 1, so the division below never
                        // divides by zero: with a top day of 6 sends, a 3-send segment is 80 * 3 /
                        // 6 = 40dp tall. There are always seven bars, so maxOf has input.
                        val maximo = barras.maxOf { b -> b.segmentos.sumOf { it.cantidad } }.coerceAtLeast(1)
                        // Bottom alignment makes bars grow upward; 110dp leaves room above the
                        // 80dp maximum bar height for the label.
                        Row(Modifier.fillMaxWidth().height(110.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Bottom) {
                            barras.forEach { barra ->
                                val enfocada = barraDiaEnfocado.value?.inicioTimestamp == barra.inicioTimestamp
                                // Tapping the focused bar clears the focus; tapping any other bar
                                // moves it there.
                                Column(Modifier.clickable { barraDiaEnfocado.value = if (enfocada) null else barra }, horizontalAlignment = Alignment.CenterHorizontally) {
                                    // Segments stack top to bottom in the order of the metrics
                                    // list, one coloured block per material sent that day.
                                    barra.segmentos.forEach { seg ->
                                        Box(Modifier.width(26.dp).height((80.0 * seg.cantidad / maximo).dp).background(seg.color))
                                    }
                                    Text(barra.etiqueta, color = if (enfocada) turquesa else colorTexto.copy(alpha = 0.6f), fontSize = 10.sp)
                                }
                            }
                        }
                        // The delete-day action runs recalcularHistorialDia on the IO dispatcher
                        // with the focused bar holder, the metrics holder and the email.
                        barraDiaEnfocado.value?.let { barra ->
                            TextButton(onClick = { scope.launch(Dispatchers.IO) { recalcularHistorialDia(barraDiaEnfocado, listaMetricasBrutas, email) } }) {
                                Text("BORRAR ENVÍOS DEL ${barra.etiqueta}", color = ColoresLousm.rojo, fontSize = 12.sp)
                            }
                        }
                        // Recomputed when the filter or the metrics change, using the category
                        // grouping only for "Por Categoría".
                        val ranking = ordenarMetricas(listaMetricasBrutas.value, filtroOrdenActivo.value)
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // VistaMetricasPerfilItem returns row content that is called with the
                            // lazy item scope and the row index.
                            items(ranking.size) { i ->
                                VistaMetricasPerfilItem(ranking, 0, ColoresLousm.dorado, colorTarjeta, colorBorde, filtroOrdenActivo, colorTexto, pantonBlackCaps, metricaAEliminar)(this, i)
                            }
                        }
                    }
                    else -> Column(Modifier.widthIn(max = 640.dp).fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // --- Datos (se edita un campo a la vez) ---
                        FilaDato("NOMBRE", p.name, colorTexto) { campoActivo.value = CampoActivo.NOMBRE }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Masked unless the eye toggle is on: "+584125550101" shows as
                            // "+58412****101".
                            FilaDato("TELÉFONO", if (telefonoVisibleLocal.value) p.phone else censurarTelefonoSeguro(p.phone), colorTexto) { campoActivo.value = CampoActivo.TELEFONO }
                            // AlternarTelefonoVisible builds the click action from the visibility
                            // holder.
                            IconButton(onClick = AlternarTelefonoVisible(telefonoVisibleLocal)) {
                                Icon(if (telefonoVisibleLocal.value) Icons.Default.VisibilityOff else Icons.Default.Visibility, "Ver teléfono", tint = colorTexto.copy(alpha = 0.5f))
                            }
                        }
                        FilaDato("NEGOCIO", p.businessName, colorTexto) { campoActivo.value = CampoActivo.NEGOCIO }
                        // The key itself is never shown: a saved key appears as bullets, and a
                        // blank one shows as "—" through FilaDato.
                        FilaDato("CLAVE DE APLICACIÓN GMAIL", if (p.claveAplicacionGmail.isBlank()) "" else "••••••••", colorTexto) { campoActivo.value = CampoActivo.CLAVE_GMAIL }
                        // lousmCoin uses the same two-decimal formatting as the rates.
                        Text("CORREO: ${p.email}   ·   LOUSMCOIN: ${formatearDosDecimales(p.lousmCoin)}   ·   NIVEL CRM: ${nivelCrmActivo.value}", color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp)

                        // The editor card appears only while a field is selected and edits that
                        // field's buffer.
                        if (campoActivo.value != CampoActivo.NINGUNO) {
                            Column(Modifier.fillMaxWidth().estiloTarjeta().padding(12.dp)) {
                                when (campoActivo.value) {
                                    CampoActivo.NOMBRE -> {
                                        OutlinedTextField(bufferNombre.value, { bufferNombre.value = it }, Modifier.fillMaxWidth().focusRequester(focusNombre), label = { Text("Nombre") })
                                        // Keyed on Unit inside this branch, so it runs each time
                                        // the name editor enters composition, after the requester
                                        // is attached; switching to another field and back focuses
                                        // it again.
                                        LaunchedEffect(Unit) { enfocarNombre(focusNombre) }
                                    }
                                    CampoActivo.NEGOCIO -> {
                                        OutlinedTextField(bufferNegocio.value, { bufferNegocio.value = it }, Modifier.fillMaxWidth().focusRequester(focusNegocio), label = { Text("Negocio") })
                                        LaunchedEffect(Unit) { enfocarNegocio(focusNegocio) }
                                    }
                                    // The phone editor edits the number and country buffers
                                    // separately.
                                    CampoActivo.TELEFONO -> CampoTelefonoLousm(bufferTelNumero.value, { bufferTelNumero.value = it }, bufferTelPais.value, { bufferTelPais.value = it })
                                    // PasswordVisualTransformation masks the key while typing;
                                    // only the displayed text changes, not the buffer.
                                    CampoActivo.CLAVE_GMAIL -> OutlinedTextField(bufferClaveGmail.value, { bufferClaveGmail.value = it }, Modifier.fillMaxWidth(),
                                        placeholder = placeholderClave, visualTransformation = PasswordVisualTransformation())
                                    CampoActivo.NINGUNO -> {}
                                }
                                errorInline.value?.let { Text(it, color = ColoresLousm.rojo, fontSize = 12.sp) }
                                Row {
                                    // Cancelling closes the card and clears the error but leaves
                                    // the buffers as typed, so reopening a field shows the unsaved
                                    // text.
                                    TextButton(onClick = { campoActivo.value = CampoActivo.NINGUNO; errorInline.value = null }) { Text("CANCELAR", color = colorTexto) }
                                    // Disabled while guardando is true, whether this save or the
                                    // send settings save set it.
                                    TextButton(enabled = !guardando.value, onClick = {
                                        scope.launch {
                                            // guardarCampoYVolver gets a lambda that plays the
                                            // edit sound plus the flag, the active field, the
                                            // profile and every buffer it may save.
                                            guardarCampoYVolver({ ReproductorSonidos.reproducirEdicion() }, guardando, campoActivo, bufferNombre, perfil,
                                                bufferNegocio, bufferTelNumero, bufferTelPais, errorInline, bufferClaveGmail)
                                        }
                                    }) { Text("GUARDAR", color = turquesa) }
                                }
                            }
                        }

                        // Only opens the modal; nothing is saved until its own GUARDAR button.
                        BotonGlow("AJUSTES DE ENVÍO POR WHATSAPP", { mostrarModalAjustesEnvio.value = true }, modifier = Modifier.fillMaxWidth())

                        // --- Tasa del dólar ---
                        Text("TASA DEL DÓLAR", color = colorTexto, fontFamily = pantonBlackCaps)
                        // The switch updates local state first, so the calculator switches rate at
                        // once; the write to the profile runs in the screen scope.
                        FilaInterruptor("Usar la tasa oficial (BCV: ${formatearDosDecimales(tasaBcv.value)})", usarTasaBcvSistema.value, colorTexto) {
                            usarTasaBcvSistema.value = it
                            scope.launch { guardarTasaBcvPerfil(email, it) }
                        }
                        FilaInterruptor("Mostrar la tasa en el catálogo", mostrarTasaCatalogo.value, colorTexto) {
                            mostrarTasaCatalogo.value = it
                            scope.launch { guardarMostrarTasaCatalogoPerfil(email, it) }
                        }
                        // El inicio lee mostrarTasaInicio del perfil (cargarTasaInicial)
                        FilaInterruptor("Mostrar la tasa en el inicio", mostrarTasaInicio.value, colorTexto) {
                            // Unlike the other two switches, this one writes the mostrarTasaInicio
                            // field straight through actualizarCamposPerfil.
                            mostrarTasaInicio.value = it
                            scope.launch { LousmFirebase.actualizarCamposPerfil(email, mapOf("mostrarTasaInicio" to it)) }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Typing marks the field as edited, which enables GUARDAR; the text is
                            // not checked here.
                            OutlinedTextField(inputTasaCustom.value, { inputTasaCustom.value = it; editandoTasaCustom.value = true }, Modifier.weight(1f),
                                label = { Text("Mi tasa personalizada (actual: ${formatearDosDecimales(tasaPersonalizadaDB.value)})") }, singleLine = true)
                            // GuardarTasaCustomSuspend builds the coroutine body, launched on the
                            // IO dispatcher with every holder it updates, calculator texts
                            // included.
                            TextButton(enabled = editandoTasaCustom.value && !guardandoTasaCustom.value, onClick = {
                                scope.launch(Dispatchers.IO, block = GuardarTasaCustomSuspend(email, guardandoTasaCustom, inputTasaCustom, tasaPersonalizadaDB, editandoTasaCustom, textoUsd, textoBs))
                            }) { Text("GUARDAR", color = turquesa) }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(textoUsd.value, {
                                textoUsd.value = it
                                // Each keystroke recomputes the bolivar amount: "10" at a rate of
                                // 36.5 gives 365.00, and input that does not parse, such as "" or
                                // "10,", blanks it. "%.2f".format follows the device locale, so
                                // the decimal separator may be a comma.
                                textoBs.value = it.toDoubleOrNull()?.let { usd -> formatearDosDecimales(usd * tasaActivaCalculadora) } ?: ""
                            }, Modifier.weight(1f), label = { Text("USD") }, singleLine = true)
                            Text("= ${textoBs.value} Bs", color = colorTexto)
                        }
                        if (estadoSync.value.isNotBlank()) Text(estadoSync.value, color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp)

                        // --- Tema ---
                        Text("TEMA", color = colorTexto, fontFamily = pantonBlackCaps)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The selected mode comes from the modoTema parameter; the screen
                            // keeps no theme state, so the radio only moves once the caller passes
                            // the new mode back in.
                            listOf(ModoTema.SISTEMA to "Sistema", ModoTema.CLARO to "Claro", ModoTema.OSCURO to "Oscuro").forEach { (modo, nombre) ->
                                RadioButton(selected = modoTema == modo, onClick = { onModoTemaChange(modo) })
                                Text(nombre, color = colorTexto, modifier = Modifier.clickable { onModoTemaChange(modo) })
                                Spacer(Modifier.width(12.dp))
                            }
                        }

                        // --- Versión y sesión ---
                        Text("VERSIÓN $versionInterna", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
                        // Runs the caller's onForzarActualizacion callback as given.
                        TextButton(onClick = onForzarActualizacion) { Text("BUSCAR ACTUALIZACIÓN", color = turquesa) }
                        // cerrarSesionYLuego receives the caller's callback and runs in the screen
                        // scope.
                        BotonGlow("CERRAR SESIÓN", { scope.launch { cerrarSesionYLuego(onCerrarSesion) } }, tipoColor = ColoresLousm.rojo, modifier = Modifier.fillMaxWidth())
                        Spacer(Modifier.height(24.dp))
                    }
                }
            }
        }

        // --- Ajustes de envío ---
        CustomModal(mostrarModalAjustesEnvio.value, { mostrarModalAjustesEnvio.value = false }, "AJUSTES DE ENVÍO") {
            // The modal edits only the send buffers; nothing is written until its GUARDAR.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The stored value is the mode key ("ShareWhatsapp" or "Copiar"), not the
                    // label shown.
                    listOf("ShareWhatsapp" to "Compartir por WhatsApp", "Copiar" to "Copiar el texto").forEach { (modo, nombre) ->
                        RadioButton(selected = bufferWhatsappSend.value == modo, onClick = { bufferWhatsappSend.value = modo })
                        Text(nombre, color = colorTexto)
                    }
                }
                OutlinedTextField(bufferCustomMessage.value, { bufferCustomMessage.value = it }, Modifier.fillMaxWidth(), placeholder = placeholderFirmaMateriales)
                FilaInterruptor("Usar firma en materiales", bufferUsarFirmaMaterial.value, colorTexto) { bufferUsarFirmaMaterial.value = it }
                OutlinedTextField(bufferFirmaPaquete.value, { bufferFirmaPaquete.value = it }, Modifier.fillMaxWidth(), placeholder = placeholderFirmaPaquetes)
                FilaInterruptor("Usar firma en paquetes", bufferUsarFirmaPaquete.value, colorTexto) { bufferUsarFirmaPaquete.value = it }
                BotonGlow("GUARDAR", {
                    // Set before launching, so the field GUARDAR button disables at once;
                    // guardarAjustesPerfil receives this flag and the modal flag.
                    guardando.value = true
                    scope.launch(Dispatchers.IO) {
                        guardarAjustesPerfil(email, bufferWhatsappSend, bufferCustomMessage, bufferFirmaPaquete, bufferUsarFirmaMaterial,
                            bufferUsarFirmaPaquete, perfil, guardando, mostrarModalAjustesEnvio)
                    }
                }, modifier = Modifier.fillMaxWidth())
            }
        }

        // --- Borrar el historial de un material ---
        val aEliminar = metricaAEliminar.value
        // Open while a material is picked for deletion; dismissing clears the pick.
        CustomModal(aEliminar != null, { metricaAEliminar.value = null }, "BORRAR HISTORIAL") {
            Text("Se borran los envíos registrados de ${aEliminar?.titulo ?: ""}.", color = colorTexto)
            BotonGlow("BORRAR", {
                // The id is taken from the local captured before clearing the state, and a null
                // pick ends the click with no action.
                val id = aEliminar?.id ?: return@BotonGlow
                // The modal closes before the remote delete starts; limpiarHistorialRemoto then
                // receives the metrics holder.
                metricaAEliminar.value = null
                scope.launch(Dispatchers.IO) { limpiarHistorialRemoto(email, id, listaMetricasBrutas) }
            }, tipoColor = ColoresLousm.rojo, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Row showing a field label, its value or "—" when blank, and an edit icon. The fixed 420dp column
 * keeps every edit icon in the same place whatever the value's length.
 */
@Composable
private fun FilaDato(titulo: String, valor: String, colorTexto: Color, onEditar: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.width(420.dp)) {
            Text(titulo, color = colorTexto.copy(alpha = 0.5f), fontSize = 10.sp)
            Text(valor.ifBlank { "—" }, color = colorTexto, fontSize = 14.sp)
        }
        IconButton(onClick = onEditar) { Icon(Icons.Default.Edit, "Editar $titulo", tint = ColoresLousm.turquesa) }
    }
}

/**
 * Stateless switch row: the new value goes only to onCambio, so the caller must update what it
 * passes as valor for the switch to move.
 */
@Composable
private fun FilaInterruptor(texto: String, valor: Boolean, colorTexto: Color, onCambio: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Switch(checked = valor, onCheckedChange = onCambio)
        Spacer(Modifier.width(8.dp))
        Text(texto, color = colorTexto, fontSize = 13.sp)
    }
}

/**
 * Benefit row: a vector icon wins over a drawable when both are set, and with neither only the
 * spacer and text are drawn; icons are 14dp and tinted turquoise.
 */
@Composable
private fun BeneficioFila(info: ItemBeneficioInfo, colorTexto: Color, turquesa: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        when {
            info.iconoVector != null -> Icon(info.iconoVector, null, Modifier.size(14.dp), tint = turquesa)
            info.iconoDrawable != null -> Icon(org.jetbrains.compose.resources.painterResource(info.iconoDrawable), null, Modifier.size(14.dp), tint = turquesa)
        }
        Spacer(Modifier.width(6.dp))
        Text(info.texto, color = colorTexto, fontSize = 12.sp)
    }
}
