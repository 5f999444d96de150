/*
 * Builds a form whose fields write every edit straight into MutableState holders owned by the
 * caller, so each keystroke triggers recomposition and the caller sees the current name, phone and
 * country. The same holders, along with the scope and the success callback, are handed unchanged
 * to guardarYEntrar when the button is tapped. The loading, email and business holders are never
 * read here and are only passed through.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Registration form of the auth screen: name, phone with country, error message
// and the save button, which is enabled only when name and phone are not blank.
@Composable
private fun PantallaAuthFormulario(
    coloresInputBase: TextFieldColors,
    turquesa: Color,
    scope: CoroutineScope,
    onLoginExitoso: () -> Unit,
    nombre: MutableState<String>,
    pantonLightCaps: FontFamily,
    telefono: MutableState<String>,
    paisSeleccionado: MutableState<Pais>,
    mensajeError: MutableState<String>,
    mostrarModalRegistro: MutableState<Boolean>,
    estaCargando: MutableState<Boolean>,
    emailUsuario: MutableState<String>,
    negocio: MutableState<String>,
    pantonBlackCaps: FontFamily
) {
    // widthIn before fillMaxWidth caps the form at 420dp on wide screens while still filling
    // narrower ones.
    Column(
        modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth().padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(value = nombre.value, onValueChange = { nombre.value = it }, label = { Text("¿CÓMO TE LLAMAS?", fontFamily = pantonLightCaps, color = Color.Gray, fontSize = 9.sp) }, modifier = Modifier.fillMaxWidth(), colors = coloresInputBase)
        Spacer(modifier = Modifier.height(10.dp))
        // The phone field receives the current number and country, and its two callbacks write the
        // new values back into telefono and paisSeleccionado.
        CampoTelefonoLousm(valor = telefono.value, onValorCambiado = { telefono.value = it }, paisActual = paisSeleccionado.value, onPaisCambiado = { paisSeleccionado.value = it })
        Spacer(modifier = Modifier.height(20.dp))
        // Both conditions must hold for the message to appear: a non-empty message with
        // mostrarModalRegistro false stays hidden. Because isNotEmpty is used rather than
        // isNotBlank, a message made only of spaces still shows.
        if (mensajeError.value.isNotEmpty() && mostrarModalRegistro.value) {
            Text(text = mensajeError.value, color = Color.Red, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))
        }
        // The background and the clickable use the same blank check so that a grey button is also
        // inert. For example, name "Ana" with phone "   " gives grey at 30% alpha, and taps are
        // ignored.
        Box(
            modifier = Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(14.dp)).background(if (nombre.value.isNotBlank() && telefono.value.isNotBlank()) turquesa else Color.Gray.copy(alpha = 0.3f)).clickable(enabled = nombre.value.isNotBlank() && telefono.value.isNotBlank()) {
                // The MutableState holders themselves are passed, not their values, so
                // guardarYEntrar can both read and update them.
                guardarYEntrar(scope, estaCargando, mensajeError, onLoginExitoso, telefono, paisSeleccionado, emailUsuario, nombre, negocio, mostrarModalRegistro)
            },
            contentAlignment = Alignment.Center
        ) {
            Text(text = "GUARDAR Y ENTRAR", fontFamily = pantonBlackCaps, fontSize = 12.sp, color = Color.Black)
        }
    }
}
