/*
 * Loads a user's rate settings from Firestore, then looks up the official dollar rate and
 * publishes both into Compose states. The profile step runs only for a non-blank email, and its
 * errors are only printed, so the rate lookup still runs. The rate comes first from a JSON API,
 * and the central bank's HTML page is tried only when that gives nothing positive. For admins, a
 * new rate is also written to the shared config document and to CacheMateriales, and every outcome
 * ends in an estadoSync message.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sincronizarTasas(
    emailUsuario: String,
    esAdmin: Boolean,
    tasaPersonalizadaDB: MutableState<Double>,
    inputTasaCustom: MutableState<String>,
    usarTasaBcvSistema: MutableState<Boolean>,
    mostrarTasaCatalogo: MutableState<Boolean>,
    mostrarTasaInicio: MutableState<Boolean>,
    textoUsd: MutableState<String>,
    textoBs: MutableState<String>,
    consultando: MutableState<Boolean>,
    tasaActivaCalculadora: Double,
    tasaBcv: MutableState<Double>,
    estadoSync: MutableState<String>
) {
    if (emailUsuario.isNotBlank()) {
        try {
            val docRef = Firebase.firestore.collection("user_profiles").document(emailUsuario)
            val snapshot = docRef.get()
            if (snapshot.exists) {
                // The field is read as Double, then as Long, then as a numeric string, falling
                // back to 0.0. For example, an integer 36 stored in the document yields 36.0.
                val tpDB = try { snapshot.get<Double>("tasaPersonalizada") } catch(e: Exception) { try { snapshot.get<Long>("tasaPersonalizada").toDouble() } catch(e2: Exception) { try { snapshot.get<String>("tasaPersonalizada").toDoubleOrNull() ?: 0.0 } catch(e3: Exception) { 0.0 } } }
                val tasaBcvBool = try { snapshot.get<Boolean>("tasaBCV") } catch(e: Exception) { true }
                val mostrarCatBool = try { snapshot.get<Boolean>("mostrarTasaCatalogo") } catch(e: Exception) { true }
                val mostrarIniBool = try { snapshot.get<Boolean>("mostrarTasaInicio") } catch(e: Exception) { false }
                
                withContext(Dispatchers.Main) { 
                    tasaPersonalizadaDB.value = tpDB
                    // A zero or missing rate leaves the user's typed input untouched.
                    if (tpDB > 0) {
                        inputTasaCustom.value = tpDB.toString()
                    }
                    usarTasaBcvSistema.value = tasaBcvBool
                    mostrarTasaCatalogo.value = mostrarCatBool
                    mostrarTasaInicio.value = mostrarIniBool
                    // Both converter fields are cleared after preferences load.
                    textoUsd.value = ""
                    textoBs.value = ""
                }
            }
        } catch (e: Exception) {
            println("[Tasas] Error al leer Firestore: ${e.message}")
        }
    }

    // This flag is set on the caller's context, not inside withContext.
    consultando.value = true
    var valorExtraido: Double? = null
    try {
        val res = ktorClient.get("https://ve.dolarapi.com/v1/dolares/oficial").bodyAsText()
        // The first number after a "promedio" key is captured; for example, "promedio": 36.5 gives
        // 36.5. Any request or parse error leaves the value null, which triggers the fallback.
        val match = Regex("\"promedio\"\\s*:\\s*([0-9]+(?:\\.[0-9]+)?)").find(res)
        valorExtraido = match?.groupValues?.get(1)?.toDoubleOrNull()
    } catch (e: Exception) {
    }

    // Respaldo: se extrae la tasa del bloque del dólar en la página del BCV
    if (valorExtraido == null || valorExtraido <= 0.0) {
        try {
            val html = ktorClient.get("https://www.bcv.org.ve/").bodyAsText()
            if (html.contains("id=\"dolar\"")) {
                // Only the text from the dolar element up to its next closing div is searched.
                val bloqueDolar = html.substringAfter("id=\"dolar\"").substringBefore("</div>")
                val matchDolar = Regex("([0-9]+(?:[.,][0-9]+)+)").find(bloqueDolar)
                // Dots are treated as thousands separators and the comma as the decimal mark, so
                // "1.234,56" becomes 1234.56.
                val crudo = matchDolar?.groupValues?.get(1)?.replace(".", "")?.replace(",", ".")
                valorExtraido = crudo?.toDoubleOrNull()
            }
        } catch (e: Exception) {
        }
    }

    if (valorExtraido != null && valorExtraido > 0.0) {
        withContext(Dispatchers.Main) {
            tasaBcv.value = valorExtraido ?: tasaBcv.value
            val usd = textoUsd.value.toDoubleOrNull()
            if (usd != null) {
                // The conversion uses the tasaActivaCalculadora value passed in. For example, 10
                // USD at 36.5 gives "365.00".
                textoBs.value = "%.2f".format(usd * tasaActivaCalculadora)
            }
        }
        if (esAdmin) {
            val tasaAnterior = CacheMateriales.tasaCambio
            // Differences under 0.01 skip the write; for example, 36.50 against a cached 36.505
            // counts as unchanged.
            val cambio = abs(valorExtraido - tasaAnterior) >= 0.01
            if (cambio) {
                try {
                    Firebase.firestore.collection("datos_sistema").document("config")
                        .set(mapOf<String, Any>("tasa" to valorExtraido), merge = true)
                    // The cache is updated only after the Firestore write returns without error,
                    // so a failed write is retried on the next call.
                    CacheMateriales.tasaCambio = valorExtraido
                    withContext(Dispatchers.Main) { estadoSync.value = "Tasa sincronizada" }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { estadoSync.value = "Error al sincronizar la tasa" }
                }
            } else {
                withContext(Dispatchers.Main) { estadoSync.value = "La tasa ya está actualizada" }
            }
        } else {
            withContext(Dispatchers.Main) { estadoSync.value = "Tasa consultada" }
        }
    } else {
        // Reached when neither source produced a positive rate.
        withContext(Dispatchers.Main) { estadoSync.value = "No se pudo obtener la tasa" }
    }
    consultando.value = false
}
