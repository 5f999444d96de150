/*
 * Builds the app's root Compose tree. A one-shot startup request fetches the server status, which
 * may update shared date values, clear a removed user and raise an update dialog. It then moves
 * the session state from "verificando" to "principal" or "auth". A splash stays up until both its
 * animation has ended and that check has finished. In the main session a single string,
 * pantallaActual, decides which screen is visible: each screen sits in its own AnimatedVisibility
 * and saveable-state slot keyed by that string, and screens navigate by writing the string through
 * callbacks.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.bebel_black
import obtatec.composeapp.generated.resources.panton_blackcaps
import obtatec.composeapp.generated.resources.panton_lightcaps

/**
 * Root composable. The parameters pass through unchanged: gestorArchivos goes to EditorAgendas,
 * and the token and both callbacks go to PantallaAnuncios.
 */
@Composable
fun App(
    gestorArchivos: GestorArchivosLocales,
    tokenMeta: String,
    onIniciarLoginMeta: () -> Unit,
    onCerrarSesionMeta: () -> Unit
) {
    // Settings and CrmRepositorio are created once per App composition through remember. The
    // screens that receive them therefore share the same instances across every navigation step.
    val settings = remember { Settings() }
    val scope = rememberCoroutineScope()
    val crmRepositorio = remember { CrmRepositorio() }
    // The theme mode is kept as a plain string. "oscuro" and "claro" force a mode, and any other
    // value, including the starting "sistema", follows the device setting. PantallaPrincipal
    // changes it through onCambiarModoTema. Here esOscuro only colours the splash and the update
    // dialog.
    var modoTemaActual by remember { mutableStateOf("sistema") }
    val esOscuro = when (modoTemaActual) {
        "oscuro" -> true
        "claro" -> false
        else -> isSystemInDarkTheme()
    }

    // Session phases: "verificando" until the startup effect finishes, then "principal" or "auth".
    // Logging out from PantallaPrincipal sets "auth" again.
    var estadoSesion by remember { mutableStateOf("verificando") }
    // Read only while estadoSesion is "principal". It must equal one of the keys tested below,
    // otherwise no screen is visible.
    var pantallaActual by remember { mutableStateOf("principal") }
    // Destination handed to PantallaPerfil. onIrPerfil sets it together with the screen switch.
    var destinoPerfil by remember { mutableStateOf("") }

    // Estado para la actualización In-App (Slave Switch de tu JSON)
    var updateEsObligatorio by remember { mutableStateOf(false) }
    // Filled only when the server reports a newer version. Used for the dialog text and for the
    // download link.
    var updateVersionNube by remember { mutableStateOf("") }
    var updateUrl by remember { mutableStateOf("") }
    // Decides whether the update dialog is composed at all.
    var mostrarModalUpdate by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Verificación en FastAPI con el control de versión incluido
    LaunchedEffect(Unit) {
        // Any failure inside this block is swallowed, including connection errors and bodies that
        // fail to deserialize. The session state below is therefore still resolved and the splash
        // can end.
        try {
            // Protección contra espacios PSK y uso seguro de la URL
            val psk = secrets.psk.trim()
            // A new client is built for each check. ignoreUnknownKeys lets the response carry
            // fields that UpdateResponse does not declare without failing the parse.
            val client = HttpClient {
                install(ContentNegotiation) {
                    json(Json { ignoreUnknownKeys = true })
                }
            }
            // The inner try/finally closes the client on both success and failure before the outer
            // catch sees any exception.
            try {
            val responseConfig = client.get("${secrets.backendUrl.trim()}/api/app/check-status") {
                // The trimmed PSK travels as a header on this single request.
                header("X-App-Secret", psk)
            }

            // A non-200 reply changes nothing. The dates, the update check and the expulsion are
            // skipped, and the current global state is kept.
            if (responseConfig.status == HttpStatusCode.OK) {
                val data = responseConfig.body<UpdateResponse>()

                // Inyectar fechas globales calculadas en el servidor
                fechaHoyGlobal = data.hoy_str ?: fechaHoyGlobal
                // The Elvis operator keeps the previous global value when the server sends a null
                // date.
                fechaLimiteGlobal = data.limite_str ?: fechaLimiteGlobal

                // 1. Lógica de control de versiones (Slave Switch desde tu JSON Pages)
                val versionActualUsuario = 2 // ⚠️ Versión actual del código instalado en el celular

                // Worked example: with the installed value 2, a version_nube of 3 opens the
                // dialog, while 2 or lower leaves it closed.
                if (data.version_nube > versionActualUsuario) {
                    // Whether the dialog may be dismissed comes from the same response.
                    updateEsObligatorio = data.es_obligatorio
                    updateVersionNube = data.version_string
                    updateUrl = data.url_descarga
                    mostrarModalUpdate = true
                }

                // 2. Lógica original de auto-expulsión por usuarios eliminados
                if (datosUsuarioGlobal != null && data.expulsar_correos.contains(datosUsuarioGlobal!!.correo.lowercase())) {
                    // Only the stored email is lowercased, so an entry in expulsar_correos matches
                    // only if it is already lowercase. Clearing the user here makes the assignment
                    // below choose "auth".
                    datosUsuarioGlobal = null
                }
            }
            } finally {
                // Runs whether the request succeeded, returned another status or threw.
                client.close()
            }
        } catch (_: Exception) {}
        // Reached after success or any caught failure, so "verificando" always ends once the
        // effect completes. Example: with no stored user, or one just expelled, the result is
        // "auth".
        estadoSesion = if (datosUsuarioGlobal != null) "principal" else "auth"
    }

    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            // Set by the splash's completion callback. It is one of the two conditions for leaving
            // the splash.
            var animacionSplashCompletada by remember { mutableStateOf(false) }
            // El splash se mantiene hasta que termina su animación y la sesión deja de verificarse
            val mostrandoSplash = !animacionSplashCompletada || estadoSesion == "verificando"

            // If the animation ends first, the splash stays while estadoSesion is still
            // "verificando". If the request ends first, the splash keeps playing until its
            // callback fires.
            if (mostrandoSplash) {
                val bebelBlack = FontFamily(Font(Res.font.bebel_black))
                SplashAnimadoLousm(esOscuro, bebelBlack) { animacionSplashCompletada = true }
            } else {
                // "auth" renders PantallaAuth. Its success callback sets "principal" directly,
                // without running the startup check again.
                when (estadoSesion) {
                    "verificando" -> LoaderLousm(true)
                    "auth" -> PantallaAuth { estadoSesion = "principal" }
                    "principal" -> {
                        // When a screen's AnimatedVisibility removes it after exiting, its
                        // rememberSaveable values are kept under its key. They are restored when
                        // the screen is shown again.
                        val stateHolder = rememberSaveableStateHolder()
                        Box(modifier = Modifier.fillMaxSize()) {
                            // Secondary screens enter from the right edge ({ it } is the full
                            // width) and leave toward it. The slide lasts 380 ms, while the exit
                            // fade ends at 300 ms.
                            val animEntradaSecundaria = slideInHorizontally(tween(380, easing = FastOutSlowInEasing)) { it } +
                                    fadeIn(tween(380))
                            val animSalidaSecundaria = slideOutHorizontally(tween(380, easing = FastOutSlowInEasing)) { it } +
                                    fadeOut(tween(300))
                            // The main screen moves the opposite way, out to the left and back
                            // from the left. Because both screens animate together, a switch reads
                            // as a single push motion.
                            val animEntradaPrincipal = slideInHorizontally(tween(380, easing = FastOutSlowInEasing)) { -it } +
                                    fadeIn(tween(380))
                            val animSalidaPrincipal = slideOutHorizontally(tween(380, easing = FastOutSlowInEasing)) { -it } +
                                    fadeOut(tween(300))

                            // Each block compares pantallaActual with one distinct string, so at
                            // most one is visible at a time. A screen being hidden finishes its
                            // exit animation before it leaves composition.
                            AnimatedVisibility(
                                visible = pantallaActual == "principal",
                                enter = animEntradaPrincipal,
                                exit = animSalidaPrincipal
                            ) {
                                // The key equals the screen name, so the saved state of different
                                // screens never mixes.
                                stateHolder.SaveableStateProvider("principal") {
                                    // onIrPerfil sets destinoPerfil before switching, so
                                    // PantallaPerfil receives it on its first composition.
                                    // onCerrarSesion changes only estadoSesion and leaves
                                    // pantallaActual as it is.
                                    PantallaPrincipal(
                                        scope = scope,
                                        settings = settings,
                                        modoTema = modoTemaActual,
                                        onCambiarModoTema = { modoTemaActual = it },
                                        onNavegar = { pantallaActual = it },
                                        onIrPerfil = { destino ->
                                            destinoPerfil = destino
                                            pantallaActual = "perfil"
                                        },
                                        onCerrarSesion = { estadoSesion = "auth" }
                                    )
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "materiales",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("materiales") {
                                    // Every secondary screen's back callback returns to
                                    // "principal", except the agenda editor's.
                                    PantallaMateriales(onVolver = { pantallaActual = "principal" })
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "perfil",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("perfil") {
                                    PantallaPerfil(
                                        destino = destinoPerfil,
                                        onVolver = { pantallaActual = "principal" }
                                    )
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "certificados",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("certificados") {
                                    PantallaCertificados(onVolver = { pantallaActual = "principal" })
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "crm_whatsapp",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("crm_whatsapp") {
                                    // Receives the repository instance remembered at the top of
                                    // App.
                                    PantallaCrmWhatsapp(
                                        crmRepositorio = crmRepositorio,
                                        onVolver = { pantallaActual = "principal" }
                                    )
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "admin_panel",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("admin_panel") {
                                    PantallaAdminPanel(onVolver = { pantallaActual = "principal" })
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "anuncios",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("anuncios") {
                                    // Receives App's token and callbacks exactly as passed in.
                                    PantallaAnuncios(
                                        onIniciarLoginMeta = onIniciarLoginMeta,
                                        onCerrarSesionMeta = onCerrarSesionMeta,
                                        tokenMeta = tokenMeta,
                                        onVolver = { pantallaActual = "principal" }
                                    )
                                }
                            }

                            // Remembered inside the Box, so it survives navigation between
                            // screens. It starts again at DOCENTE_PRIMARIA whenever the
                            // "principal" branch is newly composed.
                            var tipoAgendaActiva by remember { mutableStateOf(TipoAgenda.DOCENTE_PRIMARIA) }

                            AnimatedVisibility(
                                visible = pantallaActual == "productos",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("productos") {
                                    // onAbrirEditor stores the chosen type before navigating, so
                                    // EditorAgendas reads the new value as soon as it appears.
                                    PantallaProductos(
                                        onAbrirEditor = { tipo ->
                                            tipoAgendaActiva = tipo
                                            pantallaActual = "editor_agendas"
                                        },
                                        onVolver = { pantallaActual = "principal" }
                                    )
                                }
                            }
                            AnimatedVisibility(
                                visible = pantallaActual == "editor_agendas",
                                enter = animEntradaSecundaria,
                                exit = animSalidaSecundaria
                            ) {
                                stateHolder.SaveableStateProvider("editor_agendas") {
                                    // Back returns to "productos" rather than "principal", which
                                    // gives this path two levels.
                                    EditorAgendas(
                                        tipoAgenda = tipoAgendaActiva,
                                        gestorArchivos = gestorArchivos,
                                        scope = scope,
                                        onVolver = { pantallaActual = "productos" }
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Composed outside the session branch, so a newer version can show the dialog over the
            // splash or the auth screen.
            if (mostrarModalUpdate) {
                // The colours follow esOscuro, the same light or dark choice the splash uses.
                val cardBg = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
                val textoClaro = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
                val textoPrincipal = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
                val bordeColor = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
                val colorTurquesa = ColoresLousm.turquesa

                val pantonBlackCapsFont = FontFamily(Font(Res.font.panton_blackcaps))
                val pantonLightCapsFont = FontFamily(Font(Res.font.panton_lightcaps))

                // For a mandatory update, all three ways out are disabled: the dismiss request,
                // the back press and the outside click. The dialog then stays up for as long as
                // mostrarModalUpdate is true.
                Dialog(
                    onDismissRequest = { if (!updateEsObligatorio) mostrarModalUpdate = false },
                    properties = DialogProperties(
                        dismissOnBackPress = !updateEsObligatorio,
                        dismissOnClickOutside = !updateEsObligatorio,
                        usePlatformDefaultWidth = false
                    )
                ) {
                    // With usePlatformDefaultWidth off, this Box fills the window and draws its
                    // own 70% black backdrop, leaving 30 dp of padding around the card.
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(30.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth().clip(bes).background(cardBg).border(1.dp, bordeColor, bes).padding(28.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text("ACTUALIZACIÓN SOLNORIO", fontFamily = pantonBlackCapsFont, fontWeight = FontWeight.Bold, color = colorTurquesa, fontSize = 16.sp, textAlign = TextAlign.Center)
                            Spacer(modifier = Modifier.height(12.dp))
                            // Shows version_string from the server, not the numeric version_nube
                            // used in the comparison.
                            Text("Versión ${updateVersionNube} disponible", fontFamily = pantonLightCapsFont, color = textoPrincipal, fontSize = 14.sp, fontWeight = FontWeight.Bold)

                            Spacer(modifier = Modifier.height(8.dp))
                            // The message is chosen by the mandatory flag received with the
                            // version.
                            Text(
                                text = if (updateEsObligatorio)
                                    "Es obligatorio descargar la versión más reciente para seguir cursando."
                                else
                                    "Actualiza para descargar tus carnets, docentes y agendas en PDF.",
                                fontFamily = pantonLightCapsFont, color = textoClaro, fontSize = 11.sp, textAlign = TextAlign.Center, lineHeight = 17.sp
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // Opens the server-provided URL through the platform URI handler. The
                            // dialog stays open after the click.
                            Button(
                                onClick = { uriHandler.openUri(updateUrl) },
                                modifier = Modifier.fillMaxWidth().height(48.dp).clip(bes),
                                colors = ButtonDefaults.buttonColors(containerColor = colorTurquesa, contentColor = Color.White),
                                shape = bes, border = BorderStroke(1.dp, textoPrincipal)
                            ) { Text("DESCARGAR ACTUALIZACIÓN", fontFamily = pantonBlackCapsFont, fontWeight = FontWeight.Black, fontSize = 11.sp) }

                            // Only optional updates get a button that closes the dialog.
                            if (!updateEsObligatorio) {
                                Spacer(modifier = Modifier.height(12.dp))
                                TextButton(onClick = { mostrarModalUpdate = false }) { Text("En otro momento", fontFamily = pantonLightCapsFont, color = textoPrincipal, fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                            }
                        }
                    }
                }
            }
        }
    }
}
