package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    @Composable
    private fun FormularioCampos(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCambiarTabla: (TablaComponente?) -> Unit,
        onCambiarEstado: (EstadoAgendaBase) -> Unit,
        onCustom: (Any) -> Unit
    ) {
        // The copy count is limited to 1..5 sets. Each change sends a copy of the whole state
        // through onCustom with only the touched field replaced, so the other choices are kept.
        ItemCheckConRepetidor(
            "Incluir Matrices de Cotejo (40 Alumnos)", "juegos", estado.incluirMatricesCheckmark, estado.copiasMatricesCheckmark, 1..5,
            colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirMatricesCheckmark = it)) }, { onCustom(estado.copy(copiasMatricesCheckmark = it)) }
        )
        // The individual matrices are only offered once the checklist matrices are enabled
        if (estado.incluirMatricesCheckmark) {
            // The extra start padding nests these options visually under the matrix checkbox
            // above.
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Unchecking the parent only hides these boxes. Their flags are not reset, so
                // earlier choices come back when it is checked again.
                ItemCheckSimple("1. Diagnóstico General / Médico (TDA, TDAH, TEA, Retardo/Retraso...)", estado.incluirMatrizDiagnosticoMedico, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizDiagnosticoMedico = it)) }
                ItemCheckSimple("2. Evaluación de Escritura (Cursiva, Scrip, Trazo, Omite, Aglutina...)", estado.incluirMatrizEscritura, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizEscritura = it)) }
                ItemCheckSimple("3. Evaluación de Lectura (Fluida, Silábica, Sonidos, Pausas, Tono...)", estado.incluirMatrizLectura, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizLectura = it)) }
                ItemCheckSimple("4. Evaluación de Matemáticas (Cantidad, Series, Sumas, Restas, Mult...)", estado.incluirMatrizMatematicas, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizMatematicas = it)) }
                ItemCheckSimple("5. Psicomotricidad y Pre-Escritura Inicial (Pinza, Esquema, Lateralidad...)", estado.incluirMatrizPsicomotricidad, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizPsicomotricidad = it)) }
            }
        }
    }
}
