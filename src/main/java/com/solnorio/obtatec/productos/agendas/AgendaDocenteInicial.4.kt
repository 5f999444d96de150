/*
 * Builds edited copies of an EstadoAgendaBase.Inicial for a MotorAgenda engine, and also reads and
 * writes a Compose MutableState flag. Each copy helper takes the current state and one new value,
 * makes a copy with just that field changed, and passes it to the onCustom callback instead of
 * returning it, so the caller is in charge of storing the new state. The helpers share no state of
 * their own; each result depends only on the estado handed in.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState

/**
 * Holds no fields, so one instance can serve any number of forms; all state comes in through
 * parameters.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    // Each helper hands onCustom a copy of the form state with a single field replaced.
    private fun copiaEstado4(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        // The copy is built from the estado argument, not from any stored state, so callers must
        // pass the current one. Calling copiaEstado4 with 9 and then copiaEstado8 with the same
        // old estado gives a second state whose horaProgramada is again the old value.
        onCustom(estado.copy(horaProgramada = value))
    }

    private fun copiaEstado5(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        // Fields ending in Txt take a Boolean here, while the field with the same base name takes
        // an Int, e.g. horaProgramada 9 next to horaProgramadaTxt true.
        onCustom(estado.copy(horaProgramadaTxt = value))
    }

    private fun copiaEstado6(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(horaRealizada = value))
    }

    private fun copiaEstado7(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(horaRealizadaTxt = value))
    }

    private fun copiaEstado8(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(facultad = value))
    }

    private fun copiaEstado9(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(facultadTxt = value))
    }

    private fun copiaEstado10(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(tipoActo = value))
    }

    private fun copiaEstado11(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(tipoActoTxt = value))
    }

    private fun copiaEstado12(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(fueVisita = value))
    }

    private fun copiaEstado13(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(fueVisitaTxt = value))
    }

    private fun copiaEstado14(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(lugar = value))
    }

    private fun copiaEstado4_10_1(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        // horasTxt is the Boolean partner of horas, which copiaEstado4_10_0 sets as an Int; each
        // helper copies only its own field, so the partner keeps whatever value estado had.
        onCustom(estado.copy(horasTxt = value))
    }

    private fun copiaEstado4_10_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        onCustom(estado.copy(horas = value))
    }

    private fun copiaEstado4_11_7_5_0_err(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        // Each _err helper sets the Boolean Txt field paired with the Int field its unsuffixed
        // twin sets: copiaEstado4_11_7_5_0_err sets repetirHastaTxt, while copiaEstado4_11_7_5_0
        // sets repetirHasta.
        onCustom(estado.copy(repetirHastaTxt = value))
    }

    private fun copiaEstado4_11_7_5_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        // No range check is made on value, so any Int, including zero or a negative, goes into the
        // copy unchanged.
        onCustom(estado.copy(repetirHasta = value))
    }

    private fun copiaEstado4_11_7_5_1_err(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(semanaRepetirHastaTxt = value))
    }

    private fun copiaEstado4_11_7_5_1(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        onCustom(estado.copy(semanaRepetirHasta = value))
    }

    private fun copiaEstado4_11_7_5_2_err(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(diaRepetirHastaTxt = value))
    }

    private fun copiaEstado4_11_7_5_2(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        onCustom(estado.copy(diaRepetirHasta = value))
    }

    private fun copiaEstado4_11_7_10_0_err(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Boolean
    ) {
        onCustom(estado.copy(horaNotificacionTxt = value))
    }

    private fun copiaEstado4_11_7_10_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        value: Int
    ) {
        onCustom(estado.copy(horaNotificacion = value))
    }

    // Read and write the flag that keeps the year selector expanded.
    private fun leerExpandidoAnio(expandidoAnio: MutableState<Boolean>): Boolean {
        // Reading value inside a composable subscribes that composition to the state, so later
        // writes cause it to recompose.
        return expandidoAnio.value
    }

    private fun escribirExpandidoAnio(expandidoAnio: MutableState<Boolean>, value: Boolean) {
        // The MutableState belongs to the caller and this method keeps no reference to it;
        // assigning value is the only way the change reaches Compose readers.
        expandidoAnio.value = value
    }
}
