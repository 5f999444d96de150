/*
 * Holds the body of a warning shown when leaving with unsaved edits, plus one-line read and write
 * helpers over Compose MutableState holders that the caller creates and passes in. Each helper
 * only reads or assigns .value, so a write recomposes every composable that reads the same holder.
 * On exit, intentarSalir checks the edit counter: a positive count raises the warning flag, and
 * otherwise it leaves at once. Inside the warning, one button clears that flag and the other calls
 * the same onVolver callback.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Emits the text and two buttons with no container of its own, so the caller's layout decides how
 * they stack.
 */
@Composable
internal fun AvisoSalirSinGuardar(
    colorTexto: Color,
    onVolver: () -> Unit,
    mostrarAvisoSalir: MutableState<Boolean>
) {
    Text("Tienes campos sin guardar. Pulsa el check dorado para guardar los cambios.", color = colorTexto, fontSize = 16.sp)
    Spacer(modifier = Modifier.height(24.dp))
    // Only the flag is cleared; the edit counter is untouched, so the next exit attempt warns
    // again.
    BotonTrueWin("SEGUIR EDITANDO", onClick = { setMostrarAvisoSalir(mostrarAvisoSalir, false) }, modifier = Modifier.fillMaxWidth())
    Spacer(modifier = Modifier.height(12.dp))
    // Leaves through onVolver without resetting camposEnEdicion or mostrarAvisoSalir, so any reset
    // after leaving is up to the caller.
    BotonTrueWin("SALIR SIN GUARDAR", onClick = { onVolver() }, modifier = Modifier.fillMaxWidth(), estilo = EstilosBoton.rojo)
}

/**
 * Returns the list held by the state at the moment of the call, so later assignments through
 * setAccesosLocales are not reflected in it.
 */
internal fun leerAccesos(accesosLocales: MutableState<List<String>>) = accesosLocales.value

internal fun setAccesosLocales(accesosLocales: MutableState<List<String>>, value: List<String>) {
    accesosLocales.value = value
}

private fun getUsuariosACopiarAcceso(usuariosACopiarAcceso: MutableState<List<String>>) =
    usuariosACopiarAcceso.value

internal fun setUsuariosACopiarAcceso(usuariosACopiarAcceso: MutableState<List<String>>, value: List<String>) {
    usuariosACopiarAcceso.value = value
}

internal fun getMostrarModalCompra(mostrarModalCompra: MutableState<Boolean>) =
    mostrarModalCompra.value

internal fun setMostrarModalCompra(mostrarModalCompra: MutableState<Boolean>, value: Boolean) {
    mostrarModalCompra.value = value
}

internal fun getMensajeToastCompra(mensajeToastCompra: MutableState<String>) =
    mensajeToastCompra.value

internal fun setMensajeToastCompra(mensajeToastCompra: MutableState<String>, value: String) {
    mensajeToastCompra.value = value
}

internal fun getColorToastCompra(colorToastCompra: MutableState<String>) =
    colorToastCompra.value

internal fun setColorToastCompra(colorToastCompra: MutableState<String>, value: String) {
    colorToastCompra.value = value
}

// ESTADOS PARA EL MODAL Y SISTEMA DE BLOQUEO
internal fun getMostrarModalDesbloqueoEnlace(mostrarModalDesbloqueoEnlace: MutableState<Boolean>) =
    mostrarModalDesbloqueoEnlace.value

internal fun setMostrarModalDesbloqueoEnlace(mostrarModalDesbloqueoEnlace: MutableState<Boolean>, value: Boolean) {
    mostrarModalDesbloqueoEnlace.value = value
}

internal fun getEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo: MutableState<String>) =
    enlaceIngresadoDesbloqueo.value

internal fun setEnlaceIngresadoDesbloqueo(enlaceIngresadoDesbloqueo: MutableState<String>, value: String) {
    enlaceIngresadoDesbloqueo.value = value
}

internal fun getErrorDesbloqueoEnlace(errorDesbloqueoEnlace: MutableState<String>) =
    errorDesbloqueoEnlace.value

internal fun setErrorDesbloqueoEnlace(errorDesbloqueoEnlace: MutableState<String>, value: String) {
    errorDesbloqueoEnlace.value = value
}

internal fun getDesbloqueandoEnlace(desbloqueandoEnlace: MutableState<Boolean>) =
    desbloqueandoEnlace.value

