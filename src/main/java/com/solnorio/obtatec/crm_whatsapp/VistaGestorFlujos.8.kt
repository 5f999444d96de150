/*
 * Draws the column of vertical toggles beside the left-hand lists and turns each tap into a state
 * change plus a background save. SwitchesListasIzquierda stacks five SwitchFlotante cells: the
 * first is empty and each of the other four hands the requested state to one of the cambiar
 * functions. Those functions either raise a confirmation flag through a callback and leave the
 * state untouched, or flip the state at once through the toggle callback and then launch the
 * matching save on Dispatchers.IO in the caller's scope. Only cambiarBot contains a rollback when
 * its save throws.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.ktor.client.HttpClient
import io.ktor.util.date.GMTDate
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Interruptores flotantes de las listas izquierda. La primera fila no lleva switch.
@Composable
private fun SwitchesListasIzquierda(
    anchoControl: Dp,
    colorTexto: Color,
    escalaSwitch: Float,
    colorActivo: Color,
    tieneAccesoBot: Boolean,
    tieneAccesoRecordatorios: Boolean,
    tieneAccesoDifusiones: Boolean,
    tieneAccesoMenus: Boolean,
    botGlobalActivo: Boolean,
    recordatoriosActivos: Boolean,
    difusionesActivas: Boolean,
    menusInteractivosActivos: Boolean,
    difusionesEnNube: List<DifusionGuardada>,
    scope: CoroutineScope,
    ktorClient: HttpClient,
    emailUsuario: String,
    onSetMostrarApagarBot: (Boolean) -> Unit,
    onToggleBot: (Boolean) -> Unit,
    onToggleRecordatorios: (Boolean) -> Unit,
    onSetDifAtrasadas: (List<DifusionGuardada>) -> Unit,
    onSetMostrarEncenderDif: (Boolean) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    onSetMostrarEncenderMenu: (Boolean) -> Unit,
    onToggleMenus: (Boolean) -> Unit
) {
    // With siempreVisible false this renders an empty 44 dp box, which keeps the first row aligned
    // with the switch rows.
    SwitchFlotante(anchoControl, colorTexto, escalaSwitch, false, true, false, colorActivo) { }

    // Without tieneAccesoBot the cell draws only a lock with no click handler, so cambiarBot can
    // only be reached when access is granted; the same holds for the rows below.
    SwitchFlotante(anchoControl, colorTexto, escalaSwitch, true, tieneAccesoBot, botGlobalActivo, colorActivo) { intentandoEncender ->
        cambiarBot(onSetMostrarApagarBot, onToggleBot, scope, ktorClient, emailUsuario, intentandoEncender)
    }

    SwitchFlotante(anchoControl, colorTexto, escalaSwitch, true, tieneAccesoRecordatorios, recordatoriosActivos, colorActivo) { nuevoEstado ->
        cambiarRecordatorios(onToggleRecordatorios, scope, emailUsuario, nuevoEstado)
    }

    // The whole cloud list is passed so overdue broadcasts are looked for at the moment of the
    // tap, not when the list loaded.
    SwitchFlotante(anchoControl, colorTexto, escalaSwitch, true, tieneAccesoDifusiones, difusionesActivas, colorActivo) { intentandoEncender ->
        cambiarDifusiones(difusionesEnNube, onSetDifAtrasadas, onSetMostrarEncenderDif, onToggleDifusiones, scope, emailUsuario, intentandoEncender)
    }

    // botGlobalActivo is passed along because cambiarMenus decides from it whether turning the
    // menus on needs confirmation.
    SwitchFlotante(anchoControl, colorTexto, escalaSwitch, true, tieneAccesoMenus, menusInteractivosActivos, colorActivo) { intentandoEncender ->
        cambiarMenus(botGlobalActivo, onSetMostrarEncenderMenu, onToggleMenus, scope, emailUsuario, intentandoEncender)
    }
}

// La primera columna (secuencias) no tiene motor que encender: su interruptor no hace nada.
internal fun cambiarSecuencias(valor: Boolean) {}

/**
 * Turning off never calls onToggleBot here, so the bot's state is unchanged on that tap. Turning
 * on is optimistic: the state flips before the POST, and the catch is the only path that flips it
 * back.
 */
internal fun cambiarBot(
    onSetMostrarApagarBot: (Boolean) -> Unit, onToggleBot: (Boolean) -> Unit, scope: CoroutineScope,
    ktorClient: HttpClient, emailUsuario: String, intentandoEncender: Boolean
) {
    if (!intentandoEncender) {
        // Apagar el bot pide confirmación antes
        onSetMostrarApagarBot(true)
    } else {
        onToggleBot(true)
        scope.launch(Dispatchers.IO) {
            // A failed save turns the bot back off, so the switch shows the stored state.
            try { ContenidoListasIzquierdaPost(ktorClient, emailUsuario).enviar() } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled scope does not count as a failed save
                // and does not switch the bot off.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // The callback changes UI state, so the rollback moves back to the main dispatcher
                // before calling it.
                withContext(Dispatchers.Main) { onToggleBot(false) }
            }
        }
    }
}

/**
 * Sets the new state first and launches the update without any catch, so the switch keeps
 * nuevoEstado whatever actualizar() does.
 */
internal fun cambiarRecordatorios(onToggleRecordatorios: (Boolean) -> Unit, scope: CoroutineScope, emailUsuario: String, nuevoEstado: Boolean) {
    onToggleRecordatorios(nuevoEstado)
    scope.launch(Dispatchers.IO) { ContenidoListasIzquierdaActualizar(emailUsuario, nuevoEstado).actualizar() }
}

