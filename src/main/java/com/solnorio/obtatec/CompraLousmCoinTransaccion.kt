/*
 * Spends a LousmCoin cost against the balance stored in a Firestore user profile. It reads the
 * profile over REST, takes the balance from whichever numeric field is present, and writes back
 * the reduced balance only when that balance covers the cost. Outcomes reach the UI through
 * callbacks run on the main dispatcher, and the processing flag is reset in finally.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun compraLousmCoinTransaccion(
    emailUsuario: String,
    ktorClient: HttpClient,
    costo: Double,
    onCompraExitosa: () -> Unit,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    onMostrarToast: (String, String) -> Unit,
    procesandoTransaccion: MutableState<Boolean>
) {
    try {
        // When the token is null, both requests go out without an Authorization header.
        val token = LousmFirebase.obtenerIdToken()
        val urlPerfil = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/user_profiles/$emailUsuario"
        val resPerfil = ktorClient.get(urlPerfil) { token?.let { header("Authorization", "Bearer $it") } }.bodyAsText()
        val jsonPerfil = Json { ignoreUnknownKeys = true; isLenient = true }.parseToJsonElement(resPerfil).jsonObject
        val lousmCoinObj = jsonPerfil["fields"]?.jsonObject?.get("lousmCoin")?.jsonObject
        // Firestore may hold the number as doubleValue or integerValue; integerValue "50" becomes
        // 50.0, and a missing field gives 0.0, so any positive cost is refused.
        val saldoRealNube = lousmCoinObj?.get("doubleValue")?.jsonPrimitive?.doubleOrNull ?: lousmCoinObj?.get("integerValue")?.jsonPrimitive?.doubleOrNull ?: 0.0

        if (saldoRealNube >= costo) {
            val nuevoSaldo = saldoRealNube - costo
            // With 50.0 and cost 20.0, this sends doubleValue 30.0, so the field is stored as a
            // double from then on.
            val bodySaldo = """{"fields":{"lousmCoin":{"doubleValue":$nuevoSaldo}}}"""
            // The updateMask limits the PATCH to lousmCoin, leaving the other profile fields
            // unchanged.
            ktorClient.patch("$urlPerfil?updateMask.fieldPaths=lousmCoin") {
                token?.let { header("Authorization", "Bearer $it") }
                contentType(ContentType.Application.Json)
                setBody(bodySaldo)
            }
            CacheMateriales.lousmCoin = nuevoSaldo
            withContext(Dispatchers.Main) { compraLousmCoinExitosa(onCompraExitosa, onSetMostrarModalConfirmacion) }
        } else {
            withContext(Dispatchers.Main) { compraLousmCoinSaldoInsuficiente(onMostrarToast, saldoRealNube, onSetMostrarModalConfirmacion) }
        }
    } catch (e: Exception) {
        // Any exception, including a parse failure, ends here with the same toast.
        withContext(Dispatchers.Main) { compraLousmCoinErrorRed(onMostrarToast) }
    } finally {
        withContext(Dispatchers.Main) { compraLousmCoinProcesando(procesandoTransaccion) }
    }
}
