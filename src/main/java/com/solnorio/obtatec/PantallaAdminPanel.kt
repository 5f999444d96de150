/*
 * Builds the Compose administration screen with four tabs: users, subscriptions, packs and server.
 * PantallaAdminPanel first resolves the admin role through PerfilObserver. Only then does it show
 * the tab chips and route to one section, passing each the same coroutine scope, the
 * EstiloPanelAdmin bundle and a toast callback that drives the overlaid ToastLousm. Each section
 * loads its data in a LaunchedEffect on Dispatchers.IO and keeps edits in local remembered state.
 * Nothing is written back until that section's save or action button runs its helper. Small shared
 * widgets keep every section's fields, chips and checkboxes alike.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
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
import androidx.compose.material3.TextFieldColors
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import org.jetbrains.compose.resources.Font

// ==========================================
// PANTALLA DE ADMINISTRACIÓN
// ==========================================

val deleteIconLimpiar: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Limpiar", modifier = Modifier.size(18.dp), tint = Color(0xFFE53935)) }

/**
 * The slot lambdas here are handed directly to IconButton content, DropdownMenuItem leadingIcon or
 * OutlinedTextField placeholder parameters. Each one must therefore match that slot's exact
 * composable type. Building them once at top level avoids creating a new lambda at each call site.
 */
val addIconCrear: @Composable () -> Unit = { Icon(Icons.Default.Add, "Crear", tint = Color.Black) }

val addIconCrearAlt: @Composable () -> Unit = { Icon(Icons.Default.Add, "Crear", tint = Color.Black) }

val addIconNoLabel: @Composable () -> Unit = { Icon(Icons.Default.Add, null, tint = Color.Black) }

val deleteIcon15: @Composable () -> Unit = { Icon(Icons.Default.Delete, null, modifier = Modifier.size(15.dp), tint = Color(0xFFE53935)) }

/**
 * Used on each discount row to drop that discount key from the edited map.
 */
val closeIcon14: @Composable () -> Unit = { Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp), tint = Color(0xFFE53935)) }

val addIconBlack18: @Composable () -> Unit = { Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = Color.Black) }

val deleteIconEliminar: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Eliminar", tint = Color(0xFFE53935)) }

val checkIconAnadir: @Composable () -> Unit = { Icon(Icons.Default.Check, "Añadir", tint = Color.Black) }

val addIconNull: @Composable () -> Unit = { Icon(Icons.Default.Add, null, tint = Color.Black) }

val deleteIcon15b: @Composable () -> Unit = { Icon(Icons.Default.Delete, null, modifier = Modifier.size(15.dp), tint = Color(0xFFE53935)) }

/**
 * Used on each granted material row to remove that id from the edited access list.
 */
val closeIcon14b: @Composable () -> Unit = { Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp), tint = Color(0xFFE53935)) }

val addIconBlack18b: @Composable () -> Unit = { Icon(Icons.Default.Add, null, modifier = Modifier.size(18.dp), tint = Color.Black) }

val deleteIconRed: @Composable () -> Unit = { Icon(Icons.Default.Delete, "Eliminar", tint = Color.Red) }

/**
 * Placeholder for the discount key field. The key is stored as typed, after trimming.
 */
val textEjCatalogo: @Composable () -> Unit = { Text("Ej: catalogo", fontSize = 12.sp) }

/**
 * Placeholder for the discount value field, which is parsed as a percentage number, not a
 * fraction.
 */
val textPercent: @Composable () -> Unit = { Text("% (Ej: 10)", fontSize = 12.sp) }

val checkIconAnadir2: @Composable () -> Unit = { Icon(Icons.Default.Check, "Añadir", tint = Color.Black) }

/**
 * Used by the server section's button that empties the log list shown on screen, with no
 * confirmation dialog.
 */
val closeIconLimpiarVisibles: @Composable () -> Unit = { Icon(Icons.Default.Close, "Limpiar Visibles", tint = Color(0xFFE53935)) }

/**
 * Typed as a RowScope receiver because TextButton runs its content inside a RowScope; a plain ()
 * -> Unit would not fit that parameter.
 */
val textCancelar: @Composable RowScope.() -> Unit = { Text("CANCELAR") }

// ==========================================
// PANEL: USUARIOS, SUSCRIPCIONES, PACKS Y SERVIDOR (solo rol "admin")
// ==========================================

// Colores y fuente que comparten las secciones del panel
internal class EstiloPanelAdmin(
    val colorTexto: Color,
    val colorTarjeta: Color,
    val colorBorde: Color,
    val turquesa: Color,
    val pantonBlackCaps: FontFamily,
    val coloresCampo: TextFieldColors
)

/**
 * Entry screen of the panel. onVolver is called after the click sound plays, and the panel does
 * not pop itself.
 */
