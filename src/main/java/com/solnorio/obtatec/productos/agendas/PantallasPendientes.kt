package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.Composable
import com.solnorio.obtatec.PantallaPendiente

// PANTALLA PENDIENTE (rama agendas): se borra cuando el editor real entra al build
@Composable
fun EditorAgendasManager(
    tipoAgenda: TipoAgenda,
    onAtras: () -> Unit,
    onGuardarRemoto: (EstadoAgendaBase, List<PaginaAgenda>, DimensionLienzo, () -> Unit) -> Unit
) = PantallaPendiente("Editor de agendas", onAtras)
