/*
 * Loads the WhatsApp product catalog the first time the materials tab at index 3 is opened. The
 * fetch and all state updates are handed to cargarProductosWhatsApp, using the given scope and
 * shared state holders.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

fun cargarCatalogoSiVacio(
    pestanaMateriales: Int,
    listaCatalogoWA: MutableState<List<ProductoCatalogoWA>>,
    scope: CoroutineScope,
    cargandoCatalogoWA: MutableState<Boolean>,
    errorCatalogoWA: MutableState<String>,
    ktorClient: HttpClient,
    jsonParser: Json,
    emailUsuario: String
) {
    // La pestaña 3 muestra el catálogo de WhatsApp; solo se carga si aún está vacío.
    if (pestanaMateriales == 3) {
        // An empty list is the only "not loaded yet" signal. A catalog that really comes back
        // empty is therefore fetched again on every call.
        if (listaCatalogoWA.value.isEmpty()) {
            cargarProductosWhatsApp(
                scope,
                listaCatalogoWA,
                cargandoCatalogoWA,
                errorCatalogoWA,
                ktorClient,
                jsonParser,
                emailUsuario,
                false
            )
        }
    }
}
