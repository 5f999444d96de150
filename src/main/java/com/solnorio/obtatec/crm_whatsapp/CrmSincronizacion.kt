/*
 * Polls a Firestore REST API in an endless loop and mirrors four collections under the user's
 * profile into the local repository and shared Compose state: tags, contacts with their per-chat
 * tags and seen status, global feature switches, and pending reminders. Each pass fetches one ID
 * token and sends it as a Bearer header on every request in that pass. Parsing and repository
 * writes run on the caller's context. Every write to snapshot state is switched to
 * Dispatchers.Main. Any exception ends the current pass, and the loop retries after the fixed
 * pause.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.ktorClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The state holders belong to the caller and are both read and written here: current values serve
 * as the baseline for comparisons and as defaults for fields the cloud omits.
 */
internal suspend fun sincronizarCrm(
    emailUsuario: String,
    jsonParser: Json,
    recordatoriosActivosContactos: SnapshotStateMap<String, Pair<Long, String>>,
    repositorio: CrmRepositorio,
    listaEtiquetasGlobal: MutableState<List<EtiquetaSync>>,
    triggerEtiquetas: MutableState<Int>,
    vistoPorMiChats: SnapshotStateMap<String, String>,
    botGlobalActivo: MutableState<Boolean>,
    difusionesGlobalActivo: MutableState<Boolean>,
    recordatoriosGlobalActivo: MutableState<Boolean>,
    menusGlobalActivo: MutableState<Boolean>,
    iaGlobalActivo: MutableState<Boolean>
) {
    // Each iteration is one full pass through the four sections, in a fixed order.
    while (true) {
        // Cualquier error aborta el resto de la pasada y se espera a la siguiente
        try {
            // When the token is null, the requests go out without an Authorization header instead
            // of being skipped.
            val token = LousmFirebase.obtenerIdToken()

            // Sincronizar etiquetas
            val urlTags = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_etiquetas?pageSize=100"
            val resTags = ktorClient.get(urlTags) { token?.let { header("Authorization", "Bearer $it") } }
            // A non-2xx response skips only the tag section; the contact, config and reminder
            // sections still run.
            if (resTags.status.value in 200..299) {
                val texto = resTags.bodyAsText()
                val root = jsonParser.parseToJsonElement(texto).jsonObject
                // An empty collection has no "documents" key, so it becomes an empty list and can
                // clear the global tags.
                val documentos = root["documents"]?.jsonArray ?: JsonArray(emptyList())
                // The id is the last path segment of the document name, so ".../crm_etiquetas/abc"
                // gives "abc". Documents with a blank id or name are dropped. Every kept tag is
                // saved to the repository, even when it is unchanged.
                val nuevaLista = documentos.mapNotNull { docEl ->
                    val doc = docEl.jsonObject
                    val fields = doc["fields"]?.jsonObject
                    val id = doc["name"]?.jsonPrimitive?.content?.substringAfterLast("/") ?: ""
                    val n = fields?.get("nombre")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content ?: ""
                    // A missing colour falls back to this fixed hex value.
                    val c = fields?.get("colorHex")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content ?: "#F8A72B"
                    if (id.isNotBlank() && n.isNotBlank()) {
                        repositorio.guardarEtiqueta(id, n, c)
                        EtiquetaSync(id, n, c)
                    } else null
                }
                // Refreshes the UI only when the rebuilt list differs from the current one, so an
                // unchanged pass does not bump the trigger.
                if (nuevaLista != listaEtiquetasGlobal.value) {
                    withContext(Dispatchers.Main) { refrescarEtiquetas(nuevaLista, listaEtiquetasGlobal, triggerEtiquetas) }
                }
            }

            // Sincronizar contactos / visto por mí / etiquetas por chat
            val urlContactos = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_contactos?pageSize=300"
            // Pagination cursor: null on the first request, then each response's nextPageToken
            // until none is returned.
            var pageTokenContactos: String? = null
            // Set when any chat on any page changed, so the trigger is bumped once after all pages
            // instead of once per chat.
            var appLocalConNuevosCambios = false
            do {
            val resContactos = ktorClient.get(urlContactos) { token?.let { header("Authorization", "Bearer $it") }; pageTokenContactos?.let { parameter("pageToken", it) } }
            // A failed page sets the cursor to null in the else branch, which ends paging for this
            // pass.
            if (resContactos.status.value in 200..299) {
                val texto = resContactos.bodyAsText()
                val root = jsonParser.parseToJsonElement(texto).jsonObject
                pageTokenContactos = root["nextPageToken"]?.jsonPrimitive?.content
                val documentos = root["documents"]?.jsonArray ?: JsonArray(emptyList())
                for (docEl in documentos) {
                    val doc = docEl.jsonObject
                    val fields = doc["fields"]?.jsonObject
                    val chatId = doc["name"]?.jsonPrimitive?.content?.substringAfterLast("/") ?: ""
                    if (chatId.isBlank()) continue
                    val statusNube = fields?.get("vistoPorMi")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content
                    // The seen status is applied for every chat that has one, whether or not its
                    // tags changed.
                    if (statusNube != null) withContext(Dispatchers.Main) { guardarVistoPorMi(vistoPorMiChats, chatId, statusNube) }
                    val nombreNube = fields?.get("nombrePersonalizado")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content
                    val etiquetasNubeArray = fields?.get("etiquetas")?.jsonObject?.get("arrayValue")?.jsonObject?.get("values")?.jsonArray
                    val etiquetasNube = etiquetasNubeArray?.mapNotNull { it.jsonObject["stringValue"]?.jsonPrimitive?.content } ?: emptyList()
                    // The comparison is order-sensitive, so the same ids in a different order
                    // still count as a change and force a relink.
                    val etiquetasActualesLocales = repositorio.obtenerEtiquetasDeChatSync(chatId).map { it.idEtiqueta }
                    if (etiquetasNube != etiquetasActualesLocales) {
                        appLocalConNuevosCambios = true
                        // The contact is created or renamed only inside this branch. A name change
                        // in the cloud is not picked up while the tags match.
                        val contactoLocal = repositorio.obtenerContactoSync(chatId)
                        if (contactoLocal == null) {
                            // For a chat with no cloud name, the fallback is "Grupo" if the id
                            // contains "@g.us" and "Contacto" otherwise.
                            val nombreInicial = nombreNube ?: (if(chatId.contains("@g.us")) "Grupo" else "Contacto")
                            repositorio.guardarContacto(chatId, nombreInicial)
                        } else if (!nombreNube.isNullOrBlank() && contactoLocal.nombre != nombreNube) {
                            // The existing photo fields are passed back in so the rename keeps
                            // them.
                            repositorio.guardarContacto(chatId, nombreNube, contactoLocal.fotoUrl, contactoLocal.rutaFotoLocal)
                        }
                        // Replaces all of the chat's local tag links with the cloud list. An empty
                        // list leaves the chat untagged.
                        repositorio.limpiarYVincularEtiquetasChat(chatId, etiquetasNube)
                    }
                }
            } else pageTokenContactos = null
            } while (pageTokenContactos != null)
            // A single increment after every page has been processed.
            if (appLocalConNuevosCambios) withContext(Dispatchers.Main) { incrementarTrigger(triggerEtiquetas) }

            // Sincronizar configuración global
            val urlConfig = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_config?pageSize=50"
            val resConfig = ktorClient.get(urlConfig) { token?.let { header("Authorization", "Bearer $it") } }
            if (resConfig.status.value in 200..299) {
                val texto = resConfig.bodyAsText()
                val root = jsonParser.parseToJsonElement(texto).jsonObject
                val documentos = root["documents"]?.jsonArray ?: JsonArray(emptyList())
                // Starting from the current values means a missing document or an "activo" field
                // that is absent or not a boolean keeps the existing setting.
                var nuevoBot = botGlobalActivo.value
                var nuevoDifusiones = difusionesGlobalActivo.value
                var nuevoRecordatorios = recordatoriosGlobalActivo.value
                var nuevoMenus = menusGlobalActivo.value
                var nuevoIa = iaGlobalActivo.value
                documentos.forEach { docEl ->
                    val doc = docEl.jsonObject
                    val fields = doc["fields"]?.jsonObject
                    val idDoc = doc["name"]?.jsonPrimitive?.content?.substringAfterLast("/") ?: ""
                    val isActivo = fields?.get("activo")?.jsonObject?.get("booleanValue")?.jsonPrimitive?.booleanOrNull
                    // Document ids not listed here are ignored.
                    when (idDoc) {
                        "automatizaciones" -> { if (isActivo != null) nuevoBot = isActivo }
                        "difusiones" -> { if (isActivo != null) nuevoDifusiones = isActivo }
                        "recordatorios" -> { if (isActivo != null) nuevoRecordatorios = isActivo }
                        "menus" -> { if (isActivo != null) nuevoMenus = isActivo }
                        "ia" -> { if (isActivo != null) nuevoIa = isActivo }
                    }
                }
                // Applied on every successful pass, even when no value changed.
                withContext(Dispatchers.Main) { sincronizarGlobales(nuevoBot, nuevoDifusiones, nuevoRecordatorios, nuevoMenus, nuevoIa, botGlobalActivo, difusionesGlobalActivo, recordatoriosGlobalActivo, menusGlobalActivo, iaGlobalActivo) }
            }

            // Sincronizar recordatorios activos
            val urlRecActivos = "https://firestore.googleapis.com/v1/projects/example-project/databases/(default)/documents/user_profiles/$emailUsuario/crm_recordatorios_activos?pageSize=100"
            val resRecActivos = ktorClient.get(urlRecActivos) { token?.let { header("Authorization", "Bearer $it") } }
            if (resRecActivos.status.value in 200..299) {
                val texto = resRecActivos.bodyAsText()
                val root = jsonParser.parseToJsonElement(texto).jsonObject
                val documentos = root["documents"]?.jsonArray ?: JsonArray(emptyList())
                // Rebuilt from scratch on each pass, so reminders that are no longer pending drop
                // out. If two documents share a client number, the later one wins.
                val mapaActualizado = mutableMapOf<String, Pair<Long, String>>()
                for (docEl in documentos) {
                    val doc = docEl.jsonObject
                    val fields = doc["fields"]?.jsonObject
                    val estado = fields?.get("estado")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content ?: ""
                    if (estado == "pendiente") {
                        val numero = fields?.get("numeroCliente")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content
                        val idRec = fields?.get("idRecordatorio")?.jsonObject?.get("stringValue")?.jsonPrimitive?.content ?: ""
                        val tsStr = fields?.get("timestampEjecucion")?.jsonObject?.get("integerValue")?.jsonPrimitive?.content
                        val tsDouble = fields?.get("timestampEjecucion")?.jsonObject?.get("doubleValue")?.jsonPrimitive?.content?.toDoubleOrNull()
                        val fechaMillis = tsStr?.toLongOrNull() ?: tsDouble?.toLong() ?: 0L
                        // A blank number or a non-positive time skips the entry. An empty reminder
                        // id is still kept.
                        if (!numero.isNullOrBlank() && fechaMillis > 0L) mapaActualizado[numero] = Pair(fechaMillis, idRec)
                    }
                }
                // Map equality compares entries, so the UI map is replaced only when a number,
                // time or id actually differs.
                if (mapaActualizado != recordatoriosActivosContactos) {
                    withContext(Dispatchers.Main) { SincronizarRecordatorios(recordatoriosActivosContactos, mapaActualizado)() }
                }
            }

        } catch (e: Exception) { }
        // The pause runs after every pass, including one that threw, and sits outside the try
        // block.
        delay(2500L)
    }
}
