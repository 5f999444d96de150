package com.solnorio.obtatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// ==========================================
// PANTALLAS PENDIENTES: las escriben otras ramas. Cada una se borra de aquí cuando su pantalla
// real entra al build (mismo nombre y firma con que App las llama).
// ==========================================

@Composable
internal fun PantallaPendiente(titulo: String, onVolver: () -> Unit) {
    val colorTexto = if (LocalTemaOscuro.current) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(titulo, color = colorTexto)
        TextButton(onClick = onVolver) { Text("Volver", color = ColoresLousm.turquesa) }
    }
}
