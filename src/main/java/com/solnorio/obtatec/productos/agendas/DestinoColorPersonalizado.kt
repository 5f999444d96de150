package com.solnorio.obtatec.productos.agendas

// ─────────────────────────────────────────────────────────────────────────────
// 1) ENUM: qué puede pintarse con color personalizado
// ─────────────────────────────────────────────────────────────────────────────
private enum class DestinoColorPersonalizado {
    /**
     * The enum is private, so only code in this file can name these targets.
     */
    TEMA_PRIMARIO,
    TEMA_SECUNDARIO,
    TEMA_TERCIARIO,

    TEXTO_PRINCIPAL,
    TEXTO_SECUNDARIO,
    TEXTO_PORTADA,

    DOODLE_PRIMARIO,
    DOODLE_SECUNDARIO,
}
