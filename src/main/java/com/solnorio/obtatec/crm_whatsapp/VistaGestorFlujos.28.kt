/*
 * Hands every input of the flow-manager modal unchanged to ModalGestorFlujosExt_ycvJaM0, so this
 * signature mirrors that function's parameters one for one. The inputs come in groups. Five lists
 * (plantillas, automatizaciones, recordatorios, difusiones, menus) each come with an update
 * callback and a delete-request callback. Global on/off flags come with their toggle callbacks,
 * and per-feature permission flags follow. The rest are the HTTP client and Json parser, a palette
 * of ten Color values and one font, and the split-mode flag with the composable for the right-hand
 * panel. Nothing is stored, converted or checked here.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.BotonGlow
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// Envoltorio de recomposición que estaba al final de VistaGestorFlujos.7.kt (tipos borrados a Any).
// Re-invokes the modal with the same arguments when it recomposes.
@Composable
private fun ModalGestorFlujosExt_ycvJaM0Update(emailUsuario: String, cargandoGestorFlujo: Boolean, onCerrarGestorFlujo: () -> Unit, plantillasEnNube: List<Any>, onUpdatePlantillas: (List<Any>) -> Unit, onRequestDeletePlantilla: (Any) -> Unit, automatizacionesEnNube: List<Any>, onUpdateAutomatizaciones: (List<Any>) -> Unit, onRequestDeleteAuto: (Any) -> Unit, recordatoriosEnNube: List<Any>, onUpdateRecordatorios: (List<Any>) -> Unit, onRequestDeleteRecordatorio: (Any) -> Unit, proveedorIA: String, difusionesEnNube: List<Any>, onUpdateDifusiones: (List<Any>) -> Unit, onRequestDeleteDifusion: (Any) -> Unit, menusEnNube: List<Any>, onUpdateMenus: (List<Any>) -> Unit, onRequestDeleteMenu: (Any) -> Unit, onOpenMenuBuilder: (Any) -> Unit, iaGlobalActivo: Boolean, onToggleIA: (Boolean) -> Unit, permisoIA: Boolean, onOpenIABuilder: () -> Unit, botGlobalActivo: Boolean, onToggleBot: (Boolean) -> Unit, difusionesGlobalActivo: Boolean, onToggleDifusiones: (Boolean) -> Unit, recordatoriosGlobalActivo: Boolean, onToggleRecordatorios: (Boolean) -> Unit, menusGlobalActivo: Boolean, onToggleMenus: (Boolean) -> Unit, permisoAutoBot: Boolean, permisoDifusiones: Boolean, permisoRecordatorios: Boolean, permisoMenus: Boolean, ktorClient: HttpClient, jsonParser: Json, leerPreferenciaFlujo: (Any) -> Any, colorDesdeHex: (String) -> Color, onOpenSecuenciaBuilder: (Any) -> Unit, onOpenAutoBuilder: (Any) -> Unit, onOpenRecordatorioBuilder: (Any) -> Unit, onOpenDifusionBuilder: (Any) -> Unit, colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color, dorado: Color, turquesa: Color, morado: Color, verde: Color, azul: Color, rojo: Color, pantonBlackCaps: FontFamily, esModoDividido: Boolean, panelDerechoContent: @Composable () -> Unit) {
    // Every argument is passed by name, so the order of the callee's parameters does not matter
    // here. Values of the same type, such as the ten Color values from colorFondo to rojo or the
    // twelve Boolean flags, cannot end up in the wrong slot. A new required parameter on the
    // callee has to be added both to this signature and to this call. panelDerechoContent and
    // colorDesdeHex are handed over as functions without being called, so the callee decides when
    // they run.
    ModalGestorFlujosExt_ycvJaM0(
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
            onOpenMenuBuilder = onOpenMenuBuilder,
            iaGlobalActivo = iaGlobalActivo,
            onToggleIA = onToggleIA,
            permisoIA = permisoIA,
            onOpenIABuilder = onOpenIABuilder,
            botGlobalActivo = botGlobalActivo,
            onToggleBot = onToggleBot,
            difusionesGlobalActivo = difusionesGlobalActivo,
            onToggleDifusiones = onToggleDifusiones,
            recordatoriosGlobalActivo = recordatoriosGlobalActivo,
            onToggleRecordatorios = onToggleRecordatorios,
            menusGlobalActivo = menusGlobalActivo,
            onToggleMenus = onToggleMenus,
            permisoAutoBot = permisoAutoBot,
            permisoDifusiones = permisoDifusiones,
            permisoRecordatorios = permisoRecordatorios,
            permisoMenus = permisoMenus,
            ktorClient = ktorClient,
            jsonParser = jsonParser,
            leerPreferenciaFlujo = leerPreferenciaFlujo,
            colorDesdeHex = colorDesdeHex,
            onOpenSecuenciaBuilder = onOpenSecuenciaBuilder,
            onOpenAutoBuilder = onOpenAutoBuilder,
            onOpenRecordatorioBuilder = onOpenRecordatorioBuilder,
            onOpenDifusionBuilder = onOpenDifusionBuilder,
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
            esModoDividido = esModoDividido,
            panelDerechoContent = panelDerechoContent
        )
}
