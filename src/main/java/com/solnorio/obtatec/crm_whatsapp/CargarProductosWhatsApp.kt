package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Pide al servidor del CRM los productos del catálogo de WhatsApp Business de la cuenta vinculada.
 * La respuesta se aplica con aplicarRespuestaCatalogoWA; un fallo de red o de lectura muestra el
 * error de sincronización. forzarRecarga pide al servidor que vuelva a leer el catálogo.
 */
fun cargarProductosWhatsApp(
    scope: CoroutineScope,
    listaCatalogoWA: MutableState<List<ProductoCatalogoWA>>,
    cargandoCatalogoWA: MutableState<Boolean>,
    errorCatalogoWA: MutableState<String>,
    ktorClient: HttpClient,
    jsonParser: Json,
    emailUsuario: String,
    forzarRecarga: Boolean
) {
    cargandoCatalogoWA.value = true
    errorCatalogoWA.value = ""
    scope.launch(Dispatchers.IO) {
        try {
            val res = ktorClient.get("https://crm-api.example/api/catalogo-whatsapp") {
                parameter("email", emailUsuario)
                if (forzarRecarga) parameter("forzar", "true")
            }.bodyAsText()
            val respuesta = jsonParser.decodeFromString<RespuestaCatalogoWA>(res)
            withContext(Dispatchers.Main) {
                aplicarRespuestaCatalogoWA(respuesta, listaCatalogoWA, errorCatalogoWA, cargandoCatalogoWA)
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { errorSincronizacionCatalogoWA(errorCatalogoWA, cargandoCatalogoWA) }
        }
    }
}