@Composable
fun PantallaAdminPanel(onVolver: () -> Unit) {
    /**
     * The theme flag drives every color choice below, so switching theme recolors the whole panel
     * on the next recomposition.
     */
    val esOscuro = LocalTemaOscuro.current
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val turquesa = ColoresLousm.turquesa
    /**
     * Gathers colors, font and text-field colors into one object so every section and shared
     * widget reads the same values. obtenerColorBorde is used both as the card border and as the
     * unfocused field border. The style is rebuilt on each recomposition of this composable.
     */
    val estilo = EstiloPanelAdmin(
        colorTexto, obtenerColorTarjeta(esOscuro), obtenerColorBorde(esOscuro), turquesa, FontFamily(Font(Res.font.panton_blackcaps)),
        OutlinedTextFieldDefaults.colors(
            focusedBorderColor = turquesa, unfocusedBorderColor = obtenerColorBorde(esOscuro), focusedTextColor = colorTexto, unfocusedTextColor = colorTexto,
            focusedLabelColor = turquesa, unfocusedLabelColor = colorTexto.copy(alpha = 0.6f), cursorColor = turquesa
        )
    )
    /**
     * Scope tied to this composition. Loads, saves and restarts launched by the sections are
     * cancelled when the panel leaves composition.
     */
    val scope = rememberCoroutineScope()
    /**
     * Read once and remembered. orEmpty turns a missing signed-in user into "", which the blank
     * check below treats as "no permissions".
     */
    val email = remember { LousmFirebase.emailUsuarioActual.orEmpty() }

    // El permiso sale del mismo observador de perfil que usa la app: solo el rol "admin" entra, y
    // si el rol cambia mientras el panel está abierto, el panel se cierra.
    val esAdmin = remember { mutableStateOf(false) }
    /**
     * Starts true so the "Verificando permisos..." text shows until either the blank-email path or
     * the observer sets it to false.
     */
    val cargandoPermisos = remember { mutableStateOf(true) }
    /**
     * Keyed on email. Because email is remembered, this effect runs once each time the panel
     * enters composition.
     */
    LaunchedEffect(email) {
        // With no email, loading ends while esAdmin stays false, so the screen shows only the
        // administrators-only message.
        if (email.isBlank()) {
            cargandoPermisos.value = false
        } else {
            // The observer receives fresh throwaway states for the profile fields this screen does
            // not display; only esAdmin and cargandoPermisos are read afterwards. It is invoked
            // with the effect's own CoroutineScope (this), so its work is cancelled with the
            // effect.
            PerfilObserver(email, mutableStateOf(""), mutableStateOf(""), esAdmin, mutableStateOf(false), mutableStateOf(""),
                mutableStateOf(false), mutableStateOf(""), mutableStateOf(0.0), cargandoPermisos)(this)
        }
    }

    /**
     * Selected tab index, matching the order of the chip labels below: 0 users, 1 subscriptions, 2
     * packs, and any other value the server tab.
     */
    val pestana = remember { mutableStateOf(0) }
    /**
     * Message, color key and visibility of the overlay toast. All three are written only through
     * lanzarToast.
     */
    val mensajeToast = remember { mutableStateOf("") }
    val tipoColorToast = remember { mutableStateOf("verde") }
    val mostrarToast = remember { mutableStateOf(false) }
    /**
     * Shared toast callback: the first argument is the message, the second a color key such as
     * "verde", "rojo" or "dorado". Sections never touch the toast states directly.
     */
    val toast: (String, String) -> Unit = { m, c -> lanzarToast(scope, mensajeToast, tipoColorToast, mostrarToast, m, c) }

    /**
     * A Box rather than a Column so the toast can be aligned to the bottom center on top of the
     * section content.
     */
    Box(Modifier.fillMaxSize().background(if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro)) {
        Column(Modifier.fillMaxSize().padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { ReproductorSonidos.reproducirClick(); onVolver() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = colorTexto)
                }
                Text("PANEL DE ADMINISTRACIÓN", color = colorTexto, fontSize = 22.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.weight(1f))
                // Tab chips stay hidden until the role is confirmed, so a non-admin never sees
                // section names.
                if (esAdmin.value) {
                    listOf("USUARIOS", "SUSCRIPCIONES", "PACKS", "SERVIDOR").forEachIndexed { i, t ->
                        ChipAdmin(t, pestana.value == i, estilo) { pestana.value = i }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // Order matters: loading is checked before the role, so the "solo administradores"
            // message never flashes while permissions are still being resolved.
            when {
                cargandoPermisos.value -> Text("Verificando permisos...", color = colorTexto.copy(alpha = 0.6f))
                !esAdmin.value -> Text("Esta sección es solo para administradores.", color = ColoresLousm.rojo, fontSize = 15.sp)
                // Only one section is composed at a time. Switching tabs disposes the previous
                // section with its draft state, and coming back reloads its data.
                pestana.value == 0 -> SeccionUsuariosAdmin(scope, estilo, toast)
                pestana.value == 1 -> SeccionSuscripcionesAdmin(scope, estilo, toast)
                pestana.value == 2 -> SeccionPacksAdmin(scope, estilo, toast)
                else -> SeccionServidorAdmin(scope, estilo, toast)
            }
        }
        // Drawn last inside the Box so it sits above the column.
        ToastLousm(mensaje = mensajeToast.value, mostrar = mostrarToast.value, tipoColor = tipoColorToast.value, modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp))
    }
}

/**
 * Tab and option chip. It is tinted and bordered in turquoise when active. The clickable comes
 * after clip, so the touch ripple follows the rounded corners, and the click sound plays before
 * the callback.
 */
@Composable
private fun ChipAdmin(texto: String, activo: Boolean, estilo: EstiloPanelAdmin, onClick: () -> Unit) {
    Box(
        Modifier.padding(start = 6.dp, bottom = 4.dp).clip(RoundedCornerShape(10.dp))
            .background(if (activo) estilo.turquesa.copy(alpha = 0.2f) else estilo.colorTarjeta)
            .border(1.dp, if (activo) estilo.turquesa else estilo.colorBorde, RoundedCornerShape(10.dp))
            .clickable { ReproductorSonidos.reproducirClick(); onClick() }.padding(horizontal = 10.dp, vertical = 6.dp)
    ) { Text(texto, color = if (activo) estilo.turquesa else estilo.colorTexto, fontSize = 10.sp, fontFamily = estilo.pantonBlackCaps) }
}

/**
 * Shared outlined text field. Single-line mode is on only when lineas is 1, and lineas also sets
 * the minimum height. numerico only switches the keyboard to decimal and does not filter input, so
 * callers parse the text themselves. A caller's modifier replaces the default fillMaxWidth, and
 * the bottom padding is always appended.
 */
@Composable
private fun CampoAdmin(valor: String, onCambio: (String) -> Unit, etiqueta: String, estilo: EstiloPanelAdmin, modifier: Modifier = Modifier.fillMaxWidth(), numerico: Boolean = false, lineas: Int = 1) {
    OutlinedTextField(
        value = valor, onValueChange = onCambio, label = { Text(etiqueta, fontSize = 12.sp) }, singleLine = lineas == 1, minLines = lineas,
        keyboardOptions = if (numerico) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        colors = estilo.coloresCampo, modifier = modifier.padding(bottom = 6.dp)
    )
}

/**
 * Stateless checkbox plus label. The caller owns the value and decides what a toggle changes, for
 * example copying a whole subscription with the new active flag.
 */
@Composable
private fun CasillaValor(valor: Boolean, onCambio: (Boolean) -> Unit, texto: String, estilo: EstiloPanelAdmin, modifier: Modifier = Modifier) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier) {
        Checkbox(checked = valor, onCheckedChange = onCambio, colors = CheckboxDefaults.colors(checkedColor = estilo.turquesa))
        Text(texto, color = estilo.colorTexto, fontSize = 12.sp)
    }
}

/**
 * Adapter for the common case where the checkbox edits a MutableState directly.
 */
@Composable
private fun CasillaAdmin(estado: MutableState<Boolean>, texto: String, estilo: EstiloPanelAdmin, modifier: Modifier = Modifier) =
    CasillaValor(estado.value, { estado.value = it }, texto, estilo, modifier)

/**
 * Section heading inside an editor, in the accent color and display font.
 */
@Composable
private fun TituloAdmin(texto: String, estilo: EstiloPanelAdmin) {
    Text(texto, color = estilo.turquesa, fontSize = 12.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp))
}

