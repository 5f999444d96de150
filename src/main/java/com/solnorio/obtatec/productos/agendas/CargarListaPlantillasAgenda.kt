package com.solnorio.obtatec.productos.agendas

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.HttpClient
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// Índice de las plantillas de diseño: la colección productos/agendas/plantillas de Firestore, un
// documento por plantilla con su campo order; el JSON de cada una está en Storage con el mismo id.
// Llena CacheCarruselPlantillas.listaSimple y descarga las plantillas que aún no están en caché.
suspend fun cargarListaPlantillasAgenda(httpClient: HttpClient, jsonParser: Json) {
    if (CacheCarruselPlantillas.cargandoLista) return
    CacheCarruselPlantillas.cargandoLista = true
    try {
        val documentos = Firebase.firestore.collection("productos").document("agendas")
            .collection("plantillas").get().documents
        CacheCarruselPlantillas.listaSimple = documentos.map { it.data<ItemPlantillaSimple>().copy(id = it.id) }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        CacheCarruselPlantillas.cargandoLista = false
    }

    // Cada id se marca como en descarga antes de lanzarla; descargarPlantillaAgenda lo desmarca.
    coroutineScope {
        CacheCarruselPlantillas.listaSimple
            .filter { it.id !in CacheCarruselPlantillas.plantillasCargadas && it.id !in CacheCarruselPlantillas.descargandoIds }
            .forEach { item ->
                CacheCarruselPlantillas.descargandoIds.add(item.id)
                launch {
                    descargarPlantillaAgenda(
                        item, httpClient, jsonParser,
                        CacheCarruselPlantillas.plantillasCargadas, CacheCarruselPlantillas.descargandoIds
                    )
                }
            }
    }
}
