package com.solnorio.obtatec

// Tipos que dibujan SlotView y SlotText (Componentes.kt): una celda de texto posicionada con el
// color de su última interacción.

enum class ColorTipoAccion { Ganacia, Perdida, Neutral, Habilitacion }

interface SlotControl {
    val offsetX: Float
    val offsetY: Float
    val width: Float
    val height: Float
    val isFullWidth: Boolean
    val texto: TextoVisual
    val tamanoFuente: String
    val padding: Int
    fun getColorDeInteraccion(): ColorTipoAccion
}