internal fun setDesbloqueandoEnlace(desbloqueandoEnlace: MutableState<Boolean>, value: Boolean) {
    desbloqueandoEnlace.value = value
}

/**
 * The holder's type is non-nullable, so readers always get a MaterialItem.
 */
internal fun leerMaterialActual(materialActual: MutableState<MaterialItem>) = materialActual.value

internal fun setMaterialActual(materialActual: MutableState<MaterialItem>, value: MaterialItem) {
    materialActual.value = value
}

/**
 * This counter is what intentarSalir checks: any value above zero counts as unsaved work.
 */
internal fun leerCamposEnEdicion(camposEnEdicion: MutableState<Int>) = camposEnEdicion.value

/**
 * No check is made here, so a negative value is stored as given and intentarSalir then treats it
 * as having no unsaved work.
 */
internal fun setCamposEnEdicion(camposEnEdicion: MutableState<Int>, value: Int) {
    camposEnEdicion.value = value
}

internal fun getMenuOpcionesExpandido(menuOpcionesExpandido: MutableState<Boolean>) = menuOpcionesExpandido.value

internal fun setMenuOpcionesExpandido(menuOpcionesExpandido: MutableState<Boolean>, value: Boolean) {
    menuOpcionesExpandido.value = value
}

internal fun getEstaCargando(estaCargando: MutableState<Boolean>) = estaCargando.value

internal fun setEstaCargando(estaCargando: MutableState<Boolean>, value: Boolean) {
    estaCargando.value = value
}

internal fun getMostrarAvisoSalir(mostrarAvisoSalir: MutableState<Boolean>) = mostrarAvisoSalir.value

/**
 * Private, so in this file only AvisoSalirSinGuardar and intentarSalir change the flag through it;
 * code elsewhere can read it with getMostrarAvisoSalir.
 */
private fun setMostrarAvisoSalir(mostrarAvisoSalir: MutableState<Boolean>, value: Boolean) {
    mostrarAvisoSalir.value = value
}

internal fun getSubiendoImagen(subiendoImagen: MutableState<Boolean>) = subiendoImagen.value

internal fun setSubiendoImagen(subiendoImagen: MutableState<Boolean>, value: Boolean) {
    subiendoImagen.value = value
}

/**
 * With camposEnEdicion at 2 the flag becomes true and onVolver is not called; at 0 onVolver runs
 * at once and the flag stays as it was.
 */
internal fun intentarSalir(onVolver: () -> Unit, camposEnEdicion: MutableState<Int>, mostrarAvisoSalir: MutableState<Boolean>) {
    if (leerCamposEnEdicion(camposEnEdicion) > 0) { setMostrarAvisoSalir(mostrarAvisoSalir, true) } else { onVolver() }
}

private fun getRutaPreviewLocal(rutaPreviewLocal: MutableState<String>) = rutaPreviewLocal.value

internal fun setRutaPreviewLocal(rutaPreviewLocal: MutableState<String>, value: String) {
    rutaPreviewLocal.value = value
}

/**
 * The state holds a nullable bitmap, so readers must handle null.
 */
private fun getBitmapPreviewLocal(bitmapPreviewLocal: MutableState<ImageBitmap?>) =
    bitmapPreviewLocal.value

/**
 * Accepts null, so passing null stores null in the holder.
 */
internal fun setBitmapPreviewLocal(bitmapPreviewLocal: MutableState<ImageBitmap?>, value: ImageBitmap?) {
    bitmapPreviewLocal.value = value
}

private fun getFalloImagenLocal(falloImagenLocal: MutableState<Boolean>) =
    falloImagenLocal.value

/**
 * Stores the boolean as given; this file does not reset it when the preview path or bitmap
 * changes.
 */
internal fun setFalloImagenLocal(falloImagenLocal: MutableState<Boolean>, value: Boolean) {
    falloImagenLocal.value = value
}

private fun getMostrarImagenCompleta(mostrarImagenCompleta: MutableState<Boolean>) =
    mostrarImagenCompleta.value

/**
 * Private, so code in other files cannot change this flag through this helper.
 */
private fun setMostrarImagenCompleta(mostrarImagenCompleta: MutableState<Boolean>, value: Boolean) {
    mostrarImagenCompleta.value = value
}
