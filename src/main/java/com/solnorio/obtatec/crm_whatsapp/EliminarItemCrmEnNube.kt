/*
 * Deletes one CRM item: first its attached storage files, then its backend record through an HTTP
 * DELETE, then the UI state list, which is updated on the main thread. The tipoElemento string
 * picks the branch. objElemento is only read for plantilla, recordatorio and menu, and there it
 * must be of that branch's type. Both success and failure end in onClearItem on the main thread.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ELIMINADOR UNIFICADO DE ELEMENTOS DEL CRM
suspend fun eliminarItemCrmEnNube(
    tipoElemento: String,
    objElemento: Any?,
    ktorClient: HttpClient,
    idElemento: String,
    emailUsuario: String,
    // Listas de estado para actualizar la UI tras borrar
    plantillasEnNube: List<PlantillaCrm>,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    recordatoriosEnNube: List<RecordatorioCrm>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    menusEnNube: List<MenuCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    difusionesEnNube: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    // Se ejecuta siempre al terminar, haya error o no
    onClearItem: () -> Unit
) {
    // Any exception from a cast, a storage deletion or a request lands in the catch below. The
    // rest of that branch is then skipped, so the UI list keeps the item.
    try {
        // An unknown tipoElemento matches no branch, so nothing is deleted, yet onClearItem still
        // runs.
        when (tipoElemento) {
            "plantilla" -> {
                // A null or differently typed objElemento throws here, before anything is deleted.
                val objElementoReal = objElemento as PlantillaCrm
                objElementoReal.secuencia.forEach { msj ->
                    val urlFirebase = msj.url
                    if (!urlFirebase.isNullOrBlank()) {
                        // This call is not guarded, so one failing file stops the loop and skips
                        // the backend delete, unlike the menu branch.
                        eliminarArchivoStorage(urlFirebase)
                    }
                }

                ktorClient.request {
                    method = HttpMethod.Delete
                    // The email is URL-encoded for the query string, while idElemento goes into
                    // the path as it is. The response status is not read, so the list is updated
                    // whenever the call returns without throwing.
                    url("https://backend.crm-app.example/api/plantillas/$idElemento?email=${emailUsuario.encodeURLParameter()}")
                }

                // Every entry with this id is dropped, in the list and in CacheCRM. If none match, the
                // list is passed back unchanged.
                withContext(Dispatchers.Main, PlantillasEliminarLambda(plantillasEnNube, onUpdatePlantillas, idElemento))
            }
            "automatizacion" -> {
                // Automations have no files to clean up, so objElemento is not used here.
                ktorClient.request {
                    method = HttpMethod.Delete
                    url("https://backend.crm-app.example/api/automatizaciones/$idElemento?email=${emailUsuario.encodeURLParameter()}")
                }

                withContext(Dispatchers.Main, AutomatizacionesEliminarLambda(automatizacionesEnNube, onUpdateAutomatizaciones, idElemento))
            }
            "recordatorio" -> {
                val objElementoReal = objElemento as RecordatorioCrm
                objElementoReal.secuencia.forEach { msj ->
                    val urlFirebase = msj.url
                    if (!urlFirebase.isNullOrBlank()) {
                        eliminarArchivoStorage(urlFirebase)
                    }
                }

                ktorClient.request {
                    method = HttpMethod.Delete
                    url("https://backend.crm-app.example/api/recordatorios/$idElemento?email=${emailUsuario.encodeURLParameter()}")
                }

                withContext(Dispatchers.Main, RecordatoriosEliminarLambda(recordatoriosEnNube, onUpdateRecordatorios, idElemento))
            }
            "menu" -> {
                // Menú: borrar los archivos de Firebase Storage de cada nodo y luego su doc.
                val menuReal = objElemento as MenuCrm
                menuReal.nodos.forEach { nodo ->
                    val urlsNodo = (nodo.mensajes.mapNotNull { it.urlMedia } + listOfNotNull(nodo.urlMedia)).distinct()
                    urlsNodo.forEach { url ->
                        if (url.isNotBlank() && url.contains("firebasestorage")) {
                            // Errors are swallowed per file, so the remaining files and the
                            // backend delete still go ahead.
                            try { eliminarArchivoStorage(url) } catch (e: Exception) { /* sigue */ }
                        }
                    }
                }
                ktorClient.request {
                    method = HttpMethod.Delete
                    url("https://backend.crm-app.example/api/menus/$idElemento?email=${emailUsuario.encodeURLParameter()}")
                }
                withContext(Dispatchers.Main, MenusEliminarLambda(menusEnNube, onUpdateMenus, idElemento))
            }
            "difusion" -> {
                ktorClient.request {
                    method = HttpMethod.Delete
                    url("https://backend.crm-app.example/api/difusiones/$idElemento?email=${emailUsuario.encodeURLParameter()}")
                }

                withContext(Dispatchers.Main) {
                    filtrarDifusionesEliminadas(difusionesEnNube, onUpdateDifusiones, idElemento)
                }
            }
        }
    } catch (e: Exception) {
        // The error is only printed, not rethrown, so the caller cannot tell a failed delete from
        // one that succeeded.
        e.printStackTrace()
    } finally {
        withContext(Dispatchers.Main) {
            onClearItem()
        }
    }
}
