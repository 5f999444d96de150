/*
 * Shows one ad account's campaigns from the Meta Graph API, with an account summary, a search box,
 * a saved sort order and a delete confirmation. PantallaCampanas loads the campaigns once per
 * account id inside a LaunchedEffect. It turns each JSON entry into a CampanaMeta with a derived
 * status, a thumbnail, total spend, conversations and cost per conversation. campanasFiltradas is
 * rebuilt from that list, the search text and the sort order. The sort order is kept in Settings
 * by the sort modal, and the rows are drawn by contenidoListaCampanas. The trash button fills
 * campanaABorrar, which opens a warning whose confirm runs eliminarCampana, and that shares
 * estaCargando and mensajeError with the loader.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

/**
 * One campaign row as shown in the list. fechaCreacion is at most the first 10 characters of
 * created_time, so ISO dates become YYYY-MM-DD and sort correctly as plain strings. gasto and
 * conversaciones are totals over every insights block, and cpaConversacion is gasto per
 * conversation rounded to two decimals, or 0.0 when there are none. A deleted campaign leaves the
 * list by its id.
 */
data class CampanaMeta(
    val id: String,
    val nombre: String,
    val fechaCreacion: String,
    val thumbnailUrl: String?,
    val gasto: Double,
    val conversaciones: Int,
    val cpaConversacion: Double,
    val estado: String
)

/**
 * Builds the whole campaigns screen for cuenta and keeps its state in remembered MutableStates, so
 * the loader, the filter, the list rows and the modals all read and write the same values.
 * tokenMeta is sent as access_token on the load and is also passed to the delete. onVolver runs
 * after the back icon's click sound, and onCrearPublicidad is passed to the campaign-objective
 * modal content.
 */
