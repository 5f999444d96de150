/*
 * Turns the bot off from its confirmation modal, shows a no-access notice, and reads and writes
 * the Compose state flags that control these dialogs. Both off paths follow the same order. First
 * they close the modal and report the new state to the caller. Only then do they send the change
 * from a coroutine, and they undo the switch if that request fails. All state belongs to the
 * caller and is passed in as MutableState, so every helper here works on the caller's instance.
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
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Updates the UI before the request starts, so the switch shows "off" at once. The two steps
 * before launch run on the calling thread. The request runs afterwards and can only reverse the
 * switch, never close the modal again.
 */
internal fun apagarBotBloqueA(onToggleBot: (Boolean) -> Unit, scope: CoroutineScope,
        mostrarModalApagarBot: MutableState<Boolean>, emailUsuario: String,
        ktorClient: HttpClient) {
    setMostrarModalApagarBot(mostrarModalApagarBot, false)
    onToggleBot(false)
    // The HTTP work runs on Dispatchers.IO, off the main thread; the server keeps the messages that
    // arrive while the bot is off and answers them when it is turned on again.
    scope.launch(Dispatchers.IO) {
        // A failed save turns the bot back on, so the switch shows the stored state.
        try { enviarConfigAutomatizacionesActivo(ktorClient, emailUsuario) } catch (e: Exception) {
            // Rethrowing cancellation means that cancelling the scope ends the coroutine quietly.
            // Without this, a cancelled save would count as a failure and turn the bot back on.
            if (e is kotlinx.coroutines.CancellationException) throw e
            // onToggleBot drives UI state, so it is switched back to the main dispatcher from IO
            // before it runs.
            withContext(Dispatchers.Main) { onToggleBot(true) }
        }
    }
}

/**
 * Does the same steps in the same order as apagarBotBloqueA. The only difference is that the
 * server is told to forget the messages that arrive while the bot is off.
 */
internal fun apagarBotBloqueB(onToggleBot: (Boolean) -> Unit, scope: CoroutineScope,
        mostrarModalApagarBot: MutableState<Boolean>, emailUsuario: String,
        ktorClient: HttpClient) {
    setMostrarModalApagarBot(mostrarModalApagarBot, false)
    onToggleBot(false)
    scope.launch(Dispatchers.IO) {
        // A failed save turns the bot back on, so the switch shows the stored state.
        try { enviarConfigAutomatizacionesInactivo(ktorClient, emailUsuario) } catch (e: Exception) {
            // Same rule as in apagarBotBloqueA: cancellation must not be treated as a failed save.
            if (e is kotlinx.coroutines.CancellationException) throw e
            withContext(Dispatchers.Main) { onToggleBot(true) }
        }
    }
}

/**
 * Displays the no-access notice. Its only action clears mostrarModalSinAcceso, and the caller
 * decides from that flag whether to show it.
 */
@Composable
internal fun ModalSinAccesoContent(turquesa: Color, colorTexto: Color, pantonBlackCaps: FontFamily,
        mostrarModalSinAcceso: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is null because the icon is decorative; the texts below give the
        // message to accessibility services.
        Icon(imageVector = Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(48.dp), tint = turquesa)
        Spacer(Modifier.height(16.dp))
        Text("No tienes acceso", color = colorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps, textAlign = TextAlign.Center)
        Spacer(Modifier.height(8.dp))
        // copy(alpha = 0.7f) keeps the hue of colorTexto and only fades it, making this text
        // secondary to the title.
        Text("Para desbloquear esta herramienta premium, contacta con un administrador o renueva tu suscripción.", color = colorTexto.copy(alpha = 0.7f), fontSize = 13.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        BotonGlow("ENTENDIDO", { setMostrarModalSinAcceso(mostrarModalSinAcceso, false) }, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Writing value through these setters recomposes every composable that read the same state, so the
 * dialogs open or close through these flags.
 */
internal fun getMostrarModalApagarBot(mostrarModalApagarBot: MutableState<Boolean>): Boolean = mostrarModalApagarBot.value

internal fun setMostrarModalApagarBot(mostrarModalApagarBot: MutableState<Boolean>, value: Boolean) { mostrarModalApagarBot.value = value }

internal fun getMostrarModalSinAcceso(mostrarModalSinAcceso: MutableState<Boolean>): Boolean = mostrarModalSinAcceso.value

internal fun setMostrarModalSinAcceso(mostrarModalSinAcceso: MutableState<Boolean>, value: Boolean) { mostrarModalSinAcceso.value = value }

internal fun getMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones: MutableState<Boolean>): Boolean = mostrarModalEncenderDifusiones.value

/**
 * Unlike most of its neighbours, this setter and the getter below are public rather than internal.
 */
fun setMostrarModalEncenderDifusiones(mostrarModalEncenderDifusiones: MutableState<Boolean>, value: Boolean) { mostrarModalEncenderDifusiones.value = value }

fun getDifusionesAtrasadas(
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>
): List<DifusionGuardada> {
    return difusionesAtrasadas.value
}

/**
 * Replaces the whole list reference. Changing the list in place would not notify readers of the
 * state.
 */
internal fun setDifusionesAtrasadas(
    difusionesAtrasadas: MutableState<List<DifusionGuardada>>,
    value: List<DifusionGuardada>
) {
    difusionesAtrasadas.value = value
}

internal fun getMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>): Boolean = mostrarAdvertenciaChoqueBotMenu.value

internal fun setMostrarAdvertenciaChoqueBotMenu(mostrarAdvertenciaChoqueBotMenu: MutableState<Boolean>, value: Boolean) { mostrarAdvertenciaChoqueBotMenu.value = value }
