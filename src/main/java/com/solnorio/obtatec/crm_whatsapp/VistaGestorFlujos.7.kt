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

/**
 * Closes the confirmation modal, reports the bot as off, then starts the background shutdown work.
 * The modal and toggle change before any network work begins, so the screen updates without
 * waiting on the request.
 */
private fun apagarBotBloqueA(onToggleBot: (Boolean) -> Unit, scope: CoroutineScope,
        mostrarModalApagarBot: MutableState<Boolean>, emailUsuario: String,
        ktorClient: HttpClient) {
    setMostrarModalApagarBot(mostrarModalApagarBot, false)
    onToggleBot(false)
    // apagarBotEnSegundoPlano is called here, on the caller's thread, to build the block. Only the
    // returned block runs later on Dispatchers.IO, so the HTTP work stays off the main thread.
    scope.launch(Dispatchers.IO, block = apagarBotEnSegundoPlano(emailUsuario, ktorClient))
}

/**
 * Does the same steps in the same order as apagarBotBloqueA. The only difference is that the
 * background block comes from apagarBotEnSegundoPlanoAlt.
 */
private fun apagarBotBloqueB(onToggleBot: (Boolean) -> Unit, scope: CoroutineScope,
        mostrarModalApagarBot: MutableState<Boolean>, emailUsuario: String,
        ktorClient: HttpClient) {
    // The modal flag is cleared first so the dialog is dismissed even if onToggleBot or the launch
    // throws.
    setMostrarModalApagarBot(mostrarModalApagarBot, false)
    onToggleBot(false)
    scope.launch(Dispatchers.IO, block = apagarBotEnSegundoPlanoAlt(emailUsuario, ktorClient))
}

/**
 * Content of the dialog shown when the user lacks the premium permission. Its only action is
 * dismissing it through mostrarModalSinAcceso.
 */
@Composable
private fun ModalSinAccesoContent(turquesa: Color, colorTexto: Color, pantonBlackCaps: FontFamily,
        mostrarModalSinAcceso: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is decorative: the text below carries the message, so screen readers get no
        // separate description.
        Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = turquesa)
        Spacer(Modifier.height(16.dp))
        Text("No tienes acceso", color = colorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        Text("Para desbloquear esta herramienta premium, contacta con un administrador o renueva tu suscripción.", color = colorTexto.copy(alpha = 0.7f), fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        // Dismissal only clears the flag. Whoever owns mostrarModalSinAcceso decides whether the
        // dialog is drawn, so the same state must be read there.
        BotonGlow("ENTENDIDO", { setMostrarModalSinAcceso(mostrarModalSinAcceso, false) }, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * These accessors take the MutableState itself rather than a captured value. A write through a
 * setter is therefore seen by every composable reading that state, and triggers their
 * recomposition.
 */
private fun getMostrarModalApagarBot(mostrarModalApagarBot: MutableState<Boolean>): Boolean = mostrarModalApagarBot.value

private fun setMostrarModalApagarBot(mostrarModalApagarBot: MutableState<Boolean>, value: Boolean) { mostrarModalApagarBot.value = value }

private fun getMostrarModalSinAcceso(mostrarModalSinAcceso: MutableState<Boolean>): Boolean = mostrarModalSinAcceso.value

private fun setMostrarModalSinAcceso(mostrarModalSinAcceso: MutableState<Boolean>, value: Boolean) { mostrarModalSinAcceso.value = value }

private fun getMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones: MutableState<Boolean>): Boolean = mostrarModalEncenderDifusiones.value

/**
 * Public, unlike the other modal setters here, so code outside this file can open or close the
 * broadcasts dialog.
 */
fun setMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones: MutableState<Boolean>, value: Boolean) { mostrarModalEncenderDifusiones.value = value }

/**
 * Returns the list currently held in the state. Reading it inside a composable subscribes that
 * composable to later replacements made through setDifusionesAtrasadas.
 */
fun getDifusionesAtrasadas(
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>
): List<DifusionGuardada> {
    return difusionesAtrasadas.value
}

private fun setDifusionesAtrasadas(
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>,
    value: List<DifusionGuardada>
) {
    difusionesAtrasadas.value = value
}

private fun getMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>): Boolean = mostrarAdvertenciaChoqueBotMenu.value

private fun setMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>, value: Boolean) { mostrarAdvertenciaChoqueBotMenu.value = value }

// Re-invokes the modal with the same arguments when it recomposes.
@Composable
private fun ModalGestorFlujosExt_ycvJaM0Update(emailUsuario: String, cargandoGestorFlujo: Boolean, onCerrarGestorFlujo: () -> Unit, plantillasEnNube: List<Any>, onUpdatePlantillas: (List<Any>) -> Unit, onRequestDeletePlantilla: (Any) -> Unit, automatizacionesEnNube: List<Any>, onUpdateAutomatizaciones: (List<Any>) -> Unit, onRequestDeleteAuto: (Any) -> Unit, recordatoriosEnNube: List<Any>, onUpdateRecordatorios: (List<Any>) -> Unit, onRequestDeleteRecordatorio: (Any) -> Unit, proveedorIA: String, difusionesEnNube: List<Any>, onUpdateDifusiones: (List<Any>) -> Unit, onRequestDeleteDifusion: (Any) -> Unit, menusEnNube: List<Any>, onUpdateMenus: (List<Any>) -> Unit, onRequestDeleteMenu: (Any) -> Unit, onOpenMenuBuilder: (Any) -> Unit, iaGlobalActivo: Boolean, onToggleIA: (Boolean) -> Unit, permisoIA: Boolean, onOpenIABuilder: () -> Unit, botGlobalActivo: Boolean, onToggleBot: (Boolean) -> Unit, difusionesGlobalActivo: Boolean, onToggleDifusiones: (Boolean) -> Unit, recordatoriosGlobalActivo: Boolean, onToggleRecordatorios: (Boolean) -> Unit, menusGlobalActivo: Boolean, onToggleMenus: (Boolean) -> Unit, permisoAutoBot: Boolean, permisoDifusiones: Boolean, permisoRecordatorios: Boolean, permisoMenus: Boolean, ktorClient: HttpClient, jsonParser: Json, leerPreferenciaFlujo: (Any) -> Any, colorDesdeHex: (String) -> Color, onOpenSecuenciaBuilder: (Any) -> Unit, onOpenAutoBuilder: (Any) -> Unit, onOpenRecordatorioBuilder: (Any) -> Unit, onOpenDifusionBuilder: (Any) -> Unit, colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color, dorado: Color, turquesa: Color, morado: Color, verde: Color, azul: Color, rojo: Color, pantonBlackCaps: FontFamily, esModoDividido: Boolean, panelDerechoContent: @Composable () -> Unit) {
    // Every argument is forwarded by name and unchanged. A parameter added to
    // ModalGestorFlujosExt_ycvJaM0 is not passed through unless it is added to this signature and
    // call as well.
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