@Composable
fun PantallaCampanas(
    cuenta: CuentaPublicitaria,
    tokenMeta: String,
    onVolver: () -> Unit,
    onCrearPublicidad: () -> Unit
) {
    /**
     * Light or dark theme only switches the background and text colours; the accent colours stay
     * fixed in both themes.
     */
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val turquesa = ColoresLousm.turquesa
    val dorado = ColoresLousm.dorado
    val morado = ColoresLousm.morado
    val verde = ColoresLousm.verde
    val azul = ColoresLousm.azul
    val rojo = ColoresLousm.rojo
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()

    /**
     * True while the campaign-objective modal is open. The header's add button sets it, and
     * dismissing the modal clears it.
     */
    val mostrarModalObjetivos = remember { mutableStateOf(false) }
    val settings = remember { Settings() }
    /**
     * The saved value under "filtro_orden_campanas" sets the first sort order, with "Más reciente"
     * used when nothing is stored. The sort modal writes both this state and the same key, so the
     * choice survives restarts.
     */
    val ordenFiltroCampanas = remember { mutableStateOf(settings.getString("filtro_orden_campanas", "Más reciente")) }
    /**
     * An empty or blank search text means no filtering at all.
     */
    val textoBuscadorCampanas = remember { mutableStateOf("") }
    val mostrarModalOrganizarCampanas = remember { mutableStateOf(false) }
    /**
     * Set in a single assignment once a load succeeds, and also handed to the delete call. The
     * filtered and sorted view below is recomputed from whatever it holds.
     */
    val campanas = remember { mutableStateOf<List<CampanaMeta>>(emptyList()) }
    /**
     * True while the first load or a delete is running. The list-area spinner uses it only when no
     * campaigns are present yet, and it also stops the delete warning from being dismissed.
     */
    val estaCargando = remember { mutableStateOf(false) }
    /**
     * Null hides the red banner. Any text stays on screen until the banner's close button clears
     * it or a later failure replaces it.
     */
    val mensajeError = remember { mutableStateOf<String?>(null) }
    /**
     * Non-null opens the delete warning for that campaign. It is filled by a row's trash button
     * and cleared by dismissing the warning.
     */
    val campanaABorrar = remember { mutableStateOf<CampanaMeta?>(null) }

    /**
     * Keyed on cuenta.id, so the fetch runs once per account and restarts when the account
     * changes, cancelling any load still running.
     */
    LaunchedEffect(cuenta.id) {
        estaCargando.value = true
        // Each run creates its own client, and the finally block closes it on every path,
        // including failures before the body is read.
        val client = HttpClient()
        try {
            // Removing "act_" and adding it back gives exactly one prefix, whether the id arrives
            // as "act_123" or as "123".
            val idLimpio = cuenta.id.replace("act_", "")
            val urlApi = "https://graph.facebook.com/v26.0/act_$idLimpio/campaigns"
            val response: HttpResponse = client.get(urlApi) {
                // One request asks for the first ad set status, the first ad with its creative
                // images, and lifetime insights (date_preset maximum) for each campaign. Because
                // all of this is nested, no per-campaign calls are needed.
                parameter("fields", "id,name,created_time,status,effective_status,adsets.limit(1){effective_status},ads.limit(1){effective_status,creative{thumbnail_url,image_url}},insights.level(campaign).date_preset(maximum){spend,actions}")
                // Only this one response is parsed, so the list holds at most 60 campaigns.
                parameter("limit", "60")
                parameter("access_token", tokenMeta)
            }
            val respuesta = response.bodyAsText()
            client.close()

            val json = Json { ignoreUnknownKeys = true }
            // A body that is not JSON, or not a JSON object, throws here. That ends in the generic
            // catch and shows the "Error de conexión" banner.
            val root = json.parseToJsonElement(respuesta).jsonObject

            // The "error" key is checked first. A body carrying an error therefore shows Meta's
            // message, or the fallback text, and leaves the current list unchanged.
            if (root.containsKey("error")) {
                mensajeError.value = root["error"]?.jsonObject?.get("message")?.jsonPrimitive?.content ?: "Error desconocido de Meta"
            } else if (root.containsKey("data")) {
                val dataArray = root["data"]?.jsonArray
                // A missing "data" gives an empty list. Any element that is not an object makes
                // jsonObject throw, and the whole load then fails into the catch.
                val listaExtraida = dataArray?.map { elemento ->
                    val obj = elemento.jsonObject
                    // A campaign without an id still becomes a row, with an empty id.
                    val idCampana = obj["id"]?.jsonPrimitive?.content ?: ""
                    val nombreCampana = obj["name"]?.jsonPrimitive?.content ?: "Sin nombre"
                    val fechaIso = obj["created_time"]?.jsonPrimitive?.content ?: ""
                    val fechaLimpia = if (fechaIso.length >= 10) fechaIso.take(10) else fechaIso
                    // effective_status is preferred over status. When both are missing the row is
                    // treated as "PAUSED", which enables its edit and toggle buttons.
                    val statusEfectivo = obj["effective_status"]?.jsonPrimitive?.content ?: obj["status"]?.jsonPrimitive?.content ?: "PAUSED"

                    // Because of adsets.limit(1) and ads.limit(1), only the first ad set and the
                    // first ad are read. Missing arrays leave both statuses null.
                    val adsetData = obj["adsets"]?.jsonObject?.get("data")?.jsonArray?.firstOrNull()?.jsonObject
                    val adsetStatus = adsetData?.get("effective_status")?.jsonPrimitive?.content
                    val adData = obj["ads"]?.jsonObject?.get("data")?.jsonArray?.firstOrNull()?.jsonObject
                    val adStatus = adData?.get("effective_status")?.jsonPrimitive?.content

                    // The first ad's review state wins; otherwise an active campaign shows its ad set's state
                    val estadoCampana = when {
                        adStatus == "PENDING_REVIEW" || adStatus == "IN_PROCESS" -> "PENDING_REVIEW"
                        adStatus == "DISAPPROVED" || adStatus == "REJECTED" -> "DISAPPROVED"
                        // Example: a campaign whose effective_status is ACTIVE, with its first ad
                        // set "PAUSED" and its first ad "ACTIVE", is shown as "PAUSED" (EN PAUSA).
                        // With no ad sets, adsetStatus is null and the campaign keeps its own
                        // status.
                        statusEfectivo == "ACTIVE" && adsetStatus != null && adsetStatus != "ACTIVE" -> adsetStatus
                        else -> statusEfectivo
                    }

                    // The thumbnail comes from the first ad's creative, using thumbnail_url before
                    // image_url. With neither present it is null, and the row shows the
                    // placeholder icon.
                    val creativeObj = adData?.get("creative")?.jsonObject
                    val miniatura = creativeObj?.get("thumbnail_url")?.jsonPrimitive?.content
                        ?: creativeObj?.get("image_url")?.jsonPrimitive?.content

                    // These running totals build up across every insights block of this one
                    // campaign.
                    var gastoCampana = 0.0
                    var totalConversaciones = 0
                    obj["insights"]?.jsonObject?.get("data")?.jsonArray?.forEach { insightElement ->
                        val insightData = insightElement.jsonObject
                        // Spend arrives as a string. A missing or unparseable value adds 0.0
                        // instead of failing the campaign.
                        gastoCampana += insightData["spend"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0

                        // Within one block only the largest matching action counts, so overlapping action types are not added twice
                        var conversionesDeEsteBloque = 0
                        insightData["actions"]?.jsonArray?.forEach { act ->
                            val actObj = act.jsonObject
                            // The action type is lowercased, so the match below is
                            // case-insensitive against the lowercase names.
                            val tipoAccion = actObj["action_type"]?.jsonPrimitive?.content?.lowercase() ?: ""
                            when (tipoAccion) {
                                "onsite_conversion.messaging_conversation_started_7d",
                                "onsite_conversion.messaging_conversation_started_whatsapp",
                                "onsite_conversion.messaging_conversation_started",
                                "onsite_conversion.lead_grouped",
                                "lead" -> {
                                    // Values are parsed as whole numbers, so a missing or
                                    // non-integer string such as "2.5" counts as 0.
                                    val valorAccion = actObj["value"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0
                                    // Example: a block with messaging_conversation_started_7d = 12
                                    // and lead = 3 contributes 12, not 15.
                                    if (valorAccion > conversionesDeEsteBloque) {
                                        conversionesDeEsteBloque = valorAccion
                                    }
                                }
                            }
                        }
                        // The best count from each block is added to the campaign total, so
                        // separate blocks do add up.
                        totalConversaciones += conversionesDeEsteBloque
                    }

                    // Example: gasto 100.0 over 3 conversations gives 33.333…, times 100 is
                    // 3333.33, which rounds to 3333, and dividing by 100 gives 33.33. Zero
                    // conversations give 0.0 and avoid dividing by zero.
                    val cpaConversacion = if (totalConversaciones > 0) kotlin.math.round(gastoCampana / totalConversaciones * 100) / 100.0 else 0.0

                    CampanaMeta(idCampana, nombreCampana, fechaLimpia, miniatura, gastoCampana, totalConversaciones, cpaConversacion, estadoCampana)
                } ?: emptyList()
                // The list is replaced only on this branch. The error branches keep whatever rows
                // were already shown.
                campanas.value = listaExtraida
            } else {
                // Reached when the object has neither "error" nor "data".
                mensajeError.value = "La estructura de Meta está vacía."
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a key change or leaving the screen ends the effect
            // quietly instead of raising the error banner.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as network, JSON parsing or an unexpected shape, becomes the
            // banner text, and the previous list stays.
            mensajeError.value = "Error de conexión: ${e.message}"
        } finally {
            client.close()
            // Loading ends on every outcome, so the spinner gives way to the list or to the empty
            // message.
            estaCargando.value = false
        }
    }

    /**
     * Recomputed only when the list, the search text or the order changes. These are the same
     * three values read inside the block.
     */
    val campanasFiltradas = remember(campanas.value, textoBuscadorCampanas.value, ordenFiltroCampanas.value) {
        var resultado = if (textoBuscadorCampanas.value.isBlank()) {
            campanas.value
        } else {
            // The query is lowercased and trimmed. Names are compared lowercased, and ids are
            // compared as they are, so numeric ids can be searched.
            val query = textoBuscadorCampanas.value.lowercase().trim()
            campanas.value.filter { it.nombre.lowercase().contains(query) || it.id.contains(query) }
        }
        // These strings must match the options in contenidoOrganizarCampanas exactly. Any other
        // saved text falls to else and keeps the API order. The two date orders rely on
        // fechaCreacion being YYYY-MM-DD, and an empty date sorts first in "Más antiguo".
        resultado = when (ordenFiltroCampanas.value) {
            "Menor gasto" -> resultado.sortedBy { it.gasto }
            "Más antiguo" -> resultado.sortedBy { it.fechaCreacion }
            "A-Z" -> resultado.sortedBy { it.nombre.lowercase() }
            "Mayor gasto" -> resultado.sortedByDescending { it.gasto }
            "Más reciente" -> resultado.sortedByDescending { it.fechaCreacion }
            "Más conversiones" -> resultado.sortedByDescending { it.conversaciones }
            else -> resultado
        }
        resultado
    }

    /**
     * From top to bottom: header, account card, search bar, section title, optional error banner,
     * then a spinner, an empty message or the list filling the remaining height.
     */
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.ArrowBackIosNew, "Volver",
                modifier = Modifier.size(28.dp).clickable {
                    ReproductorSonidos.reproducirClick()
                    onVolver()
                },
                tint = colorTexto
            )
            Spacer(modifier = Modifier.width(12.dp))
            // The weight pushes the add button to the right end of the header.
            Column(modifier = Modifier.weight(1f)) {
                Text(cuenta.nombre.uppercase(), color = colorTexto, fontSize = 20.sp, fontFamily = pantonBlackCaps, maxLines = 1)
                Text("Detalle de Cuenta", color = turquesa, fontSize = 12.sp, style = estiloPantonLight)
            }
            // The add button opens the campaign-objective modal.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(turquesa.copy(alpha = 0.15f))
                    .clickable {
                        ReproductorSonidos.reproducirClick()
                        mostrarModalObjetivos.value = true
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Add, "Crear Campaña", modifier = Modifier.size(20.dp), tint = turquesa)
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 6.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(turquesa.copy(alpha = 0.1f))
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(cuenta.nombre, modifier = Modifier.weight(1f), color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                // The status chip takes its colour and text from the account's own getters, not
                // from the campaign statuses.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(cuenta.getColorEstado())
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(cuenta.getEstadoTexto(), color = Color.White, fontSize = 10.sp, fontFamily = pantonBlackCaps)
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column {
                    Text("IMPORTE GASTADO", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, style = estiloPantonLight)
                    // gastoTotal and moneda are printed as they are, with no formatting.
                    Text("${cuenta.gastoTotal} ${cuenta.moneda}", color = turquesa, fontSize = 18.sp, fontFamily = pantonBlackCaps)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("DEUDA PENDIENTE", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, style = estiloPantonLight)
                    // The debt amount turns red only when saldoPendiente is above zero.
                    Text(
                        "${cuenta.saldoPendiente} ${cuenta.moneda}",
                        color = if (cuenta.saldoPendiente > 0.0) rojo else turquesa,
                        fontSize = 18.sp,
                        fontFamily = pantonBlackCaps
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // tieneDeuda picks the billing button's colour, its icon and text tint, and its label.
            val tieneDeuda = cuenta.saldoPendiente > 0.0
            val colorBotonPago = if (tieneDeuda) rojo else turquesa
            val idNumerico = cuenta.id.replace("act_", "")
            // The billing link uses the numeric id with the "act_" prefix removed.
            val urlFacturacion = "https://adsmanager.facebook.com/ads/billing/payment_methods?act=$idNumerico"

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(colorBotonPago)
                    .clickable {
                        ReproductorSonidos.reproducirClick()
                        // Exceptions from openUri are caught here, so a link that cannot open
                        // leaves the screen as it was.
                        try {
                            uriHandler.openUri(urlFacturacion)
                        } catch (e: Exception) {
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.CreditCard, "Pagos",
                        modifier = Modifier.size(16.dp),
                        tint = if (tieneDeuda) Color.White else Color.Black
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        if (tieneDeuda) "LIQUIDAR DEUDA" else "GESTIONAR FACTURACIÓN",
                        color = if (tieneDeuda) Color.White else Color.Black,
                        fontSize = 11.sp,
                        fontFamily = pantonBlackCaps
                    )
                }
            }
        }

        // The search row uses the card style, and its field takes all the width left over by the
        // icons.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .estiloTarjeta(50.dp)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Search, "Buscar", modifier = Modifier.size(20.dp), tint = turquesa)
            Spacer(modifier = Modifier.width(10.dp))
            BasicTextField(
                value = textoBuscadorCampanas.value,
                onValueChange = { textoBuscadorCampanas.value = it },
                modifier = Modifier.weight(1f),
                textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 13.sp),
                singleLine = true,
                cursorBrush = SolidColor(turquesa),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder is drawn behind the text field only while the query is
                        // empty.
                        if (textoBuscadorCampanas.value.isEmpty()) {
                            Text("Buscar campaña...", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp, style = estiloPantonLight)
                        }
                        innerTextField()
                    }
                }
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The clear icon shows only when there is text. Tapping it empties the query, and
                // the full list comes back.
                if (textoBuscadorCampanas.value.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Icon(
                        Icons.Filled.Close, "Borrar",
                        modifier = Modifier.size(18.dp).clip(CircleShape).clickable {
                            ReproductorSonidos.reproducirClick()
                            textoBuscadorCampanas.value = ""
                        },
                        tint = colorTexto.copy(alpha = 0.5f)
                    )
                }
                Spacer(modifier = Modifier.width(12.dp))
                // The sort icon opens the modal that changes ordenFiltroCampanas.
                Icon(
                    Icons.Filled.SortByAlpha, "Organizar",
                    modifier = Modifier.size(20.dp).clip(CircleShape).clickable {
                        ReproductorSonidos.reproducirClick()
                        mostrarModalOrganizarCampanas.value = true
                    },
                    tint = turquesa
                )
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        Text("RENDIMIENTO POR CAMPAÑA", modifier = Modifier.padding(horizontal = 24.dp), color = colorTexto, fontSize = 13.sp, fontFamily = pantonBlackCaps)
        Spacer(modifier = Modifier.height(8.dp))

        if (mensajeError.value != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(rojo.copy(alpha = 0.1f))
                    .border(1.dp, rojo.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The non-null assertion here is read only inside the non-null check above it.
                Text(mensajeError.value!!, modifier = Modifier.weight(1f), color = rojo, fontSize = 12.sp)
                IconButton(onClick = { mensajeError.value = null }, modifier = Modifier.size(24.dp)) {
                    Icon(Icons.Filled.Close, null, tint = rojo)
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }

        // The spinner shows only while loading with no campaigns yet. During a delete, or a reload
        // with rows present, the list stays visible.
        if (estaCargando.value && campanas.value.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = turquesa)
                    Spacer(modifier = Modifier.height(16.dp))
                    Text("Cargando campañas...", color = colorTexto, style = estiloPantonLight)
                }
            }
        } else if (campanasFiltradas.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    if (campanas.value.isEmpty()) "No hay campañas registradas." else "No se encontraron coincidencias.",
                    color = colorTexto.copy(alpha = 0.6f),
                    style = estiloPantonLight
                )
            }
        } else {
            // The weight gives the list the remaining height, and the bottom padding leaves 120dp
            // of empty space after the last card.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                contenidoListaCampanas(campanasFiltradas, verde, colorTexto, rojo, dorado, colorFondo, pantonBlackCaps, turquesa, campanaABorrar)
            }
        }
    }

    /**
     * The sort modal stays open until an option is tapped or it is dismissed.
     */
    if (mostrarModalOrganizarCampanas.value) {
        CustomModal(true, { mostrarModalOrganizarCampanas.value = false }, "ORGANIZAR CAMPAÑAS") {
            contenidoOrganizarCampanas(settings, ordenFiltroCampanas, mostrarModalOrganizarCampanas, turquesa, colorTexto)
        }
    }

    if (campanaABorrar.value != null) {
        // The campaign is captured once, so both callbacks act on the same campaign the warning
        // names.
        val campanaTarget = campanaABorrar.value!!
        ModalAdvertenciaLousm(
            true,
            {
                // Dismissing is ignored while a load or delete runs, so the warning stays open
                // until the delete finishes.
                if (!estaCargando.value) {
                    campanaABorrar.value = null
                }
            },
            { eliminarCampana(scope, estaCargando, campanaTarget, tokenMeta, campanas, campanaABorrar, mensajeError) },
            "ELIMINAR CAMPAÑA",
            "Estás a punto de eliminar:\n${campanaTarget.nombre}",
            "⚠️ **¡ADVERTENCIA IMPORTANTE!**\n\nAl eliminar esta campaña, Meta borrará automáticamente todos sus **conjuntos de anuncios** y **anuncios** visuales.\n\n•  Esta acción es **permanente** y no se puede deshacer.\n•  El historial de gastos seguirá en la facturación de tu cuenta, pero la campaña desaparecerá del sistema.\n\nSi continúas, Meta procesará la **eliminación definitiva.**"
        )
    }

    /**
     * Opened by the header's add button and closed by its own dismiss callback.
     */
    if (mostrarModalObjetivos.value) {
        CustomModal(true, { mostrarModalObjetivos.value = false }, "OBJETIVO DE LA CAMPAÑA") {
            PantallaCampanas(azul, turquesa, morado, verde, rojo, colorTexto, onCrearPublicidad, mostrarModalObjetivos, pantonBlackCaps)
        }
    }
}

