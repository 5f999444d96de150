/*
 * Shows the body of a modal where the user pastes a cloud link to unlock the current material, and
 * runs the unlock when they confirm. The caller owns the state as MutableState holders: the link
 * text, the error message, the busy flag, the modal's visibility and the toast text and color.
 * This composable reads and writes those holders directly. Typing or pasting clears the error, and
 * Cancel closes the modal and wipes the text. Unlock launches a coroutine on the given scope that
 * cleans the link and checks it with ZonaData.desbloquearNubeConValidacion. On success it replaces
 * this material's entry in the saved access list, persists the list and reports it through
 * onAccesosActualizados.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Contenido del modal para desbloquear un material pegando un enlace
 * de nube al que el usuario ya tiene acceso.
 */
@Composable
internal fun ContenidoDesbloqueoEnlace(
    colorTexto: Color,
    colorBorde: Color,
    errorDesbloqueoEnlace: androidx.compose.runtime.MutableState<String>,
    turquesa: Color,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    enlaceIngresadoDesbloqueo: androidx.compose.runtime.MutableState<String>,
    pantonBlackCaps: FontFamily,
    materialActual: androidx.compose.runtime.MutableState<MaterialGuardado?>,
    scope: kotlinx.coroutines.CoroutineScope,
    accesosLocales: androidx.compose.runtime.MutableState<AccesosGuardados?>,
    onAccesosActualizados: (AccesosGuardados) -> Unit,
    desbloqueandoEnlace: androidx.compose.runtime.MutableState<Boolean>,
    mostrarModalDesbloqueoEnlace: androidx.compose.runtime.MutableState<Boolean>,
    mensajeToastCompra: androidx.compose.runtime.MutableState<String?>,
    colorToastCompra: androidx.compose.runtime.MutableState<Color>,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
    Text(
        text = "Para desbloquear este material si ya tienes acceso a el enlace inserta el enlace aquí abajo",
        color = colorTexto.copy(alpha = 0.85f),
        fontSize = 13.sp,
        lineHeight = 18.sp,
        style = estiloPantonLight
    )
    Spacer(modifier = Modifier.height(16.dp))
    // A single non-blank errorDesbloqueoEnlace turns this border red, tints the link icon red and
    // shows the error line below, so clearing that one string resets all three.
    Row(
        modifier = Modifier.fillMaxWidth()
            .estiloTarjeta(radius = 12.dp)
            .border(
                1.dp,
                if (errorDesbloqueoEnlace.value.isNotBlank()) Color(0xFFE53935) else colorBorde,
                RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Default.Link,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (errorDesbloqueoEnlace.value.isNotBlank()) Color(0xFFE53935) else turquesa
        )
        Spacer(modifier = Modifier.width(10.dp))
        BasicTextField(
            value = enlaceIngresadoDesbloqueo.value,
            onValueChange = {
                enlaceIngresadoDesbloqueo.value = it
                if (errorDesbloqueoEnlace.value.isNotBlank()) errorDesbloqueoEnlace.value = ""
            },
            modifier = Modifier.weight(1f),
            textStyle = androidx.compose.ui.text.TextStyle(color = colorTexto, fontSize = 13.sp),
            cursorBrush = androidx.compose.ui.graphics.SolidColor(turquesa),
            decorationBox = { innerTextField ->
                if (enlaceIngresadoDesbloqueo.value.isEmpty()) {
                    // The placeholder appears only while the field is empty, and innerTextField is
                    // still called after it so the cursor and typed text keep rendering.
                    Text("Pega aquí el enlace...", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp, style = estiloPantonLight)
                }
                innerTextField()
            }
        )
        // The clipboard is read on each recomposition, and a missing clip becomes an empty string,
        // which keeps the PEGAR chip hidden.
        val textoClip = clipboardManager.getText()?.text ?: ""
        // The chip shows only while the field is empty and the clipboard holds non-blank text, so
        // typing a single character hides it.
        if (enlaceIngresadoDesbloqueo.value.isEmpty() && textoClip.isNotBlank()) {
            Spacer(modifier = Modifier.width(8.dp))
            Box(
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .background(turquesa.copy(alpha = 0.15f))
                    .clickable {
                        // The pasted value is the clipboard text captured at composition, not a
                        // fresh read at click time.
                        enlaceIngresadoDesbloqueo.value = textoClip
                        if (errorDesbloqueoEnlace.value.isNotBlank()) errorDesbloqueoEnlace.value = ""
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) { Text("PEGAR", color = turquesa, fontSize = 10.sp, fontFamily = pantonBlackCaps) }
        }
    }
    if (errorDesbloqueoEnlace.value.isNotBlank()) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(errorDesbloqueoEnlace.value, modifier = Modifier.padding(start = 4.dp), color = Color(0xFFE53935), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
    Spacer(modifier = Modifier.height(24.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        // Cancel is disabled while an unlock is running, so the modal cannot be closed in the
        // middle of a request.
        Box(
            modifier = Modifier.weight(1f).height(55.dp)
                .estiloTarjeta(radius = 16.dp)
                .background(Color(0xFFE53935))
                .clickable(enabled = !desbloqueandoEnlace.value) {
                    // Any exception from the click sound is swallowed, so a sound failure never
                    // stops the modal from closing.
                    try {
                        ReproductorSonidos.reproducirClick()
                    } catch (e: Exception) {
                    }
                    // The text and error are reset along with visibility, so the next time the
                    // modal opens it starts empty and without a red state.
                    mostrarModalDesbloqueoEnlace.value = false
                    errorDesbloqueoEnlace.value = ""
                    enlaceIngresadoDesbloqueo.value = ""
                },
            contentAlignment = Alignment.Center
        ) { Text("CANCELAR", color = Color.White, fontSize = 12.sp, fontFamily = pantonBlackCaps) }

        // The check uses trimmed text, so input made only of spaces keeps the Unlock button gray
        // and disabled.
        val tieneTexto = enlaceIngresadoDesbloqueo.value.trim().isNotEmpty()
        Box(
            modifier = Modifier.weight(1f).height(55.dp)
                .estiloTarjeta(radius = 16.dp)
                .background(if (tieneTexto && !desbloqueandoEnlace.value) turquesa else Color.Gray.copy(alpha = 0.3f))
                .clickable(enabled = tieneTexto && !desbloqueandoEnlace.value) {
                    // With no current material the click does nothing, and no coroutine is
                    // started.
                    val mat = materialActual.value ?: return@clickable
                    scope.launch {
                        // The busy flag disables both buttons and swaps the Unlock label for a
                        // spinner until it is reset after the when.
                        desbloqueandoEnlace.value = true
                        errorDesbloqueoEnlace.value = ""
                        // Quotes and newlines are removed anywhere in the string after trimming,
                        // so input such as "\"abc\"" becomes abc before it is checked and stored.
                        val enlaceLimpio = enlaceIngresadoDesbloqueo.value.trim()
                            .replace("\"", "")
                            .replace("\'", "")
                            .replace("\n", "")
                        when (val resultado = ZonaData.desbloquearNubeConValidacion(mat, enlaceLimpio)) {
                            is ResultadoVerificacionNube.EnlaceIncorrecto -> {
                                // On an incorrect link the modal stays open and the typed text is
                                // kept, so the user can correct it while the red error is shown.
                                errorDesbloqueoEnlace.value = "Enlace incorrecto"
                            }
                            is ResultadoVerificacionNube.Error -> {
                                // This branch unlocks the material the same way as the Verificado
                                // branch, except that archivoNube stores the cleaned link rather
                                // than a file name.
                                mat.driveUrl = enlaceLimpio
                                val existentes = accesosLocales.value
                                val nuevoAcceso = AccesosGuardados(
                                    materialId = mat.id,
                                    titulo = mat.titulo,
                                    plataformaNube = resultado.tipoNube,
                                    archivoNube = enlaceLimpio,
                                    desbloqueado = true
                                )
                                // A null access list counts as empty, and any entry with this
                                // materialId is dropped before the new one is appended. For
                                // example, [A, B(id 5)] becomes [A, new 5] when unlocking id 5.
                                val nuevaLista = (existentes?.accesos ?: emptyList())
                                    .filter { it.materialId != mat.id } + nuevoAcceso
                                // The list is persisted before onAccesosActualizados runs.
                                // accesosLocales itself is never assigned here, so the caller must
                                // update it through that callback.
                                AccesosGuardados.guardar(accesosOrNull = AccesosGuardados(nuevaLista))
                                ZonaData.agregarDRAM(mat.categoria)
                                // mat.driveUrl is set above before ZonaData.guardarMateriales
                                // runs.
                                ZonaData.guardarMateriales()
                                onAccesosActualizados(AccesosGuardados(nuevaLista))
                                mostrarModalDesbloqueoEnlace.value = false
                                enlaceIngresadoDesbloqueo.value = ""
                                // The toast text and color are only stored in the caller's state,
                                // and the caller decides how to display them.
                                mensajeToastCompra.value = "🔓 MATERIAL DESBLOQUEADO"
                                colorToastCompra.value = Color(0xFF71DEE0)
                            }
                            is ResultadoVerificacionNube.Verificado -> {
                                mat.driveUrl = enlaceLimpio
                                val existentes = accesosLocales.value
                                val nuevoAcceso = AccesosGuardados(
                                    materialId = mat.id,
                                    titulo = mat.titulo,
                                    plataformaNube = resultado.tipoNube,
                                    archivoNube = resultado.nombreArchivo,
                                    desbloqueado = true
                                )
                                // Same replace-by-materialId step as in the Error branch, so the
                                // list never gains a second entry for this material from this
                                // screen.
                                val nuevaLista = (existentes?.accesos ?: emptyList()).filter { it.materialId != mat.id } + nuevoAcceso
                                AccesosGuardados.guardar(accesosOrNull = AccesosGuardados(nuevaLista))
                                ZonaData.agregarDRAM(mat.categoria)
                                ZonaData.guardarMateriales()
                                onAccesosActualizados(AccesosGuardados(nuevaLista))
                                mostrarModalDesbloqueoEnlace.value = false
                                enlaceIngresadoDesbloqueo.value = ""
                                mensajeToastCompra.value = "🔓 MATERIAL DESBLOQUEADO"
                                colorToastCompra.value = Color(0xFF71DEE0)
                            }
                        }
                        // This runs after every branch of the when, including the incorrect-link
                        // one, so the buttons re-enable and the spinner gives way to the label
                        // again.
                        desbloqueandoEnlace.value = false
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // While busy the spinner replaces the label. Otherwise the label turns dim when there
            // is no usable text, matching the gray disabled background.
            if (desbloqueandoEnlace.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.Black, strokeWidth = 2.dp)
            else Text("DESBLOQUEAR", color = if (tieneTexto) Color.Black else colorTexto.copy(alpha = 0.5f), fontSize = 12.sp, fontFamily = pantonBlackCaps)
        }
    }
    }
}
