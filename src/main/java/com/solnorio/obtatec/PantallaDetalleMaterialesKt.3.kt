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
class PantallaDetalleMaterialesKt {
private fun getEditandoEnlace(editandoEnlace: MutableState<Boolean>): Boolean {
return editandoEnlace.value
}


internal fun setEditandoEnlace(editandoEnlace: MutableState<Boolean>, z: Boolean): Unit {
editandoEnlace.value = z
return Unit
}


internal fun getNuevoEnlace(nuevoEnlace: MutableState<String>): String {
return nuevoEnlace.value
}


private fun setNuevoEnlace(nuevoEnlace: MutableState<String>, s: String): Unit {
nuevoEnlace.value = s
return Unit
}


internal fun getNuevoEnlaceDemo(nuevoEnlaceDemo: MutableState<String>): String {
return nuevoEnlaceDemo.value
}


private fun setNuevoEnlaceDemo(nuevoEnlaceDemo: MutableState<String>, s: String): Unit {
nuevoEnlaceDemo.value = s
return Unit
}


private fun onEnlaceChanged(enlaceIngresadoDesbloqueo: MutableState<String>, errorDesbloqueoEnlace: MutableState<String>, nuevoTexto: String) {
PantallaDetalleMateriales_pd_hi0k_lambda_21(enlaceIngresadoDesbloqueo, nuevoTexto)
// The error is cleared only when it holds text, so typing skips a needless state write.
if (PantallaDetalleMateriales_pd_hi0k_lambda_23(errorDesbloqueoEnlace).isNotBlank()) {
PantallaDetalleMateriales_pd_hi0k_lambda_24(errorDesbloqueoEnlace, "")
}
}


private fun pegarClick(textoClip: String, enlaceIngresadoDesbloqueo: MutableState<String>, errorDesbloqueoEnlace: MutableState<String>) {
// A failing click sound is swallowed so the paste still goes through.
try {
ReproductorSonidos.reproducirClick()
} catch (e: Exception) {
}
// Pasted text is trimmed, and any previous unlock error is cleared along with it.
PantallaDetalleMateriales_pd_hi0k_lambda_21(enlaceIngresadoDesbloqueo, textoClip.trim())
PantallaDetalleMateriales_pd_hi0k_lambda_24(errorDesbloqueoEnlace, "")
}


// Shows a hint text while the unlock-link field is empty, then draws the inner text field.
@Composable
private fun enlacePlaceholder(colorTexto: Color, enlaceIngresadoDesbloqueo: MutableState<String>, inner: @Composable () -> Unit) {
// The hint shows only for an exactly empty value; a field holding just spaces hides it.
if (PantallaDetalleMateriales_pd_hi0k_lambda_20(enlaceIngresadoDesbloqueo).isEmpty()) {
Text(
text = "Pegar enlace de Google Drive, Site, Docs...",
color = colorTexto.copy(alpha = 0.35f),
fontSize = 13.sp,
style = estiloPantonLight
)
}
// The inner field is drawn after the hint so it sits above it.
inner()
}


private fun onDesbloquearClick(scope: CoroutineScope, enlaceIngresadoDesbloqueo: MutableState<String>, materialActual: MutableState<MaterialItem>, desbloqueandoEnlace: MutableState<Boolean>, accesosLocales: MutableState<List<String>>, onAccesosActualizados: (List<String>) -> Unit, mostrarModalDesbloqueoEnlace: MutableState<Boolean>, errorDesbloqueoEnlace: MutableState<String>, mensajeToastCompra: MutableState<String>, colorToastCompra: MutableState<String>) {
val linkIngresado = PantallaDetalleMateriales_pd_hi0k_lambda_20(enlaceIngresadoDesbloqueo).trim()
val linkGuardado = PantallaDetalleMateriales_pd_hi0k_lambda_30(materialActual).link.trim()
// Both links are trimmed before comparing, so surrounding whitespace in the typed or stored link
// never causes a mismatch.
if (sonEnlacesEquivalentes(linkIngresado, linkGuardado)) {
// The unlocking flag is raised before the coroutine starts, so it is already set while the block
// runs.
PantallaDetalleMateriales_pd_hi0k_lambda_27(desbloqueandoEnlace, true)
scope.launch(block = desbloqueoEnlaceBlock(accesosLocales, materialActual, onAccesosActualizados, scope, mostrarModalDesbloqueoEnlace, desbloqueandoEnlace, enlaceIngresadoDesbloqueo, errorDesbloqueoEnlace, mensajeToastCompra, colorToastCompra))
} else {
// A failing click sound is ignored so the mismatch error is still shown.
try {
ReproductorSonidos.reproducirClick()
} catch (e: Exception) {
}
PantallaDetalleMateriales_pd_hi0k_lambda_24(errorDesbloqueoEnlace, "El enlace no coincide con este material.")
}
}


private fun onMostrarModalCompraChange(mostrarModalCompra: MutableState<Boolean>, it: Boolean) {
PantallaDetalleMateriales_pd_hi0k_lambda_9(mostrarModalCompra, it)
}


private fun onAccesosChange(onAccesosActualizados: (List<String>) -> Unit, accesosLocales: MutableState<List<String>>, nuevaListaAccesos: List<String>) {
// Local access state is updated before the caller is notified with the same list.
PantallaDetalleMateriales_pd_hi0k_lambda_3(accesosLocales, nuevaListaAccesos)
onAccesosActualizados(nuevaListaAccesos)
}


private fun onToast(scope: CoroutineScope, mensajeToastCompra: MutableState<String>, colorToastCompra: MutableState<String>, msg: String, color: String) {
PantallaDetalleMateriales_pd_hi0k_lambda_12(mensajeToastCompra, msg)
PantallaDetalleMateriales_pd_hi0k_lambda_15(colorToastCompra, color)
// Message and color are both set before the toast coroutine starts.
scope.launch(block = toastBlock(mensajeToastCompra))
}
}
