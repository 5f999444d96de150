/*
 * Holds free functions that read and write Compose `MutableState` holders for the flow-manager
 * modals, a private composable that forwards its parameters to `ModalesGestorFlujos`, and handlers
 * that confirm turning on menus or broadcasts or cancel overdue broadcasts. None of these
 * functions own state: every holder comes in as a parameter, so whichever composable created and
 * remembered it owns it, and a write to `.value` makes Compose recompose the readers of that
 * holder. The confirm handlers always follow the same order: first close the modal state, then
 * call the toggle callback on the caller's thread, and only then launch the persistence work on
 * `Dispatchers.IO`. `onCancelarAtrasadas` marks cancellation as in progress before handing the
 * same holders to `sincronizarDifusionesAtrasadas`.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// Estado de los modales de ModalesGestorFlujos
internal fun getMostrarModalIA(mostrarModalIA: MutableState<Boolean>) = mostrarModalIA.value

/**
 * Setting `.value` on the holder is the only effect; since Compose tracks reads of `.value`, any
 * composable that read this flag recomposes with the new value on the next frame.
 */
internal fun setMostrarModalIA(mostrarModalIA: MutableState<Boolean>, value: Boolean) {
    mostrarModalIA.value = value
}

internal fun getMostrarModalSecuencia(mostrarModalSecuencia: MutableState<Boolean>) = mostrarModalSecuencia.value

internal fun setMostrarModalSecuencia(mostrarModalSecuencia: MutableState<Boolean>, value: Boolean) {
    mostrarModalSecuencia.value = value
}

/**
 * The holder is nullable, so this getter returns whatever was last stored, including null, and
 * passes it on without any check.
 */
internal fun getPlantillaAEditar(plantillaAEditar: MutableState<PlantillaCrm?>) = plantillaAEditar.value

/**
 * The holder for the template being edited is separate from the template modal's visibility flag,
 * so calling this does not open or close any modal; callers must set both holders themselves.
 */
internal fun setPlantillaAEditar(plantillaAEditar: MutableState<PlantillaCrm?>, value: PlantillaCrm?) {
    plantillaAEditar.value = value
}

internal fun getMostrarModalAuto(mostrarModalAuto: MutableState<Boolean>) = mostrarModalAuto.value

internal fun setMostrarModalAuto(mostrarModalAuto: MutableState<Boolean>, value: Boolean) {
    mostrarModalAuto.value = value
}

internal fun getAutomatizacionAEditar(automatizacionAEditar: MutableState<AutomatizacionCrm?>) = automatizacionAEditar.value

/**
 * Like the template pair, this changes only the selected automation and leaves `mostrarModalAuto`
 * as it was.
 */
internal fun setAutomatizacionAEditar(automatizacionAEditar: MutableState<AutomatizacionCrm?>, value: AutomatizacionCrm?) {
    automatizacionAEditar.value = value
}

internal fun getMostrarModalRecordatorio(mostrarModalRecordatorio: MutableState<Boolean>) = mostrarModalRecordatorio.value

internal fun setMostrarModalRecordatorio(mostrarModalRecordatorio: MutableState<Boolean>, value: Boolean) {
    mostrarModalRecordatorio.value = value
}

internal fun getRecordatorioAEditar(recordatorioAEditar: MutableState<RecordatorioCrm?>) = recordatorioAEditar.value

/**
 * Stores the reminder independently of `mostrarModalRecordatorio`; a stale value stays in the
 * holder until it is set again.
 */
internal fun setRecordatorioAEditar(recordatorioAEditar: MutableState<RecordatorioCrm?>, value: RecordatorioCrm?) {
    recordatorioAEditar.value = value
}

internal fun getMostrarModalDifusion(mostrarModalDifusion: MutableState<Boolean>) = mostrarModalDifusion.value

internal fun setMostrarModalDifusion(mostrarModalDifusion: MutableState<Boolean>, value: Boolean) {
    mostrarModalDifusion.value = value
}

internal fun getDifusionAEditar(difusionAEditar: MutableState<DifusionGuardada?>) = difusionAEditar.value

/**
 * Stores the broadcast independently of `mostrarModalDifusion` and of the broadcast warning flag;
 * this function touches neither of them.
 */
