/*
 * Process-wide singleton holding mutable CRM state: a sync flag with its email, a string-to-string
 * map, lists of templates, automations, broadcasts, tags, reminders, menus and catalog products,
 * and boolean switches and permissions. Every field starts as false or an empty list, map or
 * string, and any code can read or reassign it.
 */
package com.solnorio.obtatec.crm_whatsapp

object CacheCRM {
    var sincronizadoUnaVez: Boolean = false
    var emailSincronizado: String = ""
    /**
     * The reference is fixed, so callers change its contents in place instead of replacing it.
     */
    val vistosPorMi: MutableMap<String, String> = mutableMapOf()
    var plantillas: List<PlantillaCrm> = listOf()
    var automatizaciones: List<AutomatizacionCrm> = listOf()
    var difusiones: List<DifusionGuardada> = listOf()
    var etiquetas: List<EtiquetaSync> = listOf()
    var recordatorios: List<RecordatorioCrm> = listOf()
    var menus: List<MenuCrm> = listOf()
    var botActivo: Boolean = false
    var difusionesActivas: Boolean = false
    var recordatoriosActivos: Boolean = false
    var menusActivos: Boolean = false
    var permisoAutoBot: Boolean = false
    var permisoDifusiones: Boolean = false
    var permisoRecordatorios: Boolean = false
    var permisoMenus: Boolean = false
    var permisoIA: Boolean = false
    var catalogoWA: List<ProductoCatalogoWA> = listOf()
}
