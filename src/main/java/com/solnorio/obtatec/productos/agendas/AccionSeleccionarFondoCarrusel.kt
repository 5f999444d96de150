/*
 * Returns a click handler that plays the click sound, then hands onActualizarEstilo the state
 * built by estado.actualizarEstiloBase with the given cover background type applied.
 */
package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.ReproductorSonidos

internal fun accionSeleccionarFondoCarrusel(
    onActualizarEstilo: (EstadoAgendaBase) -> Unit,
    estado: EstadoAgendaBase,
    colorTextoPortadaDefault: String,
    tipoFondo: TipoFondoPortada
): () -> Unit {
    val onClick = {
        ReproductorSonidos.reproducirClick()
        onActualizarEstilo(estado.actualizarEstiloBase(
            colorTextoPortadaHex = colorTextoPortadaDefault,
            imagenFondoBase64 = null,
            imagenFondo2Base64 = null,
            draw1Path = null,
            draw2Path = null,
            tipoPatron = TipoPatronDoodle.NINGUNO,
            tipoFondoPortada = tipoFondo,
            tipoMarco = TipoMarcoAgenda.DOBLE_LINEA_CURVA
        ))
    }
    return onClick
}
