package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Agenda engine bound to the EstadoAgendaBase.Primaria state type.
 */
class AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    // Section toggles and page counters of the primary agenda form
    @Composable
    private fun CamposSecciones(
        estado: EstadoAgendaBase.Primaria,
        colorTexto: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        colorBorde: Color
    ) {
        // Items appear in this order on the form. Each callback passes onCustom, the state
        // captured at this composition and the new checkbox value to its campo helper.
        ItemCheckSimple("Datos Personales", estado.incluirDatosPersonales, colorTexto, colorTema) {
            campoDatosPersonales(onCustom, estado, it)
        }
        ItemCheckSimple("Diagnóstico Integral del Grupo", estado.incluirDiagnostico, colorTexto, colorTema) {
            campoDiagnostico(onCustom, estado, it)
        }
        ItemCheckSimple("Vocerías / Comité de Aula", estado.incluirComiteAula, colorTexto, colorTema) {
            campoComiteAula(onCustom, estado, it)
        }
        ItemCheckSimple("Calendario Anual", estado.incluirCalendario, colorTexto, colorTema) {
            campoCalendario(onCustom, estado, it)
        }
        ItemCheckSimple("Efemérides (2 Páginas)", estado.incluirEfemerides, colorTexto, colorTema) {
            campoEfemerides(onCustom, estado, it)
        }
        ItemCheckSimple("Horario", estado.incluirHorario, colorTexto, colorTema) {
            campoHorario(onCustom, estado, it)
        }
        ItemCheckSimple("Cumpleaños", estado.incluirCumpleanos, colorTexto, colorTema) {
            campoCumpleanos(onCustom, estado, it)
        }
        // Notes pages are limited to 1..100. The first lambda handles the toggle and the second
        // the page count.
        ItemCheckConRepetidor(
            "Hojas de Notas",
            "pág.",
            estado.incluirNotas,
            estado.paginasNotas,
            1..100,
            colorTexto,
            colorBorde,
            colorTema,
            { campoNotas(onCustom, estado, it) },
            { campoPaginasNotas(onCustom, estado, it) }
        )
        // Meeting pages use the narrower 1..10 range.
        ItemCheckConRepetidor(
            "Reuniones",
            "pág.",
            estado.incluirReuniones,
            estado.paginasReuniones,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { campoReuniones(onCustom, estado, it) },
            { campoPaginasReuniones(onCustom, estado, it) }
        )
    }
}
