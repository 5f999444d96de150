/*
 * Shows an email-and-password form whose input and status all live in MutableState objects owned
 * by the caller. Typing writes straight into inputEmail and inputPassword. The button passes those
 * states, the loading, error and registration states, the coroutine scope and the success callback
 * to onLogin. A text link below hides the form through mostrarAuthCorreo and clears mensajeError.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * As an AnimatedVisibilityScope extension it can only be called inside an AnimatedVisibility
 * content block, though the body uses nothing from that receiver.
 */
@Composable
private fun AnimatedVisibilityScope.AuthFormContent(
    turquesa: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    pantonLightCaps: FontFamily,
    scope: CoroutineScope,
    inputEmail: MutableState<String>,
    inputPassword: MutableState<String>,
    mensajeError: MutableState<String>,
    estaCargando: MutableState<Boolean>,
    esRegistroCorreo: MutableState<Boolean>,
    mostrarAuthCorreo: MutableState<Boolean>,
    coloresInputBase: TextFieldColors,
    procesarLoginExitoso: (Any) -> Unit
) {
    // widthIn comes before fillMaxWidth, so the form fills narrow screens but stops at 340 dp on
    // wide ones.
    Column(
        modifier = Modifier.widthIn(max = 340.dp).fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each keystroke replaces inputEmail.value, which recomposes the field. The email keyboard
        // type changes only the soft keyboard layout and does not check the text.
        OutlinedTextField(
            value = inputEmail.value, onValueChange = { inputEmail.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Correo Electrónico", fontFamily = pantonLightCaps) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true, colors = coloresInputBase
        )

        Spacer(modifier = Modifier.height(12.dp))

        // PasswordVisualTransformation masks only what is drawn, so inputPassword still holds the
        // plain text that onLogin receives.
        OutlinedTextField(
            value = inputPassword.value, onValueChange = { inputPassword.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Contraseña", fontFamily = pantonLightCaps) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true, colors = coloresInputBase
        )

        Spacer(modifier = Modifier.height(20.dp))

        // shadow comes before clip so the shadow can fall outside the rounded shape. clip comes
        // before background and clickable so the fill and the touch ripple share the 14 dp
        // corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .shadow(6.dp, RoundedCornerShape(14.dp), spotColor = turquesa.copy(alpha = 0.4f))
                .clip(RoundedCornerShape(14.dp))
                .background(turquesa)
                .clickable { onLogin(scope, inputEmail, inputPassword, mensajeError, estaCargando, procesarLoginExitoso, esRegistroCorreo) },
            contentAlignment = Alignment.Center
        ) {
            // The label follows esRegistroCorreo, and the same flag is passed to onLogin, so the
            // call gets the mode the button shows.
            Text(
                text = if (esRegistroCorreo.value) "CREAR CUENTA" else "INGRESAR",
                color = Color.Black, fontSize = 12.sp, fontFamily = pantonBlackCaps
            )
        }

        Spacer(modifier = Modifier.height(14.dp))

        // Fixed, non-interactive notice drawn at half the text colour's opacity.
        Text(
            text = "Registro de nuevas cuentas en mantenimiento",
            fontFamily = pantonBlackCaps, color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp,
            modifier = Modifier.padding(6.dp)
        )

        Spacer(modifier = Modifier.height(10.dp))

        // A tap sets mostrarAuthCorreo to false and empties mensajeError, so no old error is left
        // in the shared state. clip comes before clickable to round the ripple. padding comes
        // after clickable, which puts the 8 dp inside the touch area.
        Text(
            text = "Volver a inicio con Google",
            fontFamily = pantonBlackCaps, color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { mostrarAuthCorreo.value = false; mensajeError.value = "" }
                .padding(8.dp)
        )
    }
}
