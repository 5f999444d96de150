package com.solnorio.obtatec.productos.agendas

// ─────────────────────────────────────────────────────────────────────────────
// 1) ENUM: qué puede pintarse con color personalizado
// ─────────────────────────────────────────────────────────────────────────────
internal enum class DestinoColorPersonalizado {
    /**
     * Internal: the editor's design section (SeccionDisenoAgenda) picks among these targets.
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
