package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ==========================================
// PERMISOS DE MÓDULOS: el vencimiento (isPackerExpired, isBooksellerExpired, isCertifierExpired…)
// es una fecha dd/MM/aaaa que pone el admin. En blanco no vence; una fecha pasada o que no se
// puede leer cuenta como vencida.
// ==========================================
fun moduloVencido(fechaVencimiento: String, hoy: LocalDate = LocalDate.now()): Boolean {
    val texto = fechaVencimiento.trim()
    if (texto.isBlank()) return false
    val fecha = try { LocalDate.parse(texto, DateTimeFormatter.ofPattern("dd/MM/yyyy")) } catch (e: Exception) { return true }
    return fecha.isBefore(hoy)
}

// Paquetes: con el módulo vencido se abre el modal de vencido; si no, corre la acción
fun validarPermisosMóduloPaquetes(
    scope: CoroutineScope,
    isPackerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>,
    onValido: () -> Unit
) {
    scope.launch(Dispatchers.Main) {
        if (moduloVencido(isPackerExpired.value)) mostrarModalExpirado.value = true else onValido()
    }
}

// Librería (Bookseller): la misma regla con su propia fecha de vencimiento
fun validarPermisosMóduloBookseller(
    scope: CoroutineScope,
    isBooksellerExpired: MutableState<String>,
    mostrarModalExpirado: MutableState<Boolean>,
    onValido: () -> Unit
) {
    scope.launch(Dispatchers.Main) {
        if (moduloVencido(isBooksellerExpired.value)) mostrarModalExpirado.value = true else onValido()
    }
}
