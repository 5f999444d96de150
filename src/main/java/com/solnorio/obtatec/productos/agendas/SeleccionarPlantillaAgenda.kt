/*
 * Returns a click handler that applies a template's config to the agenda style. The sound plays,
 * then onActualizarEstilo receives the state built by estado.actualizarEstiloBase from the
 * config's colors, images, drawings, pattern, frame and title font.
 */
package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.ReproductorSonidos

internal fun seleccionarPlantillaAgenda(
    plantillaDef: PlantillaAgendaDef?,
    onActualizarEstilo: (EstadoAgendaBase) -> Unit,
    estado: EstadoAgendaBase
): () -> Unit {
    val onClick = {
        if (plantillaDef != null) {
            ReproductorSonidos.reproducirClick()
            val cfg = plantillaDef.config
            // Each field is taken one-to-one from cfg; tipoFondoPortada is not passed here.
            onActualizarEstilo(
                estado.actualizarEstiloBase(
                    colorTemaHex = cfg.colorPrimarioHex,
                    colorSecundarioHex = cfg.colorSecundarioHex,
                    colorTextoPrincipalHex = cfg.colorTextoPrincipalHex,
                    colorTextoSecundarioHex = cfg.colorTextoSecundarioHex,
                    colorTextoPortadaHex = cfg.colorTextoPortadaHex,
                    imagenFondoBase64 = cfg.imagenFondoBase64,
                    imagenFondo2Base64 = cfg.imagenFondo2Base64,
                    colorDraw1Hex = cfg.colorDraw1Hex,
                    colorDraw2Hex = cfg.colorDraw2Hex,
                    draw1Path = cfg.draw1Path,
                    draw2Path = cfg.draw2Path,
                    tipoPatron = cfg.tipoPatron,
                    tipoMarco = cfg.tipoMarco,
                    sizeMarcoDoodle = cfg.sizeMarcoDoodle,
                    fuenteTitulos = cfg.fuenteTitulos
                )
            )
        }
    }
    return onClick
}
