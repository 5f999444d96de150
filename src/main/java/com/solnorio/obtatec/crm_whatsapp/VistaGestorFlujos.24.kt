package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

// Content of the left-hand list column: a sticky header plus one block per visible section.
private fun LazyListScope.ContenidoListasIzquierda__AMlx2g_lambda_0_40_0(
    esModoDividido: Boolean, proveedorIA: String, colorTexto: Long, azul: Long, iaGlobalActivo: Boolean, colorFondo: Long, onToggleIA: (Boolean) -> Unit, scope: CoroutineScope, emailUsuario: String, permisoIA: Boolean, onOpenIABuilder: () -> Unit, onSetSinAcceso: (Boolean) -> Unit, colorTarjeta: Long, dorado: Long, permisoAutoBot: Boolean, botGlobalActivo: Boolean, turquesa: Long, onSetMostrarApagarBot: (Boolean) -> Unit, onToggleBot: (Boolean) -> Unit, ktorClient: HttpClient, permisoRecordatorios: Boolean, recordatoriosGlobalActivo: Boolean, morado: Long, onToggleRecordatorios: (Boolean) -> Unit, permisoDifusiones: Boolean, difusionesGlobalActivo: Boolean, verde: Long, difusionesEnNube: List<Any>, onSetDifAtrasadas: (Boolean) -> Unit, onSetMostrarEncenderDif: (Boolean) -> Unit, onToggleDifusiones: (Boolean) -> Unit, permisoMenus: Boolean, menusGlobalActivo: Boolean, rojo: Long, onSetMostrarEncenderMenu: (Boolean) -> Unit, onToggleMenus: (Boolean) -> Unit, settings: Settings, verSecuencias: MutableState<Boolean>, verAutomatizacion: MutableState<Boolean>,
    verRecordatorios: MutableState<Boolean>, verDifusiones: MutableState<Boolean>, verMenus: MutableState<Boolean>,
    pantonBlackCaps: FontFamily, plantillasFiltradas: List<Any>, colorDesdeHex: (String) -> Long, plantillasEnNube: List<Any>, onOpenSecuenciaBuilder: (Any) -> Unit, colorBorde: Long, onUpdatePlantillas: (Any) -> Unit, jsonParser: Json, onRequestDeletePlantilla: (Any, Any) -> Unit, buscadorPlantillasGestor: MutableState<String>, onOpenAutoBuilder: (Any) -> Unit, buscadorAutosGestor: MutableState<String>, filtroAutoGestor: MutableState<String>, autosFiltradas: List<Any>, onRequestDeleteAuto: (Any, Any) -> Unit, recordatoriosFiltrados: List<Any>, onOpenRecordatorioBuilder: (Any) -> Unit, onRequestDeleteRecordatorio: (Any, Any) -> Unit, buscadorRecordatoriosGestor: MutableState<String>, difusionesFiltradas: List<Any>, onOpenDifusionBuilder: (Any) -> Unit, onRequestDeleteDifusion: (Any, Any) -> Unit, buscadorDifusionesGestor: MutableState<String>, menusFiltrados: List<Any>, onOpenMenuBuilder: (Any) -> Unit, onRequestDeleteMenu: (Any, Any) -> Unit, buscadorMenusGestor: MutableState<String>,
) {
    // The header is emitted first and without a condition, so it stays pinned above every section
    // while they scroll. It receives the five visibility states that the section conditions below
    // read.
    stickyHeader {
        // Arguments are positional and many neighbours share a type (several Long colours, several
        // Boolean flags, several (Boolean) -> Unit callbacks), so swapping two of them still
        // compiles. The trailing this is the header's item scope.
        ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_0(
            esModoDividido, proveedorIA, colorTexto, azul, iaGlobalActivo, colorFondo, onToggleIA, scope,
            emailUsuario, permisoIA, onOpenIABuilder, onSetSinAcceso, colorTarjeta, dorado, permisoAutoBot,
            botGlobalActivo, turquesa, onSetMostrarApagarBot, onToggleBot, ktorClient, permisoRecordatorios,
            recordatoriosGlobalActivo, morado, onToggleRecordatorios, permisoDifusiones,
            difusionesGlobalActivo, verde, difusionesEnNube, onSetDifAtrasadas, onSetMostrarEncenderDif,
            onToggleDifusiones, permisoMenus, menusGlobalActivo, rojo, onSetMostrarEncenderMenu,
            onToggleMenus, settings, verSecuencias, verAutomatizacion,
            verRecordatorios, verDifusiones, verMenus, pantonBlackCaps,
            this,
        )
    }

    // --- SECCIÓN: SECUENCIAS ---
    if (verSecuencias.value) {
        // Each section is a single lazy item, so all of its rows compose together rather than one
        // item per row.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_1(
                plantillasFiltradas, colorTexto, colorDesdeHex, plantillasEnNube, onOpenSecuenciaBuilder,
                colorBorde, pantonBlackCaps, scope, emailUsuario, ktorClient, onUpdatePlantillas, jsonParser,
                onRequestDeletePlantilla, dorado, buscadorPlantillasGestor, this,
            )
        }
    }

    // --- SECCIÓN: BOTS WHATSAPP ---
    if (verAutomatizacion.value) {
        // Bots are split into two items. This first one holds the controls, which get both the
        // search text and the separate filter state.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_2(
                colorTarjeta, turquesa, colorTexto, pantonBlackCaps, permisoAutoBot, onOpenAutoBuilder,
                buscadorAutosGestor, filtroAutoGestor, this,
            )
        }
        // The list item gets autosFiltradas but neither search state, so it does no filtering of
        // its own and only shows what it is handed.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_3(
                autosFiltradas, colorTexto, plantillasEnNube, colorDesdeHex, onOpenAutoBuilder, colorBorde,
                pantonBlackCaps, onRequestDeleteAuto, this,
            )
        }
    }

    // --- SECCIÓN: RECORDATORIOS ---
    if (verRecordatorios.value) {
        // Unlike the bots section, reminders keep the search state and the filtered list in the
        // same item.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_4(
                recordatoriosFiltrados, colorTexto, permisoRecordatorios, colorDesdeHex, onOpenRecordatorioBuilder,
                pantonBlackCaps, onRequestDeleteRecordatorio, morado, buscadorRecordatoriosGestor,
                this,
            )
        }
    }

    // --- SECCIÓN: DIFUSIONES ---
    if (verDifusiones.value) {
        // Broadcasts also get difusionesFiltradas together with their own search state in a single
        // item.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_5(
                difusionesFiltradas, colorTexto, verde, permisoDifusiones, onOpenDifusionBuilder,
                pantonBlackCaps, onRequestDeleteDifusion, dorado, colorBorde, buscadorDifusionesGestor, this,
            )
        }
    }

    // --- SECCIÓN: MENÚS ---
    if (verMenus.value) {
        // Menus follow the single-item layout, with the search state passed last before the item
        // scope.
        item {
            ContenidoListasIzquierda__AMlx2g_lambda_0_40_0_6(
                menusFiltrados, colorTexto, rojo, onOpenMenuBuilder, colorBorde, pantonBlackCaps,
                onRequestDeleteMenu, permisoMenus, buscadorMenusGestor, this,
            )
        }
    }
}

