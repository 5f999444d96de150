/*
 * Downloads one template's JSON from Firebase Storage by item id, decodes it, turns its style
 * fields into a design config with fallbacks for bad or blank values, and stores the result in the
 * shared carousel cache under the item id. Any failure is only printed and nothing is cached, but
 * the id is removed from the in-progress set on every path.
 */
package com.solnorio.obtatec.productos.agendas

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.storage.storage
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

// FUNCIÓN PARA DESCARGAR Y PARSEAR PLANTILLA
suspend fun descargarPlantilla(item: ItemPlantillaSimple, httpClient: HttpClient, jsonParser: Json) {
    try {
        // The path comes from the item id, e.g. id "clasica" maps to
        // productos/agendas/plantillas/clasica.json.
        val rutaStorage = "productos/agendas/plantillas/${item.id}.json"
        val storageRef = Firebase.storage.reference.child(rutaStorage)

        // A download URL is resolved first, then the file is fetched with the given HTTP client
        // and read as text.
        val url = storageRef.getDownloadUrl()
        val response = httpClient.get(url)
        val textoJson = response.bodyAsText()

        // Malformed JSON or mismatched fields throw here and fall to the outer catch, so nothing
        // is cached.
        val plantillaDescargada = jsonParser.decodeFromString<PlantillaJsonRemota>(textoJson)

        // 1. Interpretar los estilos, con valores por defecto si no son válidos
        val fuenteTitulosParseada = try {
            // Font names are trimmed and upper-cased before lookup, so " panton" matches; unknown
            // names fall back to PANTON.
            FuenteTituloAgenda.valueOf(plantillaDescargada.estilo.fuenteTitulos.trim().uppercase())
        } catch (e: Exception) {
            FuenteTituloAgenda.PANTON
        }

        val tipoPatronParseado = try {
            // Pattern names must match a constant exactly, with no trimming or case change;
            // otherwise NINGUNO is used.
            TipoPatronDoodle.valueOf(plantillaDescargada.estilo.tipoPatron)
        } catch (e: Exception) {
            TipoPatronDoodle.NINGUNO
        }

        val tipoMarcoParseado = try {
            TipoMarcoAgenda.valueOf(plantillaDescargada.estilo.tipoMarco)
        } catch (e: Exception) {
            // An unrecognized frame type is inferred: a non-blank first drawing path gives
            // DOODLE_ALTERNAR, otherwise DOBLE_LINEA_CURVA.
            if (!plantillaDescargada.estilo.draw1Path.isNullOrBlank()) {
                TipoMarcoAgenda.DOODLE_ALTERNAR
            } else {
                TipoMarcoAgenda.DOBLE_LINEA_CURVA
            }
        }

        // A blank cover text color gets a fixed hex, blank drawing colors reuse the primary and
        // secondary colors, and a doodle size of zero or less becomes 22.
        val configCargada = ConfigDisenoAgenda(
            colorPrimarioHex = plantillaDescargada.estilo.colorPrimarioHex,
            colorSecundarioHex = plantillaDescargada.estilo.colorSecundarioHex,
            colorTextoPrincipalHex = plantillaDescargada.estilo.colorTextoPrincipalHex,
            colorTextoSecundarioHex = plantillaDescargada.estilo.colorTextoSecundarioHex,
            colorTextoPortadaHex = plantillaDescargada.estilo.colorTextoPortadaHex.ifBlank { "#1E293B" },
            colorFondoSuaveHex = plantillaDescargada.estilo.colorFondoSuaveHex,
            colorLineaHex = plantillaDescargada.estilo.colorLineaHex,
            colorTextoOscuroHex = plantillaDescargada.estilo.colorTextoOscuroHex,
            colorTextoGrisHex = plantillaDescargada.estilo.colorTextoGrisHex,
            margenHoja = plantillaDescargada.estilo.margenHoja,
            grosorMarco = plantillaDescargada.estilo.grosorMarco,
            radioMarcoHoja = plantillaDescargada.estilo.radioMarcoHoja,
            radioContenedores = plantillaDescargada.estilo.radioContenedores,
            imagenFondoBase64 = plantillaDescargada.imagenFondoBase64,
            imagenFondo2Base64 = plantillaDescargada.imagenFondo2Base64,
            portada = plantillaDescargada.portada,
            draw1Path = plantillaDescargada.estilo.draw1Path,
            draw2Path = plantillaDescargada.estilo.draw2Path,
            colorDraw1Hex = plantillaDescargada.estilo.colorDraw1Hex.ifBlank { plantillaDescargada.estilo.colorPrimarioHex },
            colorDraw2Hex = plantillaDescargada.estilo.colorDraw2Hex.ifBlank { plantillaDescargada.estilo.colorSecundarioHex },
            tipoPatron = tipoPatronParseado,
            tipoMarco = tipoMarcoParseado,
            sizeMarcoDoodle = if (plantillaDescargada.estilo.sizeMarcoDoodle > 0) plantillaDescargada.estilo.sizeMarcoDoodle else 22f,
            decoraciones = plantillaDescargada.decoraciones.map { d ->
                DecoracionFlotante(d.cx, d.cy, d.radio, d.colorHex, d.opacidad)
            },
            fuenteTitulos = fuenteTitulosParseada
        )


        // 2. Guardar en el caché global
        CacheCarruselPlantillas.plantillasCargadas[item.id] = PlantillaAgendaDef(
            id = plantillaDescargada.id.ifBlank { item.id },
            nombre = plantillaDescargada.nombre.ifBlank { item.id.replace("_", " ").uppercase() },
            config = configCargada
        )

    } catch (e: Exception) {
        // Network, decoding and mapping errors are all swallowed here; any earlier cache entry for
        // this id stays as it was.
        e.printStackTrace()
    } finally {
        // Runs on success and failure alike, so the id is never left marked as downloading.
        CacheCarruselPlantillas.descargandoIds.remove(item.id)
    }
}
