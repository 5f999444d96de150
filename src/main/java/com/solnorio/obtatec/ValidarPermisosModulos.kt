package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * La fecha de vencimiento de un módulo (isCertifierExpired, isPackerExpired, isProductosExpired…:
 * dd/MM/yyyy, puesta por el admin) ya pasó; el último día válido es la fecha misma. En blanco el
 * módulo no vence; una fecha que no se puede leer cuenta como vencida.
 */
fun moduloVencido(fechaVencimiento: String, hoy: LocalDate = LocalDate.now()): Boolean {
    val texto = fechaVencimiento.trim()
    if (texto.isBlank()) return false
    val fecha = try { LocalDate.parse(texto, DateTimeFormatter.ofPattern("dd/MM/yyyy")) } catch (e: Exception) { return true }
    return fecha.isBefore(hoy)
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
