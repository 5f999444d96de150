/*
 * Hosts the agenda editor screen. EditorAgendas adapts EditorAgendasManager to a scope and file
 * manager supplied by the caller. The manager keeps one EstadoAgendaBase in a MutableState, and
 * the engine form, the design section and the paste action each replace that state as a whole.
 * Each new state value restarts a delayed compile into PaginaAgenda pages, which feed the preview,
 * the page viewer, the copy and share actions and the PDF sample. Profile permissions, loaded for
 * the signed-in email, decide whether the full PPTX export button appears and whether other school
 * years can be chosen, and busy flags shared with the helpers drive the loader overlay.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.BotonTrueWin
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.EstilosBoton
import com.solnorio.obtatec.GestorArchivosLocales
import com.solnorio.obtatec.LoaderLousm
import com.solnorio.obtatec.LocalTemaOscuro
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.ToastLousm
import com.solnorio.obtatec.copiarPaginaAlPortapapeles
import com.solnorio.obtatec.compartirPaginaComoImagen
import com.solnorio.obtatec.exportarPresentacion
import com.solnorio.obtatec.ktorClient
import com.solnorio.obtatec.leerTextoPortapapeles
import com.solnorio.obtatec.productos.cargarPermisosProductos
import com.solnorio.obtatec.productos.tieneAccesoProducto
import com.solnorio.obtatec.rememberGestorArchivosLocales
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

/**
 * Editor de agendas tal como lo llama App.5: la exportación completa guarda el PPTX con
 * exportarPresentacion en la carpeta de medios y lo abre.
 */
@Composable
fun EditorAgendas(
    tipoAgenda: TipoAgenda,
    gestorArchivos: GestorArchivosLocales,
    scope: CoroutineScope,
    onVolver: () -> Unit
) {
    // The export runs on the caller's scope, not the manager's. onTerminado is the manager's
    // callback that clears its exporting flag, and it is handed to exportarPresentacion unchanged.
    EditorAgendasManager(
        tipoAgenda = tipoAgenda,
        onAtras = onVolver,
        onGuardarRemoto = { estado, paginas, dimension, onTerminado ->
            scope.launch { exportarPresentacion(paginas, gestorArchivos, estado, onTerminado, dimension) }
        },
        gestorArchivos = gestorArchivos
    )
}

// El motor de la agenda de cada nivel; un tipo sin motor propio abre Primaria, como en App.
private fun estadoInicialEditor(
    tipoAgenda: TipoAgenda,
    primaria: AgendaDocentePrimaria,
    bachiller: AgendaDocenteBachiller,
    inicial: AgendaDocenteInicial
): EstadoAgendaBase = when (tipoAgenda) {
    // The manager later matches on the subtype of the state built here, not on tipoAgenda, to pick
    // the engine id, the title and the form.
    TipoAgenda.DOCENTE_INICIAL -> inicial.crearEstadoInicial()
    TipoAgenda.DOCENTE_BACHILLER -> bachiller.crearEstadoInicial()
    else -> primaria.crearEstadoInicial()
}

/**
 * Editor de la agenda de un nivel: formulario del motor (datos, año escolar, modalidad, secciones),
 * plantillas y diseño a mano, vista previa de las páginas compiladas, y exportaciones. La agenda
 * completa (onGuardarRemoto) solo se exporta con el acceso al producto que concede el perfil; la
 * muestra PDF con marca de agua se genera siempre.
 */