// --- ESTADOS ---
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_3(verSecuencias: MutableState<Boolean>): Boolean =
    verSecuencias.value

/**
 * Writing true or false here changes which sections the list builds, because each section
 * condition reads this state's value.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_4(verSecuencias: MutableState<Boolean>, value: Boolean) {
    verSecuencias.value = value
}

/**
 * Getter for the bots visibility flag. The bots section adds or drops both of its items based on
 * it.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_6(verAutomatizacion: MutableState<Boolean>): Boolean =
    verAutomatizacion.value

/**
 * Setting this to false removes both bots items, the controls and the list.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_7(verAutomatizacion: MutableState<Boolean>, value: Boolean) {
    verAutomatizacion.value = value
}

/**
 * Getter for the reminders visibility flag that the reminders section checks.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_9(verRecordatorios: MutableState<Boolean>): Boolean =
    verRecordatorios.value

/**
 * Setting this adds or removes the reminders item the next time the list is rebuilt.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_10(verRecordatorios: MutableState<Boolean>, value: Boolean) {
    verRecordatorios.value = value
}

/**
 * Getter for the broadcasts visibility flag.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_12(verDifusiones: MutableState<Boolean>): Boolean =
    verDifusiones.value

/**
 * Setting this adds or removes the broadcasts item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_13(verDifusiones: MutableState<Boolean>, value: Boolean) {
    verDifusiones.value = value
}

/**
 * Getter for the menus visibility flag.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_15(verMenus: MutableState<Boolean>): Boolean =
    verMenus.value

/**
 * Setting this adds or removes the menus item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_16(verMenus: MutableState<Boolean>, value: Boolean) {
    verMenus.value = value
}

// --- BUSCADORES ---
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_18(buscadorPlantillasGestor: MutableState<String>): String =
    buscadorPlantillasGestor.value

/**
 * Writes the sequences search text. The sequences item receives this same state object.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_19(buscadorPlantillasGestor: MutableState<String>, value: String) {
    buscadorPlantillasGestor.value = value
}

/**
 * Bots keep a filter value that is separate from their search text, and both reach the controls
 * item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_21(filtroAutoGestor: MutableState<String>): String =
    filtroAutoGestor.value

/**
 * Changing the filter leaves buscadorAutosGestor untouched, because the two states are
 * independent.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_22(filtroAutoGestor: MutableState<String>, value: String) {
    filtroAutoGestor.value = value
}

/**
 * Search text for bots. It goes only to the controls item and never to the list item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_24(buscadorAutosGestor: MutableState<String>): String =
    buscadorAutosGestor.value

/**
 * Writes the bots search text without touching the filter state.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_25(buscadorAutosGestor: MutableState<String>, value: String) {
    buscadorAutosGestor.value = value
}

/**
 * Search text for broadcasts, shared with the broadcasts item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_27(buscadorDifusionesGestor: MutableState<String>): String =
    buscadorDifusionesGestor.value

/**
 * Writes the broadcasts search text.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_28(buscadorDifusionesGestor: MutableState<String>, value: String) {
    buscadorDifusionesGestor.value = value
}

/**
 * Search text for reminders, shared with the reminders item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_30(buscadorRecordatoriosGestor: MutableState<String>): String =
    buscadorRecordatoriosGestor.value

/**
 * Writes the reminders search text.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_31(buscadorRecordatoriosGestor: MutableState<String>, value: String) {
    buscadorRecordatoriosGestor.value = value
}

/**
 * Search text for menus, shared with the menus item.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_33(buscadorMenusGestor: MutableState<String>): String =
    buscadorMenusGestor.value

/**
 * Writes the menus search text.
 */