internal fun setDifusionAEditar(difusionAEditar: MutableState<DifusionGuardada?>, value: DifusionGuardada?) {
    difusionAEditar.value = value
}

internal fun getMostrarAdvertenciaDifusiones(mostrarAdvertenciaDifusiones: MutableState<Boolean>) = mostrarAdvertenciaDifusiones.value

internal fun setMostrarAdvertenciaDifusiones(mostrarAdvertenciaDifusiones: MutableState<Boolean>, value: Boolean) {
    mostrarAdvertenciaDifusiones.value = value
}

internal fun getMostrarModalMenu(mostrarModalMenu: MutableState<Boolean>) = mostrarModalMenu.value

internal fun setMostrarModalMenu(mostrarModalMenu: MutableState<Boolean>, value: Boolean) {
    mostrarModalMenu.value = value
}

internal fun getMenuAEditar(menuAEditar: MutableState<MenuCrm?>) = menuAEditar.value

/**
 * Stores the menu independently of `mostrarModalMenu`; a null passed here is stored as is.
 */
internal fun setMenuAEditar(menuAEditar: MutableState<MenuCrm?>, value: MenuCrm?) {
    menuAEditar.value = value
}

/**
 * The panel is a free-form `String` with no set of allowed values checked here, so any text,
 * including an empty string, is returned as stored.
 */
internal fun getPanelDerechoActivo(panelDerechoActivo: MutableState<String>) = panelDerechoActivo.value

/**
 * Accepts any string without validation; a value that no panel recognises is still stored and
 * triggers recomposition.
 */
internal fun setPanelDerechoActivo(panelDerechoActivo: MutableState<String>, value: String) {
    panelDerechoActivo.value = value
}

/**
 * This uses a block body, but it behaves the same as the expression-bodied getters above: it
 * simply returns the current `.value`.
 */
internal fun getCancelandoAtrasadas(cancelandoAtrasadas: MutableState<Boolean>): Boolean {
    return cancelandoAtrasadas.value
}

internal fun setCancelandoAtrasadas(cancelandoAtrasadas: MutableState<Boolean>, value: Boolean) {
    cancelandoAtrasadas.value = value
}

/**
 * Adds no state, defaults or logic of its own: every argument goes unchanged, by name, to
 * `ModalesGestorFlujos`. A parameter added there must therefore also be declared here and passed
 * in the call below.
 */
