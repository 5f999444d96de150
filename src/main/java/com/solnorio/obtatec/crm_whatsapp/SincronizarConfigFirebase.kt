/*
 * Spreads a ConfiguracionCrm into a single fourteen-argument callback, one value per config field.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.ConfiguracionCrm

suspend fun sincronizarConfigFirebase(
    onSyncConfig: (
        Boolean, Boolean, Boolean, Boolean,
        Boolean, Boolean, Boolean, Boolean, Boolean,
        String, Boolean, List<String>, Set<String>, Boolean
    ) -> Unit,
    config: ConfiguracionCrm
) {
    // Order must match the callback's parameter types; swapping same-typed Booleans would still
    // compile but send settings to the wrong slots.
    onSyncConfig(
        config.permisoAutoBot, config.permisoDifusiones, config.permisoRecordatorios, config.permisoMenus,
        config.difusionesActivas, config.recordatoriosActivos, config.menusActivos,
        config.botActivo, config.iaActiva, config.proveedorIa, config.permisoIA,
        config.ordenFiltros, config.filtrosOcultos, config.estadoCatalogo
    )
}
