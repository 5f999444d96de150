/*
 * Adds 100 to the contact limit when the contact list reaches its end and there is no search text.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

@Composable
fun ajustarLimiteContactos(chatsFiltrados: List<Map.Entry<String, List<MensajeCrm>>>, isAtBottomContactos: Boolean, busquedaContacto: String, limiteContactos: Int, onLimiteContactosChange: (Int) -> Unit) {
    LaunchedEffect(isAtBottomContactos, busquedaContacto, chatsFiltrados.size) {
        // Growth stops once the filtered chats no longer fill the limit.
        if (isAtBottomContactos && busquedaContacto.isBlank() && chatsFiltrados.size >= limiteContactos) {
            onLimiteContactosChange(limiteContactos + 100)
        }
    }
}
