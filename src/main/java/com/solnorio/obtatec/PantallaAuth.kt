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

@Composable
fun PantallaAuth(onLoginExitoso: () -> Unit) {
    val scope = rememberCoroutineScope()

    // --- ESTADOS ---
    var mostrarModalRegistro by remember { mutableStateOf(false) }
    var estaCargando by remember { mutableStateOf(false) }
    var nombre by remember { mutableStateOf("") }
    var telefono by remember { mutableStateOf("") }
    var negocio by remember { mutableStateOf("") }
    var emailUsuario by remember { mutableStateOf("") }
    // Venezuela is the default country if it is in the list, otherwise the first entry; first()
    // throws if the list is empty.
    var paisSeleccionado by remember { mutableStateOf(ListaPaises.todos.find { p -> p.nombre == "Venezuela" } ?: ListaPaises.todos.first()) }
    var mensajeError by remember { mutableStateOf("") }
    var mostrarAuthCorreo by remember { mutableStateOf(false) }
    var esRegistroCorreo by remember { mutableStateOf(false) }
    var inputEmail by remember { mutableStateOf("") }
    var inputPassword by remember { mutableStateOf("") }

    // --- LOGICA DE TEMA ---
    val esOscuro = LocalTemaOscuro.current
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

    // One colour set is shared by every text field on the screen and in the modal, so they all
    // follow the theme together.
    val coloresInputBase = OutlinedTextFieldDefaults.colors(
        focusedTextColor = colorTexto,
        unfocusedTextColor = colorTexto,
        cursorColor = turquesa,
        focusedBorderColor = turquesa,
        unfocusedBorderColor = colorTexto.copy(alpha = 0.3f),
        focusedLabelColor = turquesa,
        unfocusedLabelColor = colorTexto.copy(alpha = 0.5f)
    )

    // Delegated state is read through its holder, so the lambda passes the current email, loading
    // and modal values at call time even though it is only rebuilt when scope or onLoginExitoso
    // changes.
    val procesarLoginExitoso: (String) -> Unit = remember(scope, onLoginExitoso) {
        { uid -> scope.procesarInicioSesión(emailUsuario, estaCargando, mostrarModalRegistro, uid, onLoginExitoso) }
    }

    // The width is capped at 380 dp, so on wide desktop windows the form stays a centred column.
    Box(modifier = Modifier.fillMaxSize().background(colorFondo), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth().widthIn(max = 380.dp).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(Res.drawable.icon3d),
                contentDescription = "Logo TrueWin 3D",
                modifier = Modifier.size(140.dp)
            )

            Spacer(Modifier.height(36.dp))

            // The error line takes up space only while a message is set. It is cleared before each
            // email attempt.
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

            // This block and the email form below use opposite values of the same flag, so only
            // one of them is visible at a time.
            androidx.compose.animation.AnimatedVisibility(visible = !mostrarAuthCorreo) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    if (esDesktop) {
                        Button(
                            onClick = {
                                estaCargando = true
                                scope.launch(Dispatchers.IO) {
                                    // The Google flow runs on IO. On success only the first
                                    // element of the pair is used, as the uid. On null the loader
                                    // is cleared and an error is shown.
                                    val info = obtenerDatosGoogle()
                                    if (info != null) procesarLoginExitoso(info.first)
                                    else { mensajeError = "Error en navegador externo"; estaCargando = false }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(55.dp),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(Color.White, colorTexto)
                        ) { Text("Entrar con Google (Web)", fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps) }
                    }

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
                    OutlinedTextField(
                        value = inputEmail, onValueChange = { inputEmail = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("Email", fontFamily = pantonLightCaps) },
                        colors = coloresInputBase, singleLine = true
                    )
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = inputPassword, onValueChange = { inputPassword = it },
                        modifier = Modifier.fillMaxWidth(), label = { Text("Contraseña", fontFamily = pantonLightCaps) },
                        visualTransformation = PasswordVisualTransformation(),
                        colors = coloresInputBase, singleLine = true
                    )

                    Spacer(Modifier.height(24.dp))

                    Button(
                        onClick = {
                            estaCargando = true
                            mensajeError = ""
                            scope.launch(Dispatchers.IO) {
                                try {
                                    // The toggle chooses between creating an account and signing
                                    // in with the same two fields. Both calls return a Result, so
                                    // their failures go through onFailure; anything thrown outside
                                    // the Result is caught below.
                                    val res = if (esRegistroCorreo)
                                        registrarUsuarioEmail(inputEmail, inputPassword)
                                    else
                                        loginUsuarioEmail(inputEmail, inputPassword)

                                    res.onSuccess { procesarLoginExitoso(it) }
                                        .onFailure {
                                            // A failure without a message falls back to a generic
                                            // credentials text. The loader is only cleared on
                                            // failure; on success the login handler takes over.
                                            mensajeError = it.message ?: "Error de credenciales"
                                            estaCargando = false
                                        }
                                } catch (e: Exception) {
                                    // Any exception thrown here is reported as a connection error,
                                    // whatever its cause.
                                    mensajeError = "Error de conexión"
                                    estaCargando = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(55.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = turquesa, contentColor = Color.White)
                    ) {
                        Text(
                            if (esRegistroCorreo) "Crear Cuenta" else "Entrar",
                            fontWeight = FontWeight.Bold,
                            fontFamily = pantonBlackCaps
                        )
                    }

                    Spacer(Modifier.height(12.dp))
                    // Switching mode changes only the labels and which call the main button makes;
                    // the inputs are kept.
                    TextButton(onClick = { esRegistroCorreo = !esRegistroCorreo }) {
                        Text(if (esRegistroCorreo) "¿Ya tienes cuenta? Ingresa" else "¿No tienes cuenta? Regístrate",
                            color = turquesa, fontFamily = pantonLightCaps)
                    }
                    // Going back only hides the form; the email and password typed so far are
                    // kept.
                    TextButton(onClick = { mostrarAuthCorreo = false }) {
                        Text("Volver", color = colorTexto, fontFamily = pantonLightCaps)
                    }
                }
            }
        }

        // The empty onDismiss means the profile modal cannot be closed by dismissing it; Finalizar
        // is the only way out.
        CustomModal(show = mostrarModalRegistro, title = "Completa tu Perfil", onDismiss = {}) {
            Column(verticalArrangement = Arrangement.spacedBy(15.dp)) {
                OutlinedTextField(
                    value = nombre, onValueChange = { nombre = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Nombre completo", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )

                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This expanded state lives inside the modal row, so it is kept separately
                    // from the screen-level state above.
                    var expandirPaises by remember { mutableStateOf(false) }

                    Box {
                        Box(
                            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(10.dp))
                                .clickable { expandirPaises = true },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(paisSeleccionado.bandera, fontSize = 24.sp)
                        }
                        DropdownMenu(
                            expanded = expandirPaises, onDismissRequest = { expandirPaises = false },
                            modifier = Modifier.heightIn(max = 300.dp)
                        ) {
                            Column {
                                ListaPaises.todos.forEach { pais ->
                                    DropdownMenuItem(
                                        text = { Text("${pais.bandera}  ${pais.nombre} (+${pais.prefijo})", fontFamily = pantonLightCaps) },
                                        onClick = { paisSeleccionado = pais; expandirPaises = false }
                                    )
                                }
                            }
                        }
                    }
                    // The weight gives the phone field the width left over after the 56 dp flag
                    // box and the 8 dp gap.
                    OutlinedTextField(
                        value = telefono, onValueChange = { telefono = it },
                        modifier = Modifier.weight(1f), label = { Text("WhatsApp", fontFamily = pantonLightCaps) },
                        colors = coloresInputBase, placeholder = { Text("412...") }
                    )
                }

                OutlinedTextField(
                    value = emailUsuario, onValueChange = { emailUsuario = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Correo", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )
                OutlinedTextField(
                    value = negocio, onValueChange = { negocio = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Negocio (Opcional)", fontFamily = pantonLightCaps) },
                    colors = coloresInputBase
                )

                Button(
                    onClick = {
                        if (nombre.length < 3 || telefono.isEmpty()) {
                            mensajeError = "Faltan datos importantes"
                        } else {
                            estaCargando = true
                            // The prefix is joined to the number without a "+" or separator: a
                            // prefix of 58 and 4121234567 gives 584121234567, while the dropdown
                            // shows "+58".
                            val tlfFull = "${paisSeleccionado.prefijo}$telefono"
                            // Unlike the login paths, this launch passes no Dispatchers.IO, so it
                            // runs on the scope's default dispatcher.
                            scope.launch {
                                guardarUsuarioEnBD(emailUsuario, null, "", nombre, tlfFull, negocio, "", onLoginExitoso)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = turquesa)
                ) { Text("Finalizar", fontWeight = FontWeight.Bold, fontFamily = pantonBlackCaps) }
            }
        }

        // As the last child of the Box, the loader is drawn above the form and the modal.
        LoaderLousm(isVisible = estaCargando)
    }
}
