/*
 * Lists the selectable title fonts, pairing each display label with a font file name and a size
 * scale factor, which defaults to 1.0 when omitted.
 */
package com.solnorio.obtatec.productos.agendas

// ─────────────────────────────────────────────────────────────────────────────
// 9) FUENTES PARA TÍTULOS DE AGENDA
// ─────────────────────────────────────────────────────────────────────────────
enum class FuenteTituloAgenda(
    val titulo: String,
    val nombreArchivo: String,
    val escala: Float = 1.0f
) {
    // fuente oficial Panton Blackcaps
    PANTON("Panton (Oficial)", "panton_blackcaps.otf", 1.0f),
    /**
     * The only entry whose scale differs from 1.0.
     */
    CLAP_HAND("Clap Hand", "claphand.otf", 0.85f),
    DRIVING_AROUND("Driving Around", "drivingaround.otf", 1.0f),
    HEY_BETTY("Hey Betty", "heybetty.otf", 1.0f),
    DUBIK_DIRT("Dubik Dirt", "dubikdirt.otf", 1.0f),
    FREDERICKA("Fredericka", "fredericka.otf", 1.0f)
}
