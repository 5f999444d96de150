/*
 * Pushes the six current CacheCRM lists to the caller in one callback.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun sincronizarListasCache(
    onSyncLists: (
        List<PlantillaCrm>,
        List<AutomatizacionCrm>,
        List<DifusionGuardada>,
        List<RecordatorioCrm>,
        List<MenuCrm>,
        List<EtiquetaSync>
    ) -> Unit
) {
    // Reads the cache at call time, so it reflects earlier assignments such as the one in
    // filtrarDifusionesEliminadas.
    onSyncLists(
        CacheCRM.plantillas,
        CacheCRM.automatizaciones,
        CacheCRM.difusiones,
        CacheCRM.recordatorios,
        CacheCRM.menus,
        CacheCRM.etiquetas
    )
}
