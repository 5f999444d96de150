/*
 * Passes the six lists currently held in CacheCRM to onSyncLists in a single call, then calls
 * onTriggerEtiquetas once that call returns.
 */
package com.solnorio.obtatec.crm_whatsapp

fun notificarListas(onSyncLists: (List<PlantillaCrm>, List<AutomatizacionCrm>, List<DifusionGuardada>, List<RecordatorioCrm>, List<MenuCrm>, List<EtiquetaSync>) -> Unit, onTriggerEtiquetas: () -> Unit) {
    onSyncLists(
        CacheCRM.plantillas,
        CacheCRM.automatizaciones,
        CacheCRM.difusiones,
        CacheCRM.recordatorios,
        CacheCRM.menus,
        CacheCRM.etiquetas
    )
    onTriggerEtiquetas()
}
