/*
 * Adds navigation to each feature screen through a shared MutableState<String> that holds the
 * current screen key. Each wrapper registers a back handler and an onVolver callback, and both set
 * the key to "principal", so system back and the screen's own back action lead to the same place.
 * The products wrapper also turns a chosen engine id into an agenda type before it switches to
 * "editor_agendas". The last function starts the agenda export in a coroutine scope that the
 * caller supplies.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.crm_whatsapp.PantallaCRM
import com.solnorio.obtatec.productos.PantallaProductos
import com.solnorio.obtatec.productos.agendas.DimensionLienzo
import com.solnorio.obtatec.productos.agendas.EstadoAgendaBase
import com.solnorio.obtatec.productos.agendas.PaginaAgenda
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun pantallaCertificadosConNavegacion(
    pantallaActual: MutableState<String>
) {
    // The back handler is registered before the screen, so the hardware back button returns to the
    // main screen.
    ManejadorRetroceso {
        cambiarPantalla(pantallaActual, "principal")
    }
    // This is the only wrapper with a second destination: besides going back, the certificates
    // screen can jump straight to "perfil".
    PantallaCertificados(
        onVolver = {
            cambiarPantalla(pantallaActual, "principal")
        },
        onNavegarPerfil = {
            cambiarPantalla(pantallaActual, "perfil")
        }
    )
}

@Composable
internal fun pantallaCrmConNavegacion(
    crmRepositorio: CrmRepositorio,
    pantallaActual: MutableState<String>
) {
    ManejadorRetroceso {
        cambiarPantalla(pantallaActual, "principal")
    }
    PantallaCRM(
        onVolver = {
            cambiarPantalla(pantallaActual, "principal")
        },
        crmRepositorio = crmRepositorio
    )
}

@Composable
internal fun pantallaAdminConNavegacion(pantallaActual: MutableState<String>) {
    ManejadorRetroceso {
        cambiarPantalla(pantallaActual, "principal")
    }
    PantallaAdminPanel(
        onVolver = {
            cambiarPantalla(pantallaActual, "principal")
        }
    )
}

@Composable
internal fun pantallaAdsConNavegacion(
    onIniciarLoginMeta: () -> Unit,
    onCerrarSesionMeta: () -> Unit,
    tokenMeta: String?,
    pantallaActual: MutableState<String>
) {
    ManejadorRetroceso {
        cambiarPantalla(pantallaActual, "principal")
    }
    // The Meta login callbacks and the nullable token pass through unchanged, and this wrapper
    // adds only the navigation.
    PantallaAds(
        onVolver = {
            cambiarPantalla(pantallaActual, "principal")
        },
        onIniciarLoginMeta = onIniciarLoginMeta,
        onCerrarSesionMeta = onCerrarSesionMeta,
        tokenMeta = tokenMeta
    )
}

// Maps the selected engine id to its agenda type (primary by default) and opens the agenda editor.
private fun seleccionarTipoAgendaDesdeMotor(
    tipoAgendaActiva: MutableState<TipoAgenda>,
    pantallaActual: MutableState<String>,
    idMotor: String
) {
    // The agenda type is set before the screen key changes. Any unmatched id, such as "agenda_x",
    // falls through to DOCENTE_PRIMARIA.
    cambiarTipoAgenda(
        tipoAgendaActiva,
        when (idMotor) {
            "agenda_docente_inicial" -> TipoAgenda.DOCENTE_INICIAL
            "agenda_docente_bachiller" -> TipoAgenda.DOCENTE_BACHILLER
            else -> TipoAgenda.DOCENTE_PRIMARIA
        }
    )
    cambiarPantalla(pantallaActual, "editor_agendas")
}

@Composable
internal fun pantallaProductosConNavegacion(
    pantallaActual: MutableState<String>,
    tipoAgendaActiva: MutableState<TipoAgenda>
) {
    ManejadorRetroceso {
        cambiarPantalla(pantallaActual, "principal")
    }
    PantallaProductos(
        onVolver = {
            cambiarPantalla(pantallaActual, "principal")
        },
        onSeleccionarMotor = { idMotor ->
            seleccionarTipoAgendaDesdeMotor(tipoAgendaActiva, pantallaActual, idMotor)
        }
    )
}

internal fun finalizarConfiguracionAgenda(
    scope: CoroutineScope,
    gestorArchivos: GestorArchivosLocales,
    estadoConfigurado: EstadoAgendaBase,
    paginasListas: List<PaginaAgenda>,
    dimensionLista: DimensionLienzo,
    onFinalizado: () -> Unit
) {
    // The call returns at once and the export runs in the caller's scope, so its lifetime is tied
    // to that scope. onFinalizado is handed on to exportarPresentacion and is not called here.
    scope.launch {
        exportarPresentacion(
            estadoConfigurado = estadoConfigurado,
            paginasListas = paginasListas,
            gestorArchivos = gestorArchivos,
            dimensionLista = dimensionLista,
            onFinalizado = onFinalizado
        )
    }
}
