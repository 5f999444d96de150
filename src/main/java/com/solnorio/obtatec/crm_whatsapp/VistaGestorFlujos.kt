/*
 * Shows the workflow manager and decides where each of its builders (AI settings, sequence,
 * automation, reminder, broadcast and menu) is drawn. Every pick callback handed to the manager
 * stores the chosen item in remembered state, then either sets the string key of the right-hand
 * panel (split mode) or raises that builder's own modal flag. Builders read the stored item and
 * write their results straight back through the caller's update callbacks, so the lists are owned
 * by the caller. Broadcast picks are routed through two helpers that receive the raw state holders
 * and may put a warning dialog in front of the builder. All of this state is remembered here, so
 * it lasts as long as this composable stays in composition, even while the manager is hidden.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import com.solnorio.obtatec.LocalTemaOscuro
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.ModalAdvertenciaLousm
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

/**
 * Hosts the workflow manager and its builder modals. In split mode the builders are shown
 * in the right-hand panel of the manager; otherwise they open as separate modals.
 */
@Composable
fun ModalesGestorFlujos(
    cargandoGestorFlujo: Boolean,
    mostrarGestorFlujo: Boolean,
    onCerrarGestorFlujo: () -> Unit,
    emailUsuario: String,
    esModoDividido: Boolean = false,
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
    onRequestDeleteMenu: (registroId: String, plantilla: MenuCrm) -> Unit,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onRequestDeletePlantilla: (registroId: String, plantilla: PlantillaCrm) -> Unit,
    onRequestDeleteAuto: (registroId: String, automatizacion: AutomatizacionCrm) -> Unit,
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
    pantonBlackCaps: FontFamily,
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
    // Every pick callback below checks this alias to choose between the right-hand panel and a
    // separate modal. The callbacks are rebuilt on each recomposition, so they always see the
    // current mode.
    val esPC = esModoDividido
    val temaOscuro = LocalTemaOscuro.current

    // Each builder has its own visibility flag and, where it edits something, its own stored item.
    // The item is kept after the builder closes and is only replaced by the next pick of that
    // kind.
    var mostrarModalIA by remember { mutableStateOf(false) }
    var mostrarModalSecuencia by remember { mutableStateOf(false) }
    var plantillaAEditar by remember { mutableStateOf<PlantillaCrm?>(null) }
    var mostrarModalAuto by remember { mutableStateOf(false) }
    var automatizacionAEditar by remember { mutableStateOf<AutomatizacionCrm?>(null) }
    var mostrarModalRecordatorio by remember { mutableStateOf(false) }
    var recordatorioAEditar by remember { mutableStateOf<RecordatorioCrm?>(null) }
    // The broadcast state is kept as MutableState objects instead of only delegated vars.
    // alGuardarDifusion and advertenciaDifusionAceptada receive these holders and can write them
    // from outside this scope. The delegates here are only local shortcuts to the same state.
    val mostrarModalDifusionState = remember { mutableStateOf(false) }
    var mostrarModalDifusion by mostrarModalDifusionState
    val difusionAEditarState = remember { mutableStateOf<DifusionGuardada?>(null) }
    // Declared as a read-only delegate because this composable only reads it. Every write goes
    // through difusionAEditarState inside alGuardarDifusion.
    val difusionAEditar by difusionAEditarState
    val mostrarAdvertenciaDifusionesState = remember { mutableStateOf(false) }
    var mostrarAdvertenciaDifusiones by mostrarAdvertenciaDifusionesState

    // Menu state follows the same pattern as the other builders: the stored menu plus a flag used
    // only outside split mode.
    var mostrarModalMenu by remember { mutableStateOf(false) }
    var menuAEditar by remember { mutableStateOf<MenuCrm?>(null) }
    // "vacio" matches no branch of the panel's when, so the panel is empty. Any other unknown key
    // also renders nothing. The recognised keys are "ia", "secuencia", "automatizacion",
    // "recordatorio", "difusion" and "menu".
    val panelDerechoActivoState = remember { mutableStateOf("vacio") }
    var panelDerechoActivo by panelDerechoActivoState

    // Only the sequence builder gets this wrapper; the other builders receive the caller's update
    // callbacks unchanged. The lookup compares the new list with plantillasEnNube from the current
    // composition using equality. With old [A, B] and new [A, B, C], it picks C. With old [A, B]
    // and new [A, B2] after an edit, it picks B2. After a deletion every element is already in the
    // old list, so the current item is kept.
    val onGuardarPlantillasDesdeBuilder: (List<PlantillaCrm>) -> Unit = { nuevasPlantillas ->
        onUpdatePlantillas(nuevasPlantillas)
        // Keep editing the template that was just added or changed
        plantillaAEditar = nuevasPlantillas.firstOrNull { it !in plantillasEnNube } ?: plantillaAEditar
    }

    // Box stacks its children in declaration order. The manager is drawn first, the non-split
    // modals over it, and the broadcast warning last, on top of everything.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

        // When the manager is hidden, the builders under the guard below are hidden as well. Their
        // flags, panel key and stored items are not reset, so reopening the manager brings back
        // whatever builder was open before.
        if (mostrarGestorFlujo) {
            // Several arguments are unnamed and match by position, including the lambdas,
            // menusGlobalActivo, onToggleMenus and permisoMenus. They must stay in the same order
            // as ModalGestorFlujosExt's parameters.
            ModalGestorFlujosExt(
                emailUsuario = emailUsuario,
                cargandoGestorFlujo = cargandoGestorFlujo,
                onCerrarGestorFlujo = onCerrarGestorFlujo,
                plantillasEnNube = plantillasEnNube,
                onUpdatePlantillas = onUpdatePlantillas,
                onRequestDeletePlantilla = onRequestDeletePlantilla,
                automatizacionesEnNube = automatizacionesEnNube,
                onUpdateAutomatizaciones = onUpdateAutomatizaciones,
                onRequestDeleteAuto = onRequestDeleteAuto,
                recordatoriosEnNube = recordatoriosEnNube,
                onUpdateRecordatorios = onUpdateRecordatorios,
                onRequestDeleteRecordatorio = onRequestDeleteRecordatorio,
                proveedorIA = proveedorIA,
                difusionesEnNube = difusionesEnNube,
                onUpdateDifusiones = onUpdateDifusiones,
                onRequestDeleteDifusion = onRequestDeleteDifusion,
                menusEnNube = menusEnNube,
                onUpdateMenus = onUpdateMenus,
                onRequestDeleteMenu = onRequestDeleteMenu,
                { menu ->
                    menuAEditar = menu
                    // The menu is stored first and then made visible. Both writes are snapshot
                    // state changes from the same event, so the next frame shows the builder with
                    // this menu already set.
                    if (esPC) panelDerechoActivo = "menu" else mostrarModalMenu = true
                },
                iaGlobalActivo = iaGlobalActivo,
                onToggleIA = onToggleIA,
                permisoIA = permisoIA,
                {
                    // The AI settings have no item to edit, so this pick only chooses where the
                    // settings appear.
                    if (esPC) panelDerechoActivo = "ia" else mostrarModalIA = true
                },
                botGlobalActivo = botGlobalActivo,
                onToggleBot = onToggleBot,
                difusionesGlobalActivo = difusionesGlobalActivo,
                onToggleDifusiones = onToggleDifusiones,
                recordatoriosGlobalActivo = recordatoriosGlobalActivo,
                onToggleRecordatorios = onToggleRecordatorios,
                menusGlobalActivo,
                onToggleMenus,
                permisoAutoBot = permisoAutoBot,
                permisoDifusiones = permisoDifusiones,
                permisoRecordatorios = permisoRecordatorios,
                permisoMenus,
                ktorClient = ktorClient,
                jsonParser = jsonParser,
                ::leerPreferenciaFlujo,
                ::colorDesdeHex,
                { plantilla ->
                    plantillaAEditar = plantilla
                    // Same routing as menus: the template is stored for the sequence builder,
                    // which reads it both in the panel and in the modal.
                    if (esPC) panelDerechoActivo = "secuencia" else mostrarModalSecuencia = true
                },
                { automatizacion ->
                    automatizacionAEditar = automatizacion
                    // The chosen automation is stored in automatizacionAEditar; the automation
                    // builder reads it as automAEditar.
                    if (esPC) panelDerechoActivo = "automatizacion" else mostrarModalAuto = true
                },
                { recordatorio ->
                    recordatorioAEditar = recordatorio
                    // The reminder is stored the same way and read by the reminder builder in
                    // either placement.
                    if (esPC) panelDerechoActivo = "recordatorio" else mostrarModalRecordatorio = true
                },
                { difusion ->
                    // The warning is shown before the broadcast builder opens, until it is accepted
                    // once for this account
                    alGuardarDifusion(emailUsuario, esPC, difusionAEditarState, mostrarAdvertenciaDifusionesState, panelDerechoActivoState, mostrarModalDifusionState, difusion)
                },
                colorFondo = colorFondo,
                colorTarjeta = colorTarjeta,
                colorBorde = colorBorde,
                colorTexto = colorTexto,
                dorado = dorado,
                turquesa = turquesa,
                morado = morado,
                verde = verde,
                azul = azul,
                rojo = rojo,
                pantonBlackCaps = pantonBlackCaps,
                esModoDividido = esPC
            ) {
                // Right-hand panel used in split mode
                when (panelDerechoActivo) {
                    "ia" -> ModalConfiguracionIAExt(
                        emailUsuario = emailUsuario, listaEtiquetasGlobal = listaEtiquetasGlobal,
                        listaCatMateriales = listaCatMateriales, listaCatPaquetes = listaCatPaquetes,
                        proveedorGuardado = proveedorIA, onGuardarProveedor = onUpdateProveedorIA,
                        iaGlobalActivo = iaGlobalActivo, onToggleIA = onToggleIA, onCerrar = { panelDerechoActivo = "vacio" },
                        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                        colorTexto = colorTexto, dorado = dorado, turquesa = turquesa, morado = morado, verde = verde, azul = azul,
                        pantonBlackCaps = pantonBlackCaps, esPC = true
                    )
                    "secuencia" -> ModalSecuenciaBuilderExt(
                        emailUsuario = emailUsuario,
                        plantillaAEditar = plantillaAEditar,
                        plantillasEnNube = plantillasEnNube,
                        onUpdatePlantillas = onGuardarPlantillasDesdeBuilder,
                        automatizacionesEnNube = automatizacionesEnNube,
                        onUpdateAutomatizaciones = onUpdateAutomatizaciones,
                        recordatoriosEnNube = recordatoriosEnNube,
                        listaEtiquetasGlobal = listaEtiquetasGlobal,
                        esPC = true,
                        listaCatMateriales = listaCatMateriales,
                        listaCatPaquetes = listaCatPaquetes,
                        ktorClient = ktorClient,
                        jsonParser = jsonParser,
                        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                        turquesa = turquesa, dorado = dorado, morado = morado, verde = verde,
                        mostrarBotonCatalogo = mostrarBotonCatalogo,
                        mostrarBotonDepartamentos = permisoRecordatorios,
                        pantonBlackCaps = pantonBlackCaps,
                        { _, _, _, _, _ -> },
                        { _, _ -> },
                        { _, _, _ -> },
                        { _ -> },
                        onCerrar = { panelDerechoActivo = "vacio" }
                    )
                    "automatizacion" -> ModalAutomatizacionBuilderExt(
                        emailUsuario = emailUsuario,
                        automAEditar = automatizacionAEditar,
                        automatizacionesEnNube = automatizacionesEnNube,
                        esPC = true,
                        onUpdateAutomatizaciones = onUpdateAutomatizaciones,
                        plantillasEnNube = plantillasEnNube,
                        listaEtiquetasGlobal = listaEtiquetasGlobal,
                        ktorClient = ktorClient,
                        jsonParser = jsonParser,
                        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                        colorTexto = colorTexto, turquesa = turquesa, dorado = dorado, pantonBlackCaps = pantonBlackCaps,
                        { _ -> },
                        { _, _ -> },
                        { _ -> },
                        onCerrar = { panelDerechoActivo = "vacio" }
                    )
                    "recordatorio" -> ModalRecordatorioBuilderExt(
                        emailUsuario = emailUsuario, recordatorioAEditar = recordatorioAEditar,
                        plantillasEnNube = plantillasEnNube, recordatoriosEnNube = recordatoriosEnNube,
                        onUpdateRecordatorios = onUpdateRecordatorios, listaEtiquetasGlobal = listaEtiquetasGlobal,
                        listaCatMateriales = listaCatMateriales, esPC = true, listaCatPaquetes = listaCatPaquetes,
                        ktorClient = ktorClient, jsonParser = jsonParser,
                        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                        turquesa = turquesa, dorado = dorado, morado = morado, verde = verde,
                        mostrarBotonCatalogo = mostrarBotonCatalogo,
                        pantonBlackCaps = pantonBlackCaps,
                        onCerrar = { panelDerechoActivo = "vacio" }
                    )
                    "difusion" -> ModalDifusionBuilderExt(
                        emailUsuario = emailUsuario,
                        difusionesEnNube = difusionesEnNube,
                        plantillasEnNube = plantillasEnNube,
                        gruposDisponibles = gruposDisponibles,
                        listaEtiquetasGlobal = listaEtiquetasGlobal,
                        listaCatMateriales = listaCatMateriales,
                        listaCatPaquetes = listaCatPaquetes,
                        ktorClient = ktorClient,
                        esPC = true,
                        onUpdateDifusiones = onUpdateDifusiones,
                        onCerrar = { panelDerechoActivo = "vacio" },
                        jsonParser = jsonParser,
                        repositorio = repositorio,
                        difusionAEditar = difusionAEditar,
                        colorFondo = colorFondo,
                        colorTarjeta = colorTarjeta,
                        colorBorde = colorBorde,
                        colorTexto = colorTexto,
                        dorado = dorado,
                        morado = morado,
                        turquesa = turquesa,
                        mostrarBotonCatalogo = mostrarBotonCatalogo,
                        verde = verde,
                        pantonBlackCaps = pantonBlackCaps
                    )
                    "menu" -> ModalMenuBuilderExt(
                        emailUsuario = emailUsuario, menuAEditar = menuAEditar, menusEnNube = menusEnNube,
                        plantillasEnNube = plantillasEnNube, onUpdateMenus = onUpdateMenus,
                        listaEtiquetasGlobal = listaEtiquetasGlobal,
                        colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                        rojo = rojo, pantonBlackCaps = pantonBlackCaps, ktorClient = ktorClient, jsonParser = jsonParser, esPC = true,
                        onCerrar = { panelDerechoActivo = "vacio" }
                    )
                }
            }
        }
        // Modals are drawn only outside split mode. If the mode changes to split while a flag is
        // still true, the modal disappears but its flag stays set. It comes back if the mode
        // returns to non-split.
        if (!esModoDividido && mostrarGestorFlujo) {

            // The AI modal gets the same provider and toggle callbacks as the panel version. Only
            // esPC and the close action differ.
            if (mostrarModalIA) {
                // Closing clears only mostrarModalIA. The manager and its other state are left as
                // they are.
                ModalConfiguracionIAExt(
                    emailUsuario = emailUsuario, listaEtiquetasGlobal = listaEtiquetasGlobal,
                    listaCatMateriales = listaCatMateriales, listaCatPaquetes = listaCatPaquetes,
                    proveedorGuardado = proveedorIA, onGuardarProveedor = onUpdateProveedorIA,
                    iaGlobalActivo = iaGlobalActivo, onToggleIA = onToggleIA, onCerrar = { mostrarModalIA = false },
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                    colorTexto = colorTexto, dorado = dorado, turquesa = turquesa, morado = morado, verde = verde, azul = azul,
                    pantonBlackCaps = pantonBlackCaps, esPC = false
                )
            }
            // The flag is raised only by the template pick callback when not in split mode.
            if (mostrarModalSecuencia) {
                // This builder saves through onGuardarPlantillasDesdeBuilder. After a save it
                // therefore keeps the saved template as the one being edited, while the caller's
                // list is updated. Its departments button is driven by permisoRecordatorios, the
                // same as in the split panel.
                ModalSecuenciaBuilderExt(
                    emailUsuario = emailUsuario,
                    plantillaAEditar = plantillaAEditar,
                    plantillasEnNube = plantillasEnNube,
                    onUpdatePlantillas = onGuardarPlantillasDesdeBuilder,
                    automatizacionesEnNube = automatizacionesEnNube,
                    onUpdateAutomatizaciones = onUpdateAutomatizaciones,
                    recordatoriosEnNube = recordatoriosEnNube,
                    listaEtiquetasGlobal = listaEtiquetasGlobal,
                    esPC = false,
                    listaCatMateriales = listaCatMateriales,
                    listaCatPaquetes = listaCatPaquetes,
                    ktorClient = ktorClient,
                    jsonParser = jsonParser,
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                    turquesa = turquesa, dorado = dorado, morado = morado, verde = verde,
                    mostrarBotonCatalogo = mostrarBotonCatalogo,
                    mostrarBotonDepartamentos = permisoRecordatorios,
                    pantonBlackCaps = pantonBlackCaps,
                    { _, _, _, _, _ -> },
                    { _, _ -> },
                    { _, _, _ -> },
                    { _ -> },
                    onCerrar = { mostrarModalSecuencia = false }
                )
            }
            // The flag is raised only by the automation pick callback when not in split mode.
            if (mostrarModalAuto) {
                // Saving goes directly to onUpdateAutomatizaciones. Closing clears only this flag
                // and leaves automatizacionAEditar for the next pick to replace.
                ModalAutomatizacionBuilderExt(
                    emailUsuario = emailUsuario,
                    automAEditar = automatizacionAEditar,
                    automatizacionesEnNube = automatizacionesEnNube,
                    esPC = false,
                    onUpdateAutomatizaciones = onUpdateAutomatizaciones,
                    plantillasEnNube = plantillasEnNube,
                    listaEtiquetasGlobal = listaEtiquetasGlobal,
                    ktorClient = ktorClient,
                    jsonParser = jsonParser,
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                    colorTexto = colorTexto, turquesa = turquesa, dorado = dorado, pantonBlackCaps = pantonBlackCaps,
                    { _ -> },
                    { _, _ -> },
                    { _ -> },
                    onCerrar = { mostrarModalAuto = false }
                )
            }
            // The reminder modal is raised by its pick callback outside split mode and lowered
            // only by its own close action.
            if (mostrarModalRecordatorio) {
                // The reminder builder also receives plantillasEnNube and the material and package
                // catalogs, so the caller must keep these lists current while it is open.
                ModalRecordatorioBuilderExt(
                    emailUsuario = emailUsuario, recordatorioAEditar = recordatorioAEditar,
                    plantillasEnNube = plantillasEnNube, recordatoriosEnNube = recordatoriosEnNube,
                    onUpdateRecordatorios = onUpdateRecordatorios, listaEtiquetasGlobal = listaEtiquetasGlobal,
                    listaCatMateriales = listaCatMateriales, esPC = false, listaCatPaquetes = listaCatPaquetes,
                    ktorClient = ktorClient, jsonParser = jsonParser,
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                    turquesa = turquesa, dorado = dorado, morado = morado, verde = verde,
                    mostrarBotonCatalogo = mostrarBotonCatalogo,
                    pantonBlackCaps = pantonBlackCaps,
                    onCerrar = { mostrarModalRecordatorio = false }
                )
            }
            // Unlike the other flags, this one is never set directly here. It is written only
            // through mostrarModalDifusionState by the broadcast helpers, either right after a
            // pick or after the warning is accepted.
            if (mostrarModalDifusion) {
                // The builder reads difusionAEditar, the value the helper stored when the
                // broadcast was picked. That value is still in place when the modal opens after
                // the warning step.
                ModalDifusionBuilderExt(
                    emailUsuario = emailUsuario,
                    difusionesEnNube = difusionesEnNube,
                    plantillasEnNube = plantillasEnNube,
                    gruposDisponibles = gruposDisponibles,
                    listaEtiquetasGlobal = listaEtiquetasGlobal,
                    listaCatMateriales = listaCatMateriales,
                    listaCatPaquetes = listaCatPaquetes,
                    ktorClient = ktorClient,
                    esPC = false,
                    onUpdateDifusiones = onUpdateDifusiones,
                    onCerrar = { mostrarModalDifusion = false },
                    jsonParser = jsonParser,
                    repositorio = repositorio,
                    difusionAEditar = difusionAEditar,
                    colorFondo = colorFondo,
                    colorTarjeta = colorTarjeta,
                    colorBorde = colorBorde,
                    colorTexto = colorTexto,
                    dorado = dorado,
                    morado = morado,
                    turquesa = turquesa,
                    mostrarBotonCatalogo = mostrarBotonCatalogo,
                    verde = verde,
                    pantonBlackCaps = pantonBlackCaps
                )
            }
            // The flag is raised only by the menu pick callback when not in split mode.
            if (mostrarModalMenu) {
                // Saved menus go straight back through onUpdateMenus. Closing hides only this
                // modal.
                ModalMenuBuilderExt(
                    emailUsuario = emailUsuario, menuAEditar = menuAEditar, menusEnNube = menusEnNube,
                    plantillasEnNube = plantillasEnNube, onUpdateMenus = onUpdateMenus,
                    listaEtiquetasGlobal = listaEtiquetasGlobal,
                    colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde, colorTexto = colorTexto,
                    rojo = rojo, pantonBlackCaps = pantonBlackCaps, ktorClient = ktorClient, jsonParser = jsonParser, esPC = false,
                    onCerrar = { mostrarModalMenu = false }
                )
            }
        }

        // This dialog sits outside both the mostrarGestorFlujo and split-mode guards. Once raised
        // it is shown in either mode, and it is drawn even if the manager is being hidden at the
        // same time.
        if (mostrarAdvertenciaDifusiones) {
            // The first positional lambda handles dismissal and only lowers the warning flag. The
            // second handles acceptance and passes the checkbox value to the helper. The helper
            // receives the state holders it needs to open the broadcast builder in the panel or as
            // a modal.
            ModalAdvertenciaLousm(
                mostrar = mostrarAdvertenciaDifusiones,
                { mostrarAdvertenciaDifusiones = false },
                { noVolverAMostrar ->
                    // Accepting with "no volver a mostrar" ticked is stored for this account, then
                    // routes exactly like the other builders, using the difusionAEditar stored when
                    // the broadcast was picked. Dismissing only hides the warning and leaves
                    // difusionAEditar set. The next broadcast pick overwrites it.
                    advertenciaDifusionAceptada(emailUsuario, esPC, mostrarAdvertenciaDifusionesState, panelDerechoActivoState, mostrarModalDifusionState, noVolverAMostrar)
                },
                titulo = "DIFUSIONES HUMANIZADAS",
                subtitulo = "Reglas y funcionamiento de envíos seguros.",
                textoLargo = "El sistema de difusiones de Nexo CRM está diseñado con tecnología antibloqueo para que puedas realizar envíos masivos de manera segura.\n\n" +

                        "1. **USO RESPONSABLE:** Aunque nuestro sistema blinda tus envíos, el despacho de mensajes invasivos " +
                        "(Spam) a personas que no desean recibirlos puede resultar en sanciones de Meta.\n\n" +

                        "2. **HUMANIZACIÓN:** Las difusiones no se envían de golpe. El sistema introduce pequeños retrasos aleatorios " +
                        "de varios minutos entre mensajes para simular que un humano está escribiendo.\n\n" +

                        "Al usar esta función asumes la responsabilidad de tus campañas."
            )
        }
    }
}
