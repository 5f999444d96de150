/*
 * Builds the products screen: it loads the signed-in user's product permissions, turns three
 * agenda engines into a carousel of cards, and lists exported documents with open, share and
 * delete actions. The permission values live in remembered state holders that are handed to
 * cargarPermisosProductos, and the carousel area shows a spinner until cargandoPermisos turns
 * false. Each card's enabled look and each button tap both consult the access helpers with the
 * current admin, module and per-product values, and a refused tap raises a timed toast. The
 * document list is read into state once and passed, as that same MutableState, to every row.
 */
package com.solnorio.obtatec.productos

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.solnorio.obtatec.ArchivoCreacionLocal
import com.solnorio.obtatec.BotonTrueWin
import com.solnorio.obtatec.CatalogoProductosOriginalesLousm
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.EstilosBoton
import com.solnorio.obtatec.LocalTemaOscuro
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.ToastLousm
import com.solnorio.obtatec.listarPresentacionesCreadas
import com.solnorio.obtatec.rememberGestorArchivosLocales
import com.solnorio.obtatec.productos.agendas.AgendaDocenteBachiller
import com.solnorio.obtatec.productos.agendas.AgendaDocenteInicial
import com.solnorio.obtatec.productos.agendas.AgendaDocentePrimaria
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_whatsapp
import obtatec.composeapp.generated.resources.panton_blackcaps

/**
 * Share icon drawn from the bundled ic_whatsapp drawable at 19 dp, with a fixed green tint.
 */
@Composable
private fun IconoWhatsapp() {
    Icon(
        painter = painterResource(Res.drawable.ic_whatsapp),
        contentDescription = "Enviar por WhatsApp",
        modifier = Modifier.size(19.dp),
        tint = Color(0xFF25D366)
    )
}

/**
 * Delete icon at 18 dp in the brand red at 70% alpha.
 */
@Composable
private fun IconoBorrar() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Borrar",
        modifier = Modifier.size(18.dp),
        tint = ColoresLousm.rojo.copy(alpha = 0.70f)
    )
}

// Descripción de cada motor en su tarjeta.
private fun descripcionMotor(idMotor: String): String = when (idMotor) {
    "agenda_docente_bachiller" -> "Carga horaria, planes de evaluación y registros por sección y momento."
    "agenda_docente_inicial" -> "Matrices, planificadores, rutinas e instrumentos para Inicial y Aula Integrada."
    else -> "Planificación, evaluación, asistencia y recaudos del aula de Primaria."
}

/**
 * Productos originales LOUSM: las agendas docentes que el perfil concede (admin, o módulo
 * isProductos vigente con la clave de accesoProductos del producto), y los documentos ya
 * exportados en la carpeta de medios (abrir, enviar por WhatsApp, borrar).
 * App lo llama como PantallaProductos(onAbrirEditor, onVolver) o PantallaProductos(onVolver,
 * onSeleccionarMotor): un motor con acceso se entrega a los dos.
 */
