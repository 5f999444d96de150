package com.solnorio.obtatec.crm_whatsapp

// Solo apaga el indicador de carga de materiales.
internal suspend fun cargaMaterialesFinal(
    onSetCargandoMateriales: (Boolean) -> Unit
) {
    // Always passes false; it never turns loading back on.
    onSetCargandoMateriales(false)
}
