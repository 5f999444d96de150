/*
 * Fetches the user's CRM configuration, copies its nine permission and activation flags into
 * CacheCRM, then hands the whole config to sincronizarConfigFirebase on the main dispatcher so the
 * callback runs there.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.ConfiguracionCrm
import com.solnorio.obtatec.LousmFirebase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun jobFirebase(emailUsuario: String, onSyncConfig: (Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, String, Boolean, List<String>, Set<String>, Boolean) -> Unit) {
    try {
        // If this fetch throws, the empty catch skips the cache writes and the callback, and
        // earlier CacheCRM values stay in place.
        val config: ConfiguracionCrm = LousmFirebase.obtenerConfiguracionCrm(emailUsuario)
        CacheCRM.permisoAutoBot = config.permisoAutoBot
        CacheCRM.permisoDifusiones = config.permisoDifusiones
        CacheCRM.permisoRecordatorios = config.permisoRecordatorios
        CacheCRM.permisoMenus = config.permisoMenus
        CacheCRM.permisoIA = config.permisoIA
        CacheCRM.difusionesActivas = config.difusionesActivas
        CacheCRM.recordatoriosActivos = config.recordatoriosActivos
        CacheCRM.menusActivos = config.menusActivos
        CacheCRM.botActivo = config.botActivo
        // The cache is written before this switch, so CacheCRM already holds the new flags when
        // the callback runs.
        withContext(Dispatchers.Main) {
            sincronizarConfigFirebase(onSyncConfig, config)
        }
    } catch (ignored: Exception) {}
}
