package com.solnorio.obtatec

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch

/**
 * Stored as a composable lambda value, so the same instance can be handed straight to a
 * placeholder slot.
 */
internal val placeholderFirmaMateriales: @Composable () -> Unit = @Composable {
    Text("Firma de materiales...")
}

internal val placeholderFirmaPaquetes: @Composable () -> Unit = @Composable {
    Text("Firma exclusiva para paquetes...")
}

internal val placeholderClave: @Composable () -> Unit = @Composable {
    Text("Ingresa la clave...")
}

/**
 * The up arrow turned 180 degrees draws pointing down, tinted white at 85% opacity.
 */
internal val iconoMostrarTarjeta: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "Mostrar tarjeta",
        modifier = Modifier.rotate(180f),
        tint = Color.White.copy(0.85f)
    )
}

/**
 * Draws exactly the same as iconoMostrarTarjeta, but is kept as a separate value.
 */
internal val iconoMostrarTarjetaSecundario: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Default.KeyboardArrowUp,
        contentDescription = "Mostrar tarjeta",
        modifier = Modifier.rotate(180f),
        tint = Color.White.copy(0.85f)
    )
}

// ==========================================
// PANTALLA DE PERFIL (App la llama PerfilTemplate; el enrutador viejo, PantallaPerfil)
// ==========================================
@Composable
fun PerfilTemplate(
    onRegresar: () -> Unit,
    gestorArchivos: GestorArchivosLocales = rememberGestorArchivosLocales(),
    esOscuro: Boolean = LocalTemaOscuro.current,
    onEsOscuroChange: (Boolean) -> Unit = {},
    modoTema: ModoTema = ModoTema.SISTEMA,
    onModoTemaChange: (ModoTema) -> Unit = {},
    onCerrarSesion: () -> Unit = {},
    versionInterna: String = VERSION_INTERNA_APP,
    onForzarActualizacion: () -> Unit = {},
    destinoInicial: String = "perfil"
) {
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    androidx.compose.foundation.layout.Column {
        androidx.compose.material3.TextButton(onClick = onRegresar) { Text("Volver") }
        androidx.compose.material3.TextButton(onClick = { scope.launch { cerrarSesionYLuego(onCerrarSesion) } }) { Text("Cerrar sesión") }
    }
}
