package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// This file shows part of the class AgendaDocenteInicial: the content of FormularioCampos that lays out
// the section toggles of the form and their page or group counters.
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    // Each toggle or counter hands onCustom a copy of the state with only that field changed.
    @Composable
    private fun SeccionesFormulario(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        colorBorde: Color
    ) {
        // Every callback copies from the estado passed into this composition, so the caller must
        // feed the state it gets from onCustom back in. Otherwise a second change is built on the
        // old state and drops the first. The toggles appear in the order they are called here.
        ItemCheckSimple("Datos Personales e Institucionales", estado.incluirDatosPersonales, colorTexto, colorTema) {
            onCustom(estado.copy(incluirDatosPersonales = it))
        }
        ItemCheckSimple("Diagnóstico Integral del Grupo (Fase Inicial)", estado.incluirDiagnosticoIntegral, colorTexto, colorTema) {
            onCustom(estado.copy(incluirDiagnosticoIntegral = it))
        }
        ItemCheckSimple("Vocerías / Comité de Aula", estado.incluirComiteAula, colorTexto, colorTema) {
            onCustom(estado.copy(incluirComiteAula = it))
        }
        ItemCheckSimple("Calendario Escolar Anual", estado.incluirCalendario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCalendario = it))
        }
        ItemCheckSimple("Efemérides Escolares (2 Páginas)", estado.incluirEfemerides, colorTexto, colorTema) {
            onCustom(estado.copy(incluirEfemerides = it))
        }
        ItemCheckSimple("Rutina Diaria de Educación Inicial (Momentos de la Jornada)", estado.incluirRutinaDiariaInicial, colorTexto, colorTema) {
            onCustom(estado.copy(incluirRutinaDiariaInicial = it))
        }
        ItemCheckSimple("Horario Semanal de Actividades / Atención", estado.incluirHorario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirHorario = it))
        }
        ItemCheckSimple("Calendario de Cumpleaños", estado.incluirCumpleanos, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCumpleanos = it))
        }
        ItemCheckSimple(
            "Control Antropométrico Trimestral (Peso, Talla y Nutrición - 40 Alumnos)",
            estado.incluirControlAntropometrico,
            colorTexto,
            colorTema
        ) {
            onCustom(estado.copy(incluirControlAntropometrico = it))
        }
        ItemCheckSimple("Estadísticas de Matrícula y Rendimiento", estado.incluirEstadisticas, colorTexto, colorTema) {
            onCustom(estado.copy(incluirEstadisticas = it))
        }
        // Attendance counts groups ("grup."), not pages. The first lambda writes the on/off flag
        // and the second writes the count, so swapping them would store a count into the boolean's
        // place or the reverse.
        ItemCheckConRepetidor(
            "Asistencia Mensual (40 Alumnos)",
            "grup.",
            estado.incluirAsistencias,
            estado.gruposAsistencia,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirAsistencias = it)) },
            { onCustom(estado.copy(gruposAsistencia = it)) }
        )
        // Directory, incidents, meetings and notes count pages ("pág."). Each keeps its own flag
        // and page field, so turning a section off leaves its count in the copied state.
        ItemCheckConRepetidor(
            "Directorio de Estudiantes y Representantes",
            "pág.",
            estado.incluirDirectorios,
            estado.paginasDirectorio,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirDirectorios = it)) },
            { onCustom(estado.copy(paginasDirectorio = it)) }
        )
        ItemCheckConRepetidor(
            "Actas de Incidencias y Compromisos",
            "pág.",
            estado.incluirIncidencias,
            estado.paginasIncidencias,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirIncidencias = it)) },
            { onCustom(estado.copy(paginasIncidencias = it)) }
        )
        ItemCheckConRepetidor(
            "Reuniones de Representantes y Consejos",
            "pág.",
            estado.incluirReuniones,
            estado.paginasReuniones,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirReuniones = it)) },
            { onCustom(estado.copy(paginasReuniones = it)) }
        )
        // Notes accept 1 to 100 pages, while every other repeater here is limited to 1 to 10.
        ItemCheckConRepetidor(
            "Hojas de Notas y Apuntes",
            "pág.",
            estado.incluirNotas,
            estado.paginasNotas,
            1..100,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirNotas = it)) },
            { onCustom(estado.copy(paginasNotas = it)) }
        )
    }
}
