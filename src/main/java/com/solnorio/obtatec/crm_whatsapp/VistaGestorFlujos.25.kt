/*
 * Helpers for one block of the flow editor: small tinted icons, edit callbacks that hand the
 * caller an updated copy of the block, a template option label, and a record toggle. The toggle
 * and the accessor functions at the end share three MutableState holders (recording flag,
 * countdown flag, seconds counter), so every reader and writer sees the same Compose state.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocalMall
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun iconoSubirBloque(
    colorTexto: Color
) {
    // Both arrow icons use 18dp and the text colour at 60% alpha, so they look secondary to the
    // block text.
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "Subir",
        modifier = Modifier.size(18.dp),
        tint = colorTexto.copy(alpha = 0.6f)
    )
}

@Composable
internal fun iconoBajarBloque(
    colorTexto: Color
) {
    Icon(
        imageVector = Icons.Default.KeyboardArrowDown,
        contentDescription = "Bajar",
        modifier = Modifier.size(18.dp),
        tint = colorTexto.copy(alpha = 0.6f)
    )
}

@Composable
internal fun iconoCatalogoBloque(
    colorBurbuja: Color
) {
    // The catalog icon is 17dp and uses the bubble colour at full opacity.
    Icon(
        imageVector = Icons.Default.LocalMall,
        contentDescription = "Catálogo",
        modifier = Modifier.size(17.dp),
        tint = colorBurbuja
    )
}

/**
 * Tapping while recording stops the recorder; tapping otherwise starts the countdown path. The
 * same three states are handed to the countdown object so it can update them.
 */
internal fun alternarGrabacionAudioBloque(
    grabadorAudioFlujo: GrabadorAudioCRM,
    onAudioRecorded: (ByteArray) -> Unit,
    scope: CoroutineScope,
    grabandoAudioFlujo: MutableState<Boolean>,
    contandoParaGrabar: MutableState<Boolean>,
    segundosConteo: MutableState<Int>
) {
    // A failure in the click sound is swallowed so the toggle still runs.
    try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}

    if (grabandoAudioFlujo.value) {
        // The flag is cleared before stopping, so the UI leaves the recording state even when
        // detenerGrabacion returns null; in that case onAudioRecorded is not called.
        grabandoAudioFlujo.value = false
        val bytes = grabadorAudioFlujo.detenerGrabacion()
        if (bytes != null) onAudioRecorded(bytes)
    } else {
        // Cuenta regresiva de 2 segundos antes de empezar a grabar
        contandoParaGrabar.value = true
        // Both values are set synchronously, before the coroutine starts, so the UI can show the
        // counter at once.
        segundosConteo.value = 2

        scope.launch {
            // The countdown runs inside the caller's scope, so its lifetime follows that scope.
            BurbujaSecuenciaConteo(
                grabadorAudioFlujo = grabadorAudioFlujo,
                segundosConteo = segundosConteo,
                contandoParaGrabar = contandoParaGrabar,
                grabandoAudioFlujo = grabandoAudioFlujo
            ).countdown()
        }
    }
}

internal fun actualizarTextoBloque(
    onUpdateBloque: (MensajePlantilla) -> Unit,
    bloque: MensajePlantilla,
    it: String
) {
    // The block is never mutated; onUpdateBloque receives a copy with the new text.
    onUpdateBloque(bloque.copy(texto = it))
}

internal fun actualizarNumeroContactoBloque(
    onUpdateBloque: (MensajePlantilla) -> Unit,
    bloque: MensajePlantilla,
    it: String
) {
    // Only digits and '+' survive, wherever they appear: "+52 (55) 1234" becomes "+52551234". Text
    // with no digits becomes an empty string.
    val idLimpio = it.filter { c -> c.isDigit() || c == '+' }
    onUpdateBloque(bloque.copy(contactoNumero = idLimpio))
}

@Composable
internal fun textoOpcionSecuenciaConector(
    tpl: PlantillaCrm,
    esLaSeleccionada: Boolean,
    colorBurbuja: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The selected template's name is drawn in the bubble colour.
        Text(
            tpl.nombre,
            color = if (esLaSeleccionada) colorBurbuja else colorTexto,
            fontSize = 13.sp,
            fontFamily = pantonBlackCaps
        )
        // The count is the size of secuencia, so an empty sequence shows "0 mensajes en cola".
        Text(
            "${tpl.secuencia.size} mensajes en cola",
            color = colorBurbuja.copy(alpha = 0.8f),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * These setters and getters only write or read the .value of the given holder.
 */
fun cambiarContandoParaGrabar(
    contandoParaGrabar: MutableState<Boolean>,
    z: Boolean
) {
    contandoParaGrabar.value = z
}

internal fun leerContandoParaGrabar(
    contandoParaGrabar: MutableState<Boolean>
): Boolean {
    return contandoParaGrabar.value
}

fun cambiarGrabandoAudioFlujo(
    grabandoAudioFlujo: MutableState<Boolean>,
    z: Boolean
) {
    grabandoAudioFlujo.value = z
}

internal fun leerGrabandoAudioFlujo(
    grabandoAudioFlujo: MutableState<Boolean>
): Boolean {
    return grabandoAudioFlujo.value
}

fun cambiarSegundosConteo(
    segundosConteo: MutableState<Int>,
    i: Int
) {
    segundosConteo.value = i
}

fun leerSegundosConteo(
    segundosConteo: MutableState<Int>
): Int {
    return segundosConteo.value
}