private fun ContenidoListasIzquierda__AMlx2g_lambda_0_34(buscadorMenusGestor: MutableState<String>, value: String) {
    buscadorMenusGestor.value = value
}

// Re-runs the list content with the same arguments when its scope recomposes.
@Composable
private fun ContenidoListasIzquierda__AMlx2g_lambda_1(
    cargandoGestorFlujo: Boolean,
    colorTexto: Long,
    pantonBlackCaps: FontFamily,
    dorado: Long,
    colorTarjeta: Long,
    onCerrarGestorFlujo: () -> Unit,
    plantillasEnNube: List<Any>,
    automatizacionesEnNube: List<Any>,
    recordatoriosEnNube: List<Any>,
    difusionesEnNube: List<Any>,
    menusEnNube: List<Any>,
    onOpenSecuenciaBuilder: (Any) -> Unit,
    onOpenAutoBuilder: (Any) -> Unit,
    onOpenRecordatorioBuilder: (Any) -> Unit,
    onOpenDifusionBuilder: (Any) -> Unit,
    onOpenMenuBuilder: (Any) -> Unit,
    onRequestDeletePlantilla: (Any, Any) -> Unit,
    onRequestDeleteAuto: (Any, Any) -> Unit,
    onRequestDeleteRecordatorio: (Any, Any) -> Unit,
    onRequestDeleteDifusion: (Any, Any) -> Unit,
    onRequestDeleteMenu: (Any, Any) -> Unit,
    onUpdatePlantillas: (Any) -> Unit,
    onUpdateAutomatizaciones: (Any) -> Unit,
    onUpdateRecordatorios: (Any) -> Unit,
    onUpdateDifusiones: (Any) -> Unit,
    onUpdateMenus: (Any) -> Unit,
    botGlobalActivo: Boolean,
    onToggleBot: (Boolean) -> Unit,
    difusionesGlobalActivo: Boolean,
    onToggleDifusiones: (Boolean) -> Unit,
    recordatoriosGlobalActivo: Boolean,
    onToggleRecordatorios: (Boolean) -> Unit,
    menusGlobalActivo: Boolean,
    onToggleMenus: (Boolean) -> Unit,
    permisoAutoBot: Boolean,
    permisoDifusiones: Boolean,
    permisoRecordatorios: Boolean,
    permisoMenus: Boolean,
    iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit,
    permisoIA: Boolean,
    onOpenIABuilder: () -> Unit,
    proveedorIA: String,
    turquesa: Long,
    morado: Long,
    verde: Long,
    rojo: Long,
    azul: Long,
    colorFondo: Long,
    colorBorde: Long,
    colorDesdeHex: (String) -> Long,
    emailUsuario: String,
    ktorClient: HttpClient,
    jsonParser: Json,
    enviandoDifusiones: Map<Any, Any>,
    scope: CoroutineScope,
    onSetMostrarApagarBot: (Boolean) -> Unit,
    onSetMostrarEncenderMenu: (Boolean) -> Unit,
    onSetMostrarEncenderDif: (Boolean) -> Unit,
    onSetDifAtrasadas: (Boolean) -> Unit,
    onSetSinAcceso: (Boolean) -> Unit,
    esModoDividido: Boolean) {
    // Every parameter is forwarded unchanged and in the same order. Because long runs share a type
    // (Long colours, (Any) -> Unit and (Any, Any) -> Unit callbacks, Boolean flags), reordering
    // either list still compiles and silently swaps values.
    ContenidoListasIzquierda__AMlx2g(
        cargandoGestorFlujo, colorTexto, pantonBlackCaps, dorado, colorTarjeta,
        onCerrarGestorFlujo, plantillasEnNube, automatizacionesEnNube, recordatoriosEnNube,
        difusionesEnNube, menusEnNube, onOpenSecuenciaBuilder, onOpenAutoBuilder,
        onOpenRecordatorioBuilder, onOpenDifusionBuilder, onOpenMenuBuilder, onRequestDeletePlantilla,
        onRequestDeleteAuto, onRequestDeleteRecordatorio, onRequestDeleteDifusion, onRequestDeleteMenu,
        onUpdatePlantillas, onUpdateAutomatizaciones, onUpdateRecordatorios, onUpdateDifusiones,
        onUpdateMenus, botGlobalActivo, onToggleBot, difusionesGlobalActivo, onToggleDifusiones,
        recordatoriosGlobalActivo, onToggleRecordatorios, menusGlobalActivo, onToggleMenus, permisoAutoBot,
        permisoDifusiones, permisoRecordatorios, permisoMenus, iaGlobalActivo, onToggleIA, permisoIA,
        onOpenIABuilder, proveedorIA, turquesa, morado, verde, rojo, azul, colorFondo, colorBorde,
        colorDesdeHex, emailUsuario, ktorClient, jsonParser, enviandoDifusiones, scope,
        onSetMostrarApagarBot, onSetMostrarEncenderMenu, onSetMostrarEncenderDif, onSetDifAtrasadas,
        onSetSinAcceso, esModoDividido,
    )
}
