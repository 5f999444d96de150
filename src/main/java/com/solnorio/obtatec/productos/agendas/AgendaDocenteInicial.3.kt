/*
 * Turns single form edits into new initial-stage agenda states. Each private helper takes the
 * state it is given, builds a copy through the state's copy method with exactly one named field
 * replaced by valor, and passes that copy to the onCustom callback. The class keeps no fields, so
 * the current state lives with the caller, which must feed each helper the latest state it
 * received. Boolean helpers set entry-note flags, and Int helpers set the matching ViaCampus
 * values paired with several of those flags.
 */
package com.solnorio.obtatec.productos.agendas

/**
 * Implements MotorAgenda for EstadoAgendaBase.Inicial, so every helper below accepts and emits
 * only that state type.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    // Each formularioCampos_lambda helper passes a copy of the initial state, with one field
    // changed, to the custom callback.
    private fun formularioCampos_lambda_4_10_2_1_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        // Worked example: if estado has notaEntradaReal false and valor is true, onCustom gets a
        // state with notaEntradaReal true and all other fields taken from estado. The helper
        // returns Unit, so the new state reaches the rest of the code only through the callback.
        onCustom(estado.copy(notaEntradaReal = valor))
    }

    private fun formularioCampos_lambda_4_10_2_2_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        // Each helper starts from the estado argument, not from the last callback result. Two
        // edits issued against the same estado (say Planeada then Dificil) produce two states
        // holding one change each, and the second does not carry the first.
        onCustom(estado.copy(notaEntradaPlaneada = valor))
    }

    private fun formularioCampos_lambda_4_10_2_3_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaDificil = valor))
    }

    private fun formularioCampos_lambda_4_10_2_4_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        // valor is written as given, with no check against related flags such as notaEntradaReal
        // or notaEntradaPlaneada.
        onCustom(estado.copy(notaEntradaAsistencia = valor))
    }

    private fun formularioCampos_lambda_4_11_0_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        // notaEntradaEntrarClase and its ViaCampus Int below are set by separate calls, so turning
        // this flag off leaves the Int value as it was.
        onCustom(estado.copy(notaEntradaEntrarClase = valor))
    }

    private fun formularioCampos_lambda_4_11_1_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        // Int helpers store valor unchecked: zero, negatives and large values all reach the
        // callback, so any range rule has to be applied by the caller or inside onCustom.
        onCustom(estado.copy(notaEntradaEntrarClaseViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_2_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaEntregaActividad = valor))
    }

    private fun formularioCampos_lambda_4_11_3_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        // Example: with notaEntradaEntregaActividadViaCampus at 2 and valor 5, the callback sees
        // 5; the value replaces the old one rather than adding to it.
        onCustom(estado.copy(notaEntradaEntregaActividadViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_4_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaControl = valor))
    }

    private fun formularioCampos_lambda_4_11_5_0_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaPresentacion = valor))
    }

    private fun formularioCampos_lambda_4_11_5_1_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaParticipacion = valor))
    }

    private fun formularioCampos_lambda_4_11_5_2_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        // Same flag-then-Int pairing as EntrarClase, here for notaEntradaParticipacion, each side
        // updated independently.
        onCustom(estado.copy(notaEntradaParticipacionViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_5_3_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaExposicion = valor))
    }

    private fun formularioCampos_lambda_4_11_5_4_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        onCustom(estado.copy(notaEntradaExposicionViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_5_5_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaTrabajoGrupal = valor))
    }

    private fun formularioCampos_lambda_4_11_5_6_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        onCustom(estado.copy(notaEntradaTrabajoGrupalViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_6_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaLectura = valor))
    }

    private fun formularioCampos_lambda_4_11_7_0_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaProyecto = valor))
    }

    private fun formularioCampos_lambda_4_11_7_1_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        // notaEntradaProyectoViaCampus follows the same replace-not-add rule as the other Int
        // fields.
        onCustom(estado.copy(notaEntradaProyectoViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_7_2_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        onCustom(estado.copy(notaEntradaLaboratorio = valor))
    }

    private fun formularioCampos_lambda_4_11_7_3_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Int
    ) {
        onCustom(estado.copy(notaEntradaLaboratorioViaCampus = valor))
    }

    private fun formularioCampos_lambda_4_11_7_4_0(
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        estado: EstadoAgendaBase.Inicial,
        valor: Boolean
    ) {
        // notaEntradaTaller is set alone. Like every helper here, it reads no field of estado, so
        // the result does not depend on earlier flags.
        onCustom(estado.copy(notaEntradaTaller = valor))
    }

}