@Composable
private fun ModalesGestorFlujosContent(
    cargandoGestorFlujo: Boolean,
    mostrarGestorFlujo: Boolean,
    onCerrarGestorFlujo: () -> Unit,
    emailUsuario: String,
    esModoDividido: Boolean,
    plantillasEnNube: List<PlantillaCrm>,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    botGlobalActivo: Boolean,
    onToggleBot: (Boolean) -> Unit,
    difusionesGlobalActivo: Boolean,
    onToggleDifusiones: (Boolean) -> Unit,
    permisoAutoBot: Boolean,
    permisoDifusiones: Boolean,
    permisoRecordatorios: Boolean,
    recordatoriosGlobalActivo: Boolean,
    mostrarBotonCatalogo: Boolean,
    permisoMenus: Boolean,
    onToggleRecordatorios: (Boolean) -> Unit,
    onToggleMenus: (Boolean) -> Unit,
    menusGlobalActivo: Boolean,
    proveedorIA: String,
    onUpdateProveedorIA: (String) -> Unit,
    iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit,
    permisoIA: Boolean,
    menusEnNube: List<MenuCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    onRequestDeleteMenu: (String, MenuCrm) -> Unit,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onRequestDeletePlantilla: (String, PlantillaCrm) -> Unit,
    onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    turquesa: Color,
    verde: Color,
    azul: Color,
    rojo: Color,
    pantonBlackCaps: androidx.compose.ui.text.font.FontFamily,
    ktorClient: HttpClient,
    jsonParser: Json,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    tasaSistemaGlobal: Double,
    gruposDisponibles: List<Pair<String, String>>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    difusionesEnNube: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    repositorio: CrmRepositorio,
    recordatoriosEnNube: List<RecordatorioCrm>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit
) {
    // Named arguments keep this long list correct regardless of position, so reordering parameters
    // in either signature cannot swap values of the same type, such as the many `Color` or
    // `Boolean` arguments.
    ModalesGestorFlujos(
        cargandoGestorFlujo = cargandoGestorFlujo,
        mostrarGestorFlujo = mostrarGestorFlujo,
        onCerrarGestorFlujo = onCerrarGestorFlujo,
        emailUsuario = emailUsuario,
        esModoDividido = esModoDividido,
        plantillasEnNube = plantillasEnNube,
        automatizacionesEnNube = automatizacionesEnNube,
        botGlobalActivo = botGlobalActivo,
        onToggleBot = onToggleBot,
        difusionesGlobalActivo = difusionesGlobalActivo,
        onToggleDifusiones = onToggleDifusiones,
        permisoAutoBot = permisoAutoBot,
        permisoDifusiones = permisoDifusiones,
        permisoRecordatorios = permisoRecordatorios,
        recordatoriosGlobalActivo = recordatoriosGlobalActivo,
        mostrarBotonCatalogo = mostrarBotonCatalogo,
        permisoMenus = permisoMenus,
        onToggleRecordatorios = onToggleRecordatorios,
        onToggleMenus = onToggleMenus,
        menusGlobalActivo = menusGlobalActivo,
        proveedorIA = proveedorIA,
        onUpdateProveedorIA = onUpdateProveedorIA,
        iaGlobalActivo = iaGlobalActivo,
        onToggleIA = onToggleIA,
        permisoIA = permisoIA,
        menusEnNube = menusEnNube,
        onUpdateMenus = onUpdateMenus,
        onRequestDeleteMenu = onRequestDeleteMenu,
        onUpdatePlantillas = onUpdatePlantillas,
        onUpdateAutomatizaciones = onUpdateAutomatizaciones,
        onRequestDeletePlantilla = onRequestDeletePlantilla,
        onRequestDeleteAuto = onRequestDeleteAuto,
        colorFondo = colorFondo,
        colorTarjeta = colorTarjeta,
        colorBorde = colorBorde,
        colorTexto = colorTexto,
        dorado = dorado,
        morado = morado,
        turquesa = turquesa,
        verde = verde,
        azul = azul,
        rojo = rojo,
        pantonBlackCaps = pantonBlackCaps,
        ktorClient = ktorClient,
        jsonParser = jsonParser,
        listaCatMateriales = listaCatMateriales,
        listaCatPaquetes = listaCatPaquetes,
        tasaSistemaGlobal = tasaSistemaGlobal,
        gruposDisponibles = gruposDisponibles,
        listaEtiquetasGlobal = listaEtiquetasGlobal,
        difusionesEnNube = difusionesEnNube,
        onUpdateDifusiones = onUpdateDifusiones,
        onRequestDeleteDifusion = onRequestDeleteDifusion,
        repositorio = repositorio,
        recordatoriosEnNube = recordatoriosEnNube,
        onUpdateRecordatorios = onUpdateRecordatorios,
        onRequestDeleteRecordatorio = onRequestDeleteRecordatorio
    )
}

/**
 * Each of these one-line wrappers calls its matching setter with the same two arguments and
 * returns its result; they add no checks.
 */
private fun onApagarBotChange(mostrarModalApagarBot: MutableState<Boolean>, value: Boolean) = setMostrarModalApagarBot(mostrarModalApagarBot, value)
private fun onAdvertenciaChoqueChange(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>, value: Boolean) = setMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu, value)
private fun onEncenderDifusionesChange(mostrarModalEncenderDifusiones: MutableState<Boolean>, value: Boolean) = setMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones, value)
private fun onDifusionesAtrasadasChange(difusionesAtrasadas: MutableState<List<DifusionGuardada>>, value: List<DifusionGuardada>) = setDifusionesAtrasadas(difusionesAtrasadas, value)
private fun onSinAccesoChange(mostrarModalSinAcceso: MutableState<Boolean>, value: Boolean) = setMostrarModalSinAcceso(mostrarModalSinAcceso, value)

// ========================================================
// MANEJADORES DE LOS MODALES
// ========================================================

