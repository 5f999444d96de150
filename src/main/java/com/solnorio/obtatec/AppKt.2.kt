/*
 * Wraps reads and writes of Compose MutableState holders that carry update, download, theme,
 * session, screen and profile values, so callers pass the holder itself rather than a delegated
 * property. Each getter returns the holder's value and each setter assigns it, and Compose
 * recomposes the composables that read it. Only cambiarPantalla is internal; every other helper is
 * private.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

// Small accessors that read and write Compose state holders for the app's update, session,
// screen and profile settings.

private fun getActualizacionDisponible(actualizacionDisponible: MutableState<InfoActualizacionRemota?>): InfoActualizacionRemota? = actualizacionDisponible.value

/**
 * Passing null clears the pending update info.
 */
private fun setActualizacionDisponible(
    actualizacionDisponible: MutableState<InfoActualizacionRemota?>,
    value: InfoActualizacionRemota?
) {
    actualizacionDisponible.value = value
}

private fun getDescargandoActualizacion(descargandoActualizacion: MutableState<Boolean>): Boolean = descargandoActualizacion.value

/**
 * This flag is stored apart from the progress value, so one setter never resets the other.
 */
private fun setDescargandoActualizacion(descargandoActualizacion: MutableState<Boolean>, value: Boolean) {
    descargandoActualizacion.value = value
}

private fun getProgresoDescargaActualizacion(progresoDescargaActualizacion: MutableState<Float>): Float = progresoDescargaActualizacion.value

/**
 * No range is enforced, so any Float passed here, negative or above one, is stored as given.
 */
private fun setProgresoDescargaActualizacion(progresoDescargaActualizacion: MutableState<Float>, value: Float) {
    progresoDescargaActualizacion.value = value
}

private fun getModoTemaActual(modoTemaActual: MutableState<ModoTema>): ModoTema = modoTemaActual.value
private fun setModoTemaActual(modoTemaActual: MutableState<ModoTema>, value: ModoTema) {
    modoTemaActual.value = value
}

private fun getEstadoSesion(estadoSesion: MutableState<String>): String = estadoSesion.value
private fun setEstadoSesion(estadoSesion: MutableState<String>, value: String) {
    estadoSesion.value = value
}

private fun getPantallaActual(pantallaActual: MutableState<String>): String = pantallaActual.value
/**
 * Any string is stored as the new screen key, with no check that it names a known screen.
 */
internal fun cambiarPantalla(pantallaActual: MutableState<String>, value: String) {
    pantallaActual.value = value
}

private fun getMostrarModalUpdate(mostrarModalUpdate: MutableState<Boolean>): Boolean = mostrarModalUpdate.value
private fun setMostrarModalUpdate(mostrarModalUpdate: MutableState<Boolean>, value: Boolean) {
    mostrarModalUpdate.value = value
}

private fun getUpdateEsObligatorio(updateEsObligatorio: MutableState<Boolean>): Boolean = updateEsObligatorio.value
/**
 * This mandatory flag is independent of the modal flag; showing the modal does not set it.
 */
private fun setUpdateEsObligatorio(updateEsObligatorio: MutableState<Boolean>, value: Boolean) {
    updateEsObligatorio.value = value
}

private fun getUpdateUrl(updateUrl: MutableState<String?>): String? = updateUrl.value
/**
 * A null value clears the stored update URL.
 */
private fun setUpdateUrl(updateUrl: MutableState<String?>, value: String?) {
    updateUrl.value = value
}

private fun getUpdateVersionNube(updateVersionNube: MutableState<String?>): String? = updateVersionNube.value
/**
 * A null value clears the stored cloud version string.
 */
private fun setUpdateVersionNube(updateVersionNube: MutableState<String?>, value: String?) {
    updateVersionNube.value = value
}

// delegates de destino de perfil

private fun getDestinoPerfil(destinoPerfil: MutableState<String?>): String? = destinoPerfil.value
/**
 * A null value clears the profile destination.
 */
private fun setDestinoPerfil(destinoPerfil: MutableState<String?>, value: String?) {
    destinoPerfil.value = value
}