/**
 * Adds one card per campaign to the LazyColumn, in the order it is given. fondoGris receives the
 * screen background colour. campanaABorrar is the screen's own state: the trash button writes it,
 * and the screen shows the warning.
 */
private fun LazyListScope.contenidoListaCampanas(
    campanas: List<CampanaMeta>, verde: Color, texto: Color, rojo: Color, dorado: Color, fondoGris: Color, pantonBlackCaps: FontFamily, turquesa: Color, campanaABorrar: MutableState<CampanaMeta?>
) {
    items(campanas) { campana ->
        val estadoUpper = campana.estado.uppercase()

        // Order matters. "ACTIVE" is matched exactly first, so "INACTIVE" and "CAMPAIGN_INACTIVE"
        // are not green and fall into the gold contains branch. Statuses such as "IN_PROCESS" or
        // "PENDING_BILLING_INFO" reach else and are gold too.
        val colorEstado = when {
            estadoUpper == "ACTIVE" -> verde
            estadoUpper.contains("INACTIVE") || estadoUpper.contains("PAUSED") -> dorado
            estadoUpper.contains("PENDING_REVIEW") -> ColoresLousm.azul
            estadoUpper.contains("DISAPPROVED") -> rojo
            estadoUpper.contains("REJECTED") -> rojo
            else -> dorado
        }

        // Only exact matches get a Spanish label. Any other status is shown as its uppercased raw
        // text.
        val textoEstado = when {
            estadoUpper == "ACTIVE" -> "ACTIVA"
            estadoUpper == "PAUSED" -> "EN PAUSA"
            estadoUpper == "CAMPAIGN_PAUSED" -> "PAUSADA"
            estadoUpper == "ADSET_PAUSED" -> "CONJ. PAUSADO"
            estadoUpper == "ARCHIVED" -> "DESHABILITADA"
            estadoUpper == "IN_PROCESS" -> "EN CREACIÓN"
            estadoUpper == "PENDING_REVIEW" -> "EN REVISIÓN"
            estadoUpper == "PENDING_BILLING_INFO" -> "ELIGIENDO MANERA DE PAGO" // Aviso en dorado
            estadoUpper == "DISAPPROVED" -> "INCUMPLE LAS POLÍTICAS"
            estadoUpper == "REJECTED" -> "ANUNCIO RECHAZADO"
            estadoUpper == "CAMPAIGN_INACTIVE" -> "INACTIVA"
            estadoUpper == "INACTIVE" -> "SIN ANUNCIOS"
            estadoUpper == "DRAFT" -> "BORRADOR"
            estadoUpper == "NO_ESTABA_ACTIVE" -> "BORRADOR"
            else -> estadoUpper
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(fondoGris.copy(alpha = 0.05f))
                .border(0.5.dp, Color.White.copy(alpha = 0.1f), RoundedCornerShape(16.dp)) // Borde de vidrio cristalino
                .padding(top = 17.dp, bottom = 17.dp, start = 8.dp, end = 17.dp)
                .animateItem(),
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.width(100.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // A null or empty URL shows a placeholder of the same 100dp size, so the card
                // layout stays the same.
                if (!campana.thumbnailUrl.isNullOrEmpty()) {
                    AsyncImage(
                        model = campana.thumbnailUrl,
                        contentDescription = "Miniatura",
                        modifier = Modifier.size(100.dp).clip(RoundedCornerShape(8.dp)).border(1.dp, Color.White.copy(alpha=0.1f), RoundedCornerShape(8.dp)).background(Color.White.copy(alpha=0.03f)),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(modifier = Modifier.size(100.dp).clip(RoundedCornerShape(8.dp)).border(1.dp, Color.White.copy(alpha=0.1f), RoundedCornerShape(8.dp)).background(Color.White.copy(alpha=0.03f)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Campaign, "Icono de campaña", tint = Color.Gray, modifier = Modifier.size(40.dp))
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.padding(top = 1.dp).size(8.dp).background(colorEstado, CircleShape))
                    Spacer(modifier = Modifier.width(6.dp))
                    // The status label and the creation date share one line in the status colour.
                    Text("$textoEstado • ${campana.fechaCreacion}", color = colorEstado, fontSize = 10.sp, fontFamily = pantonBlackCaps)
                }
                Spacer(modifier = Modifier.height(4.dp))
                // The name is held to exactly three lines and 55dp, so every card's text block has
                // the same height whatever the name length.
                Text(campana.nombre, color = texto, fontSize = 13.sp, fontFamily = pantonBlackCaps, minLines = 3, maxLines = 3, overflow = TextOverflow.Ellipsis, modifier = Modifier.height(55.dp))

                Spacer(modifier = Modifier.height(6.dp))

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("GASTO", color = texto.copy(alpha = 0.6f), fontSize = 9.sp, style = estiloPantonLight)
                        // Spend is shown with one decimal after "S/".
                        Text("S/ ${String.format("%.1f", campana.gasto)}", color = texto, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("CONV.", color = texto.copy(alpha = 0.6f), fontSize = 9.sp, style = estiloPantonLight)
                        Text("${campana.conversaciones}", color = texto, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("CPA", color = texto.copy(alpha = 0.6f), fontSize = 9.sp, style = estiloPantonLight)
                        // Example: a cpaConversacion of 33.33 becomes 333.3, rounds to 333 and
                        // shows "S/33.3". A value of 19.96 becomes 199.6, rounds to 200, gives
                        // 20.0 and shows "S/20" without decimals. Zero shows "S/0".
                        val cpaMostrado = if (campana.cpaConversacion > 0) {
                            val cpaFormateado = kotlin.math.round(campana.cpaConversacion * 10.0) / 10.0
                            if (cpaFormateado == cpaFormateado.toLong().toDouble()) "S/${cpaFormateado.toLong()}" else "S/$cpaFormateado"
                        } else {
                            "S/0"
                        }
                        Text(cpaMostrado, color = turquesa, fontSize = 14.sp, fontFamily = pantonBlackCaps)
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // LA CAJA DE LOS 3 BOTONCITOS
            Column(modifier = Modifier.width(28.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {

                // Edit and toggle are enabled for "ACTIVE", for any status containing "PAUSED"
                // (PAUSED, CAMPAIGN_PAUSED, ADSET_PAUSED) and for "ARCHIVED". The comparison uses
                // the raw estado and is case-sensitive.
                val puedeAlternar = campana.estado == "ACTIVE" || campana.estado.contains("PAUSED") || campana.estado == "ARCHIVED"
                val itemActivo = campana.estado == "ACTIVE"

                // The edit button is gold and clickable only when puedeAlternar holds, and grey
                // and inert otherwise.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (puedeAlternar) dorado.copy(alpha = 0.1f) else Color.White.copy(alpha = 0.02f))
                        .clickable(enabled = puedeAlternar) {
                            ReproductorSonidos.reproducirClick()
                            println("Evento botón editar a implementar")
                        }
                        .border(
                            0.5.dp,
                            if (puedeAlternar) dorado.copy(alpha = 0.15f) else Color.White.copy(alpha = 0.05f),
                            RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Edit, "Editar",
                        tint = if (puedeAlternar) dorado.copy(alpha = 0.7f) else Color.White.copy(alpha = 0.4f),
                        modifier = Modifier.size(15.dp)
                    )
                }

                // The middle button has three looks. ARCHIVED gets red DeleteForever styling but
                // is not clickable. Other enabled statuses get a green clickable PlayArrow.
                // Everything else is grey and disabled.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            when {
                                campana.estado == "ARCHIVED" -> rojo.copy(alpha = 0.1f)
                                puedeAlternar -> verde.copy(alpha = 0.15f)
                                else -> Color.White.copy(alpha = 0.02f)
                            }
                        )
                        .clickable(enabled = puedeAlternar && campana.estado != "ARCHIVED") {
                            ReproductorSonidos.reproducirClick()
                            ReproductorSonidos.reproducirEdicion()
                            println("Evento interruptor a implementar")
                        }
                        .border(
                            0.5.dp,
                            when {
                                campana.estado == "ARCHIVED" -> rojo.copy(alpha = 0.15f) // Borde rojo
                                puedeAlternar -> verde.copy(alpha = 0.2f)
                                else -> Color.White.copy(alpha = 0.05f)
                            },
                            RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = when {
                            campana.estado == "ARCHIVED" -> Icons.Filled.DeleteForever
                            else -> Icons.Filled.PlayArrow
                        },
                        contentDescription = "Acción de estado",
                        tint = when {
                            campana.estado == "ARCHIVED" -> rojo.copy(alpha = 0.8f)
                            puedeAlternar -> verde
                            else -> Color.Gray
                        },
                        modifier = Modifier.size(17.dp)
                    )
                }

                // The delete button works for every status except "ARCHIVED". Tapping it stores
                // this campaign in campanaABorrar, which makes the screen open the warning.
                Box(
                    modifier = Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (campana.estado == "ARCHIVED") Color.White.copy(alpha = 0.02f) else rojo.copy(alpha = 0.1f))
                        .clickable(enabled = campana.estado != "ARCHIVED") {
                            ReproductorSonidos.reproducirClick()
                            campanaABorrar.value = campana
                        }
                        .border(
                            0.5.dp,
                            if (campana.estado == "ARCHIVED") Color.White.copy(alpha = 0.05f) else rojo.copy(alpha = 0.15f),
                            RoundedCornerShape(8.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Delete, "Eliminar",
                        tint = if (campana.estado == "ARCHIVED") Color.Gray else rojo.copy(alpha = 0.7f),
                        modifier = Modifier.size(15.dp)
                    )
                }
            }
        }
    }
}

/**
 * Lists the six sort orders, with a check next to the current one. A tap sets the order, saves it
 * under the same key the screen reads at start, and closes the modal. The new order then reaches
 * campanasFiltradas through its remember keys.
 */
@Composable
private fun contenidoOrganizarCampanas(
    settings: Settings,
    ordenFiltroCampanas: MutableState<String>,
    mostrarModalOrganizarCampanas: MutableState<Boolean>,
    turquesa: Color,
    colorTexto: Color
) {
    // The texts here must stay identical to the branches in the screen's sort when, or a new
    // option would leave the list unsorted.
    val opciones = listOf("Más reciente", "Más antiguo", "Mayor gasto", "Menor gasto", "Más conversiones", "A-Z")

    opciones.forEach { opcion ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(12.dp)).background(turquesa.copy(alpha = 0.05f))
                .clickable {
                    ReproductorSonidos.reproducirClick()
                    ordenFiltroCampanas.value = opcion
                    settings.putString("filtro_orden_campanas", opcion)
                    mostrarModalOrganizarCampanas.value = false
                }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(opcion, color = colorTexto, fontSize = 14.sp, style = estiloPantonLight, modifier = Modifier.weight(1f))
            if (ordenFiltroCampanas.value == opcion) {
                Icon(Icons.Filled.CheckCircle, null, tint = turquesa, modifier = Modifier.size(18.dp))
            }
        }
    }
    Spacer(modifier = Modifier.height(10.dp))
}

