/*
 * Immutable bundle of CRM settings: permission flags, on/off flags for broadcasts, reminders and
 * menus, bot and AI switches with a provider name defaulting to "google", a filter order, hidden
 * filters, and a catalog state that is the only flag defaulting to true.
 */
package com.solnorio.obtatec

data class ConfiguracionCrm(
    val permisoAutoBot: Boolean = false,
    val permisoDifusiones: Boolean = false,
    val permisoRecordatorios: Boolean = false,
    val permisoMenus: Boolean = false,

    val difusionesActivas: Boolean = false,
    val recordatoriosActivos: Boolean = false,
    val menusActivos: Boolean = false,

    val botActivo: Boolean = false,
    val iaActiva: Boolean = false,
    val proveedorIa: String = "google",
    val permisoIA: Boolean = false,

    val ordenFiltros: List<String> = emptyList(),
    val filtrosOcultos: Set<String> = emptySet(),

    val estadoCatalogo: Boolean = true
)
