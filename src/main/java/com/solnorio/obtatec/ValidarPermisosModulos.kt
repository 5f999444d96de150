package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * La fecha de vencimiento del módulo (dd/MM/yyyy, el formato de fecha de la app) ya pasó; el último
 * día válido es la fecha misma. En blanco el módulo no vence. Una fecha que no se puede leer cuenta
 * como vencida.
 */
internal fun moduloVencido(fechaVencimiento: String): Boolean {
    val fecha = fechaVencimiento.trim()
    if (fecha.isEmpty()) return false
    return try {
        val formato = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { isLenient = false }
        formato.parse(fecha).before(formato.parse(obtenerFechaActualFormatada()))
    } catch (e: Exception) {
        true
    }
}

// Módulo de paquetes: con el plan vencido se muestra el aviso, se apaga el módulo en el perfil y la
// acción no corre.
fun validarPermisosMóduloPaquetes(
    scope: CoroutineScope,
    isPackerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>,
    onValido: () -> Unit
) {
    if (moduloVencido(isPackerExpired.value)) {
        mostrarModalExpirado.value = true
        CacheMateriales.isPacker = false
        val email = LousmFirebase.emailUsuarioActual ?: return
        scope.launch(Dispatchers.IO) { try { desactivarModuloPacker(email) } catch (e: Exception) { } }
    } else {
        onValido()
    }
}

// Módulo librero (Drive): igual que el de paquetes, con el rol de librero.
fun validarPermisosMóduloBookseller(
    scope: CoroutineScope,
    isBooksellerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>,
    onValido: () -> Unit
) {
    if (moduloVencido(isBooksellerExpired.value)) {
        mostrarModalExpirado.value = true
        CacheMateriales.isBookseller = false
        val email = LousmFirebase.emailUsuarioActual ?: return
        scope.launch(Dispatchers.IO) { quitarRolLibrero(email) }
    } else {
        onValido()
    }
}
