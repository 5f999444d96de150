/*
 * Fetches one agenda template's JSON from Firebase Storage, decodes it and publishes it as a
 * PlantillaAgendaDef. It first resolves a download URL, then reads the file's body over the given
 * Ktor client. Next it turns the remote DTO's style into a ConfigDisenoAgenda, filling blank or
 * unknown values with defaults. The result goes into the shared snapshot map under the item's id,
 * and the id always leaves the downloading list.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.storage.storage

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod

import kotlinx.serialization.json.Json

suspend fun descargarPlantillaAgenda(
    item: ItemPlantillaSimple,
    httpClient: io.ktor.client.HttpClient,
    jsonParser: Json,
    plantillasCargadas: SnapshotStateMap<String, PlantillaAgendaDef>,
    descargandoIds: SnapshotStateList<String>
) {
    try {
        val storageRef = Firebase.storage.reference.child("productos/agendas/plantillas/${item.id}.json")
        // The storage path only points to the file, so a download URL is resolved before any HTTP
        // read.
        val url = storageRef.getDownloadUrl()

        val contenidoJson = httpClient.request {
            this.url(url)
            method = HttpMethod.Get
        }.bodyAsText()

        val rawDto = jsonParser.decodeFromString<PlantillaJsonRemota>(contenidoJson)

        // The name is trimmed and uppercased first, so a lowercase value with spaces still matches
        // an enum constant; any value that does not match falls back to PANTON.
        val fontOficial = try { FuenteTituloAgenda.valueOf(rawDto.estilo.fuenteTitulos.trim().uppercase()) } catch (e: Exception) { FuenteTituloAgenda.PANTON }

        // 🔥 TRATAMIENTO DE PATRONES
        val tipoPatronOficial = try { TipoPatronDoodle.valueOf(rawDto.estilo.tipoPatron) } catch (e: Exception) { TipoPatronDoodle.NINGUNO }
        // Unlike the font, the name is not normalised, so only an exact constant name matches.
        // Otherwise a blank or null draw1Path selects DOBLE_LINEA_CURVA and any other path selects
        // DOODLE_ALTERNAR.
        val tipoMarcoOficial = try { TipoMarcoAgenda.valueOf(rawDto.estilo.tipoMarco) } catch (e: Exception) {
            if (rawDto.estilo.draw1Path.isNullOrBlank()) TipoMarcoAgenda.DOBLE_LINEA_CURVA else TipoMarcoAgenda.DOODLE_ALTERNAR
        }

        // Blank draw colours borrow the primary and secondary colours, and a sizeMarcoDoodle of 0
        // or less becomes 22f.
        val defConfig = ConfigDisenoAgenda(
            colorPrimarioHex = rawDto.estilo.colorPrimarioHex,
            colorSecundarioHex = rawDto.estilo.colorSecundarioHex,
            colorTextoPrincipalHex = rawDto.estilo.colorTextoPrincipalHex,
            colorTextoSecundarioHex = rawDto.estilo.colorTextoSecundarioHex,

            colorTextoPortadaHex = rawDto.estilo.colorTextoPortadaHex.ifBlank { "#1E293B" },

            colorFondoSuaveHex = rawDto.estilo.colorFondoSuaveHex,
            colorLineaHex = rawDto.estilo.colorLineaHex,
            colorTextoOscuroHex = rawDto.estilo.colorTextoOscuroHex,
            colorTextoGrisHex = rawDto.estilo.colorTextoGrisHex,
            margenHoja = rawDto.estilo.margenHoja,
            grosorMarco = rawDto.estilo.grosorMarco,
            radioMarcoHoja = rawDto.estilo.radioMarcoHoja,
            radioContenedores = rawDto.estilo.radioContenedores,

            decoraciones = rawDto.decoraciones.map { dRaw -> DecoracionFlotante(dRaw.cx, dRaw.cy, dRaw.radio, dRaw.colorHex, dRaw.opacidad) },
            imagenFondoBase64 = rawDto.imagenFondoBase64,
            imagenFondo2Base64 = rawDto.imagenFondo2Base64,
            portada = rawDto.portada,

            draw1Path = rawDto.estilo.draw1Path,
            draw2Path = rawDto.estilo.draw2Path,
            colorDraw1Hex = rawDto.estilo.colorDraw1Hex.ifBlank { rawDto.estilo.colorPrimarioHex },
            colorDraw2Hex = rawDto.estilo.colorDraw2Hex.ifBlank { rawDto.estilo.colorSecundarioHex },

            tipoPatron = tipoPatronOficial,
            tipoMarco = tipoMarcoOficial,
            sizeMarcoDoodle = rawDto.estilo.sizeMarcoDoodle.takeIf { it > 0f } ?: 22f,

            fuenteTitulos = fontOficial
        )

        // A blank name comes from the id, so "agenda_floral" becomes "AGENDA FLORAL".
        plantillasCargadas[item.id] = PlantillaAgendaDef(
            id = rawDto.id.ifBlank { item.id },
            nombre = rawDto.nombre.ifBlank { item.id.replace("_", " ").uppercase() },
            config = defConfig
        )

    } catch (e: Exception) {
        // A network, storage or parse failure is only printed, and the map keeps whatever it held
        // for this id.
        e.printStackTrace()
    } finally {
        // This runs on success and on failure, so the id never stays in the downloading list.
        descargandoIds.remove(item.id)
    }
}
