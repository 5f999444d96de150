package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.ReproductorSonidos

private fun seleccionarPlantillaAgenda(
    plantillaDef: PlantillaAgendaDef?,
    onActualizarEstilo: (EstadoAgendaBase) -> Unit,
    estado: EstadoAgendaBase
): () -> Unit {
    val onClick = {
        if (plantillaDef != null) {
            ReproductorSonidos.reproducirClick()
            val cfg = plantillaDef.config
            // Colours, images, drawings, pattern, frame, doodle size and title font all come from
            // the template config. tipoFondo is not passed here, so the template does not set it.
            onActualizarEstilo(
                estado.actualizarEstiloBase(
                    cPrimario = cfg.colorPrimarioHex,
                    cSecundario = cfg.colorSecundarioHex,
                    cTextoPrincipal = cfg.colorTextoPrincipalHex,
                    cTextoSecundario = cfg.colorTextoSecundarioHex,
                    cTextoPortada = cfg.colorTextoPortadaHex,
                    fondo1Base64 = cfg.imagenFondoBase64,
                    fondo2Base64 = cfg.imagenFondo2Base64,
                    cDraw1 = cfg.colorDraw1Hex,
                    cDraw2 = cfg.colorDraw2Hex,
                    draw1Base64 = cfg.draw1Path,
                    draw2Base64 = cfg.draw2Path,
                    tipoPatron = cfg.tipoPatron,
                    tipoMarco = cfg.tipoMarco,
                    sizeDoodle = cfg.sizeMarcoDoodle,
                    tipoFuenteTitulos = cfg.fuenteTitulos
                )
            )
        }
    }
    return onClick
}
