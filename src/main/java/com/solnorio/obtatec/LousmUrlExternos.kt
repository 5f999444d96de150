/*
 * Holds the app's external URLs as observable state with built-in defaults, and refreshes them
 * from a Firestore REST document. The refresh issues one GET, parses the JSON and overwrites each
 * URL whose field is present. Any failure leaves the current values in place.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object LousmUrlExternos {
    /**
     * Compose snapshot state, so composables that read a URL recompose when the sync replaces it;
     * these literals stay in use until a sync succeeds.
     */
    var Catalogo by mutableStateOf("https://cursos.example/agencia/catalogo")
    var CatalogoDetalle by mutableStateOf("https://cursos.example/agencia/catalogo/detalle?id=")
    var Emprendedores by mutableStateOf("https://cursos.example/agencia/emprendedores")
    var Aplicacion by mutableStateOf("https://cursos.example/agencia/aplicacion")
    var VersionDesktop by mutableStateOf("https://cursos.example/agencia/version_desktop.json")
    var AutenticacionDesktop by mutableStateOf("https://cursos.example/agencia/crm/index.html?origen=desktop")

    suspend fun sincronizarConFirestore(ktorClient: HttpClient) {
        try {
            val url = "https://firestore.googleapis.com/v1/projects/PROJECT_ID/databases/(default)/documents/datos_sistema/urls_externos"
            val response = ktorClient.get(url)
            val body = response.bodyAsText()
            val json = Json { 
                ignoreUnknownKeys = true 
                isLenient = true
            }.parseToJsonElement(body)
            // Firestore REST nests each field under its type, as in fields.catalogo.stringValue;
            // if fields is missing, every URL stays unchanged.
            val fields = json.jsonObject["fields"]?.jsonObject

            // A missing field or stringValue skips only that URL, but a field that is not an
            // object throws into the catch and skips the remaining assignments.
            fields?.get("catalogo")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { Catalogo = it }
            fields?.get("catalogoDetalle")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { CatalogoDetalle = it }
            fields?.get("emprendedores")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { Emprendedores = it }
            fields?.get("aplicacion")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { Aplicacion = it }
            fields?.get("versionDesktop")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { VersionDesktop = it }
            fields?.get("autenticacionDesktop")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content?.let { AutenticacionDesktop = it }
        } catch (e: Exception) {
            // Si falla, se conservan las URLs actuales
        }
    }
}
