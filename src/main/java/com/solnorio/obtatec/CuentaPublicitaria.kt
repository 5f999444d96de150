package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color

data class CuentaPublicitaria(
    val id: String,
    val nombre: String,
    val moneda: String,
    val estadoCodigo: Int,
    val gastoTotal: Double,
    val saldoPendiente: Double,
    // Número de WhatsApp del perfil y colores de los campos del asistente; null toma los valores por defecto
    val whatsappNumber: String? = null,
    val colorFondoCampos: String? = null,
    val colorTexto: String? = null
) {
    fun getEstadoTexto(): String {
        // Any code besides 1, 2, 3 or 101 reads as under review.
        return when (estadoCodigo) {
            1 -> "ACTIVA"
            2 -> "DESACTIVADA"
            3 -> "PAGO PENDIENTE"
            101 -> "CERRADA"
            else -> "EN REVISIÓN"
        }
    }

    fun getColorEstado(): Color {
        // Codes match getEstadoTexto: 2 and 101 share red.
        return when (estadoCodigo) {
            1 -> Color(0xFF4CAF50)   // Verde
            2, 101 -> Color(0xFFF44336) // Rojo
            3 -> Color(0xFFFF9800)   // Naranja
            else -> Color(0xFFFFEB3B) // Amarillo
        }
    }
}