// ---------- USUARIOS ----------
@Composable
private fun SeccionUsuariosAdmin(scope: CoroutineScope, estilo: EstiloPanelAdmin, toast: (String, String) -> Unit) {
    // Full user list as loaded. Filtering and sorting happen at composition time, so the stored
    // list keeps the loaded order.
    val usuarios = remember { mutableStateOf(listOf<UsuarioPerfilAdmin>()) }
    val mapaSuscripciones = remember { mutableStateOf(mapOf<String, SuscripcionLousm>()) }
    val materiales = remember { mutableStateOf(listOf<MaterialSeleccion>()) }
    val cargandoUsuarios = remember { mutableStateOf(true) }
    val busqueda = remember { mutableStateOf("") }
    val usuarioSeleccionado = remember { mutableStateOf<UsuarioPerfilAdmin?>(null) }
    // Holds a default ConfiguracionCrm until a user is picked and their CRM settings are loaded.
    val configCrmSeleccionado = remember { mutableStateOf(ConfiguracionCrm()) }
    // While true, the right pane shows a loading text instead of the editor.
    val cargandoConfigCrm = remember { mutableStateOf(false) }
    // Reloads users and the material catalog together on the IO dispatcher. Any exception from
    // either call produces a single red toast. The loading flag is cleared after both the success
    // and the failure path, so the list text never stays stuck on "Cargando usuarios...".
    val recargar: () -> Unit = {
        scope.launch {
            cargandoUsuarios.value = true
            try {
                withContext(Dispatchers.IO) {
                    cargarUsuarios(usuarios, mapaSuscripciones)
                    materiales.value = LousmFirebase.obtenerMaterialesParaAdmin()
                }
            } catch (e: Exception) {
                toast("No se pudieron cargar los usuarios", "rojo")
            }
            cargandoUsuarios.value = false
        }
    }
    // Runs once when the section enters composition. Returning to this tab disposes and recreates
    // the section, which reloads the users.
    LaunchedEffect(Unit) { recargar() }

    Row(Modifier.fillMaxSize()) {
        Column(Modifier.weight(0.9f).padding(end = 16.dp)) {
            CampoAdmin(busqueda.value, { busqueda.value = it }, "Buscar por nombre, correo o negocio", estilo)
            // The query is trimmed and lowercased. A blank query shows everyone; otherwise a user
            // matches by substring in name, email or business. For example, "  ANA " becomes "ana"
            // and matches "Mariana". The result is sorted by lowercase name.
            val q = busqueda.value.trim().lowercase()
            val lista = usuarios.value
                .filter { q.isBlank() || it.nombre.lowercase().contains(q) || it.correo.lowercase().contains(q) || it.negocio.lowercase().contains(q) }
                .sortedBy { it.nombre.lowercase() }
            // The count reflects the filtered list, not the total loaded.
            Text(if (cargandoUsuarios.value) "Cargando usuarios..." else "${lista.size} USUARIOS", color = estilo.colorTexto.copy(alpha = 0.6f), fontSize = 11.sp, fontFamily = estilo.pantonBlackCaps)
            Spacer(Modifier.height(6.dp))
            // Builds the renderer for one list card from the filtered list and the selection
            // states. Its invocation receives the item scope and the index.
            val tarjeta = SeccionUsuariosAdminItem(lista, scope, estilo.turquesa, cargandoConfigCrm, configCrmSeleccionado, usuarioSeleccionado, estilo.colorTexto, estilo.pantonBlackCaps)
            LazyColumn(Modifier.fillMaxSize()) {
                // LazyColumn keys must be unique, so each correo may appear only once in the list.
                // Keys also let a card keep its identity while the filter changes.
                items(lista.size, key = { lista[it].correo }) { tarjeta(this, it) }
            }
        }
        Column(Modifier.weight(1.1f)) {
            val usuario = usuarioSeleccionado.value
            // Loading of the selected user's CRM settings takes precedence over the editor. The
            // editor's refresh first runs ClickActualizarUsuario right away (note the trailing ())
            // for the selected user, then reloads the whole list.
            when {
                cargandoConfigCrm.value -> Text("Cargando perfil...", color = estilo.colorTexto.copy(alpha = 0.6f))
                usuario == null -> Text("Selecciona un usuario para editarlo", color = estilo.colorTexto.copy(alpha = 0.6f), modifier = Modifier.padding(24.dp))
                else -> EditorUsuarioAdmin(usuario, configCrmSeleccionado.value, materiales.value, scope, estilo, toast,
                    onRefrescar = {
                        ClickActualizarUsuario(scope, usuario, cargandoConfigCrm, configCrmSeleccionado, usuarioSeleccionado)()
                        recargar()
                    })
            }
        }
    }
}

