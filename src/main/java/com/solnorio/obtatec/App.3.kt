/*
 * Wraps each of the app's top-level screens in its own SaveableStateProvider entry of one shared
 * SaveableStateHolder. State a screen saves with rememberSaveable is stored under that screen's
 * key while another screen is shown, and restored when the screen comes back. Navigation state
 * lives in MutableState objects owned by the caller: pantallaActual holds the current screen name,
 * and tipoAgendaActiva carries the agenda type chosen on the products screen into the agenda
 * editor. Every wrapper is an extension on AnimatedVisibilityScope, so it can only be called
 * inside an animated transition's content.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.productos.agendas.EditorAgendasManager
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun AnimatedVisibilityScope.pantallaPrincipalConEstado(
    stateHolder: SaveableStateHolder,
    scope: CoroutineScope,
    settings: Settings,
    modoTemaActual: MutableState<ModoTema>,
    pantallaActual: MutableState<String>,
    estadoSesion: MutableState<Boolean?>,
    destinoPerfil: MutableState<String>
) {
    // Each wrapper's key must differ from every other wrapper's, because two screens sharing a key
    // would restore and overwrite each other's saved state.
    stateHolder.SaveableStateProvider("principal") {
        contenidoPantallaPrincipal(scope, settings, modoTemaActual, pantallaActual, estadoSesion, destinoPerfil)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaMaterialesConEstado(
    stateHolder: SaveableStateHolder,
    pantallaActual: MutableState<String>
) {
    stateHolder.SaveableStateProvider("materiales") {
        pantallaMaterialesConRetroceso(pantallaActual)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaPerfilConEstado(
    stateHolder: SaveableStateHolder,
    pantallaActual: MutableState<String>,
    destinoPerfil: MutableState<String>
) {
    stateHolder.SaveableStateProvider("perfil") {
        pantallaPerfilConRetroceso(pantallaActual, destinoPerfil)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaCertificadosConEstado(
    stateHolder: SaveableStateHolder,
    pantallaActual: MutableState<String>
) {
    stateHolder.SaveableStateProvider("certificados") {
        pantallaCertificadosConNavegacion(pantallaActual)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaCrmConEstado(
    stateHolder: SaveableStateHolder,
    crmRepositorio: CrmRepositorio,
    pantallaActual: MutableState<String>
) {
    val claveSesionCRM = LousmFirebase.emailUsuarioActual ?: "anonimo"
    stateHolder.SaveableStateProvider("crm_whatsapp_$claveSesionCRM") {
        pantallaCrmConNavegacion(crmRepositorio, pantallaActual)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaAdminConEstado(
    stateHolder: SaveableStateHolder,
    pantallaActual: MutableState<String>
) {
    stateHolder.SaveableStateProvider("admin_panel") {
        pantallaAdminConNavegacion(pantallaActual)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaAnunciosConEstado(
    stateHolder: SaveableStateHolder,
    onIniciarLoginMeta: () -> Unit,
    onCerrarSesionMeta: () -> Unit,
    tokenMeta: String?,
    pantallaActual: MutableState<String>
) {
    stateHolder.SaveableStateProvider("anuncios") {
        pantallaAdsConNavegacion(onIniciarLoginMeta, onCerrarSesionMeta, tokenMeta, pantallaActual)
    }
}

/**
 * Reading value during composition subscribes the calling composable, so it recomposes when the
 * agenda type changes.
 */
private fun getTipoAgendaActiva(tipoAgendaActiva: MutableState<TipoAgenda>): TipoAgenda {
    return tipoAgendaActiva.value
}

/**
 * The write recomposes every composable that read tipoAgendaActiva. That is how the editor picks
 * up a newly chosen type.
 */
internal fun cambiarTipoAgenda(tipoAgendaActiva: MutableState<TipoAgenda>, agenda: TipoAgenda) {
    tipoAgendaActiva.value = agenda
}

@Composable
internal fun AnimatedVisibilityScope.pantallaProductosConEstado(
    stateHolder: SaveableStateHolder,
    pantallaActual: MutableState<String>,
    tipoAgendaActiva: MutableState<TipoAgenda>
) {
    stateHolder.SaveableStateProvider("productos") {
        pantallaProductosConNavegacion(pantallaActual, tipoAgendaActiva)
    }
}

@Composable
internal fun AnimatedVisibilityScope.pantallaEditorAgendasConEstado(
    stateHolder: SaveableStateHolder,
    scope: CoroutineScope,
    gestorArchivos: GestorArchivosLocales,
    pantallaActual: MutableState<String>,
    tipoAgendaActiva: MutableState<TipoAgenda>
) {
    stateHolder.SaveableStateProvider("editor_agendas") {
        editorAgendasConRetroceso(scope, gestorArchivos, pantallaActual, tipoAgendaActiva)
    }
}

@Composable
private fun editorAgendasConRetroceso(
    scope: CoroutineScope,
    gestorArchivos: GestorArchivosLocales,
    pantallaActual: MutableState<String>,
    tipoAgendaActiva: MutableState<TipoAgenda>
) {
    // System back and the editor's own back action both return to "productos", whatever screen was
    // shown before the editor.
    ManejadorRetroceso(onBack = { cambiarPantalla(pantallaActual, "productos") })
    // The agenda type is read fresh on each composition rather than captured once. onGuardarRemoto
    // forwards the editor's state, elements, dimension and completion callback unchanged, together
    // with the caller's coroutine scope and file manager.
    EditorAgendasManager(
        tipoAgenda = getTipoAgendaActiva(tipoAgendaActiva),
        onAtras = { cambiarPantalla(pantallaActual, "productos") },
        onGuardarRemoto = { estado, elementos, dimension, onTerminado ->
            finalizarConfiguracionAgenda(scope, gestorArchivos, estado, elementos, dimension, onTerminado)
        }
    )
}

/**
 * The value is read straight from the state, so a composable that calls this during composition
 * recomposes when the flag changes.
 */
private fun getAnimacionSplashCompletada(animacionSplashCompletada: MutableState<Boolean>): Boolean {
    return animacionSplashCompletada.value
}

private fun setAnimacionSplashCompletada(animacionSplashCompletada: MutableState<Boolean>, completada: Boolean) {
    animacionSplashCompletada.value = completada
}
