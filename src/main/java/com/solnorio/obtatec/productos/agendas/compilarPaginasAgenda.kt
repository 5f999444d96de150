/*
 * Picks the compiler engine that matches the current agenda state's variant and returns that
 * engine's list of pages.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState

fun compilarPaginasAgenda(
    motorPrimaria: AgendaDocentePrimaria,
    motorBachiller: AgendaDocenteBachiller,
    motorInicial: AgendaDocenteInicial,
    estado: MutableState<EstadoAgendaBase>
): List<PaginaAgenda> {
    val est = estado.value
    // This when is an expression with no else branch, so it must cover every subtype of
    // EstadoAgendaBase; adding a variant needs a branch here.
    return when (est) {
        is EstadoAgendaBase.Primaria -> motorPrimaria.compilarPaginas(est)
        is EstadoAgendaBase.Bachiller -> motorBachiller.compilarPaginas(est)
        is EstadoAgendaBase.Inicial -> motorInicial.compilarPaginas(est)
    }
}