@Composable
fun EditorAgendasManager(
    tipoAgenda: TipoAgenda,
    onAtras: () -> Unit,
    onGuardarRemoto: (EstadoAgendaBase, List<PaginaAgenda>, DimensionLienzo, () -> Unit) -> Unit,
    gestorArchivos: GestorArchivosLocales = rememberGestorArchivosLocales()
) {
    // These colors come from the dark-theme flag and change on every recomposition that sees a new
    // LocalTemaOscuro value.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val colorTema = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val scope = rememberCoroutineScope()

    // The engines are remembered without keys, so each instance lives as long as the screen does.
    // All three are always passed to compilarPaginasAgenda, whichever state subtype is active.
    val motorPrimaria = remember { AgendaDocentePrimaria() }
    val motorBachiller = remember { AgendaDocenteBachiller() }
    val motorInicial = remember { AgendaDocenteInicial() }
    // The state is keyed by tipoAgenda, so switching the agenda type discards every edit and
    // starts again from that engine's initial state.
    val estado = remember(tipoAgenda) {
        mutableStateOf(estadoInicialEditor(tipoAgenda, motorPrimaria, motorBachiller, motorInicial))
    }
    // This when has no else branch, so these three subtypes cover EstadoAgendaBase. A new subtype
    // would have to be added here and in the title and form switches below.
    val idMotor = when (estado.value) {
        is EstadoAgendaBase.Primaria -> motorPrimaria.idMotor
        is EstadoAgendaBase.Bachiller -> motorBachiller.idMotor
        is EstadoAgendaBase.Inicial -> motorInicial.idMotor
    }

    // Permisos del perfil: deciden la exportación completa y el bloqueo del año escolar.
    val esAdmin = remember { mutableStateOf(false) }
    // These holders are passed to cargarPermisosProductos and start as no admin, no product flag
    // and an empty access map. cargandoPermisos starts true, so the no-access notice is not shown
    // until loading finishes.
    val isProductos = remember { mutableStateOf(false) }
    val isProductosExpired = remember { mutableStateOf("") }
    val accesoProductos = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val cargandoPermisos = remember { mutableStateOf(true) }
    val email = LousmFirebase.emailUsuarioActual
    // The effect is keyed by the email. When the email is null nothing loads, so cargandoPermisos
    // stays true and the notice never appears.
    LaunchedEffect(email) {
        if (email != null) cargarPermisosProductos(email, esAdmin, isProductos, isProductosExpired, accesoProductos, cargandoPermisos)
    }
    // This is recomputed on each composition from the current permission values and the engine id
    // of the active state, so it changes as soon as the load writes those holders.
    val accesoCompleto = tieneAccesoProducto(idMotor, esAdmin.value, isProductos.value, accesoProductos.value)
    // Solo un admin elige otros años escolares; los demás quedan en el año escolar en curso.
    val bloquearOtrosAnios = !esAdmin.value

    // Índice y descargas de las plantillas de diseño (una vez por proceso).
    LaunchedEffect(Unit) {
        // The download runs only while the cached list is empty. If the list is still empty when
        // the editor next enters composition, the load is tried again.
        if (CacheCarruselPlantillas.listaSimple.isEmpty()) cargarListaPlantillasAgenda(ktorClient, Json { ignoreUnknownKeys = true })
    }
    // The render cache is cleared whenever the editor leaves composition.
    DisposableEffect(Unit) { onDispose { RenderCache.limpiar() } }

    // Páginas compiladas del estado, fuera del hilo principal y tras una pausa entre cambios.
    val paginasCompiladas = remember { mutableStateOf<List<PaginaAgenda>>(emptyList()) }
    // The effect is keyed by the state value, so each edit cancels the running effect, including
    // its delay and any compile in progress. Pages are only compiled after 350 ms without further
    // edits. compilarPaginasAgenda receives the state holder, not a snapshot, so it reads whatever
    // state is current when it runs.
    LaunchedEffect(estado.value) {
        delay(350)
        paginasCompiladas.value = withContext(Dispatchers.Default) {
            compilarPaginasAgenda(motorPrimaria, motorBachiller, motorInicial, estado)
        }
    }
    // The canvas size is derived from the current sheet size and orientation on every composition.
    // Preview, PDF sample, copy, share and export all use it.
    val lienzo = obtenerDimensionLienzo(estado.value.tamanoHoja, estado.value.orientacion)
    var paginaIdx by remember { mutableStateOf(0) }
    val totalPaginas = paginasCompiladas.value.size
    // This keeps the index inside the page list when a new compile returns fewer pages. For
    // example, index 11 with a new count of 8 becomes 7. An empty list leaves the index unchanged,
    // and getOrNull then gives null.
    if (paginaIdx >= totalPaginas && totalPaginas > 0) paginaIdx = totalPaginas - 1
    val paginaActual = paginasCompiladas.value.getOrNull(paginaIdx)

    // exportando and visorAbierto are only changed in this function. The other three flags stay
    // MutableState objects so that exportarVistaPreviaPdf, inyectarCopiaEnEstado and
    // mostrarMensajeCopiadoTemporal can reset them.
    var exportando by remember { mutableStateOf(false) }
    val generandoMuestraPdf = remember { mutableStateOf(false) }
    val inyectandoCopy = remember { mutableStateOf(false) }
    val mostrarMensajeCopiado = remember { mutableStateOf(false) }
    var visorAbierto by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize().background(colorFondo)) {
        Row(modifier = Modifier.fillMaxSize()) {
            // ── Formulario ──
            Column(
                modifier = Modifier.width(440.dp).fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // This header shows the back button and the title of the engine that matches the
                // current state.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onAtras) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = colorTexto)
                    }
                    val titulo = when (estado.value) {
                        is EstadoAgendaBase.Primaria -> motorPrimaria.tituloVisual
                        is EstadoAgendaBase.Bachiller -> motorBachiller.tituloVisual
                        is EstadoAgendaBase.Inicial -> motorInicial.tituloVisual
                    }
                    Text(titulo, color = colorTexto, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                }

                // est is the smart-cast state. Each form returns a whole new state, and replacing
                // estado.value also restarts the page compile above.
                when (val est = estado.value) {
                    is EstadoAgendaBase.Primaria -> motorPrimaria.FormularioCampos(
                        est, colorTexto, colorTarjeta, colorBorde, colorTema, pantonBlackCaps, bloquearOtrosAnios
                    ) { estado.value = it }
                    is EstadoAgendaBase.Bachiller -> motorBachiller.FormularioCampos(
                        est, colorTexto, colorTarjeta, colorBorde, colorTema, pantonBlackCaps, bloquearOtrosAnios
                    ) { estado.value = it }
                    is EstadoAgendaBase.Inicial -> motorInicial.FormularioCampos(
                        est, colorTexto, colorTarjeta, colorBorde, colorTema, pantonBlackCaps, bloquearOtrosAnios
                    ) { estado.value = it }
                }

                GrupoDesplegable(
                    titulo = "DISEÑO DE LA AGENDA",
                    colorTema = colorTema, colorTexto = colorTexto, colorTarjeta = colorTarjeta,
                    colorBorde = colorBorde, pantonBlackCaps = pantonBlackCaps
                ) {
                    // The design section also hands back a complete state, so design changes go
                    // through the same compile path as form edits.
                    SeccionDisenoAgenda(estado.value, colorTexto, colorTarjeta, colorBorde, colorTema, pantonBlackCaps) { estado.value = it }
                }

                // ── Acciones ──
                BotonTrueWin(
                    texto = "PEGAR DATOS COPIADOS",
                    estilo = EstilosBoton.brandWhite,
                    modifier = Modifier.fillMaxWidth(),
                    habilitado = !inyectandoCopy.value,
                    onClick = {
                        val texto = leerTextoPortapapeles()
                        if (texto != null) scope.launch {
                            // The clipboard is read before the coroutine starts, and a null text
                            // does nothing. The helper receives the state captured at launch and
                            // the year-lock flag. It writes the result through the lambda and
                            // reports progress through inyectandoCopy, which disables this button
                            // and shows the loader.
                            inyectarCopiaEnEstado(texto, estado.value, bloquearOtrosAnios, { estado.value = it }, inyectandoCopy)
                        }
                    }
                )
                // The flag is set before the IO launch so that the button disables immediately.
                // This sample uses the last compiled preview pages, so it is disabled while no
                // pages exist.
                BotonTrueWin(
                    texto = "VISTA PREVIA PDF (MUESTRA)",
                    estilo = EstilosBoton.azul,
                    modifier = Modifier.fillMaxWidth(),
                    habilitado = !generandoMuestraPdf.value && totalPaginas > 0,
                    onClick = {
                        generandoMuestraPdf.value = true
                        scope.launch(Dispatchers.IO) {
                            exportarVistaPreviaPdf(lienzo, gestorArchivos, paginasCompiladas, estado, generandoMuestraPdf)
                        }
                    }
                )
                // Only profiles with product access see the full export. Without it, the notice
                // below replaces the button once permissions have finished loading.
                if (accesoCompleto) {
                    BotonTrueWin(
                        texto = "EXPORTAR AGENDA COMPLETA (PPTX)",
                        estilo = EstilosBoton.dorado,
                        modifier = Modifier.fillMaxWidth(),
                        habilitado = !exportando,
                        onClick = {
                            exportando = true
                            scope.launch {
                                // Se compila el estado vigente, no la última vista previa.
                                val paginas = withContext(Dispatchers.Default) {
                                    // The state is compiled again here instead of reusing the
                                    // preview pages, because the preview can lag behind edits by
                                    // the 350 ms delay.
                                    compilarPaginasAgenda(motorPrimaria, motorBachiller, motorInicial, estado)
                                }
                                // The callback clears exportando, so the loader stays visible
                                // until onGuardarRemoto's consumer calls it.
                                onGuardarRemoto(estado.value, paginas, lienzo) { exportando = false }
                            }
                        }
                    )
                } else if (!cargandoPermisos.value) {
                    Text(
                        "La agenda completa se exporta con el acceso a este producto; sin él, solo la muestra PDF.",
                        color = colorTexto.copy(0.6f), fontSize = 11.sp
                    )
                }
                Spacer(Modifier.height(20.dp))
            }

            // ── Vista previa ──
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight().padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                    // The previous and next arrows stop at the first and last page and do not wrap
                    // around.
                    IconButton(onClick = { if (paginaIdx > 0) paginaIdx-- }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Página anterior", tint = colorTexto)
                    }
                    Text(
                        if (totalPaginas == 0) "Compilando páginas…" else "${paginaIdx + 1} / $totalPaginas  ${paginaActual?.tituloPagina ?: ""}",
                        color = colorTexto, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(onClick = { if (paginaIdx < totalPaginas - 1) paginaIdx++ }) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Página siguiente", tint = colorTexto)
                    }
                    // Copying needs a compiled page. The copy runs on IO, and the toast is shown
                    // only when copiarPaginaAlPortapapeles reports success.
                    IconButton(onClick = {
                        val pagina = paginaActual ?: return@IconButton
                        scope.launch {
                            val copiada = withContext(Dispatchers.IO) { copiarPaginaAlPortapapeles(pagina, lienzo) }
                            if (copiada) mostrarMensajeCopiadoTemporal(mostrarMensajeCopiado)
                        }
                    }) {
                        Icon(Icons.Default.ContentCopy, contentDescription = "Copiar página", tint = colorTexto)
                    }
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(colorTema)
                            .clickable {
                                val pagina = paginaActual ?: return@clickable
                                // Sharing renders the page on IO. A click before any page has
                                // compiled does nothing.
                                scope.launch(Dispatchers.IO) { compartirPaginaComoImagen(pagina, lienzo) }
                            }
                            .padding(8.dp)
                    ) { ComposableSingletonsAgendasManager.iconoCompartirPagina() }
                }
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The frame takes the page's width-to-height ratio, so the rendered page fits
                    // inside it without extra space.
                    Box(
                        modifier = Modifier.aspectRatio(lienzo.ancho / lienzo.alto)
                            .border(1.dp, colorBorde)
                    ) {
                        // A single click moves to the next page and wraps around, so with 5 pages
                        // index 4 goes to 0. A double click opens the full-screen viewer.
                        PrevisualizadorLienzoCanonico(
                            paginas = paginasCompiladas.value,
                            lienzo = lienzo,
                            colorFondo = colorTexto,
                            onClickVisor = { visorAbierto = true },
                            onClickCarruselPaginas = { if (totalPaginas > 0) paginaIdx = (paginaIdx + 1) % totalPaginas },
                            indiceSeleccionado = paginaIdx
                        )
                    }
                }
            }
        }

        // ── Visor de página: compartir y cerrar ──
        if (visorAbierto && paginaActual != null) {
            // The viewer is drawn after the Row inside the same Box, so it covers the editor.
            // onCompartir shares the page that was current when this was composed.
            VisorPaginaAgenda(paginasCompiladas, paginaIdx, lienzo, onCompartir = {
                scope.launch(Dispatchers.IO) { compartirPaginaComoImagen(paginaActual, lienzo) }
            }, onCerrar = { visorAbierto = false })
        }

        ToastLousm(
            mensaje = "Página copiada al portapapeles",
            mostrar = mostrarMensajeCopiado.value,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
        // The loader stays up while any of the three flags is set. It only shows text for export
        // and the PDF sample, not for pasting.
        LoaderLousm(
            mostrar = exportando || generandoMuestraPdf.value || inyectandoCopy.value,
            texto = when {
                exportando -> "Exportando agenda…"
                generandoMuestraPdf.value -> "Generando muestra PDF…"
                else -> null
            }
        )
    }
}