private fun onApagarBotChangeB(mostrarModalApagarBot: MutableState<Boolean>, value: Boolean) = setMostrarModalApagarBot(mostrarModalApagarBot, value)
/**
 * The `B` wrappers have the same bodies as the unsuffixed wrappers above, so changing the
 * behaviour of one set does not change the other.
 */
private fun onAdvertenciaChoqueChangeB(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>, value: Boolean) = setMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu, value)
private fun onEncenderDifusionesChangeB(mostrarModalEncenderDifusiones: MutableState<Boolean>, value: Boolean) = setMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones, value)
private fun onDifusionesAtrasadasChangeB(difusionesAtrasadas: MutableState<List<DifusionGuardada>>, value: List<DifusionGuardada>) = setDifusionesAtrasadas(difusionesAtrasadas, value)
private fun onSinAccesoChangeB(mostrarModalSinAcceso: MutableState<Boolean>, value: Boolean) = setMostrarModalSinAcceso(mostrarModalSinAcceso, value)

/**
 * Confirms turning on menus after the bot/menu conflict warning: the UI reacts at once, and the
 * engine state is saved in the background.
 */
internal fun onConfirmarMenus(
    onToggleMenus: (Boolean) -> Unit,
    scope: CoroutineScope,
    mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>,
    emailUsuario: String
) {
    // The warning is hidden before `onToggleMenus(true)` runs, so the caller never sees menus
    // switched on while the conflict warning is still showing; both steps run synchronously on the
    // calling thread.
    setMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu, false); onToggleMenus(true)
    // The IO coroutine is launched without being awaited, so this function returns right after the
    // toggle. `actualizarEstadoMotorCrmMenus` runs later and stops if `scope` is cancelled, while
    // the toggle above has already taken effect.
    scope.launch(Dispatchers.IO) { actualizarEstadoMotorCrmMenus(emailUsuario) }
}

/**
 * Confirms turning on broadcasts, in the same order as `onConfirmarMenus` but with the broadcast
 * modal and toggle.
 */
internal fun onConfirmarDifusiones(
    onToggleDifusiones: (Boolean) -> Unit,
    scope: CoroutineScope,
    mostrarModalEncenderDifusiones: MutableState<Boolean>,
    emailUsuario: String
) {
    // The enable-broadcasts modal is closed first, then the caller is told that broadcasts are on,
    // all before any IO starts.
    setMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones, false); onToggleDifusiones(true)
    // `guardarDifusionesActivo` runs on `Dispatchers.IO` inside `scope`; because nothing awaits
    // it, a cancelled scope can leave the UI showing broadcasts as on without this save having
    // finished.
    scope.launch(Dispatchers.IO) { guardarDifusionesActivo(emailUsuario) }
}

/**
 * Starts cancelling overdue broadcasts; the real work is done by `sincronizarDifusionesAtrasadas`,
 * which receives every holder and callback passed in here.
 */
internal fun onCancelarAtrasadas(
    scope: CoroutineScope,
    cancelandoAtrasadas: MutableState<Boolean>,
    difusionesEnNube: List<DifusionGuardada>,
    emailUsuario: String,
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    mostrarModalEncenderDifusiones: MutableState<Boolean>
) {
    // The flag is set to true on the caller's thread before the coroutine is launched, so a UI
    // that reads it can react straight away. This function never sets it back to false; only the
    // code that receives `cancelandoAtrasadas` below can.
    setCancelandoAtrasadas(cancelandoAtrasadas, true)
    // The launch returns at once, so calling this twice before the first run finishes starts two
    // concurrent syncs; the flag set above is not checked here to prevent that.
    scope.launch(Dispatchers.IO) {
        // `difusionesEnNube` is the list reference captured when this handler was called, so the
        // sync works on that list even if the caller later provides a newer one. The
        // `MutableState` holders, by contrast, are shared, so any writes the sync makes to them
        // are seen by the UI.
        sincronizarDifusionesAtrasadas(
            difusionesEnNube,
            emailUsuario,
            difusionesAtrasadas,
            onUpdateDifusiones,
            onToggleDifusiones,
            cancelandoAtrasadas,
            mostrarModalEncenderDifusiones
        )
    }
}
