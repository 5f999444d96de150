/*
 * Turns single form edits into whole new Primaria agenda states and hands them to a
 * caller-supplied onCustom callback, and reads or sets a Compose MutableState flag for the year
 * selector. Each helper takes the current state, builds a copy with one field replaced, and passes
 * that copy on without keeping it, so the class holds no state of its own. Callers must pass each
 * later helper the state produced by the earlier one. Two edits made from the same old state would
 * each produce a copy that lacks the other's change.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.MutableState

/**
 * Implements MotorAgenda for the Primaria variant of EstadoAgendaBase, so every helper here is
 * typed to that variant and cannot receive another agenda state.
 */
class AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    // Each form control reports its new value through onCustom as a copy of the
    // state with only its own field changed.

    private fun conOpcion15(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        // The estado argument itself is left as it was and only the copy reaches onCustom. For
        // example, opcion15 = true on a state holding false yields a copy that differs only in
        // that field.
        onCustom(estado.copy(opcion15 = valor))
    }

    private fun conOpcion16(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion16 = valor))
    }

    private fun conOpcion17(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion17 = valor))
    }

    private fun conOpcion18(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion18 = valor))
    }

    private fun conCantidad19(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        // Any Int reaches the copy as given, including zero or negative values, because no range
        // check or clamping happens before onCustom.
        onCustom(estado.copy(cantidad19 = valor))
    }

    private fun conOpcion20(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion20 = valor))
    }

    private fun conCantidad21(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad21 = valor))
    }

    private fun conOpcion39(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        // Field numbers do not follow declaration order: opcion39 and cantidad40 sit between
        // cantidad21 and opcion22, so find a helper by its name rather than by its position.
        onCustom(estado.copy(opcion39 = valor))
    }

    private fun conCantidad40(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad40 = valor))
    }

    private fun conOpcion22(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion22 = valor))
    }

    private fun conOpcion23(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion23 = valor))
    }

    private fun conCantidad24(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad24 = valor))
    }

    private fun conOpcion25(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion25 = valor))
    }

    private fun conOpcion28(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion28 = valor))
    }

    private fun conOpcion29(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion29 = valor))
    }

    private fun conCantidad30(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad30 = valor))
    }

    private fun conOpcion41(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        // Calling this with the value already stored still invokes onCustom with an equal copy, so
        // the callback fires even when nothing changed.
        onCustom(estado.copy(opcion41 = valor))
    }

    private fun conOpcion31(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion31 = valor))
    }

    private fun conOpcion32(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion32 = valor))
    }

    private fun conCantidad33(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad33 = valor))
    }

    private fun conOpcion34(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion34 = valor))
    }

    private fun conCantidad35(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        onCustom(estado.copy(cantidad35 = valor))
    }

    private fun conOpcion36(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Boolean
    ) {
        onCustom(estado.copy(opcion36 = valor))
    }

    private fun conCantidad37(
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        estado: EstadoAgendaBase.Primaria,
        valor: Int
    ) {
        // cantidad37 is the only field replaced, so opcion36 and every other field keep the values
        // they have in estado.
        onCustom(estado.copy(cantidad37 = valor))
    }

    // Read and write access to the expanded flag of the year selector.
    private fun leerExpandidoAnio(expandidoAnio: MutableState<Boolean>): Boolean {
        // Reading value inside a composable subscribes that composition to the flag, so later
        // writes through escribirExpandidoAnio make it recompose.
        return expandidoAnio.value
    }

    private fun escribirExpandidoAnio(expandidoAnio: MutableState<Boolean>, valor: Boolean) {
        // The passed MutableState is changed in place, so the caller's own holder sees the new
        // flag without any return value.
        expandidoAnio.value = valor
    }
}