/**
 * Runs the delete on the screen's coroutine scope, so it is cancelled along with the composition.
 * estaCargando is raised first, which holds the warning open and keeps the list visible rather
 * than showing the spinner.
 */
private fun eliminarCampana(scope: kotlinx.coroutines.CoroutineScope, estaCargando: MutableState<Boolean>, campanaTarget: CampanaMeta, tokenMeta: String, campanas: MutableState<List<CampanaMeta>>, campanaABorrar: MutableState<CampanaMeta?>, mensajeError: MutableState<String?>) {
    scope.launch {
        estaCargando.value = true
        try {
            // The request, the list update and the error banner are done by the Graph API delete
            // in EliminarCampana.kt.
            eliminarCampana(campanaTarget, tokenMeta, campanas, campanaABorrar, estaCargando, mensajeError)
        } catch (e: Exception) {
            // Any exception thrown by the call replaces the banner text with a generic connection
            // message.
            mensajeError.value = "Error al conectar con el servidor."
        } finally {
            // Loading is cleared on every outcome, so the warning can be dismissed again.
            estaCargando.value = false
        }
    }
}

/**
 * Shows the single campaign objective offered, sales through WhatsApp chat. Both the large circle
 * and the card below it play the click sound, call onCrearPublicidad and close the modal. Every
 * size is multiplied by the escalado factors, so the layout grows or shrinks as one.
 */
