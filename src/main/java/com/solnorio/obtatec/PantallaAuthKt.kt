package com.solnorio.obtatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_google

internal fun manejarLoginExitoso(
    scope: CoroutineScope, emailUsuario: MutableState<String>, onLoginExitoso: () -> Unit, estaCargando: MutableState<Boolean>,
    mostrarModalRegistro: MutableState<Boolean>, correo: String
): kotlin.Unit {
    // 1. Guardamos el correo en el estado.
    emailUsuario.value = correo

    // 2. Lanzamos la corrutina que procesa el login exitoso
    scope.launch {
        verificarPerfilLogin(
            correo = correo,
            onLoginExitoso = onLoginExitoso,
            estaCargando = estaCargando,
            mostrarModalRegistro = mostrarModalRegistro
        )
    }

    return Unit
}

internal fun lanzarLoginGoogle(
    scope: CoroutineScope, estaCargando: MutableState<Boolean>, mensajeError: MutableState<String>,
    procesarLoginExitoso: (String) -> Unit
): kotlin.Unit {

    // 1. Encendemos el spinner de carga
    estaCargando.value = true

    // 2. Limpiamos cualquier mensaje de error previo
    mensajeError.value = ""

    // 3. Lanzamos la corrutina de inicio de sesión, fuera del hilo de la interfaz: la espera del
    // navegador en el puerto local bloquea
    scope.launch(Dispatchers.IO) {
        iniciarSesionGoogleConError(procesarLoginExitoso, mensajeError, estaCargando)
    }

    return Unit
}

private fun procesarResultadoLoginGoogle(
    procesarLoginExitoso: (String) -> Unit, estaCargando: MutableState<Boolean>, mensajeError: MutableState<String>,
    resultado: Result<Any>
): kotlin.Unit {
    if (resultado.isSuccess) {

        // Leemos el email del usuario actual; puede ser null
        val emailConfirmado = LousmFirebase.emailUsuarioActual

        // Success with no current email only stops the spinner and sets no error, so the screen
        // goes back to idle with no message.
        if (emailConfirmado != null) {
            // Si hay email, procesamos el login exitoso
            procesarLoginExitoso(emailConfirmado)
        } else {
            // Caso borde: éxito sin correo disponible.
            estaCargando.value = false
        }
    } else {
        // Algo salió mal con el inicio de sesión de Google
        estaCargando.value = false
        // If there is no exception or it has no message, the text falls back to "Error
        // desconocido".
        mensajeError.value = "Fallo de Google: ${resultado.exceptionOrNull()?.message ?: "Error desconocido"}"
    }

    return Unit
}

// Botón de Google: al pulsarlo marca la carga y lanza el flujo de inicio de sesión.
@Composable
private fun botonContinuarConGoogle(
    colorTarjeta: androidx.compose.ui.graphics.Color, estaCargando: MutableState<Boolean>, colorTexto: androidx.compose.ui.graphics.Color, pantonBlackCaps: androidx.compose.ui.text.font.FontFamily,
    googleButton: () -> Unit
): kotlin.Unit {
    // The Box fills the width but is capped at 320dp. The shadow comes before the clip so it is
    // not cut off. The clip comes before the background and the click so both keep the 14dp
    // corners.
    Box(
        contentAlignment = Alignment.Center, modifier = Modifier
            // Se utiliza widthIn para limitar el ancho máximo.
            .widthIn(max = 320.dp)
            .fillMaxWidth()
            .height(52.dp)
            .shadow(6.dp, RoundedCornerShape(14.dp), spotColor = Color.Black.copy(alpha = 0.1f))
            .clip(RoundedCornerShape(14.dp))
            .background(colorTarjeta)
            .clickable {
                // The spinner is turned on before onClick, so the result handler has to turn it
                // off on every failure path.
                estaCargando.value = true
                googleButton()
            }
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start
        ) {
            Image(
                painter = painterResource(Res.drawable.ic_google),
                contentDescription = "Google Logo",
                modifier = Modifier.size(22.dp)
            )
            Spacer(Modifier.width(12.dp))
            Text(
                text = "CONTINUAR CON GOOGLE",
                color = colorTexto,
                fontSize = 12.sp,
                fontFamily = pantonBlackCaps
            )
        }
    }
}
