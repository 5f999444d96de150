/*
 * Hands the inputs of the left-hand list content unchanged to ContenidoListasIzquierda, in one
 * positional call. Colors arrive here as Long values, and colorDesdeHex turns a hex string into a
 * Long. Delete-request callbacks take two arguments and update callbacks take one. Beyond the
 * lists, flags and toggles, the content also receives the enviandoDifusiones map, a
 * CoroutineScope, and five Boolean setters from onSetMostrarApagarBot to onSetSinAcceso.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

// Envoltorio de recomposición que estaba al final de VistaGestorFlujos.24.kt (tipos borrados a Long y Any).
// Re-runs the list content with the same arguments when its scope recomposes.
@Composable
private fun recomponerContenidoListasIzquierda(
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
    // These 62 arguments are positional and follow this signature's order exactly, including its
    // irregular color order (colorTexto first, then rojo before azul, then colorFondo near the
    // end). Many neighbours share a type: the Long colors, the Boolean flags and the (Any) -> Unit
    // callbacks. Because of that, reordering the callee's parameters, or swapping two arguments
    // such as turquesa and morado, still compiles but sends the wrong value. Any change to
    // ContenidoListasIzquierda's parameter order needs the same change here.
    ContenidoListasIzquierda(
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