@Composable
private fun contenidoObjetivosCampana(
    azul: Color,
    turquesa: Color,
    morado: Color,
    verde: Color,
    rojo: Color,
    colorTexto: Color,
    onCrearPublicidad: () -> Unit,
    mostrarModalObjetivos: MutableState<Boolean>,
    pantonBlackCaps: FontFamily
) {
    // factorEscala scales the dp sizes and factorFuente scales the sp font sizes.
    val escalado = LocalEscalado.current
    Column(modifier = Modifier.width((207.6).dp * escalado.factorEscala), horizontalAlignment = Alignment.CenterHorizontally) {

        Spacer(modifier = Modifier.height((5).dp * escalado.factorEscala))

        TextoBordeProporcional(
            text = "GENERAR VENTAS",
            fontFamily = pantonBlackCaps,
            colorPrincipal = turquesa,
            basePx = 11f,
            bordeNegro = false
        )

        Spacer(modifier = Modifier.height((5).dp * escalado.factorEscala))

        // The circle and the card below it run the same three steps, in order: click sound,
        // onCrearPublicidad, then closing the modal.
        Box(modifier = Modifier.size((165).dp * escalado.factorEscala).clip(CircleShape).background(turquesa.copy(alpha=0.15f)).border((1.5).dp * escalado.factorEscala, turquesa.copy(alpha=0.5f), CircleShape).clickable { ReproductorSonidos.reproducirClick(); onCrearPublicidad(); mostrarModalObjetivos.value = false }, contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.ChatBubble, "Mensajes", modifier = Modifier.size((76).dp * escalado.factorEscala), tint = turquesa)
        }

        Spacer(modifier = Modifier.height((25).dp * escalado.factorEscala))

        Box(modifier = Modifier.fillMaxWidth().height((65).dp * escalado.factorEscala).clip(RoundedCornerShape((12).dp * escalado.factorEscala)).background(turquesa.copy(alpha=0.08f)).clickable { ReproductorSonidos.reproducirClick(); onCrearPublicidad(); mostrarModalObjetivos.value = false }, contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("CLIENTES POR CHAT DE WHATSAPP", color = turquesa, fontSize = (12).sp * escalado.factorFuente, fontFamily = pantonBlackCaps)
                Text("Para vender productos o sus servicios", color = colorTexto.copy(alpha=0.6f), fontSize = (8).sp * escalado.factorFuente, style = estiloPantonLight)
            }
        }
    }
}
