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

@Composable
fun PantallaMateriales(onRegresar: () -> Unit, onIrAlPerfil: () -> Unit) = PantallaPendiente("Materiales", onRegresar)

@Composable
fun PantallaCertificados(onVolver: () -> Unit, onNavegarPerfil: () -> Unit) = PantallaPendiente("Certificados", onVolver)

@Composable
fun PantallaAdminPanel(onVolver: () -> Unit) = PantallaPendiente("Panel de administración", onVolver)

@Composable
fun PantallaAds(onVolver: () -> Unit, onIniciarLoginMeta: () -> Unit, onCerrarSesionMeta: () -> Unit, tokenMeta: String?) =
    PantallaPendiente("Anuncios", onVolver)

// La escribe la rama de materiales (ParsearColorHex.kt): "#RRGGBB" a Color, lo ilegible en gris
fun parsearColorHex(hex: String): androidx.compose.ui.graphics.Color =
    hex.trim().removePrefix("#").take(6).toLongOrNull(16)?.let { androidx.compose.ui.graphics.Color(0xFF000000 or it) }
        ?: androidx.compose.ui.graphics.Color(0xFF888888)
