/*
 * Certificate template styles, each pairing an id string with a display title.
 */
package com.solnorio.obtatec

enum class EstiloPlantillaCertificado(val id: String, val titulo: String) {
    /**
     * Id differs from the constant name, unlike the other four entries.
     */
    POLIGONOS_3D("DOBLE_ESQUINA", "Polígonos 3D"),
    ONDAS_ELEGANTES("ONDAS_ELEGANTES", "Ondas Elegantes"),
    MODO_DARK("MODO_DARK", "Dark Elegante"),
    CINTA_MEDALLAS("CINTA_MEDALLAS", "Cinta y Medallas"),
    CLASICO_SERIF("CLASICO_SERIF", "Clásico Serif");
}
