/*
 * Root composable of the app: it resolves the theme from a saved setting, checks the signed-in
 * user's profile to decide whether to show a loading spinner, the auth screen or the main screens,
 * and shows update dialogs. Session and navigation are plain strings held in remembered state:
 * estadoSesion starts as "verificando" and becomes "auth" or "principal", and pantallaActual picks
 * between the profile and the home screen. The update flow has two paths. On desktop, a one-time
 * check at startup drives a CustomModal. After login, or when forced from the profile, a cloud
 * version check fills shared state holders and then sets the flag that shows the update dialog.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.Density
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps
import obtatec.composeapp.generated.resources.panton_lightcaps
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Version sent to verificarVersionNube to compare with the cloud release, and shown in the profile
 * as the internal version.
 */
const val VERSION_INTERNA_APP = "1.0.39"

/**
 * rutaDesdePush is applied only once the session is "principal"; onRutaConsumida runs right after,
 * so the caller can clear the route.
 */
@Composable
fun App(
    crmRepositorio: CrmRepositorio,
    tokenMeta: String?,
    rutaDesdePush: String? = null,
    onRutaConsumida: () -> Unit = {},
    onIniciarLoginMeta: () -> Unit,
    onCerrarSesionMeta: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val ktorClient = remember { HttpClient() }
    val gestorArchivos = rememberGestorArchivosLocales()

    // Variables de estado para las Actualizaciones comunes
    var actualizacionDisponible by remember { mutableStateOf<InfoActualizacionRemota?>(null) }
    // The MutableState object itself is kept so it can be handed to NuevaVersionContent, which can
    // write it, while the delegated var below reads the same state.
    val descargandoActualizacionEstado = remember { mutableStateOf(false) }
    var descargandoActualizacion by descargandoActualizacionEstado
    val progresoDescargaActualizacionEstado = remember { mutableStateOf(0f) }

    // Computed once; any platform name containing "Desktop", in any letter case, counts as
    // desktop.
    val esDesktop = remember { getPlatform().name.contains("Desktop", ignoreCase = true) }

    // --- LÓGICA DE TEMA DINÁMICO FIJO --- 
    val settings = remember { Settings() }
    var modoTemaActual by remember {
        // An unknown saved value makes valueOf throw, and runCatching falls back to SISTEMA; for
        // example, "AZUL" gives SISTEMA.
        val guardado = settings.getString("modo_tema", "SISTEMA")
        mutableStateOf(
            runCatching { ModoTema.valueOf(guardado) }.getOrDefault(ModoTema.SISTEMA)
        )
    }

    // Escuchador nativo del tema del sistema en escritorio
    val sistemaEsOscuro = if (esDesktop) observarTemaSistemaDesktop() else isSystemInDarkTheme()

    // Only SISTEMA follows the platform theme; CLARO and OSCURO force light or dark regardless of
    // it.
    val esOscuro = when (modoTemaActual) {
        ModoTema.SISTEMA -> sistemaEsOscuro
        ModoTema.CLARO -> false
        ModoTema.OSCURO -> true
    }
    // -------------------------------------

    val estadoSesionEstado = remember { mutableStateOf("verificando") }
    // Values in use are "verificando", "auth" and "principal"; any value other than the first two
    // renders the main screens.
    var estadoSesion by estadoSesionEstado
    val pantallaActualEstado = remember { mutableStateOf("principal") }
    var pantallaActual by pantallaActualEstado

    val uriHandler = LocalUriHandler.current
    // Captured so the provider below can rebuild Density with the same density but a fontScale of
    // 1f.
    val densidadActual = LocalDensity.current

    // Estado para controlar el Modal de Actualización en Android
    val mostrarModalUpdateEstado = remember { mutableStateOf(false) }
    // These holders are passed whole to TarjetaActualizacion, so the card can read and change the
    // version, URL, obligatory flag and its own visibility.
    var mostrarModalUpdate by mostrarModalUpdateEstado
    val updateEsObligatorioEstado = remember { mutableStateOf(false) }
    var updateEsObligatorio by updateEsObligatorioEstado
    val updateUrlEstado = remember { mutableStateOf("") }
    var updateUrl by updateUrlEstado
    val updateVersionNubeEstado = remember { mutableStateOf("") }
    var updateVersionNube by updateVersionNubeEstado
    // Estado para manejar qué pestaña del perfil debe estar activa
    val destinoPerfil by remember { mutableStateOf("perfil") }

    // Runs once, and only on desktop; sincronizarUrlsExternos is called before VersionDesktop is
    // read. A null result leaves the desktop modal hidden.
    LaunchedEffect(Unit) {
        // --- CHEQUEO ÚNICO DE ACTUALIZACIONES REMOTAS ---
        if (esDesktop) {
            sincronizarUrlsExternos()
            val urlVersionRemota = LousmUrlExternos.VersionDesktop
            actualizacionDisponible = GestorActualizacionesKMP.verificar(urlVersionRemota)
        }
    }

    // --- MODAL DE ACTUALIZACION PARA EL ESCRITORIO ---
    val info = actualizacionDisponible
    // The modal is shown while info is non-null and is closed by setting actualizacionDisponible
    // back to null.
    if (info != null) {
        CustomModal(
            mostrar = true,
            onDismiss = remember(info) {
                {
                    // Dismissal is ignored for an obligatory update or while a download is
                    // running; the lambda is rebuilt whenever info changes.
                    if (!info.obligatoria && !descargandoActualizacion) {
                        actualizacionDisponible = null
                    }
                }
            },
            titulo = "ACTUALIZACIÓN DISPONIBLE"
        ) {
            NuevaVersionContent(info, scope, descargandoActualizacionEstado, progresoDescargaActualizacionEstado)
        }
    }

    // --- MODAL DE ACTUALIZACIÓN DE LA NUBE (tras el login o al forzarla desde el perfil) ---
    if (mostrarModalUpdate) {
        // usePlatformDefaultWidth = false lets the card set its own width; an obligatory update
        // cannot be dismissed from outside.
        Dialog(
            onDismissRequest = { if (!updateEsObligatorio) mostrarModalUpdate = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            TarjetaActualizacion(
                turquesa = ColoresLousm.turquesa,
                colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro,
                pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps)),
                colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro,
                colorFondoTexto = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro,
                colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro,
                uriHandler = uriHandler,
                updateVersionNube = updateVersionNubeEstado,
                pantonLightCaps = FontFamily(Font(Res.font.panton_lightcaps)),
                updateEsObligatorio = updateEsObligatorioEstado,
                updateUrl = updateUrlEstado,
                mostrarModalUpdate = mostrarModalUpdateEstado
            )
        }
    }

    // --- ECUALIZADOR DE RUTA AUTOMÁTICA PUSH ---
    LaunchedEffect(rutaDesdePush, estadoSesion) {
        // Keyed on both values, so a push route that arrives during "verificando" is applied as
        // soon as the session becomes "principal". Only "perfil" opens the profile; any other
        // route shows PantallaInicio.
        if (rutaDesdePush != null && estadoSesion == "principal") {
            pantallaActual = rutaDesdePush
            onRutaConsumida()
        }
    }

    LaunchedEffect(Unit) {
        // A null or blank email goes straight to "auth".
        val emailActual = LousmFirebase.emailUsuarioActual

        // 🚀 VIGILANTE FIRESTORE: Si es inválido, forzamos al Login.
        if (!emailActual.isNullOrBlank()) {
            try {
                val perfil = LousmFirebase.obtenerPerfil(emailActual)
                // The profile counts as complete only when both name and phone are non-blank; a
                // missing profile, or any exception from the lookup, sends the user to "auth".
                if (perfil != null && perfil.name.isNotBlank() && perfil.phone.isNotBlank()) {
                    estadoSesion = "principal"
                } else {
                    estadoSesion = "auth"
                }
            } catch (e: Exception) {
                estadoSesion = "auth"
            }
        } else {
            estadoSesion = "auth"
        }
    }
    // -----------------------------------------------

    CompositionLocalProvider(
        LocalTemaOscuro provides esOscuro,
        LocalDensity provides Density(density = densidadActual.density, fontScale = 1f)
    ) {
        // The surrounding provider pins fontScale to 1f, so the platform's text-size setting does
        // not scale the app's text.
        MaterialTheme(
            colorScheme = if (esOscuro) ColoresAppOscuros else ColoresAppClaros,
            typography = TipografiaOficialApp,
            content = {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
                ) {
                    // Chooses the screen from the session state: a centered spinner while
                    // verifying, the auth screen, or the main screens.
                    when (estadoSesion) {
                        "verificando" -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = ColorTurquesa)
                            }
                        }

                        "auth" -> {
                            PantallaAuth(
                                onLoginExitoso = {
                                    scope.launch(Dispatchers.IO) {
                                        val infoNube =
                                            GestorActualizacionesKMP.verificarVersionNube(VERSION_INTERNA_APP)
                                        if (infoNube.tieneUpdate) {
                                            // Every "v" is removed and the result is trimmed; for
                                            // example, "v1.0.40" becomes "1.0.40".
                                            updateVersionNube = infoNube.tagName.replace("v", "").trim()
                                            updateEsObligatorio = infoNube.obligatoria

                                            // Guardamos el activo segun el equipo
                                            updateUrl =
                                                (if (esDesktop) infoNube.assetDesktop else infoNube.assetAndroid)
                                                    ?: (infoNube.assetDesktop
                                                        ?: infoNube.urlDescarga)

                                            // The URL above prefers this platform's asset, then
                                            // the desktop asset, then urlDescarga. On Android with
                                            // both assets null, urlDescarga is used. The modal
                                            // flag is set last, after the other fields are filled.
                                            mostrarModalUpdate = true
                                        }
                                    }
                                    estadoSesion = "principal"
                                }
                            )
                        }

                        else -> {
                            if (pantallaActual == "perfil") {
                                // onEsOscuroChange maps true to OSCURO and false to CLARO, never
                                // SISTEMA, and both theme callbacks save the chosen mode under
                                // "modo_tema" so it is restored on the next launch.
                                PerfilTemplate(
                                    onRegresar = { pantallaActual = "principal" },
                                    gestorArchivos = gestorArchivos,
                                    esOscuro = esOscuro,
                                    onEsOscuroChange = { nuevoTema ->
                                        val nuevoModo =
                                            if (nuevoTema) ModoTema.OSCURO else ModoTema.CLARO
                                        modoTemaActual = nuevoModo
                                        settings.putString("modo_tema", nuevoModo.name)
                                    },
                                    modoTema = modoTemaActual,
                                    onModoTemaChange = { nuevoModo ->
                                        modoTemaActual = nuevoModo
                                        settings.putString("modo_tema", nuevoModo.name)
                                    },
                                    onCerrarSesion = {
                                        scope.launch { cerrarSesionCompleta(pantallaActualEstado, estadoSesionEstado) }
                                    },
                                    versionInterna = VERSION_INTERNA_APP,
                                    onForzarActualizacion = {
                                        scope.launch(Dispatchers.IO) {
                                            // Waits 1.2 seconds before querying the cloud version.
                                            delay(1200)
                                            val infoNube =
                                                GestorActualizacionesKMP.verificarVersionNube(
                                                    VERSION_INTERNA_APP
                                                )
                                            if (infoNube.tieneUpdate) {
                                                updateVersionNube = infoNube.tagName.replace("v", "").trim()
                                                updateEsObligatorio = infoNube.obligatoria

                                                // The same fallback chain as the login path:
                                                // platform asset, then desktop asset, then
                                                // urlDescarga.
                                                val urlFinal = (if (esDesktop) infoNube.assetDesktop else infoNube.assetAndroid)
                                                    ?: (infoNube.assetDesktop ?: infoNube.urlDescarga)
                                                updateUrl = urlFinal

                                                mostrarModalUpdate = true
                                            }
                                        }
                                    },
                                    destinoInicial = destinoPerfil
                                )
                            } else {
                                // The toggle gives CLARO only when the mode is OSCURO; CLARO and
                                // SISTEMA both switch to OSCURO, even if the system is already
                                // dark.
                                PantallaInicio(
                                    alEntrarPerfil = { pantallaActual = "perfil" },
                                    esOscuro = esOscuro, // 🎯 Heredamos el tema dinámico para los botones principales
                                    onAlternarTema = {
                                        val dest =
                                            if (modoTemaActual == ModoTema.OSCURO) ModoTema.CLARO else ModoTema.OSCURO
                                        modoTemaActual = dest
                                        settings.putString("modo_tema", dest.name)
                                    }, // 🎯 Disparador del interruptor maestro
                                    crmRepositorio = crmRepositorio,
                                    tokenMetaNativo = tokenMeta,
                                    pedirLoginMeta = onIniciarLoginMeta,
                                    cerrarSesionMeta = onCerrarSesionMeta
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
