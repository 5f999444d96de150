/*
 * Builds the primary-level agenda form from checkbox rows, some with a quantity stepper, each
 * bound to one field of the immutable EstadoAgendaBase.Primaria. The form keeps no state of its
 * own. Every edit leaves only through onCustom as a full copied state, so the caller must pass
 * that state back in before the change shows on screen. The planner and evaluation sub-options are
 * shown only while their parent flag is true.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A stateless singleton that implements MotorAgenda for the Primaria state type. It supplies a
 * level label and the field layout for that level.
 */
data object AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {
    override val etiquetaNivel = "Nivel Primaria"

    @Composable
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Primaria,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Primaria) -> Unit
    ) {
        // Cada callback recordado devuelve una copia del estado con el campo cambiado.
        val proyectosToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirProyectoAprendizaje = v)) } }
        // The keys include estado, so each new state rebuilds every lambda. If estado were left
        // out, a lambda would copy an old state and overwrite edits made to other fields since
        // then.
        val proyectosCantidad = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(proyectosPorAno = v)) } }
        // The toggle copies only incluirProyectoAprendizaje, so proyectosPorAno keeps its value
        // while unchecked. Checking the box again shows the earlier count, for example 3, rather
        // than a reset value.
        ItemCheckConRepetidor(
            titulo = "Proyectos de Aprendizaje (P.A.)",
            unidadMedida = "momen.",
            estaMarcado = estado.incluirProyectoAprendizaje,
            cantidad = estado.proyectosPorAno,
            rango = 1..4,
            colorTexto = colorTexto,
            colorBorde = colorBorde,
            colorTema = colorTema,
            onToggle = proyectosToggle,
            onCantidadChange = proyectosCantidad
        )

        val planificadoresToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanificadores = v)) } }
        ItemCheckSimple("Planificadores de Aula", estado.incluirPlanificadores, colorTexto, colorTema, esPrincipal = true, onToggle = planificadoresToggle)
        // The nested rows are composed only while incluirPlanificadores is true. Unchecking the
        // parent does not clear incluirPlanDiaria, incluirPlanMensual or paginasPlanDiaria; they
        // stay in the state, just hidden.
        if (estado.incluirPlanificadores) {
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                // These remember calls sit inside the conditional block, so they are forgotten
                // when the block leaves composition and rebuilt when it returns. That does no harm
                // because they are keyed to the current state anyway.
                val planDiariaToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanDiaria = v)) } }
                val planDiariaPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasPlanDiaria = v)) } }
                // The arguments are positional: title, unit, checked flag, count, allowed range,
                // then colours. Daily planning allows 1 to 250 days, far wider than any other
                // stepper here.
                ItemCheckConRepetidor("Planificación Diaria", "días", estado.incluirPlanDiaria, estado.paginasPlanDiaria, 1..250, colorTexto, colorBorde, colorTema, onToggle = planDiariaToggle, onCantidadChange = planDiariaPaginasFn)
                val planMensualToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanMensual = v)) } }
                ItemCheckSimple("Planificación Mensual", estado.incluirPlanMensual, colorTexto, colorTema, esPrincipal = false, onToggle = planMensualToggle)
            }
        }

        // Adds vertical space between the planning group and the evaluations group.
        Spacer(Modifier.height(8.dp))

        val evaluacionesToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEvaluaciones = v)) } }
        ItemCheckSimple("Evaluaciones", estado.incluirEvaluaciones, colorTexto, colorTema, esPrincipal = true, onToggle = evaluacionesToggle)
        // This follows the same rule as the planners group: the literal-evaluation row is hidden
        // when incluirEvaluaciones is false, but its flag and copiasEvalPrimaria are kept in the
        // state.
        if (estado.incluirEvaluaciones) {
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                val evalLiteralesToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEvalPrimariaLiterales = v)) } }
                val evalLiteralesCopiasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(copiasEvalPrimaria = v)) } }
                // Copies are limited to 1..50, applied to the stepper for this row only.
                ItemCheckConRepetidor("Evaluaciones Primaria (Literales)", "copias", estado.incluirEvalPrimariaLiterales, estado.copiasEvalPrimaria, 1..50, colorTexto, colorBorde, colorTema, onToggle = evalLiteralesToggle, onCantidadChange = evalLiteralesCopiasFn)
            }
        }

        val antropometricoToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirControlAntropometrico = v)) } }
        // This row sits at the top level, outside any indented Column, yet it is passed
        // esPrincipal = false.
        ItemCheckSimple("Control Antropométrico (PAE)", estado.incluirControlAntropometrico, colorTexto, colorTema, esPrincipal = false, onToggle = antropometricoToggle)

        Spacer(Modifier.height(8.dp))

        val estadisticasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEstadisticas = v)) } }
        // esPrincipal is omitted here, so this row uses ItemCheckSimple's default value.
        ItemCheckSimple("Estadísticas Generales", estado.incluirEstadisticas, colorTexto, colorTema, onToggle = estadisticasToggle)

        val asistenciasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirAsistencias = v)) } }
        val asistenciasGruposFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(gruposAsistencia = v)) } }
        // Attendance groups use a range of 1..10, the same cap as directories and incidents below.
        ItemCheckConRepetidor("Asistencias", "grup.", estado.incluirAsistencias, estado.gruposAsistencia, 1..10, colorTexto, colorBorde, colorTema, onToggle = asistenciasToggle, onCantidadChange = asistenciasGruposFn)

        val directoriosToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirDirectorios = v)) } }
        val directoriosPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasDirectorio = v)) } }
        ItemCheckConRepetidor("Directorios", "pág.", estado.incluirDirectorios, estado.paginasDirectorio, 1..10, colorTexto, colorBorde, colorTema, onToggle = directoriosToggle, onCantidadChange = directoriosPaginasFn)

        val incidenciasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirIncidencias = v)) } }
        val incidenciasPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasIncidencias = v)) } }
        // The incident page count is stored in paginasIncidencias separately from its flag, so a
        // count set earlier stays in place while the row is unchecked.
        ItemCheckConRepetidor("Incidencias", "pág.", estado.incluirIncidencias, estado.paginasIncidencias, 1..10, colorTexto, colorBorde, colorTema, onToggle = incidenciasToggle, onCantidadChange = incidenciasPaginasFn)
    }

}