@Composable
fun PantallaProductos(
    onVolver: () -> Unit,
    onAbrirEditor: (TipoAgenda) -> Unit = {},
    onSeleccionarMotor: (String) -> Unit = {}
) {
    // Every themed color below is picked on each composition from the dark or light pair by
    // LocalTemaOscuro, so a theme switch recolors the screen and the rows that receive these
    // values.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    // The scope runs the toast timer and the dot animations, which need a coroutine but start from
    // click callbacks.
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()

    // Permission state starts as no admin, no module, no expiry text and no per-product keys, so
    // esActiva starts false; cargandoPermisos starts true so the spinner shows until the load
    // ends.
    val esAdmin = remember { mutableStateOf(false) }
    val isProductos = remember { mutableStateOf(false) }
    // Holds display text for the module's end date; blank means there is no date to show.
    val isProductosExpired = remember { mutableStateOf("") }
    val accesoProductos = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val cargandoPermisos = remember { mutableStateOf(true) }
    // Read only on first composition; later recompositions keep this state, so the list changes
    // only through code that holds this MutableState.
    val listaCreaciones = remember { mutableStateOf(listarPresentacionesCreadas()) }
    // While true, the red toast at the bottom is visible.
    var mensajeRechazo by remember { mutableStateOf(false) }

    // The email is read on each composition, and keying the effect on it restarts the permission
    // load when the signed-in account changes.
    val email = LousmFirebase.emailUsuarioActual
    LaunchedEffect(email) {
        // With no signed-in user the load is skipped and loading just ends with admin and module
        // still false, so the section is inactive and, since the expiry text is blank, the "not
        // active" message shows.
        if (email == null) cargandoPermisos.value = false
        else cargarPermisosProductos(email, esAdmin, isProductos, isProductosExpired, accesoProductos, cargandoPermisos)
    }

    // Remembered so the same three engine instances survive recomposition; their order fixes the
    // carousel order (Primaria, Bachiller, Inicial) and lets a page index pick the matching engine
    // in motores.
    val motores = remember { listOf(AgendaDocentePrimaria(), AgendaDocenteBachiller(), AgendaDocenteInicial()) }
    // Rebuilt on every recomposition, so esActiva and each item's habilitado follow the permission
    // states once they load; esActiva is true for an admin or when the module is on.
    val grupoAgendas = GrupoSeccionProductos(
        id = "agendas",
        tituloSeccion = "AGENDAS DOCENTES",
        icono = Icons.Default.MenuBook,
        esActiva = esAdmin.value || isProductos.value,
        items = motores.map { motor ->
            val info = CatalogoProductosOriginalesLousm.firstOrNull { it.idMotor == motor.idMotor }
            // A fresh initial state of each engine supplies the card colors: colorTemaHex becomes
            // the base color for title and border, and colorTerciarioHex is stored as the dark
            // color.
            val estadoBase = motor.crearEstadoInicial()
            // Title and subtitle come from the catalog entry with the same idMotor and fall back
            // to fixed texts when none matches; habilitado is asked of tieneAccesoProducto with
            // the current admin, module and per-product values.
            ItemMotorProducto(
                id = motor.idMotor,
                titulo = info?.titulo ?: "AGENDA DOCENTE",
                subtitulo = info?.subtitulo ?: "INICIAL",
                descripcion = descripcionMotor(motor.idMotor),
                colorBaseHex = estadoBase.colorTemaHex,
                colorOscuroHex = estadoBase.colorTerciarioHex,
                habilitado = tieneAccesoProducto(motor.idMotor, esAdmin.value, isProductos.value, accesoProductos.value)
            )
        }
    )

    Box(modifier = Modifier.fillMaxSize().background(colorFondo)) {
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp, vertical = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onVolver) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = colorTexto)
                }
                Text("PRODUCTOS LOUSM", color = colorTexto, fontSize = 18.sp, fontFamily = pantonBlackCaps)
            }
            Spacer(Modifier.height(12.dp))

            // Until the permission load finishes, a spinner replaces the whole agendas section,
            // while the documents section below still renders.
            if (cargandoPermisos.value) {
                CircularProgressIndicator(color = ColoresLousm.turquesa, modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(grupoAgendas.icono, contentDescription = null, tint = ColoresLousm.turquesa, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(grupoAgendas.tituloSeccion, color = colorTexto, fontSize = 13.sp, fontFamily = pantonBlackCaps)
                }
                // For an inactive section, a non-blank expiry text makes the message quote that
                // date as passed, and a blank one gives the "module not active" message.
                if (!grupoAgendas.esActiva) {
                    Text(
                        if (isProductosExpired.value.isNotBlank()) "Tu acceso a los productos venció el ${isProductosExpired.value}."
                        else "El módulo de productos no está activo en tu cuenta.",
                        color = ColoresLousm.rojo, fontSize = 12.sp, modifier = Modifier.padding(vertical = 6.dp)
                    )
                } else if (!esAdmin.value && isProductosExpired.value.isNotBlank()) {
                    // Active non-admins with an expiry text see the date until which access lasts;
                    // admins never see this line.
                    Text("Acceso hasta el ${isProductosExpired.value}", color = colorTexto.copy(0.6f), fontSize = 11.sp, modifier = Modifier.padding(vertical = 4.dp))
                }
                Spacer(Modifier.height(10.dp))

                // Carrusel de productos: una tarjeta por motor; los puntos llevan a cada una.
                val pagerState = rememberPagerState { grupoAgendas.items.size }
                // One 190 dp page per item, with the count read from grupoAgendas.items.size
                // (three here). pagina indexes both items and motores because items were mapped
                // from motores in the same order.
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(190.dp)) { pagina ->
                    val item = grupoAgendas.items[pagina]
                    // colorBaseHex must be hex digits, with or without a leading "#", or toLong
                    // throws during composition. OR-ing 0xFF000000 forces full alpha: "#123456"
                    // becomes 0xFF123456, and an 8-digit value keeps its RGB but ends up opaque.
                    val colorBase = Color(0xFF000000 or item.colorBaseHex.removePrefix("#").toLong(16))
                    // Enabled cards get a border in their own base color; locked cards use the
                    // neutral border color.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 4.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(colorTarjeta)
                            .border(1.dp, if (item.habilitado) colorBase else colorBorde, RoundedCornerShape(16.dp))
                            .padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text(item.titulo, color = colorBase, fontSize = 20.sp, fontFamily = pantonBlackCaps)
                        Text(item.subtitulo, color = colorTexto, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                        Text(item.descripcion, color = colorTexto.copy(0.7f), fontSize = 12.sp)
                        // The weighted spacer takes the card's leftover height and pushes the
                        // button row to the bottom.
                        Spacer(Modifier.weight(1f))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Locked items show a lock icon before the button.
                            if (!item.habilitado) {
                                Icon(Icons.Default.Lock, contentDescription = "Sin acceso", tint = colorTexto.copy(0.5f), modifier = Modifier.size(16.dp))
                                Spacer(Modifier.width(6.dp))
                            }
                            // The button stays clickable when locked: seleccionarMotorProducto
                            // re-checks access with the values current at tap time and returns a
                            // flag, and on false the rejection toast shows for 2200 ms.
                            BotonTrueWin(
                                texto = if (item.habilitado) "ABRIR EDITOR" else "SIN ACCESO",
                                estilo = if (item.habilitado) EstilosBoton.dorado else EstilosBoton.brandWhite,
                                onClick = {
                                    val abierto = seleccionarMotorProducto(
                                        motores[pagina], esAdmin.value, isProductos.value, accesoProductos.value,
                                        onSeleccionarMotor, onAbrirEditor
                                    )
                                    if (!abierto) scope.launch { mensajeRechazo = true; delay(2200); mensajeRechazo = false }
                                }
                            )
                        }
                    }
                }
                // Page dots: the current page's dot is turquoise and the others use the border
                // color. Tapping a dot animates the pager to that index through
                // animarPaginaCarrusel, launched in scope because it is called from a click.
                Row(modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    grupoAgendas.items.indices.forEach { i ->
                        Box(
                            modifier = Modifier.size(10.dp).clip(CircleShape)
                                .background(if (pagerState.currentPage == i) ColoresLousm.turquesa else colorBorde)
                                .clickable { scope.launch { animarPaginaCarrusel(pagerState, i) } }
                        )
                    }
                }
            }

            // The documents section sits outside the loading branch, so it shows while permissions
            // load and also for users with no product access.
            Spacer(Modifier.height(18.dp))
            Text("MIS DOCUMENTOS", color = colorTexto, fontSize = 13.sp, fontFamily = pantonBlackCaps)
            Spacer(Modifier.height(8.dp))
            // With no files only this hint appears; the LazyColumn below is still composed, just
            // empty.
            if (listaCreaciones.value.isEmpty()) {
                Text("Aún no has exportado agendas.", color = colorTexto.copy(0.5f), fontSize = 12.sp)
            }
            // weight(1f) gives the list exactly the height left below the header and the agendas
            // section.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.weight(1f)) {
                // Keys are absolute paths, so each listed file needs a unique path, because
                // Compose rejects a key used twice in one list.
                items(listaCreaciones.value, key = { it.rutaAbsoluta }) { archivo ->
                    FilaDocumentoCreado(archivo, colorTexto, colorTarjeta, colorBorde, gestorArchivos, listaCreaciones)
                }
            }
        }
        // Declared after the Column inside the Box, so the toast draws above the content, anchored
        // at the bottom center; mostrar follows mensajeRechazo.
        ToastLousm(
            mensaje = "No tienes acceso a esta agenda. Solicítala a LOUSM.",
            mostrar = mensajeRechazo,
            tipoColor = "rojo",
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

// Un documento exportado: clic para abrirlo, WhatsApp para compartirlo y papelera para borrarlo.
@Composable
private fun FilaDocumentoCreado(
    archivo: ArchivoCreacionLocal,
    colorTexto: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    gestorArchivos: com.solnorio.obtatec.GestorArchivosLocales,
    listaCreaciones: androidx.compose.runtime.MutableState<List<ArchivoCreacionLocal>>
) {
    // Date reads the timestamp as epoch milliseconds, and the pattern gives day/month/year with
    // 24-hour time in the default locale; keying remember on the timestamp reformats only when it
    // changes.
    val fecha = remember(archivo.fechaTimestamp) { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(archivo.fechaTimestamp)) }
    // The whole row opens the file: AbrirDocumento(archivo) yields the click handler, and
    // remember(archivo) keeps that handler until the row's file changes. Clipping before
    // background keeps the fill inside the 12 dp corners.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colorTarjeta)
            .border(1.dp, colorBorde, RoundedCornerShape(12.dp))
            .clickable(onClick = remember(archivo) { AbrirDocumento(archivo) })
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Description, contentDescription = null, tint = ColoresLousm.turquesa, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the name column shrink so the two icon buttons keep their room, and long
        // names end in an ellipsis on a single line.
        Column(modifier = Modifier.weight(1f)) {
            Text(archivo.nombre, color = colorTexto, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${archivo.tamanoKb} KB • $fecha", color = colorTexto.copy(0.5f), fontSize = 10.sp)
        }
        // Share and delete build their handlers the same way, remembered per file; delete also
        // receives the file manager and the list's MutableState itself.
        IconButton(onClick = remember(archivo) { CompartirDocumento(archivo) }) { IconoWhatsapp() }
        IconButton(onClick = remember(archivo) { BorrarDocumento(gestorArchivos, archivo, listaCreaciones) }) { IconoBorrar() }
    }
}
