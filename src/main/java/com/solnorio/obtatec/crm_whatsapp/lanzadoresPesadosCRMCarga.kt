/*
 * Loads a user's catalog and packages, keeps only the materials the user may access, and stores
 * the results in CacheMateriales. It then passes the data to cargaMaterialesInicial on the main
 * thread. Any other exception sets the loading flag to false on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.CacheMateriales
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lanzadoresPesadosCRMCarga(
    emailUsuario: String,
    onInitMateriales: (Double, Boolean, String, Boolean, String, List<MaterialItem>, List<PaqueteItem>, Boolean, Boolean) -> Unit,
    onSetCargandoMateriales: (Boolean) -> Unit
) {
    try {
        val datos = LousmFirebase.cargarDatosCatalogo(emailUsuario)
        // Si falla la carga de paquetes se sigue con una lista vacía
        val paquetes = try {
            LousmFirebase.obtenerPaquetes(emailUsuario)
        } catch (e: Exception) {
            emptyList()
        }
        // Admins keep every material; other users keep only materials whose id is in misAccesos,
        // so an empty access list leaves no materials.
        val materiales = if (datos.esAdmin) datos.materiales else datos.materiales.filter { it.id in datos.misAccesos }
        val materialesPermitidos = materiales
        // The cache is filled before the main-thread handoff, so it is updated even if that step
        // throws.
        CacheMateriales.materiales = materialesPermitidos
        CacheMateriales.misPaquetes = paquetes
        CacheMateriales.tasaCambio = datos.tasaCambio
        CacheMateriales.esAdmin = datos.esAdmin
        CacheMateriales.misAccesos = datos.misAccesos
        CacheMateriales.isPacker = datos.isPacker
        CacheMateriales.isBookseller = datos.isBookseller
        withContext(Dispatchers.Main) {
            cargaMaterialesInicial(onInitMateriales, datos, materialesPermitidos, paquetes, onSetCargandoMateriales)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { onSetCargandoMateriales(false) }
    }
}
