package com.solnorio.obtatec.productos.agendas

// ─────────────────────────────────────────────────────────────────────────────
// 11) DIMENSIÓN DE LIENZO (en puntos PDF)
//
// Por defecto 612×792 (Letter 8.5×11in @ 72dpi).
// ─────────────────────────────────────────────────────────────────────────────
data class DimensionLienzo(
    val ancho: Float = 612f,
    val alto: Float = 792f
)