// Editor del perfil seleccionado; los estados se rehacen al elegir otro usuario o al refrescarlo
@Composable
private fun EditorUsuarioAdmin(
    u: UsuarioPerfilAdmin,
    config: ConfiguracionCrm,
    materiales: List<MaterialSeleccion>,
    scope: CoroutineScope,
    estilo: EstiloPanelAdmin,
    toast: (String, String) -> Unit,
    onRefrescar: () -> Unit
) {
    // Splits the stored phone into country and local number. If a country is recognized whose
    // prefijo is "+34", a stored "+34600111222" becomes "600111222". If none is recognized, the
    // first country in the list is preselected and the whole stored string is kept as the number.
    val pais = paisDeTelefono(u.telefono)
    // Every profile field state is keyed on u. Selecting another user, or receiving a refreshed
    // user object that is not equal, rebuilds all edits from the stored values.
    val editTelPais = remember(u) { mutableStateOf(pais ?: ListaPaises.todos.first()) }
    val editTelNumero = remember(u) { mutableStateOf(if (pais != null) u.telefono.removePrefix(pais.prefijo) else u.telefono) }
    val editNombre = remember(u) { mutableStateOf(u.nombre) }
    val editNegocio = remember(u) { mutableStateOf(u.negocio) }
    val editRol = remember(u) { mutableStateOf(u.rol) }
    val editNivel = remember(u) { mutableStateOf(u.nivel) }
    val editIsCertifier = remember(u) { mutableStateOf(u.isCertifier) }
    val editIsBookseller = remember(u) { mutableStateOf(u.isBookseller) }
    val editIsPacker = remember(u) { mutableStateOf(u.isPacker) }
    val editIsCRM = remember(u) { mutableStateOf(u.isCRM) }
    val editIsProductos = remember(u) { mutableStateOf(u.isProductos) }
    val editIsCertifierExpired = remember(u) { mutableStateOf(u.isCertifierExpired) }
    val editIsPackerExpired = remember(u) { mutableStateOf(u.isPackerExpired) }
    val editIsCRMExpired = remember(u) { mutableStateOf(u.isCRMExpired) }
    val editIsProductosExpired = remember(u) { mutableStateOf(u.isProductosExpired) }
    val editAccesos = remember(u) { mutableStateOf(u.accesos) }
    // The balance is edited as text without a trailing ".0": 25.0 shows "25", while 25.5 stays
    // "25.5".
    val editLousmCoin = remember(u) { mutableStateOf(u.lousmCoin.toString().removeSuffix(".0")) }
    val editDescuentos = remember(u) { mutableStateOf(u.descuentos) }
    val editAccesoProductos = remember(u) { mutableStateOf(u.accesoProductos) }
    // CRM flags are keyed on both u and config. The CRM settings can arrive after the user is
    // selected, and these states must reset then too.
    val editPermisoAutoBot = remember(u, config) { mutableStateOf(config.permisoAutoBot) }
    val editPermisoDifusiones = remember(u, config) { mutableStateOf(config.permisoDifusiones) }
    val editPermisoRecordatorios = remember(u, config) { mutableStateOf(config.permisoRecordatorios) }
    val editPermisoMenus = remember(u, config) { mutableStateOf(config.permisoMenus) }
    val editPermisoIA = remember(u, config) { mutableStateOf(config.permisoIA) }
    val editAutoBotActivo = remember(u, config) { mutableStateOf(config.botActivo) }
    val editDifusionesActivas = remember(u, config) { mutableStateOf(config.difusionesActivas) }
    val editRecordatoriosActivos = remember(u, config) { mutableStateOf(config.recordatoriosActivos) }
    val editMenusActivos = remember(u, config) { mutableStateOf(config.menusActivos) }
    val editIaActiva = remember(u, config) { mutableStateOf(config.iaActiva) }
    // Only one profile field is open for editing at a time; NINGUNO means all of them show their
    // values.
    val campoActivo = remember(u) { mutableStateOf(CampoActivoAdmin.NINGUNO) }
    // Not keyed on u, so a save still in progress keeps the button disabled even if another user
    // is selected meanwhile.
    val estaCargando = remember { mutableStateOf(false) }
    val nuevoDescuentoClave = remember(u) { mutableStateOf("") }
    val nuevoDescuentoValor = remember(u) { mutableStateOf("") }
    val buscarMaterial = remember(u) { mutableStateOf("") }
    val c = estilo.colorTexto

    // Un dato a la vez se edita: el que está en campoActivo muestra su campo, los demás su valor
    @Composable
    fun FilaEditable(campo: CampoActivoAdmin, etiqueta: String, valor: String, editor: @Composable () -> Unit) {
        // Opening another field replaces campoActivo and closes this one. The check icon only
        // closes the editor: edits already live in their states and are saved only by GUARDAR
        // CAMBIOS.
        if (campoActivo.value == campo) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { editor() }
                IconButton(onClick = { campoActivo.value = CampoActivoAdmin.NINGUNO }, content = checkIconAnadir)
            }
        } else {
            Row(Modifier.fillMaxWidth().clickable { campoActivo.value = campo }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(etiqueta, color = c.copy(alpha = 0.6f), fontSize = 11.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.width(110.dp))
                // A blank value shows a dash so the row keeps a visible, clickable target.
                Text(valor.ifBlank { "—" }, color = c, fontSize = 14.sp, modifier = Modifier.weight(1f))
            }
        }
    }

    // Módulo con su vencimiento (dd/mm/aaaa) y el botón que lo apaga ya mismo en el perfil
    @Composable
    fun FilaModulo(nombre: String, activo: MutableState<Boolean>, vence: MutableState<String>?, encendido: Boolean, desactivar: suspend () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The checkbox only changes the local draft. Turning a module off here takes effect on
            // save, unlike DESACTIVAR.
            CasillaAdmin(activo, nombre, estilo, Modifier.width(150.dp))
            // The expiry date field is shown only for modules that have an expiry state and only
            // while checked. Biblioteca passes null, so it never shows one. The date text is not
            // validated here.
            if (vence != null && activo.value) CampoAdmin(vence.value, { vence.value = it }, "Vence (dd/mm/aaaa)", estilo, Modifier.weight(1f)) else Spacer(Modifier.weight(1f))
            // encendido is the stored value from u, not the checkbox. DESACTIVAR therefore appears
            // only for modules that are on in the saved profile, whatever the draft says.
            if (encendido) {
                TextButton(onClick = {
                    ReproductorSonidos.reproducirClick()
                    scope.launch {
                        try {
                            // Runs the deactivation on IO right away, independent of the save
                            // button. On success it refreshes the user and the list; because the
                            // edit states are keyed on u, a refreshed user object replaces any
                            // unsaved edits.
                            withContext(Dispatchers.IO) { desactivar() }
                            toast("$nombre desactivado", "dorado")
                            onRefrescar()
                        } catch (e: Exception) {
                            toast("No se pudo desactivar $nombre", "rojo")
                        }
                    }
                }) { Text("DESACTIVAR", color = ColoresLousm.rojo, fontSize = 11.sp) }
            }
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 4.dp)) {
        // Header for the user being edited. The email is shown but not editable.
        Text(u.correo, color = estilo.turquesa, fontSize = 15.sp, fontFamily = estilo.pantonBlackCaps)
        // Shown only when the profile records an app version.
        if (u.androidVersion.isNotBlank()) Text("App v${u.androidVersion}", color = c.copy(alpha = 0.5f), fontSize = 11.sp)

        TituloAdmin("PERFIL", estilo)
        FilaEditable(CampoActivoAdmin.NOMBRE, "NOMBRE", editNombre.value) { CampoAdmin(editNombre.value, { editNombre.value = it }, "Nombre", estilo) }
        FilaEditable(CampoActivoAdmin.NEGOCIO, "NEGOCIO", editNegocio.value) { CampoAdmin(editNegocio.value, { editNegocio.value = it }, "Negocio", estilo) }
        // The displayed phone is the country prefix joined to the local number. A blank number
        // shows the dash, with no lone prefix.
        FilaEditable(CampoActivoAdmin.TELEFONO, "TELÉFONO", if (editTelNumero.value.isBlank()) "" else editTelPais.value.prefijo + editTelNumero.value) {
            CampoTelefonoLousm(editTelNumero.value, { editTelNumero.value = it }, editTelPais.value, { editTelPais.value = it }, textoLabel = "Teléfono")
        }
        FilaEditable(CampoActivoAdmin.ROL, "ROL", editRol.value) {
            // The only roles offered are "user" and "admin". Choosing "user" for the signed-in
            // admin's own account would make the panel close for them once saved.
            Row { listOf("user", "admin").forEach { r -> ChipAdmin(r.uppercase(), editRol.value == r, estilo) { editRol.value = r } } }
        }
        FilaEditable(CampoActivoAdmin.NIVEL, "NIVEL", editNivel.value) {
            // Level is kept as a string, "1" through "6", matching how the chips compare it.
            Row { (1..6).forEach { n -> ChipAdmin("$n", editNivel.value == "$n", estilo) { editNivel.value = "$n" } } }
        }
        FilaEditable(CampoActivoAdmin.LOUSM_COIN, "LOUSMCOIN", editLousmCoin.value) {
            // The balance stays as text here; turning it back into a number happens in the save
            // helper.
            CampoAdmin(editLousmCoin.value, { editLousmCoin.value = it }, "Saldo LousmCoin", estilo, numerico = true)
        }

        TituloAdmin("MÓDULOS", estilo)
        // Each row gets a suspend action that turns that module off for this email only.
        FilaModulo("Certificador", editIsCertifier, editIsCertifierExpired, u.isCertifier) { desactivarCertificador(u.correo) }
        FilaModulo("Paquetes", editIsPacker, editIsPackerExpired, u.isPacker) { desactivarModuloPacker(u.correo) }
        FilaModulo("CRM", editIsCRM, editIsCRMExpired, u.isCRM) { desactivarCrm(u.correo) }
        FilaModulo("Productos", editIsProductos, editIsProductosExpired, u.isProductos) { LousmFirebase.desactivarModulo(u.correo, "isProductos") }
        FilaModulo("Biblioteca", editIsBookseller, null, u.isBookseller) { LousmFirebase.desactivarModulo(u.correo, "isBookseller") }
        // Product access is a map from permission id to flag. A product counts as checked only
        // when its entry is exactly true, so an absent id shows unchecked. Unchecking stores false
        // rather than removing the key.
        CatalogoProductosOriginalesLousm.forEach { prod ->
            val marcado = editAccesoProductos.value[prod.idPermiso] == true
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 24.dp)) {
                Checkbox(checked = marcado, onCheckedChange = { editAccesoProductos.value = editAccesoProductos.value + (prod.idPermiso to it) }, colors = CheckboxDefaults.colors(checkedColor = estilo.turquesa))
                Text("${prod.titulo} ${prod.subtitulo}", color = c, fontSize = 12.sp)
            }
        }

        TituloAdmin("CRM: PERMISOS", estilo)
        Row {
            // Permissions (what the user may use) and active engines (what is currently running)
            // are two separate sets of flags, both taken from the CRM configuration.
            CasillaAdmin(editPermisoAutoBot, "AutoBot", estilo); CasillaAdmin(editPermisoDifusiones, "Difusiones", estilo); CasillaAdmin(editPermisoRecordatorios, "Recordatorios", estilo)
        }
        Row { CasillaAdmin(editPermisoMenus, "Menús", estilo); CasillaAdmin(editPermisoIA, "IA", estilo) }
        TituloAdmin("CRM: MOTORES ACTIVOS", estilo)
        Row {
            CasillaAdmin(editAutoBotActivo, "Automatizaciones", estilo); CasillaAdmin(editDifusionesActivas, "Difusiones", estilo); CasillaAdmin(editRecordatoriosActivos, "Recordatorios", estilo)
        }
        Row { CasillaAdmin(editMenusActivos, "Menús", estilo); CasillaAdmin(editIaActiva, "IA", estilo) }

        TituloAdmin("DESCUENTOS", estilo)
        // Each discount shows its percentage without a trailing ".0". The close icon removes that
        // key from the draft.
        editDescuentos.value.forEach { (clave, valor) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("$clave: ${valor.toString().removeSuffix(".0")}%", color = c, fontSize = 13.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = { editDescuentos.value = editDescuentos.value - clave }, content = closeIcon14)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(nuevoDescuentoClave.value, { nuevoDescuentoClave.value = it }, placeholder = textEjCatalogo, singleLine = true, colors = estilo.coloresCampo, modifier = Modifier.weight(1f).padding(end = 8.dp))
            OutlinedTextField(nuevoDescuentoValor.value, { nuevoDescuentoValor.value = it }, placeholder = textPercent, singleLine = true, colors = estilo.coloresCampo, modifier = Modifier.weight(1f))
            // Adds a discount from the two fields, accepting a comma as the decimal separator, so
            // "7,5" becomes 7.5. The key is trimmed, and reusing an existing key overwrites its
            // value. A blank key or unparseable value is ignored and both fields are kept as
            // typed.
            IconButton(onClick = {
                val porcentaje = nuevoDescuentoValor.value.replace(",", ".").toDoubleOrNull()
                if (nuevoDescuentoClave.value.isNotBlank() && porcentaje != null) {
                    editDescuentos.value = editDescuentos.value + (nuevoDescuentoClave.value.trim() to porcentaje)
                    nuevoDescuentoClave.value = ""; nuevoDescuentoValor.value = ""
                }
            }, content = checkIconAnadir2)
        }

        // The heading count follows the draft, so it changes as materials are added or removed
        // before saving.
        TituloAdmin("MATERIALES CON ACCESO (${editAccesos.value.size})", estilo)
        // id-to-title lookup. A granted id missing from the loaded catalog is shown as the raw id.
        val titulos = materiales.associate { it.id to it.titulo }
        editAccesos.value.forEach { id ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(titulos[id] ?: id, color = c, fontSize = 13.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = { editAccesos.value = editAccesos.value - id }, content = closeIcon14b)
            }
        }
        Box {
            CampoAdmin(buscarMaterial.value, { buscarMaterial.value = it }, "Añadir material", estilo)
            // Suggestions appear only while the search is not blank. They exclude materials
            // already granted, match the title case-insensitively and are capped at 8.
            val opciones = materiales.filter { buscarMaterial.value.isNotBlank() && it.id !in editAccesos.value && it.titulo.contains(buscarMaterial.value, ignoreCase = true) }.take(8)
            // The menu is open whenever there are suggestions. Being non-focusable keeps focus in
            // the text field so typing continues. Picking a material adds its id and clears the
            // search, which empties the suggestions and closes the menu; dismissing clears the
            // search too.
            DropdownMenu(expanded = opciones.isNotEmpty(), onDismissRequest = { buscarMaterial.value = "" }, properties = PopupProperties(focusable = false)) {
                opciones.forEach { m ->
                    DropdownMenuItem(text = { Text(m.titulo, fontSize = 12.sp) }, leadingIcon = addIconBlack18, onClick = { editAccesos.value = editAccesos.value + m.id; buscarMaterial.value = "" })
                }
            }
        }

        Spacer(Modifier.height(16.dp))
        // The button is disabled while estaCargando is true, which prevents a second save of the
        // same draft from starting.
        BotonTrueWin(
            texto = if (estaCargando.value) "GUARDANDO..." else "GUARDAR CAMBIOS", habilitado = !estaCargando.value, estilo = EstilosBoton.verde,
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                estaCargando.value = true
                scope.launch {
                    // Success is known only through the onGuardado callback. Once the helper
                    // returns, this flag selects the green toast plus refresh, or the red toast.
                    var guardado = false
                    guardarPerfilUsuarioAdmin(
                        u, editTelNumero, editTelPais, editAccesoProductos, editNombre, editNegocio, editRol, editNivel,
                        editIsCertifier, editIsBookseller, editIsPacker, editIsCRM, editIsProductos, editAccesos,
                        editIsCertifierExpired, editIsPackerExpired, editIsCRMExpired, editIsProductosExpired, editLousmCoin, editDescuentos,
                        editPermisoAutoBot, editPermisoDifusiones, editPermisoRecordatorios, editPermisoMenus, editPermisoIA,
                        editAutoBotActivo, editDifusionesActivas, editRecordatoriosActivos, editMenusActivos, editIaActiva,
                        estaCargando, onGuardado = { guardado = true }
                    )
                    // After a successful save, the refresh reloads the user, so the editor shows
                    // what was actually stored.
                    if (guardado) {
                        toast("Perfil actualizado", "verde")
                        onRefrescar()
                    } else {
                        toast("No se pudo guardar el perfil", "rojo")
                    }
                }
            }
        )
        Spacer(Modifier.height(24.dp))
    }
}

