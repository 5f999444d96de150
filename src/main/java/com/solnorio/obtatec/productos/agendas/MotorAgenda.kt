/*
 * Defines the contract each agenda engine meets: it creates its own state type, edits that state
 * through a Compose form, and compiles it into pages. The canvas size defaults to the state's
 * sheet size and orientation.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

// ================== MOTORES ==================
interface MotorAgenda<T : EstadoAgendaBase> {
    val idMotor: String
    val tituloVisual: String
    val tipo: TipoAgenda

    fun crearEstadoInicial(): T
    fun dimensionLienzo(estado: T): DimensionLienzo = obtenerDimensionLienzo(estado.tamanoHoja, estado.orientacion)

    /**
     * Edits reach the caller only as a whole new T through onEstadoActualizado.
     */
    @Composable
    fun FormularioCampos(
        estado: T,
        colorTexto: Color, colorTarjeta: Color, colorBorde: Color, colorTema: Color,
        pantonBlackCaps: FontFamily,
        bloquearOtrosAnios: Boolean,
        onEstadoActualizado: (T) -> Unit
    )

    /**
     * Turns a state into the ordered list of agenda pages.
     */
    fun compilarPaginas(estado: T): List<PaginaAgenda>
}
