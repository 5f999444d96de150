package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Form for the initial level. It holds no state of its own: every control reads from estado and
 * reports a change only by passing onCustom a copy with one field replaced. The caller must feed
 * that copy back as the new estado, or the control will not update on screen. Each repeater
 * declares its own count range, from 1..3 diagnostic moments up to 1..200 daily pages. The two
 * parents marked esLlave open indented groups of sub-items.
 */
object AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    // =========================================================================
    // FORMULARIO DE CAMPOS DEL NIVEL INICIAL
    // =========================================================================
    @Composable
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Inicial) -> Unit
    ) {

        // =====================================================================
        // BLOQUE A: DIAGNÓSTICO
        // =====================================================================
        ItemCheckConRepetidor(
            label = "Evaluación Diagnóstica por cada Momento",
            prefijo = "momen.",
            isSelected = estado.incluirDiagnosticoMomentos,
            cantidad = estado.momentosDiagnostico,
            rangoCantidad = 1..3,
            colorTextoAlerta = colorTexto,
            colorBorde = colorBorde,
            colorTema,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirDiagnosticoMomentos = bool)) },
            onValChange = { temo -> onCustom(estado.copy(momentosDiagnostico = temo)) }
        )

        // =====================================================================
        // BLOQUE B: PROYECTOS DE APRENDIZAJE
        // =====================================================================
        ItemCheckConRepetidor(
            label = "Proyectos de Aprendizaje (P.A.) / Plan Especial",
            prefijo = "momen.",
            isSelected = estado.incluirProyectoAprendizaje,
            cantidad = estado.proyectosPorAno,
            rangoCantidad = 1..4,
            colorTextoAlerta = colorTexto,
            colorBorde = colorBorde,
            colorTema,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirProyectoAprendizaje = bool)) },
            onValChange = { temo -> onCustom(estado.copy(proyectosPorAno = temo)) }
        )

        // =====================================================================
        // BLOQUE C: PLANIFICADORES (PADRE CON ÁRBOL DE SUBITEMS)
        // =====================================================================
        ItemCheckSimple(
            label = "Planificadores de Aula",
            isSelected = estado.incluirPlanificadores,
            colorTexto,
            colorTema,
            esLlave = true,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanificadores = bool)) }
        )

        // Abanico condicional identado de planificadores
        if (estado.incluirPlanificadores) {
            // This group is composed only while incluirPlanificadores is true. Unchecking the
            // parent changes just that flag. The sub-item flags and counts stay in estado, so
            // checking the parent again brings back the earlier selection. The 10 dp start padding
            // marks these items as children of the parent checkbox.
            Column(
                modifier = Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // PLAN MENSUAL
                ItemCheckSimple(
                    label = "Planificación Mensual (12 Meses)",
                    isSelected = estado.incluirPlanMensual,
                    colorTexto, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanMensual = bool)) }
                )

                // PLAN SEMANAL CON COPIAS
                ItemCheckConRepetidor(
                    label = "Planificación Semanal",
                    prefijo = "sem.",
                    isSelected = estado.incluirPlanSemanal,
                    cantidad = estado.copiasPlanSemanal,
                    rangoCantidad = 1..45,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanSemanal = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(copiasPlanSemanal = temo)) }
                )

                // PLAN POR ESPACIOS
                ItemCheckConRepetidor(
                    label = "Planificación por Espacios (Expresar, Armar, Representar, Experimentar)",
                    prefijo = "pág.",
                    isSelected = estado.incluirPlanEspaciosInicial,
                    cantidad = estado.paginasPlanEspacios,
                    rangoCantidad = 1..60,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanEspaciosInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasPlanEspacios = temo)) }
                )

                // PLAN DIARIA
                ItemCheckConRepetidor(
                    label = "Planificación Diaria Específica (Inicial / Aula Integrada)",
                    prefijo = "días",
                    isSelected = estado.incluirPlanDiariaInicial,
                    cantidad = estado.paginasPlanDiaria,
                    rangoCantidad = 1..200,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanDiariaInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasPlanDiaria = temo)) }
                )
            }
        }

        // This spacer is outside both conditional groups, so it is always composed. It keeps the
        // planners parent and the evaluations parent apart whether or not the planners group is
        // open.
        Spacer(Modifier.height(6.dp))

        // =====================================================================
        // BLOQUE D: EVALUACIONES E INDICADORES (PADRE CON ÁRBOL DE SUBITEMS)
        // =====================================================================
        ItemCheckSimple(
            label = "Instrumentos de Observación y Seguimiento",
            isSelected = estado.incluirEvaluaciones,
            colorTexto,
            colorTema,
            esLlave = true,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirEvaluaciones = bool)) }
        )

        // Abanico condicional identado de evaluaciones
        if (estado.incluirEvaluaciones) {
            // This group works the same way as the planners group. It is composed only while
            // incluirEvaluaciones is true. Unchecking the parent leaves the indicator-table,
            // observation and individual-record settings in estado, so they return when the parent
            // is checked again.
            Column(
                modifier = Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // TABLA DE INDICADORES
                ItemCheckConRepetidor(
                    label = "Tabla de Indicadores Preescolar (I / EP / C - 40 Alumnos)",
                    prefijo = "copias",
                    isSelected = estado.incluirTablaIndicadoresInicial,
                    cantidad = estado.copiasTablaIndicadores,
                    rangoCantidad = 1..30,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirTablaIndicadoresInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(copiasTablaIndicadores = temo)) }
                )

                // REGISTROS FOCALIZADOS/NO FOCALIZADOS
                ItemCheckConRepetidor(
                    label = "Registros de Observación Focalizados y No Focalizados",
                    prefijo = "pág.",
                    isSelected = estado.incluirRegistrosObservacion,
                    cantidad = estado.paginasObservacion,
                    rangoCantidad = 1..40,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirRegistrosObservacion = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasObservacion = temo)) }
                )

                // FICHA INDIVIDUALIZADA
                ItemCheckConRepetidor(
                    label = "Ficha de Atención Individualizada / Casos NEE (Aula Integrada)",
                    prefijo = "pág.",
                    isSelected = estado.incluirFichaSeguimientoEspecial,
                    cantidad = estado.paginasSeguimientoEspecial,
                    rangoCantidad = 1..30,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirFichaSeguimientoEspecial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasSeguimientoEspecial = temo)) }
                )
            }
        }
    }

}