internal fun cambiarDifusiones(
    difusionesEnNube: List<DifusionGuardada>, onSetDifAtrasadas: (List<DifusionGuardada>) -> Unit,
    onSetMostrarEncenderDif: (Boolean) -> Unit, onToggleDifusiones: (Boolean) -> Unit,
    scope: CoroutineScope, emailUsuario: String, intentandoEncender: Boolean
) {
    if (intentandoEncender) {
        // Hora actual de Venezuela (UTC-4) en el mismo formato ISO que las fechas programadas
        val ahoraMillis = getTimeMillis()
        // 14400000 ms is 4 h. Shifting the instant back and then reading GMTDate's UTC fields
        // gives Venezuelan wall-clock values; for example, 16:05:09 UTC reads as 12:05:09.
        val ahoraVET = GMTDate(ahoraMillis - 14400000L)
        val y = ahoraVET.year
        // The month enum's ordinal is zero-based, so the first month (ordinal 0) becomes "01".
        val m = (ahoraVET.month.ordinal + 1).toString().padStart(2, '0')
        val d = ahoraVET.dayOfMonth.toString().padStart(2, '0')
        val h = ahoraVET.hours.toString().padStart(2, '0')
        val min = ahoraVET.minutes.toString().padStart(2, '0')
        val s = ahoraVET.seconds.toString().padStart(2, '0')
        // Every part but the year is padded to two digits, so the string orders by time when
        // compared character by character against dates written in this same layout. The year is
        // not padded, so that order holds only for four-digit years.
        val ahoraIsoVET = "$y-$m-${d}T$h:$min:$s-04:00"

        // Difusiones programadas cuya hora ya pasó mientras estaban apagadas
        val atrasadas = difusionesEnNube.filter { dif ->
            dif.estado == "programado" &&
                !dif.fechaProgramadaIso.isNullOrBlank() &&
                dif.fechaProgramadaIso <= ahoraIsoVET
        }
        // When anything is overdue, the switch is not turned on here. The overdue list goes to the
        // caller and a confirmation flag is raised instead.
        if (atrasadas.isNotEmpty()) {
            onSetDifAtrasadas(atrasadas)
            onSetMostrarEncenderDif(true)
        } else {
            // Nothing is overdue, which includes an empty difusionesEnNube, so the switch turns on
            // directly and the active state is saved.
            onToggleDifusiones(true)
            scope.launch(Dispatchers.IO) { actualizarEstadoDifusionesActivo(emailUsuario) }
        }
    } else {
        // Turning broadcasts off never asks for confirmation.
        onToggleDifusiones(false)
        scope.launch(Dispatchers.IO) { actualizarEstadoDifusionesInactivo(emailUsuario) }
    }
}

internal fun cambiarMenus(
    botGlobalActivo: Boolean, onSetMostrarEncenderMenu: (Boolean) -> Unit, onToggleMenus: (Boolean) -> Unit,
    scope: CoroutineScope, emailUsuario: String, intentandoEncender: Boolean
) {
    // Confirmation is needed only when turning on while the global bot is on. Turning off, or
    // turning on with the bot off, goes straight through with the requested value.
    if (intentandoEncender && botGlobalActivo) {
        // Con el bot global encendido, encender los menús pide confirmación
        onSetMostrarEncenderMenu(true)
    } else {
        onToggleMenus(intentandoEncender)
        scope.launch(Dispatchers.IO) { actualizarEstadoMenus(emailUsuario, intentandoEncender) }
    }
}

/**
 * Every cell is a box of width ancho and fixed 44 dp height, so rows line up whatever the cell
 * holds: nothing when siempreVisible is false, a faint lock when permiso is false, otherwise a
 * switch.
 */
@Composable
@Suppress("LocalVariableName")
internal fun SwitchFlotante(
    ancho: Dp, color: Color, escala: Float,
    siempreVisible: Boolean, permiso: Boolean,
    globalActivo: Boolean, colorActivo: Color,
    onCambio: (Boolean) -> Unit
) {
    Box(modifier = Modifier.width(ancho).height(44.dp), contentAlignment = Alignment.Center) {
        if (siempreVisible) {
            if (!permiso) {
                Icon(Icons.Default.Lock, "Bloqueado", tint = color.copy(alpha = 0.2f), modifier = Modifier.size(14.dp))
            } else {
                // With onCheckedChange null the Switch takes no input itself, and the overlay box
                // below handles taps. rotationZ changes only drawing, not layout, so the switch
                // looks vertical while it is still measured horizontally.
                Switch(
                    checked = globalActivo, onCheckedChange = null,
                    modifier = Modifier.scale(escala).graphicsLayer { rotationZ = -90f },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White, checkedTrackColor = colorActivo,
                        checkedBorderColor = colorActivo, uncheckedThumbColor = color.copy(alpha = 0.6f),
                        uncheckedTrackColor = color.copy(alpha = 0.2f),
                        uncheckedBorderColor = Color.Transparent
                    )
                )
                // The remembered interaction source with indication null means taps draw no
                // ripple. The overlay fills the whole 44 dp box, so the tap target is larger than
                // the drawn switch.
                val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                // A failure in the click sound is swallowed so the toggle still fires. The
                // callback receives the requested state, !globalActivo.
                Box(modifier = Modifier.matchParentSize().clip(RoundedCornerShape(8.dp)).clickable(interactionSource = interactionSource, indication = null, onClick = { try { com.solnorio.obtatec.ReproductorSonidos.reproducirClick() } catch (_: Exception) {}; onCambio(!globalActivo) }))
            }
        }
    }
}
