/*
 * The four agenda kinds, with no data attached to any constant.
 */
package com.solnorio.obtatec.productos.agendas

enum class TipoAgenda {
    DOCENTE_PRIMARIA,
    DOCENTE_BACHILLER,
    ADMINISTRATIVO_BACHILLER,
    DOCENTE_INICIAL
}
