package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.ConfiguracionCrm

/**
 * Aplica los estados de configuración a la UI mediante los callbacks proporcionados.
 * Cada toggle se invoca individualmente (pasando el flag booleano).
 */
fun aplicarEstadosConfig(
    config: ConfiguracionCrm,
    onToggleBot: (Boolean) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    onToggleRecordatorios: (Boolean) -> Unit,
    onToggleMenus: (Boolean) -> Unit,
    onToggleIA: (Boolean) -> Unit
) {
    // Callbacks run once each, in this fixed order. If one throws, the ones after it are skipped.
    onToggleBot(config.botActivo)
    onToggleDifusiones(config.difusionesActivas)
    onToggleRecordatorios(config.recordatoriosActivos)
    onToggleMenus(config.menusActivos)
    onToggleIA(config.iaActiva)
}