// ---------- SUSCRIPCIONES ----------
// Beneficios como texto, uno por línea, en el orden de "order"
private fun textoBeneficios(info: Map<String, ItemDesgloseBeneficio>): String =
    info.values.sortedBy { it.order }.joinToString("\n") { it.texto }

// Cada línea es un beneficio con su posición como orden; conserva la sublista del que ocupaba esa posición
private fun beneficiosDesdeTexto(texto: String, anterior: Map<String, ItemDesgloseBeneficio>): Map<String, ItemDesgloseBeneficio> {
    // Rebuilds the benefits map from the text. Lines are matched to old entries by position, not
    // by text. For example, old entries "A" (with a sublist) and "B" edited to "C\nA" give
    // beneficio_1 "C" with A's sublist and beneficio_2 "A" with B's sublist. Keys are renumbered
    // 1..n on each edit. Empty text still yields one blank line, which the save step then filters
    // out.
    val previos = anterior.values.sortedBy { it.order }
    return texto.lines().mapIndexed { i, linea ->
        "beneficio_${i + 1}" to ItemDesgloseBeneficio(order = i.toLong(), texto = linea, sublista = previos.getOrNull(i)?.sublista ?: emptyList())
    }.toMap()
}

@Composable
private fun SeccionSuscripcionesAdmin(scope: CoroutineScope, estilo: EstiloPanelAdmin, toast: (String, String) -> Unit) {
    // mapaSuscripciones is the last loaded or saved copy; borrador is the working draft every
    // field edits.
    val mapaSuscripciones = remember { mutableStateOf(mapOf<String, SuscripcionLousm>()) }
    val borrador = remember { mutableStateOf(mapOf<String, SuscripcionLousm>()) }
    val guardando = remember { mutableStateOf(false) }
    val mensajeFeedback = remember { mutableStateOf("") }
    // Loads once on entry and copies the result into the draft. On failure both maps stay empty
    // and a red toast shows.
    LaunchedEffect(Unit) {
        try {
            mapaSuscripciones.value = withContext(Dispatchers.IO) { LousmFirebase.obtenerSuscripcionesAdmin() }
            borrador.value = mapaSuscripciones.value
        } catch (e: Exception) {
            toast("No se pudieron cargar las suscripciones", "rojo")
        }
    }
    val c = estilo.colorTexto
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The count follows the draft, including unsaved additions and deletions.
            Text("${borrador.value.size} SUSCRIPCIONES", color = c.copy(alpha = 0.6f), fontSize = 11.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.weight(1f))
            // The new key uses the current time in milliseconds, so each click creates a distinct
            // entry titled "NUEVA".
            IconButton(onClick = { borrador.value = borrador.value + ("suscripcion_${System.currentTimeMillis()}" to SuscripcionLousm(titulo = "NUEVA")) }, content = addIconCrear)
            // Only the copy sent to the helper drops blank benefits; the draft keeps them. The
            // button stays disabled while guardando is true.
            BotonTrueWin(texto = if (guardando.value) "GUARDANDO..." else "GUARDAR TODAS", habilitado = !guardando.value, estilo = EstilosBoton.verde, onClick = {
                guardando.value = true
                // Los beneficios en blanco no se guardan
                val limpio = borrador.value.mapValues { (_, s) -> s.copy(infoLista = s.infoLista.filterValues { it.texto.isNotBlank() }) }
                scope.launch {
                    // The helper receives the cleaned map plus the saved-copy, message and flag
                    // states, and reports its result through them.
                    guardarTodasLasSuscripciones(limpio, mapaSuscripciones, mensajeFeedback, guardando)
                    // The toast shows the helper's message. It is green only when the saved copy
                    // now equals the cleaned draft, and red in any other case.
                    toast(mensajeFeedback.value, if (mapaSuscripciones.value == limpio) "verde" else "rojo")
                }
            })
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cards are sorted by key text, so their order does not depend on map insertion order.
            val claves = borrador.value.keys.sorted()
            items(claves.size, key = { claves[it] }) { i ->
                val clave = claves[i]
                // Skips the card if its key was removed between computing the keys and composing
                // the item.
                val s = borrador.value[clave] ?: return@items
                // Each edit replaces the whole subscription under its key with a modified copy.
                val cambiar: (SuscripcionLousm) -> Unit = { borrador.value = borrador.value + (clave to it) }
                // Raw benefits text is kept per key, apart from the map, so blank lines being
                // typed survive. The map is rebuilt from this text on each change.
                val beneficios = remember(clave) { mutableStateOf(textoBeneficios(s.infoLista)) }
                val nuevoPlan = remember(clave) { mutableStateOf("") }
                // The card highlight follows the subscription's own color field as parsed.
                Column(Modifier.fillMaxWidth().estiloTarjeta(14.dp, colorResalte = parsearColorHex(s.color)).padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(clave, color = c.copy(alpha = 0.5f), fontSize = 11.sp, modifier = Modifier.weight(1f))
                        CasillaValor(s.active, { cambiar(s.copy(active = it)) }, "Activa", estilo)
                        IconButton(onClick = { borrador.value = borrador.value - clave }, content = deleteIconEliminar)
                    }
                    Row {
                        CampoAdmin(s.titulo, { cambiar(s.copy(titulo = it)) }, "Título", estilo, Modifier.weight(1f).padding(end = 8.dp))
                        CampoAdmin(s.subtitulo, { cambiar(s.copy(subtitulo = it)) }, "Subtítulo", estilo, Modifier.weight(1f))
                    }
                    Row {
                        CampoAdmin(s.color, { cambiar(s.copy(color = it)) }, "Color", estilo, Modifier.weight(1f).padding(end = 8.dp))
                        CampoAdmin(s.color2, { cambiar(s.copy(color2 = it)) }, "Color 2", estilo, Modifier.weight(1f))
                    }
                    Text("PRECIOS", color = estilo.turquesa, fontSize = 11.sp, fontFamily = estilo.pantonBlackCaps)
                    // Prices are listed by plan name in alphabetical order.
                    s.precios.entries.sortedBy { it.key }.forEach { (plan, precio) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(plan, color = c, fontSize = 13.sp, modifier = Modifier.width(120.dp))
                            // Price text is kept per key and plan. "9,99" stores 9.99. Text that
                            // does not parse, including an empty field, leaves the last valid
                            // price in the draft while the field shows what was typed.
                            val textoPrecio = remember(clave, plan) { mutableStateOf(precio.toString().removeSuffix(".0")) }
                            CampoAdmin(textoPrecio.value, { t -> textoPrecio.value = t; t.replace(",", ".").toDoubleOrNull()?.let { cambiar(s.copy(precios = s.precios + (plan to it))) } }, "Precio", estilo, Modifier.weight(1f), numerico = true)
                            // Removes the plan and its price from this subscription's draft.
                            IconButton(onClick = { cambiar(s.copy(precios = s.precios - plan)) }, content = deleteIcon15)
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CampoAdmin(nuevoPlan.value, { nuevoPlan.value = it }, "Nuevo plan (Ej: mensual)", estilo, Modifier.weight(1f))
                        IconButton(onClick = {
                            if (nuevoPlan.value.isNotBlank()) { cambiar(s.copy(precios = s.precios + (nuevoPlan.value.trim() to 0.0))); nuevoPlan.value = "" }
                        }, content = addIconBlack18)
                    }
                    CampoAdmin(beneficios.value, { beneficios.value = it; cambiar(s.copy(infoLista = beneficiosDesdeTexto(it, s.infoLista))) }, "Beneficios (uno por línea)", estilo, lineas = 3)
                }
            }
        }
    }
}

