/*
 * Helpers for the material detail screen that read and write Compose state holders passed in by
 * the caller, plus the event handlers for unlocking by link. Typing or pasting writes the entered
 * link and clears any error. The unlock handler compares the entered link with the material's
 * stored link and either launches the unlock coroutine or shows a mismatch error. Toasts set their
 * message and color at once, then launch a coroutine to clear them.
 */
package com.solnorio.obtatec

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors for the link editing fields of the material detail screen, the placeholder
// for the unlock-link field, and the handlers for pasting, unlocking, purchase modal and toasts.
internal fun getEditandoEnlace(editandoEnlace: MutableState<Boolean>): Boolean {
return editandoEnlace.value
}


internal fun setEditandoEnlace(editandoEnlace: MutableState<Boolean>, z: Boolean): Unit {
editandoEnlace.value = z
return Unit
}


internal fun getNuevoEnlace(nuevoEnlace: MutableState<String>): String {
return nuevoEnlace.value
}


internal fun setNuevoEnlace(nuevoEnlace: MutableState<String>, s: String): Unit {
nuevoEnlace.value = s
return Unit
}


internal fun getNuevoEnlaceDemo(nuevoEnlaceDemo: MutableState<String>): String {
return nuevoEnlaceDemo.value
}


internal fun setNuevoEnlaceDemo(nuevoEnlaceDemo: MutableState<String>, s: String): Unit {
nuevoEnlaceDemo.value = s
return Unit
}


internal fun onEnlaceChanged(enlaceIngresadoDesbloqueo: MutableState<String>, errorDesbloqueoEnlace: MutableState<String>, nuevoTexto: String) {
setEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo, nuevoTexto)
// The error is cleared only when it is non-blank, so typing after a mismatch hides the message as
// soon as the text changes.
if (getErrorDesbloqueoEnlace(errorDesbloqueoEnlace).isNotBlank()) {
setErrorDesbloqueoEnlace(errorDesbloqueoEnlace, "")
}
}


internal fun pegarClick(textoClip: String, enlaceIngresadoDesbloqueo: MutableState<String>, errorDesbloqueoEnlace: MutableState<String>) {
// A failing click sound is swallowed so it never blocks the paste.
try {
ReproductorSonidos.reproducirClick()
} catch (e: Exception) {
}
// Clipboard text is trimmed before storing, so pasted surrounding whitespace never reaches the
// field.
setEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo, textoClip.trim())
// Unlike onEnlaceChanged, the error is cleared on every paste.
setErrorDesbloqueoEnlace(errorDesbloqueoEnlace, "")
}


// Shows a hint text while the unlock-link field is empty, then draws the inner text field.
@Composable
internal fun enlacePlaceholder(colorTexto: Color, enlaceIngresadoDesbloqueo: MutableState<String>, inner: @Composable () -> Unit) {
// A whitespace-only value is not empty, so it hides the hint.
if (getEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo).isEmpty()) {
Text(
text = "Pegar enlace de Google Drive, Site, Docs...",
color = colorTexto.copy(alpha = 0.35f),
fontSize = 13.sp,
style = estiloPantonLight
)
}
inner()
}


internal fun onDesbloquearClick(scope: CoroutineScope, enlaceIngresadoDesbloqueo: MutableState<String>, materialActual: MutableState<MaterialItem>, desbloqueandoEnlace: MutableState<Boolean>, accesosLocales: MutableState<List<String>>, onAccesosActualizados: (List<String>) -> Unit, mostrarModalDesbloqueoEnlace: MutableState<Boolean>, errorDesbloqueoEnlace: MutableState<String>, mensajeToastCompra: MutableState<String>, colorToastCompra: MutableState<String>) {
val linkIngresado = getEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo).trim()
val linkGuardado = leerMaterialActual(materialActual).link.trim()
// Both links are trimmed before sonEnlacesEquivalentes decides the match, so " x " and "x" compare
// the same.
if (sonEnlacesEquivalentes(linkIngresado, linkGuardado)) {
// The busy flag is set before launching, and the launched block gets this same holder, so it can
// reset the flag when it finishes.
setDesbloqueandoEnlace(desbloqueandoEnlace, true)
scope.launch(block = desbloqueoEnlaceBlock(accesosLocales, materialActual, onAccesosActualizados, scope, mostrarModalDesbloqueoEnlace, desbloqueandoEnlace, enlaceIngresadoDesbloqueo, errorDesbloqueoEnlace, mensajeToastCompra, colorToastCompra))
} else {
try {
ReproductorSonidos.reproducirClick()
} catch (e: Exception) {
}
// This message stays until the next edit or paste clears it.
setErrorDesbloqueoEnlace(errorDesbloqueoEnlace, "El enlace no coincide con este material.")
}
}


internal fun onMostrarModalCompraChange(mostrarModalCompra: MutableState<Boolean>, it: Boolean) {
setMostrarModalCompra(mostrarModalCompra, it)
}


internal fun onAccesosChange(onAccesosActualizados: (List<String>) -> Unit, accesosLocales: MutableState<List<String>>, nuevaListaAccesos: List<String>) {
// Local state is updated before the caller's callback, so both see the same list.
setAccesosLocales(accesosLocales, nuevaListaAccesos)
onAccesosActualizados(nuevaListaAccesos)
}


internal fun onToast(scope: CoroutineScope, mensajeToastCompra: MutableState<String>, colorToastCompra: MutableState<String>, msg: String, color: String) {
setMensajeToastCompra(mensajeToastCompra, msg)
setColorToastCompra(colorToastCompra, color)
// Each call launches its own clearing coroutine, so quick repeated toasts each start one.
scope.launch { limpiarMensajeToast(mensajeToastCompra) }
}
