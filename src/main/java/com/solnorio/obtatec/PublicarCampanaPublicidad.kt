/*
 * Publishes a WhatsApp-destination ad through the Graph API with five dependent requests in a
 * fixed order: upload the first image, then create a campaign, an ad set, a creative and the ad.
 * Each response goes through analizarMeta, and each step feeds IDs to the next: the image hash
 * goes to the creative, the campaign id to the ad set, and the ad set and creative ids to the ad.
 * Inputs are read from the MutableState holders when each request is built. If any step throws,
 * the campaign is deleted if it was created, and the error goes to mostrarErrorPublicacion on the
 * Main dispatcher; on success, finalizarPublicacion runs there instead.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.parameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

suspend fun publicarCampanaPublicidad(
    cuenta: CuentaPublicitaria,
    tokenMeta: String,
    imagenesBytes: MutableState<List<ByteArray>>,
    nombreCampana: MutableState<String>,
    presupuestoDiario: MutableState<String>,
    paginaSeleccionada: MutableState<PaginaFacebook?>,
    edadMin: MutableState<String>,
    edadMax: MutableState<String>,
    textoPrincipal: MutableState<String>,
    tituloAnuncio: MutableState<String>,
    nombreAnuncio: MutableState<String>,
    onVolver: () -> Unit,
    estaPublicando: MutableState<Boolean>,
    mensajeError: MutableState<String>
) {
    // Stays null until the campaign id is known, so failures during image upload or campaign
    // creation delete nothing.
    var campIdRollback: String? = null
    val client = HttpClient()
    try {
        // Adds the prefix only when it is missing, for example "12345" becomes "act_12345" and
        // "act_12345" stays as is.
        val cuentaID = if (cuenta.id.startsWith("act_")) cuenta.id else "act_${cuenta.id}"
        val urlBase = "https://graph.facebook.com/v26.0/$cuentaID"
        val jsonParser = Json { ignoreUnknownKeys = true }

        // Parses a Graph API response and throws with the step name if it carries an "error" object
        fun analizarMeta(respuesta: String, paso: String): JsonObject {
            // A body that is not a JSON object throws here, and the outer catch reports it like
            // any other step failure.
            val root = jsonParser.parseToJsonElement(respuesta).jsonObject
            if (root.containsKey("error")) {
                val err = root["error"]?.jsonObject
                val titulo = err?.get("error_user_title")?.jsonPrimitive?.content ?: "Rechazado"
                val mensaje = err?.get("error_user_msg")?.jsonPrimitive?.content
                    ?: err?.get("message")?.jsonPrimitive?.content
                    ?: "Sin detalles"
                // With no user title or message, the text reads, for example, "Conjunto -
                // Rechazado: Sin detalles".
                throw Exception("$paso - $titulo: $mensaje")
            }
            return root
        }

        // 1. SUBIR IMAGEN
        val imgResponse = client.post("$urlBase/adimages") {
            setBody(MultiPartFormDataContent(formData {
                append("access_token", tokenMeta)
                // Only the first image is sent; an empty list throws before any campaign exists.
                append("filename", imagenesBytes.value.first(), Headers.build {
                    append(HttpHeaders.ContentType, "image/jpeg")
                    append(HttpHeaders.ContentDisposition, "filename=\"ad_truewin.jpg\"")
                })
            }))
        }.bodyAsText()
        val jsonImg = analizarMeta(imgResponse, "Imagen")
        // Takes the "hash" of the first entry under "images", whatever key that entry has.
        val hashImagen = jsonImg["images"]?.jsonObject?.values?.firstOrNull()?.jsonObject?.get("hash")?.jsonPrimitive?.content ?: throw Exception("No se obtuvo hash.")

        // 2. CREAR CAMPAÑA
        val campResponse = client.submitForm(url = "$urlBase/campaigns", formParameters = parameters {
            append("access_token", tokenMeta)
            append("name", nombreCampana.value)
            append("objective", "OUTCOME_ENGAGEMENT")
            append("buying_type", "AUCTION")
            append("status", "ACTIVE")
            append("special_ad_categories", "[\"NONE\"]")
            append("is_adset_budget_sharing_enabled", "false")
        }).bodyAsText()
        val jsonCamp = analizarMeta(campResponse, "Campaña")
        val campId = jsonCamp["id"]?.jsonPrimitive?.content ?: throw Exception("ID de Campaña vacío.")
        // From here on, any failure triggers deletion of this campaign in the catch block.
        campIdRollback = campId

        // 3. CREAR CONJUNTO
        val presupuestoCentavos = (presupuestoDiario.value.toDouble() * 100).toInt()
        val adsetResponse = client.submitForm(url = "$urlBase/adsets", formParameters = parameters {
            append("access_token", tokenMeta)
            append("name", "Conjunto - ${nombreCampana.value}")
            append("campaign_id", campId)
            append("daily_budget", presupuestoCentavos.toString())
            append("billing_event", "IMPRESSIONS")
            append("optimization_goal", "CONVERSATIONS")
            append("bid_strategy", "LOWEST_COST_WITHOUT_CAP")
            append("destination_type", "WHATSAPP")
            append("promoted_object", "{\"page_id\":\"${paginaSeleccionada.value!!.id}\"}")
            // The age values are inserted into the JSON as raw text, not quoted.
            append("targeting", "{\"age_min\":${edadMin.value},\"age_max\":${edadMax.value},\"geo_locations\":{\"countries\":[\"VE\"]}}")
            append("status", "ACTIVE")
        }).bodyAsText()
        val jsonAdset = analizarMeta(adsetResponse, "Conjunto")
        val adsetId = jsonAdset["id"]?.jsonPrimitive?.content ?: throw Exception("ID Conjunto vacío.")

        // 4. CREAR CREATIVO
        val urlPagina = "https://facebook.com/${paginaSeleccionada.value!!.id}"
        // JsonPrimitive makes the user's message and title quoted, escaped JSON strings, so quotes
        // in them cannot break this JSON; the hash and URL are inserted as plain text.
        val linkData = """{"image_hash":"$hashImagen","link":"$urlPagina","message":${JsonPrimitive(textoPrincipal.value)},"name":${JsonPrimitive(tituloAnuncio.value)},"call_to_action":{"type":"WHATSAPP_MESSAGE","value":{"link":"$urlPagina"}}}"""
        val storySpec = """{"page_id":"${paginaSeleccionada.value!!.id}","link_data":$linkData}"""
        val creativeResponse = client.submitForm(url = "$urlBase/adcreatives", formParameters = parameters {
            append("access_token", tokenMeta)
            append("name", nombreAnuncio.value)
            append("object_story_spec", storySpec)
        }).bodyAsText()
        val jsonCreative = analizarMeta(creativeResponse, "Creativo")
        val creativeId = jsonCreative["id"]?.jsonPrimitive?.content ?: throw Exception("ID Creativo vacío.")

        // 5. CREAR ANUNCIO
        val adResponse = client.submitForm(url = "$urlBase/ads", formParameters = parameters {
            append("access_token", tokenMeta)
            append("name", nombreAnuncio.value)
            append("adset_id", adsetId)
            append("creative", """{"creative_id":"$creativeId"}""")
            append("status", "ACTIVE")
        }).bodyAsText()
        // The result is only checked for an "error" object; the ad id is not used.
        analizarMeta(adResponse, "Anuncio")

        client.close()
        // Switches to Main because the callback and the estaPublicando state are UI-side.
        withContext(Dispatchers.Main) {
            finalizarPublicacion(onVolver, estaPublicando)
        }

    } catch (e: Exception) {
        client.close()
        // Uses a new client because the first one is already closed; any failure during the delete
        // is swallowed so the original exception is the one reported.
        if (campIdRollback != null) { try { HttpClient().use { clientRollback -> clientRollback.delete("https://graph.facebook.com/v26.0/$campIdRollback") { parameter("access_token", tokenMeta) } } } catch (_: Exception) { } }
        withContext(Dispatchers.Main) { mostrarErrorPublicacion(e, estaPublicando, mensajeError) }
    }
}