// ---------- PACKS EMPRENDEDOR ----------
@Composable
private fun SeccionPacksAdmin(scope: CoroutineScope, estilo: EstiloPanelAdmin, toast: (String, String) -> Unit) {
    // Same split as subscriptions: mapaPacks is the saved copy, borrador the draft being edited.
    val mapaPacks = remember { mutableStateOf(mapOf<String, PackEmprendedorLousm>()) }
    val borrador = remember { mutableStateOf(mapOf<String, PackEmprendedorLousm>()) }
    val guardando = remember { mutableStateOf(false) }
    val mensajeFeedback = remember { mutableStateOf("") }
    // Loads once on entry. On failure both maps stay empty and a red toast shows.
    LaunchedEffect(Unit) {
        try {
            mapaPacks.value = withContext(Dispatchers.IO) { LousmFirebase.obtenerPacksEmprendedor() }
            borrador.value = mapaPacks.value
        } catch (e: Exception) {
            toast("No se pudieron cargar los packs", "rojo")
        }
    }
    val c = estilo.colorTexto
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${borrador.value.size} NIVELES", color = c.copy(alpha = 0.6f), fontSize = 11.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.weight(1f))
            // The new level is one above the highest nivel in the draft, or 1 when the draft is
            // empty. For levels 1, 2 and 4 it is 5, keyed "pack_nivel_5". An existing entry under
            // that key is replaced.
            IconButton(onClick = {
                val nivel = (borrador.value.values.maxOfOrNull { it.nivel } ?: 0L) + 1
                borrador.value = borrador.value + ("pack_nivel_$nivel" to PackEmprendedorLousm(titulo = "NIVEL $nivel", nivel = nivel, order = nivel))
            }, content = addIconCrearAlt)
            // Same save flow as subscriptions: blank benefits are dropped only from the copy sent,
            // and the toast color comes from comparing the saved copy with it.
            BotonTrueWin(texto = if (guardando.value) "GUARDANDO..." else "GUARDAR NIVELES", habilitado = !guardando.value, estilo = EstilosBoton.verde, onClick = {
                guardando.value = true
                val limpio = borrador.value.mapValues { (_, p) -> p.copy(infoLista = p.infoLista.filterValues { it.texto.isNotBlank() }) }
                scope.launch {
                    guardarPacksEnSegundoPlano(limpio, mapaPacks, mensajeFeedback, guardando)
                    toast(mensajeFeedback.value, if (mapaPacks.value == limpio) "verde" else "rojo")
                }
            })
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cards follow each pack's order field rather than key or level. Equal orders keep the
            // map's iteration order because the sort is stable.
            val claves = borrador.value.entries.sortedBy { it.value.order }.map { it.key }
            items(claves.size, key = { claves[it] }) { i ->
                val clave = claves[i]
                val p = borrador.value[clave] ?: return@items
                val cambiar: (PackEmprendedorLousm) -> Unit = { borrador.value = borrador.value + (clave to it) }
                val beneficios = remember(clave) { mutableStateOf(textoBeneficios(p.infoLista)) }
                // The highlight comes from the level's color. A transparent result falls back to
                // the accent turquoise.
                Column(Modifier.fillMaxWidth().estiloTarjeta(14.dp, colorResalte = obtenerColorPorNivel(p.nivel.toString()).takeIf { it != Color.Transparent } ?: estilo.turquesa).padding(16.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(clave, color = c.copy(alpha = 0.5f), fontSize = 11.sp, modifier = Modifier.weight(1f))
                        CasillaValor(p.active, { cambiar(p.copy(active = it)) }, "Activo", estilo)
                        IconButton(onClick = { borrador.value = borrador.value - clave }, content = deleteIconRed)
                    }
                    Row {
                        CampoAdmin(p.titulo, { cambiar(p.copy(titulo = it)) }, "Título", estilo, Modifier.weight(1f).padding(end = 8.dp))
                        CampoAdmin(p.subtitulo, { cambiar(p.copy(subtitulo = it)) }, "Subtítulo", estilo, Modifier.weight(1f))
                    }
                    Row {
                        // These fields show the stored number, and text that does not parse as a
                        // whole number is discarded. Deleting the last digit therefore leaves the
                        // field unchanged, so a new value must be typed before the old digit is
                        // removed.
                        CampoAdmin(p.nivel.toString(), { t -> t.toLongOrNull()?.let { cambiar(p.copy(nivel = it)) } }, "Nivel", estilo, Modifier.weight(1f).padding(end = 8.dp), numerico = true)
                        CampoAdmin(p.order.toString(), { t -> t.toLongOrNull()?.let { cambiar(p.copy(order = it)) } }, "Orden", estilo, Modifier.weight(1f).padding(end = 8.dp), numerico = true)
                        // Price text is kept per pack so partial decimal input can be shown. Only
                        // text that parses, with a comma accepted as the decimal point, updates
                        // the draft price.
                        val textoPrecio = remember(clave) { mutableStateOf(p.precio.toString().removeSuffix(".0")) }
                        CampoAdmin(textoPrecio.value, { t -> textoPrecio.value = t; t.replace(",", ".").toDoubleOrNull()?.let { cambiar(p.copy(precio = it)) } }, "Precio", estilo, Modifier.weight(1f), numerico = true)
                    }
                    Row {
                        CampoAdmin(p.color, { cambiar(p.copy(color = it)) }, "Color", estilo, Modifier.weight(1f).padding(end = 8.dp))
                        CampoAdmin(p.color2, { cambiar(p.copy(color2 = it)) }, "Color 2", estilo, Modifier.weight(1f))
                    }
                    Row {
                        CampoAdmin(p.infoTitulo, { cambiar(p.copy(infoTitulo = it)) }, "Título del detalle", estilo, Modifier.weight(1f).padding(end = 8.dp))
                        CampoAdmin(p.infoSubtitulo, { cambiar(p.copy(infoSubtitulo = it)) }, "Subtítulo del detalle", estilo, Modifier.weight(1f))
                    }
                    // Shares the line-per-benefit conversion with subscriptions, including keeping
                    // sublists by position.
                    CampoAdmin(beneficios.value, { beneficios.value = it; cambiar(p.copy(infoLista = beneficiosDesdeTexto(it, p.infoLista))) }, "Beneficios (uno por línea)", estilo, lineas = 3)
                }
            }
        }
    }
}

