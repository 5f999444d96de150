package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState

/**
 * Inyecta el texto copiado del portapapeles en el estado de la agenda y entrega el resultado
 * a [onInyectarEstado]; si no se obtiene estado, no se entrega nada.
 *
 * Con [bloquearOtrosAnios]: el estado inyectado conserva el año escolar del estado actual.
 */
suspend fun inyectarCopiaEnEstado(
    textoPortapapeles: String,
    estado: EstadoAgendaBase,
    bloquearOtrosAnios: Boolean,
    onInyectarEstado: (EstadoAgendaBase) -> Unit,
    inyectandoCopy: MutableState<Boolean>
) {
    inyectandoCopy.value = true
    val inyectado = inyectarCopyEnEstado(textoPortapapeles, estado, bloquearOtrosAnios)

    if (inyectado != null) {
        val resultado = if (bloquearOtrosAnios) {
            // Each subtype has its own copy(), so every variant is listed; a new variant must be
            // added here for this when to compile.
            when (inyectado) {
                is EstadoAgendaBase.Primaria -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
                is EstadoAgendaBase.Bachiller -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
                is EstadoAgendaBase.Inicial -> inyectado.copy(
                    anioEscolar = estado.anioEscolar
                )
            }
        } else inyectado

        onInyectarEstado(resultado)
    }
    // Reset also when injection returned null, so that outcome still clears the in-progress flag.
    inyectandoCopy.value = false
}
