package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

// Vuelve a la primera página de contactos cada vez que cambia la clave.
@Composable
fun reiniciarLimiteContactos(clave: Any?, onLimiteContactosChange: (Int) -> Unit) {
    LaunchedEffect(clave) {
        // 100 matches the step added when the contact list grows.
        onLimiteContactosChange(100)
    }
}