// ---------- SERVIDOR: REINICIO Y LOGS ----------
@Composable
private fun SeccionServidorAdmin(scope: CoroutineScope, estilo: EstiloPanelAdmin, toast: (String, String) -> Unit) {
    // Logs as last loaded, shown newest or oldest first according to the order the loader returns
    // them.
    val logsServidor = remember { mutableStateOf(listOf<LogServidorLousm>()) }
    val cargandoLogs = remember { mutableStateOf(true) }
    val ejecutandoAccion = remember { mutableStateOf(false) }
    // The restart key lives only in this state while the section is composed and is masked in the
    // field.
    val adminSecret = remember { mutableStateOf("") }
    val confirmarLimpiar = remember { mutableStateOf(false) }
    // Id of the one expanded log, or null when all are collapsed.
    val logAbierto = remember { mutableStateOf<String?>(null) }
    // The flag is set before launching so the loading text appears immediately. The loader
    // receives the flag itself. When it throws, the flag is cleared here and a red toast shows.
    val refrescar: () -> Unit = {
        cargandoLogs.value = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) { refrescarLogs(logsServidor, cargandoLogs) }
            } catch (e: Exception) {
                cargandoLogs.value = false
                toast("No se pudieron leer los logs", "rojo")
            }
        }
    }
    // Reads the logs once when the section enters composition; REFRESCAR repeats the same call.
    LaunchedEffect(Unit) { refrescar() }
    val c = estilo.colorTexto

    Column(Modifier.fillMaxSize()) {
        TituloAdmin("REINICIAR SERVIDOR", estilo)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                adminSecret.value, { adminSecret.value = it }, label = { Text("Clave de administrador del servidor", fontSize = 12.sp) },
                singleLine = true, visualTransformation = PasswordVisualTransformation(), colors = estilo.coloresCampo, modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(12.dp))
            // Enabled only when no restart is running and a key has been typed. The helper
            // receives the running flag so it can re-enable the button.
            BotonTrueWin(
                texto = if (ejecutandoAccion.value) "REINICIANDO..." else "REINICIAR", habilitado = !ejecutandoAccion.value && adminSecret.value.isNotBlank(),
                estilo = EstilosBoton.rojo,
                onClick = {
                    ejecutandoAccion.value = true
                    scope.launch { reiniciarServidorAdmin(adminSecret.value, ejecutandoAccion) }
                }
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 12.dp)) {
            Text("LOGS DEL SERVIDOR (${logsServidor.value.size})", color = estilo.turquesa, fontSize = 12.sp, fontFamily = estilo.pantonBlackCaps, modifier = Modifier.weight(1f))
            TextButton(onClick = refrescar) { Text("REFRESCAR", color = estilo.turquesa, fontSize = 11.sp) }
            // Empties only the local list shown here, right away and with no dialog.
            IconButton(onClick = { scope.launch { vaciarLogsServidor(logsServidor) } }, content = closeIconLimpiarVisibles)
            // Opens the confirmation dialog for deleting the logs stored on the server.
            IconButton(onClick = { confirmarLimpiar.value = true }, content = deleteIconLimpiar)
        }
        // The loading text sits above the list, so previously loaded logs stay visible while a
        // refresh runs.
        if (cargandoLogs.value) Text("Cargando logs...", color = c.copy(alpha = 0.6f))
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val logs = logsServidor.value
            // Logs with a blank id fall back to a position-based key, so every row still has a
            // key.
            items(logs.size, key = { logs[it].id.ifBlank { "log_$it" } }) { i ->
                val log = logs[i]
                // The type is matched case-insensitively. "error" gets the error color, "warning"
                // or "advertencia" gold, and anything else turquoise.
                val colorTipo = when (log.tipo.lowercase()) {
                    "error" -> ColoresLousm.rojo
                    "warning", "advertencia" -> ColoresLousm.dorado
                    else -> estilo.turquesa
                }
                Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(estilo.colorTarjeta)
                    .border(1.dp, colorTipo.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
                    .clickable { logAbierto.value = if (logAbierto.value == log.id) null else log.id }.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(log.tipo.uppercase(), color = colorTipo, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(8.dp))
                        Text(log.origen, color = c.copy(alpha = 0.7f), fontSize = 11.sp, modifier = Modifier.weight(1f))
                        Text(log.fechaHora, color = c.copy(alpha = 0.5f), fontSize = 11.sp)
                    }
                    Text(log.mensaje, color = c, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                    // Expanded rows add heap, details and stack, each only when it is not blank.
                    // The stack uses a monospace font so its line layout stays readable.
                    if (logAbierto.value == log.id) {
                        if (log.memoriaHeap.isNotBlank()) Text("Heap: ${log.memoriaHeap}", color = c.copy(alpha = 0.6f), fontSize = 11.sp)
                        if (log.detalles.isNotBlank()) Text(log.detalles, color = c.copy(alpha = 0.7f), fontSize = 11.sp)
                        if (log.stack.isNotBlank()) Text(log.stack, color = c.copy(alpha = 0.6f), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }
    }

    // The dialog is composed outside the column so it overlays the whole section.
    CustomModal(mostrar = confirmarLimpiar.value, onDismiss = { confirmarLimpiar.value = false }, titulo = "VACIAR LOGS") {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Se borrarán todos los logs guardados del servidor.", color = c, fontSize = 14.sp)
            Spacer(Modifier.height(16.dp))
            Row {
                TextButton(onClick = { confirmarLimpiar.value = false }, content = textCancelar)
                Spacer(Modifier.width(12.dp))
                // The dialog is closed before the clearing starts, so a second tap cannot launch
                // it twice. The clearing is awaited and its failure is reported with a red toast.
                BotonTrueWin(texto = "VACIAR", estilo = EstilosBoton.rojo, onClick = {
                    confirmarLimpiar.value = false
                    scope.launch {
                        try {
                            limpiarLogsServidorEnMain(logsServidor)
                            toast("Logs del servidor vaciados", "verde")
                        } catch (e: Exception) {
                            toast("No se pudieron vaciar los logs", "rojo")
                        }
                    }
                })
            }
        }
    }
}
