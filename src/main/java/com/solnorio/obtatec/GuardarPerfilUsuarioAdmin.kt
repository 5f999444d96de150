/*
 * Saves an admin's edits to a user profile by passing every edit state to guardarPerfilBD on the
 * IO dispatcher. If that succeeds, it plays an edit sound and then calls onGuardado. Any failure,
 * including a null usuario, is printed rather than thrown, except for coroutine cancellation.
 * estaCargando is cleared on every exit, but this function never sets it to true, so the caller
 * has to do that.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun guardarPerfilUsuarioAdmin(
    usuario: UsuarioPerfilAdmin?, editTelNumero: MutableState<String>, editTelPais: MutableState<Pais>, editAccesoProductos: MutableState<Map<String, Boolean>>,
    editNombre: MutableState<String>, editNegocio: MutableState<String>, editRol: MutableState<String>, editNivel: MutableState<String>,
    editIsCertifier: MutableState<Boolean>, editIsBookseller: MutableState<Boolean>, editIsPacker: MutableState<Boolean>,
    editIsCRM: MutableState<Boolean>, editIsProductos: MutableState<Boolean>, editAccesos: MutableState<List<String>>,
    editIsCertifierExpired: MutableState<String>, editIsPackerExpired: MutableState<String>, editIsCRMExpired: MutableState<String>, editIsProductosExpired: MutableState<String>,
    editLousmCoin: MutableState<String>, editDescuentos: MutableState<Map<String, Double>>,
    editPermisoAutoBot: MutableState<Boolean>, editPermisoDifusiones: MutableState<Boolean>, editPermisoRecordatorios: MutableState<Boolean>,
    editPermisoMenus: MutableState<Boolean>, editPermisoIA: MutableState<Boolean>, editAutoBotActivo: MutableState<Boolean>,
    editDifusionesActivas: MutableState<Boolean>, editRecordatoriosActivos: MutableState<Boolean>, editMenusActivos: MutableState<Boolean>,
    editIaActiva: MutableState<Boolean>, estaCargando: MutableState<Boolean>, onGuardado: () -> Unit
) {
    try {
        // Only the database call runs on Dispatchers.IO. After it returns, execution goes back to
        // the caller's context, so the sound and onGuardado run there.
        withContext(Dispatchers.IO) {
            // Sin usuario, o si la base de datos no confirma, no se da por guardado
            check(guardarPerfilBD(usuario!!, editTelNumero, editTelPais, editAccesoProductos, editNombre, editNegocio, editRol, editNivel, editIsCertifier, editIsBookseller, editIsPacker, editIsCRM, editIsProductos, editAccesos, editIsCertifierExpired, editIsPackerExpired, editIsCRMExpired, editIsProductosExpired, editLousmCoin, editDescuentos, editPermisoAutoBot, editPermisoDifusiones, editPermisoRecordatorios, editPermisoMenus, editPermisoIA, editAutoBotActivo, editDifusionesActivas, editRecordatoriosActivos, editMenusActivos, editIaActiva))
        }
        // A failing sound is swallowed, so it can't skip onGuardado or be logged as a failed save.
        try { ReproductorSonidos.reproducirEdicion() } catch (e: Exception) {}
        // This line is reached only after the check has passed, so onGuardado signals a confirmed
        // save.
        onGuardado()
    } catch (e: Exception) {
        // Cancellation is rethrown so that the coroutine still stops, and the finally block still
        // clears estaCargando.
        if (e is CancellationException) throw e
        // el error se registra; el estado de carga se restablece igualmente
        println("No se pudo guardar el perfil: ${e.message}")
    } finally {
        estaCargando.value = false
    }
}
