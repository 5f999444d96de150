/*
 * Renders the sign-in screen: a logo, an error line, a first panel with a Google button on desktop
 * and an e-mail button, and a second panel whose e-mail and password fields either sign in or
 * create an account. Each piece of state lives in a remembered holder; the UI reads it through a
 * delegated var, while the holder itself goes to top-level helpers so they can read and write the
 * same values from coroutines on the screen's scope. Both login paths hand their result to
 * procesarLoginExitoso. A profile modal, shown while mostrarModalRegistro is true, gathers name,
 * country, WhatsApp number, e-mail and business before registrarTelefonoYEntrar runs, and a loader
 * covers the screen while estaCargando is true.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.icon3d
import obtatec.composeapp.generated.resources.panton_blackcaps
import obtatec.composeapp.generated.resources.panton_lightcaps

/**
 * Builds the whole authentication screen; onLoginExitoso is not called here directly but is handed
 * to the login and registration handlers.
 */
@Composable
fun PantallaAuth(onLoginExitoso: () -> Unit) {
    // This scope belongs to the composition, so coroutines launched from the buttons are cancelled
    // if PantallaAuth leaves the screen.
    val scope = rememberCoroutineScope()

    // --- ESTADOS ---
    val mostrarModalRegistroEstado = remember { mutableStateOf(false) }
    var mostrarModalRegistro by mostrarModalRegistroEstado
    val estaCargandoEstado = remember { mutableStateOf(false) }
    var estaCargando by estaCargandoEstado
    val nombreEstado = remember { mutableStateOf("") }
    var nombre by nombreEstado
    val telefonoEstado = remember { mutableStateOf("") }
    var telefono by telefonoEstado
    val negocioEstado = remember { mutableStateOf("") }
    var negocio by negocioEstado
    val emailUsuarioEstado = remember { mutableStateOf("") }
    var emailUsuario by emailUsuarioEstado
    // Starts on the country named "Venezuela"; if the list has no such entry, the first country is
    // used, and an empty list would make first() throw.
    val paisSeleccionadoEstado = remember { mutableStateOf(ListaPaises.todos.find { p -> p.nombre == "Venezuela" } ?: ListaPaises.todos.first()) }
    var paisSeleccionado by paisSeleccionadoEstado
    val mensajeErrorEstado = remember { mutableStateOf("") }
    var mensajeError by mensajeErrorEstado
    // Only this composable toggles mostrarAuthCorreo, so it is delegated directly and no separate
    // holder is kept.
    var mostrarAuthCorreo by remember { mutableStateOf(false) }
    val esRegistroCorreoEstado = remember { mutableStateOf(false) }
    var esRegistroCorreo by esRegistroCorreoEstado
    val inputEmailEstado = remember { mutableStateOf("") }
    var inputEmail by inputEmailEstado
    val inputPasswordEstado = remember { mutableStateOf("") }
    var inputPassword by inputPasswordEstado

    // --- LOGICA DE TEMA ---
    val esOscuro = LocalTemaOscuro.current
    // Every themed color is picked once per composition from LocalTemaOscuro; only turquesa is the
    // same in both themes.
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val turquesa = ColoresLousm.turquesa

    // --- TIPOGRAFÍA PANTON ---
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val pantonLightCaps = FontFamily(Font(Res.font.panton_lightcaps))

    // --- DETECCIÓN DE DESKTOP ---
    val esDesktop = remember { getPlatform().name.contains("Desktop", ignoreCase = true) }

    LaunchedEffect(Unit) {
        scope.launch(Dispatchers.IO) {
        }
    }

    // One color set is shared by every text field on the screen and in the modal; unfocused
    // borders use the text color at 30% alpha and unfocused labels at 50%.
    val coloresInputBase = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colorTexto,
        unfocusedTextColor = colorTexto,
        cursorColor = turquesa,
        focusedBorderColor = turquesa,
        unfocusedBorderColor = colorTexto.copy(alpha = 0.3f),
        focusedLabelColor = turquesa,
        unfocusedLabelColor = colorTexto.copy(alpha = 0.5f)
    )

    // The state holders are passed, so the lambda writes the current email, loading and modal
    // state even though it is only rebuilt when scope or onLoginExitoso changes.
    val procesarLoginExitoso: (String) -> Unit = remember(scope, onLoginExitoso) {
        { uid -> manejarLoginExitoso(scope, emailUsuarioEstado, onLoginExitoso, estaCargandoEstado, mostrarModalRegistroEstado, uid) }
    }

    // Box draws its children in order, so the login column sits at the bottom, the profile modal
    // above it and the loader on top of both.
    Box(modifier = Modifier.fillMaxSize().background(colorFondo), contentAlignment = Alignment.Center) {
        // The column is at most 380dp wide; on narrower windows it fills the width, less 24dp of
        // padding on each side.
        Column(
            modifier = Modifier.widthIn(max = 380.dp).fillMaxWidth().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(Res.drawable.icon3d),
                contentDescription = "Logo TrueWin 3D",
                modifier = Modifier.size(140.dp)
            )

            Spacer(Modifier.height(36.dp))

            // An empty string means there is no error, so the line takes no space until a message
            // is set.
            if (mensajeError.isNotEmpty()) {
                Text(
                    text = mensajeError,
                    color = Color.Red,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 16.dp),
                    fontFamily = pantonLightCaps,
                    fontWeight = FontWeight.Bold
                )
            }

            // This panel and the e-mail panel below depend on the same flag with opposite values,
            // so outside of the animations exactly one of them is visible.
            androidx.compose.animation.AnimatedVisibility(visible = !mostrarAuthCorreo) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (esDesktop) {
                        Button(
                            // The Google flow runs on IO: the browser opens and the local port
                            // waits for the e-mail; on success the e-mail goes to the login handler.
                            onClick = { lanzarLoginGoogle(scope, estaCargandoEstado, mensajeErrorEstado, procesarLoginExitoso) },
                            modifier = Modifier.fillMaxWidth().height(55.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(Color.White, colorTexto)
                        ) { Text("Entrar con Google (Web)", fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps) }
                    }

                    // This spacer is shown even when the Google button is hidden, leaving a 16dp
                    // gap above the e-mail button on non-desktop platforms.
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = { mostrarAuthCorreo = true },
                        modifier = Modifier.fillMaxWidth().height(55.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = colorTarjeta, contentColor = colorTexto)
                    ) { Text("Iniciar con Correo", fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps) }
                }
            }

            androidx.compose.animation.AnimatedVisibility(visible = mostrarAuthCorreo) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Field contents are remembered at screen level, so leaving with "Volver" and
                    // coming back keeps what was typed.
                    OutlinedTextField(
                        value = inputEmail, onValueChange = { inputEmail = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("Email", fontFamily = pantonLightCaps) },
                        colors = coloresInputBase, singleLine = true
                    )
                    Spacer(Modifier.height(12.dp))
                    // PasswordVisualTransformation only masks what is drawn; inputPassword still
                    // holds the plain text that goes to submitLogin.
                    OutlinedTextField(
                        value = inputPassword, onValueChange = { inputPassword = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("Contraseña", fontFamily = pantonLightCaps) },
                        visualTransformation = PasswordVisualTransformation(),
                        colors = coloresInputBase, singleLine = true
                    )

                    Spacer(Modifier.height(24.dp))

                    Button(
                        // Empty fields get their message; otherwise the toggle chooses between
                        // creating an account and signing in with the same two fields, and a
                        // refused attempt shows its error and clears the loader.
                        onClick = {
                            PantallaAuth.submitLogin(scope, inputEmailEstado, inputPasswordEstado, mensajeErrorEstado, estaCargandoEstado, procesarLoginExitoso, esRegistroCorreoEstado)
                        },
                        modifier = Modifier.fillMaxWidth().height(55.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = turquesa, contentColor = Color.White)
                    ) {
                        // The label follows the mode flag, which submitLogin receives as
                        // esRegistroCorreoEstado.
                        Text(
                            if (esRegistroCorreo) "Crear Cuenta" else "Entrar",
                            fontWeight = FontWeight.Bold,
                            fontFamily = pantonBlackCaps
                        )
                    }

                    Spacer(Modifier.height(12.dp))
                    // Switching mode keeps both fields as they are, so the same e-mail and
                    // password can be resent in the other mode.
                    TextButton(onClick = { esRegistroCorreo = !esRegistroCorreo }) {
                        Text(if (esRegistroCorreo) "¿Ya tienes cuenta? Ingresa" else "¿No tienes cuenta? Regístrate",
                            color = turquesa, fontFamily = pantonLightCaps)
                    }
                    // Going back hides the e-mail panel only; the inputs, the mode and any error
                    // message stay as they are.
                    TextButton(onClick = { mostrarAuthCorreo = false }) {
                        Text("Volver", color = colorTexto, fontFamily = pantonLightCaps)
                    }
                }
            }
        }

        // The empty onDismiss does nothing, so the modal's visibility depends only on
        // mostrarModalRegistro, whose holder is passed to the login and registration handlers.
        CustomModal(mostrar = mostrarModalRegistro, titulo = "Completa tu Perfil", onDismiss = {}) {
            Column(verticalArrangement = Arrangement.spacedBy(15.dp)) {
                OutlinedTextField(
                    value = nombre, onValueChange = { nombre = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Nombre completo", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )

                // The country picker and the phone field share one row, so the chosen prefix sits
                // right beside the number.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The menu's open state is local to the modal content and is reset to closed
                    // if this content leaves the composition.
                    var expandirPaises by remember { mutableStateOf(false) }

                    Box {
                        Box(
                            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(10.dp))
                                .clickable { expandirPaises = true },
                            contentAlignment = Alignment.Center
                        ) {
                            // The square shows only the selected country's flag, with its name as
                            // the content description.
                            Image(painterResource(paisSeleccionado.bandera), contentDescription = paisSeleccionado.nombre, modifier = Modifier.size(28.dp))
                        }
                        DropdownMenu(
                            expanded = expandirPaises, onDismissRequest = { expandirPaises = false },
                            modifier = Modifier.heightIn(max = 300.dp)
                        ) {
                            Column {
                                // Each country appears as its name with its prefix in parentheses;
                                // choosing one replaces paisSeleccionado and closes the menu in a
                                // single click.
                                ListaPaises.todos.forEach { pais ->
                                    DropdownMenuItem(
                                        text = { Text("${pais.nombre} (${pais.prefijo})", fontFamily = pantonLightCaps) },
                                        leadingIcon = { Image(painterResource(pais.bandera), contentDescription = null, modifier = Modifier.size(20.dp)) },
                                        onClick = { paisSeleccionado = pais; expandirPaises = false }
                                    )
                                }
                            }
                        }
                    }
                    // weight(1f) gives the phone field whatever width remains after the 56dp
                    // picker and the 8dp gap.
                    OutlinedTextField(
                        value = telefono, onValueChange = { telefono = it },
                        modifier = Modifier.weight(1f), label = { Text("WhatsApp", fontFamily = pantonLightCaps) },
                        colors = coloresInputBase, placeholder = { Text("412...") }
                    )
                }

                // This e-mail is kept apart from inputEmail; its holder is also what
                // manejarLoginExitoso receives.
                OutlinedTextField(
                    value = emailUsuario, onValueChange = { emailUsuario = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Correo", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )
                // The business field is not checked by the validation below, so it may be left
                // empty.
                OutlinedTextField(
                    value = negocio, onValueChange = { negocio = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Negocio (Opcional)", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )

                // The screen's error line sits behind the modal, so the modal shows the message too
                if (mensajeError.isNotEmpty()) {
                    Text(text = mensajeError, color = Color.Red, fontSize = 12.sp, fontFamily = pantonLightCaps, fontWeight = FontWeight.Bold)
                }

                // Validation only needs a name of at least three characters and a non-empty phone:
                // "Al" with any number fails, "Ana" with "4121234567" passes. The e-mail and
                // business fields are not checked, and spaces count as characters.
                Button(
                    onClick = {
                        if (nombre.length < 3 || telefono.isEmpty()) {
                            // While the modal is open, this message appears in the modal's own
                            // error line above.
                            mensajeError = "Faltan datos importantes"
                        } else {
                            // The loader is raised before the coroutine starts, so it is visible
                            // at once; this branch never lowers it, and the holder goes to
                            // registrarTelefonoYEntrar.
                            estaCargando = true
                            // The country prefix (with its "+") is joined to the number without a
                            // leading 0: "+58" and 04121234567 give +584121234567. Unlike the
                            // login paths, this launch passes no Dispatchers.IO, so it runs on the
                            // scope's default dispatcher.
                            scope.launch {
                                // Holders rather than values are passed, so the suspend function
                                // sees the fields as they are when it runs and can write the
                                // error, loading and modal flags back.
                                registrarTelefonoYEntrar(onLoginExitoso, telefonoEstado, paisSeleccionadoEstado, emailUsuarioEstado, mensajeErrorEstado, estaCargandoEstado, nombreEstado, negocioEstado, mostrarModalRegistroEstado)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = turquesa)
                ) { Text("Finalizar", fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps) }
            }
        }

        // The loader is the last child of the Box, so when shown it is drawn above the login
        // column and the open modal.
        LoaderLousm(mostrar = estaCargando)
    }
}
