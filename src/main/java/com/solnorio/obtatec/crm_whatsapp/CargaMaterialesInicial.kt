package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DatosCatalogoMateriales
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem

// Entrega a onInitMateriales los parámetros del catálogo y del usuario y apaga el indicador de carga.
internal suspend fun cargaMaterialesInicial(
    onInitMateriales: (
        Double, Boolean, String, Boolean, String,
        List<MaterialItem>, List<PaqueteItem>, Boolean, Boolean
    ) -> Unit,
    datos: DatosCatalogoMateriales,
    materialesPermitidos: List<MaterialItem>,
    paquetes: List<PaqueteItem>,
    onSetCargandoMateriales: (Boolean) -> Unit
) {
    // Sin una tasa de cambio positiva se usa 45.0 por defecto.
    onInitMateriales(
        if (datos.tasaCambio > 0) datos.tasaCambio else 45.0,
        datos.prefUsarFirmaMaterial,
        datos.prefCustomMessage,
        datos.prefUsarFirmaPaquete,
        datos.prefFirmaPaquete,
        materialesPermitidos,
        paquetes,
        datos.isPacker,
        datos.isBookseller
    )
    // Cleared only after onInitMateriales returns, so the materials are already handed over when
    // loading ends; if that callback throws, the flag stays on.
    onSetCargandoMateriales(false)
}
