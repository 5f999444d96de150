/*
 * Pre-fills the empty linking phone field from the user's stored profile phone, splitting it into
 * a country from ListaPaises and the rest of the number.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.ListaPaises
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.Pais

suspend fun detectarPaisDesdeVinculacion(
    emailUsuario: String,
    telefonoVinculacion: MutableState<String>,
    paisSeleccionado: MutableState<Pais>
) {
    // A number that is already filled in is never overwritten.
    if (telefonoVinculacion.value.isNotBlank()) return
    if (emailUsuario.isBlank()) return
    val perfil = try {
        LousmFirebase.obtenerPerfil(emailUsuario)
    } catch (e: Exception) {
        return
    }

    try {
        val phoneGuardado = perfil?.phone ?: ""
        if (phoneGuardado.isNotBlank()) {
            // Sorting longest prefix first lets "12" win over "1" for "12345", which leaves "345".
            val paisCoincidente = ListaPaises.todos
                .sortedByDescending { it.prefijo.length }
                .firstOrNull { phoneGuardado.startsWith(it.prefijo) }
            if (paisCoincidente != null) {
                paisSeleccionado.value = paisCoincidente
                telefonoVinculacion.value = phoneGuardado.removePrefix(paisCoincidente.prefijo)
            } else {
                // With no matching prefix, only the digits are kept and one leading zero is
                // dropped, so "0 12-3" becomes "123".
                telefonoVinculacion.value = phoneGuardado.filter { it.isDigit() }.removePrefix("0")
            }
        }
    } catch (e: Exception) { }
}
