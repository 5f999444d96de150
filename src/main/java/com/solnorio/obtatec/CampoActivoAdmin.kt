/*
 * Seven enum constants; declaration order sets each ordinal, from NINGUNO at 0 to LOUSM_COIN at 6.
 */
package com.solnorio.obtatec

enum class CampoActivoAdmin {
    NINGUNO,
    NEGOCIO,
    NOMBRE,
    TELEFONO,
    ROL,
    NIVEL,
    LOUSM_COIN
}
