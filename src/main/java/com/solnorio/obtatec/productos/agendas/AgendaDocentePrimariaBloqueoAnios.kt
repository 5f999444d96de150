package com.solnorio.obtatec.productos.agendas

// Moves the agenda to the current school year when other years are locked.
fun agendaDocentePrimariaBloqueoAnios(
    bloquearOtrosAnios: Boolean,
    estado: EstadoAgendaBase.Primaria,
    anioActualKMP: String,
    onEstadoActualizado: (EstadoAgendaBase.Primaria) -> Unit
) {
    // Only a mismatch emits, so rerunning with the updated state does nothing; years compare as
    // exact strings.
    if (bloquearOtrosAnios && estado.anioEscolar != anioActualKMP) {
        onEstadoActualizado(
            estado.copy(
                anioEscolar = anioActualKMP
            )
        )
    }
}