// Página a pantalla completa sobre fondo oscuro, con los íconos blancos de compartir y cerrar.
@Composable
private fun VisorPaginaAgenda(
    paginasCompiladas: MutableState<List<PaginaAgenda>>,
    paginaIdx: Int,
    lienzo: DimensionLienzo,
    onCompartir: () -> Unit,
    onCerrar: () -> Unit
) {
    // An 85% black backdrop with 24 dp padding covers the whole screen.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)).padding(24.dp)) {
        // The page fills the available height, and its width follows the canvas ratio.
        Box(modifier = Modifier.align(Alignment.Center).fillMaxHeight().aspectRatio(lienzo.ancho / lienzo.alto)) {
            // Here a single click does nothing, and a double click closes the viewer.
            PrevisualizadorLienzoCanonico(
                paginas = paginasCompiladas.value,
                lienzo = lienzo,
                colorFondo = Color.White,
                onClickVisor = onCerrar,
                onClickCarruselPaginas = {},
                indiceSeleccionado = paginaIdx
            )
        }
        Row(modifier = Modifier.align(Alignment.TopEnd), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IconButton(onClick = onCompartir, content = ComposableSingletonsAgendasManager.iconoCompartirPagina)
            IconButton(onClick = onCerrar, content = ComposableSingletonsAgendasManager.iconoCerrar)
        }
    }
}
