/*
 * Fetches six CRM lists for one user concurrently, parses each JSON reply and stores the results
 * in CacheCRM, also saving tags through the repository. Tags are handled first, and the other five
 * lists are then awaited in a fixed order, each falling back to empty on error. The sync flags are
 * set and the callbacks run only after every list is stored.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Runs at most once per user email. The loads run inside the calling scope, so
 * cancelling that scope cancels them.
 */
suspend fun CoroutineScope.jobGestorFlujo(
    emailUsuario: String,
    jsonParser: Json,
    ktorClient: HttpClient,
    repositorio: CrmRepositorio,
    onSyncLists: (List<PlantillaCrm>, List<AutomatizacionCrm>, List<DifusionGuardada>, List<RecordatorioCrm>, List<MenuCrm>, List<EtiquetaSync>) -> Unit,
    onTriggerEtiquetas: () -> Unit
) {
    // Already synced for this user: nothing to do
    if (CacheCRM.sincronizadoUnaVez && CacheCRM.emailSincronizado == emailUsuario) return

    // supervisorScope stops one failing fetch from cancelling its siblings; the error only shows
    // up when that result is awaited.
    try { supervisorScope {
        val tPlantillas = async { loadPlantillas(ktorClient, emailUsuario) }
        val tAutos = async { obtenerAutomatizacionesCrm(ktorClient, emailUsuario) }
        val tDifusiones = async { obtenerDifusiones(ktorClient, emailUsuario) }
        val tRecordatorios = async { loadRecordatorios(ktorClient, emailUsuario) }
        val tMenus = async { obtenerMenus(ktorClient, emailUsuario) }
        val tEtiquetas = async { obtenerEtiquetas(ktorClient, emailUsuario) }

        // Tag errors are not caught here, so a failed tag fetch or parse jumps to the outer catch,
        // leaves the sync flags unset and lets the next call run again.
        val sinc01_etiquetas = tEtiquetas.await()
        // A reply of exactly "[]" leaves the stored tags and the cached tag list as they were.
        if (sinc01_etiquetas != "[]") {
            val lista = jsonParser.decodeFromString<List<EtiquetaSync>>(sinc01_etiquetas)
            lista.forEach { repositorio.guardarEtiqueta(it.id, it.nombre, it.colorHex) }
            CacheCRM.etiquetas = lista
        }

        // Each list falls back to empty if fetching or parsing it fails
        CacheCRM.plantillas = try {
            val sinc02_plantillas = tPlantillas.await()
            jsonParser.decodeFromString<List<PlantillaCrm>>(sinc02_plantillas)
        } catch (e: Exception) { emptyList() }

        CacheCRM.automatizaciones = try {
            val sinc03_autos = tAutos.await()
            jsonParser.decodeFromString<List<AutomatizacionCrm>>(sinc03_autos)
        } catch (e: Exception) { emptyList() }

        CacheCRM.difusiones = try {
            val sinc04_difusiones = tDifusiones.await()
            jsonParser.decodeFromString<List<DifusionGuardada>>(sinc04_difusiones)
        } catch (e: Exception) { emptyList() }

        CacheCRM.recordatorios = try {
            val sinc05_recordatorios = tRecordatorios.await()
            jsonParser.decodeFromString<List<RecordatorioCrm>>(sinc05_recordatorios)
        } catch (e: Exception) { emptyList() }

        CacheCRM.menus = try {
            val sinc06_menus = tMenus.await()
            jsonParser.decodeFromString<List<MenuCrm>>(sinc06_menus)
        } catch (e: Exception) { emptyList() }

        // The flags are written last, so a run that stops earlier is never marked as synced.
        CacheCRM.emailSincronizado = emailUsuario
        CacheCRM.sincronizadoUnaVez = true

        // The callbacks run on the main dispatcher after the flags are set, and any exception they
        // throw is swallowed by the outer catch.
        withContext(Dispatchers.Main) { notificarListas(onSyncLists, onTriggerEtiquetas) }
    } } catch (e: Exception) { }
}
