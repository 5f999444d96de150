/*
 * Shows a home dashboard of module cards and switches between it and each module screen through
 * one route string held in state. PantallaInicio owns that route, the shared agenda type and a
 * saveable state holder, and it hands the route state to every secondary screen helper. Each
 * AnimatedVisibility shows its screen only while the route equals its key: the dashboard slides in
 * from the left, and the other screens slide in from the right. PantallaPrincipal observes the
 * user's profile, locks the certificate and CRM cards unless moduloHabilitado passes, and loads
 * the day's rate only after permissions finish loading.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.crm_whatsapp.ModalSinAccesoContent
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_certificated
import obtatec.composeapp.generated.resources.ic_whatsapp
import obtatec.composeapp.generated.resources.panton_blackcaps
import obtatec.composeapp.generated.resources.panton_lightcaps
import org.jetbrains.compose.resources.Font

// ==========================================
// PANTALLA DE INICIO: tablero de módulos y navegación a cada pantalla de módulo
// (rutas como en App.2/App.3/AppKt: materiales, certificados, crm_whatsapp, admin_panel,
// anuncios, productos, editor_agendas; el perfil lo abre App)
// ==========================================
@Composable
fun PantallaInicio(
    alEntrarPerfil: () -> Unit,
    esOscuro: Boolean,
    onAlternarTema: () -> Unit,
    crmRepositorio: CrmRepositorio,
    tokenMetaNativo: String?,
    pedirLoginMeta: () -> Unit,
    cerrarSesionMeta: () -> Unit
) {
    // The coroutine scope and the file manager go only to the agenda editor screen.
    val scope = rememberCoroutineScope()
    val gestorArchivos = rememberGestorArchivosLocales()
    // Every screen is chosen by this string, and it starts on the dashboard. It uses plain
    // remember, not rememberSaveable, so it is not restored when the activity is recreated.
    val pantallaActual = remember { mutableStateOf("principal") }
    // This state is shared by the products screen and the agenda editor, so a type chosen in one
    // is seen by the other. It defaults to DOCENTE_PRIMARIA.
    val tipoAgendaActiva = remember { mutableStateOf(TipoAgenda.DOCENTE_PRIMARIA) }
    // The holder keeps each screen's saveable state, such as the dashboard's rememberScrollState,
    // while its AnimatedVisibility is hidden. Going back to a screen then restores that state
    // instead of resetting it.
    val stateHolder = rememberSaveableStateHolder()

    // Las pantallas que llevan a "perfil" (materiales, certificados) vuelven al tablero y abren el
    // perfil de App
    LaunchedEffect(pantallaActual.value) {
        // No AnimatedVisibility matches "perfil". The route is therefore put back to "principal"
        // before the callback runs, so the dashboard stays underneath instead of an empty Box.
        if (pantallaActual.value == "perfil") {
            pantallaActual.value = "principal"
            alEntrarPerfil()
        }
    }

    // All screens are stacked in one Box. During a transition the outgoing and incoming screens
    // overlap here.
    Box(modifier = Modifier.fillMaxSize()) {
        // Las secundarias entran y salen por la derecha; el tablero por la izquierda
        val animEntradaSecundaria = slideInHorizontally(tween(380, easing = FastOutSlowInEasing)) { it } + fadeIn(tween(380))
        // A slide offset of `it` is the full width, so secondary screens start and end just off
        // the right edge. The 300 ms fade ends before the 380 ms slide does.
        val animSalidaSecundaria = slideOutHorizontally(tween(380, easing = FastOutSlowInEasing)) { it } + fadeOut(tween(300))
        // A slide offset of `-it` moves the dashboard to and from the left, opposite to the
        // secondary screens.
        val animEntradaPrincipal = slideInHorizontally(tween(380, easing = FastOutSlowInEasing)) { -it } + fadeIn(tween(380))
        val animSalidaPrincipal = slideOutHorizontally(tween(380, easing = FastOutSlowInEasing)) { -it } + fadeOut(tween(300))

        // If the route matches no key, no screen is visible at all.
        AnimatedVisibility(pantallaActual.value == "principal", enter = animEntradaPrincipal, exit = animSalidaPrincipal) {
            stateHolder.SaveableStateProvider("principal") {
                // The admin-profile and my-profile callbacks both end at alEntrarPerfil.
                // onModoChange ignores the mode it is given and just toggles the theme.
                PantallaPrincipal(
                    modoActual = if (esOscuro) ModoTema.OSCURO else ModoTema.CLARO,
                    onNavegarPerfilAdmin = alEntrarPerfil,
                    onModoChange = { onAlternarTema() },
                    onNavegarMateriales = { pantallaActual.value = "materiales" },
                    onNavegarMiPerfil = { alEntrarPerfil() },
                    onNavegarAdmin = { pantallaActual.value = "admin_panel" },
                    onNavegarCertificados = { pantallaActual.value = "certificados" },
                    onNavegarCRM = { pantallaActual.value = "crm_whatsapp" },
                    onNavegarAnuncios = { pantallaActual.value = "anuncios" },
                    onNavegarProductos = { pantallaActual.value = "productos" }
                )
            }
        }
        AnimatedVisibility(pantallaActual.value == "materiales", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            pantallaMaterialesConEstado(stateHolder, pantallaActual)
        }
        AnimatedVisibility(pantallaActual.value == "certificados", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            pantallaCertificadosConEstado(stateHolder, pantallaActual)
        }
        AnimatedVisibility(pantallaActual.value == "crm_whatsapp", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            // Only the CRM screen receives the repository.
            pantallaCrmConEstado(stateHolder, crmRepositorio, pantallaActual)
        }
        AnimatedVisibility(pantallaActual.value == "admin_panel", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            pantallaAdminConEstado(stateHolder, pantallaActual)
        }
        AnimatedVisibility(pantallaActual.value == "anuncios", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            // The Meta token and the login and logout callbacks go only to the ads screen.
            pantallaAnunciosConEstado(stateHolder, pedirLoginMeta, cerrarSesionMeta, tokenMetaNativo, pantallaActual)
        }
        AnimatedVisibility(pantallaActual.value == "productos", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            pantallaProductosConEstado(stateHolder, pantallaActual, tipoAgendaActiva)
        }
        // No callback in this function sets "editor_agendas". The dashboard has no card that opens
        // it directly.
        AnimatedVisibility(pantallaActual.value == "editor_agendas", enter = animEntradaSecundaria, exit = animSalidaSecundaria) {
            pantallaEditorAgendasConEstado(stateHolder, scope, gestorArchivos, pantallaActual, tipoAgendaActiva)
        }
    }
}

// Llama onAutenticado si hay una sesión con correo, si no onNoAutenticado
suspend fun verificarSesion(onAutenticado: () -> Unit, onNoAutenticado: () -> Unit) {
    // A null, empty or whitespace-only email counts as no session.
    if (!LousmFirebase.emailUsuarioActual.isNullOrBlank()) onAutenticado() else onNoAutenticado()
}

// Un módulo está abierto si su permiso está activo y su vencimiento no ha pasado
fun moduloHabilitado(permiso: Boolean, vencimiento: String): Boolean = permiso && !moduloVencido(vencimiento)

// ==========================================
// TABLERO: tarjetas de módulos (con candado si el perfil no tiene el módulo), tasa y tema
// ==========================================
@Composable
fun PantallaPrincipal(
    modoActual: ModoTema,
    onNavegarPerfilAdmin: () -> Unit,
    onModoChange: (ModoTema) -> Unit,
    onNavegarMateriales: () -> Unit,
    onNavegarMiPerfil: (String) -> Unit,
    onNavegarAdmin: () -> Unit,
    onNavegarCertificados: () -> Unit,
    onNavegarCRM: () -> Unit,
    onNavegarAnuncios: () -> Unit,
    onNavegarProductos: () -> Unit
) {
    // The colours follow LocalTemaOscuro. modoActual only chooses the toggle icon and the next
    // mode to request.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val turquesa = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val pantonLightCaps = FontFamily(Font(Res.font.panton_lightcaps))

    // Without a signed-in user the email is "". The effects keyed on it restart when it changes,
    // for example after signing in.
    val email = LousmFirebase.emailUsuarioActual ?: ""

    // Permisos en vivo del perfil (PerfilObserver)
    val userName = remember { mutableStateOf("") }
    val userPhone = remember { mutableStateOf("") }
    val esAdmin = remember { mutableStateOf(false) }
    val isCertifier = remember { mutableStateOf(false) }
    val isCertifierExpired = remember { mutableStateOf("") }
    val isCRM = remember { mutableStateOf(false) }
    val isCRMExpired = remember { mutableStateOf("") }
    val lousmCoin = remember { mutableStateOf(0.0) }
    // This flag starts true, so the rate effect below does nothing until the flag is cleared.
    val cargandoPermisos = remember { mutableStateOf(true) }
    val mostrarModalSinAcceso = remember { mutableStateOf(false) }

    // Tasa del día (sincronizarTasas la consulta y, si es admin, la publica; cargarTasaInicial la lee)
    val tasaPersonalizadaDB = remember { mutableStateOf(0.0) }
    val inputTasaCustom = remember { mutableStateOf("") }
    val usarTasaBcvSistema = remember { mutableStateOf(true) }
    val mostrarTasaCatalogo = remember { mutableStateOf(false) }
    val mostrarTasaInicio = remember { mutableStateOf(false) }
    val textoUsd = remember { mutableStateOf("") }
    val textoBs = remember { mutableStateOf("") }
    val consultandoTasa = remember { mutableStateOf(false) }
    val tasaBcv = remember { mutableStateOf(0.0) }
    val estadoSync = remember { mutableStateOf("") }
    val tasaActiva = remember { mutableStateOf(0.0) }

    // PerfilObserver builds the block that fills the profile states. Keying the effect on email
    // cancels and restarts it when the user changes.
    LaunchedEffect(email, block = PerfilObserver(email, userName, userPhone, esAdmin, isCertifier, isCertifierExpired, isCRM, isCRMExpired, lousmCoin, cargandoPermisos))
    LaunchedEffect(email, block = SincronizarAlInicio(email))
    // Espera los permisos: solo un admin publica la tasa consultada
    LaunchedEffect(email, cargandoPermisos.value, esAdmin.value) {
        if (cargandoPermisos.value) return@LaunchedEffect
        // tasaActiva is passed by value, as read when the effect started, not as the live state.
        sincronizarTasas(email, esAdmin.value, tasaPersonalizadaDB, inputTasaCustom, usarTasaBcvSistema, mostrarTasaCatalogo,
            mostrarTasaInicio, textoUsd, textoBs, consultandoTasa, tasaActiva.value, tasaBcv, estadoSync)
        // This runs after sincronizarTasas returns, in the same coroutine, so it reads the rate
        // after any sync this effect made.
        cargarTasaInicial(email, mostrarTasaInicio, tasaActiva)
    }

    // Un módulo bloqueado abre el modal de sin acceso en vez de su pantalla
    fun abrirSi(habilitado: Boolean, abrir: () -> Unit) {
        if (habilitado) abrir() else mostrarModalSinAcceso.value = true
    }
    // These flags are recomputed on every recomposition, so a permission or expiry change from the
    // observer locks or unlocks the cards right away.
    val certificadosHabilitado = moduloHabilitado(isCertifier.value, isCertifierExpired.value)
    val crmHabilitado = moduloHabilitado(isCRM.value, isCRMExpired.value)

    Box(modifier = Modifier.fillMaxSize()) {
        FondoPrincipalBurbujas(esOscuro, colorFondo)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.widthIn(max = 720.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Tapping the greeting opens the profile through onNavegarPerfilAdmin.
                Column(modifier = Modifier.clickable(onClick = onNavegarPerfilAdmin)) {
                    // Until the name loads, this reads "HOLA, " with nothing after it.
                    Text("HOLA, ${userName.value.uppercase()}", color = colorTexto, fontSize = 18.sp, fontFamily = pantonBlackCaps)
                    // The balance is shown with two decimals, for example 12.5 becomes "12.50".
                    Text("LOUSMCOIN: ${"%.2f".format(lousmCoin.value)}", color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp, fontFamily = pantonLightCaps)
                }
                IconButton(onClick = { onModoChange(if (modoActual == ModoTema.OSCURO) ModoTema.CLARO else ModoTema.OSCURO) }) {
                    Icon(
                        if (modoActual == ModoTema.OSCURO) Icons.Default.LightMode else Icons.Default.DarkMode,
                        contentDescription = "Cambiar tema",
                        tint = turquesa
                    )
                }
            }

            // The rate line stays hidden while tasaActiva is 0.0, even when mostrarTasaInicio is
            // true, so an unloaded rate never shows.
            if (mostrarTasaInicio.value && tasaActiva.value > 0.0) {
                Spacer(Modifier.height(12.dp))
                Text(
                    "TASA DEL DÍA: ${"%.2f".format(tasaActiva.value)} Bs",
                    color = turquesa, fontSize = 13.sp, fontFamily = pantonBlackCaps
                )
            }

            Spacer(Modifier.height(24.dp))

            // The width is fixed at 130 dp. A row of three cards with two 14 dp gaps is 418 dp
            // wide.
            val tarjeta = Modifier.width(130.dp)
            Column(verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    TarjetaModuloDashboard("MATERIALES", tarjeta, iconoVector = Icons.Default.MenuBook, habilitado = true, onClick = onNavegarMateriales)
                    // habilitado only sets how the card looks. The click still goes through
                    // abrirSi, so tapping a locked card shows the modal.
                    TarjetaModuloDashboard("CERTIFICADOS", tarjeta, iconoDrawable = Res.drawable.ic_certificated, habilitado = certificadosHabilitado,
                        onClick = { abrirSi(certificadosHabilitado, onNavegarCertificados) })
                    TarjetaModuloDashboard("CRM WHATSAPP", tarjeta, iconoDrawable = Res.drawable.ic_whatsapp, habilitado = crmHabilitado,
                        onClick = { abrirSi(crmHabilitado, onNavegarCRM) })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                    TarjetaModuloDashboard("ANUNCIOS", tarjeta, iconoVector = Icons.Default.Campaign, habilitado = true, onClick = onNavegarAnuncios)
                    TarjetaModuloDashboard("PRODUCTOS", tarjeta, iconoVector = Icons.Default.Inventory2, habilitado = true, onClick = onNavegarProductos)
                    // The "perfil" argument is discarded by the lambda that PantallaInicio passes
                    // in.
                    TarjetaModuloDashboard("MI PERFIL", tarjeta, iconoVector = Icons.Default.Person, habilitado = true, onClick = { onNavegarMiPerfil("perfil") })
                }
                // El panel de administración solo se muestra a los admins
                if (esAdmin.value) {
                    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                        TarjetaModuloDashboard("ADMIN", tarjeta, iconoVector = Icons.Default.AdminPanelSettings, habilitado = true, onClick = onNavegarAdmin)
                    }
                }
            }
        }

        // The modal is shown while mostrarModalSinAcceso is true, and dismissing it clears the
        // flag. Its content also receives the same state.
        CustomModal(mostrarModalSinAcceso.value, { mostrarModalSinAcceso.value = false }, "MÓDULO BLOQUEADO") {
            ModalSinAccesoContent(turquesa, colorTexto, pantonBlackCaps, mostrarModalSinAcceso)
        }
    }
}
