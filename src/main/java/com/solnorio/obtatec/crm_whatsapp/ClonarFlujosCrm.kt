/*
 * Copies CRM flows from one account to another through a code. On the source account, the user
 * ticks rows built from every cloud list, the ticked (type, id) pairs are grouped by type into a
 * PayloadExportacionCrm, and its JSON goes to the clipboard. On the destination account,
 * importarFlujosCrm decodes the pasted JSON, posts it to the clone endpoint and, on success,
 * fetches every list again and hands them to aplicarActualizacionesCrm on the main thread. The
 * importando and errorImportacion states are created by the section composable and passed to
 * importarFlujosCrm, which reports each outcome through them.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// Exportar y clonar flujos entre cuentas: la cuenta origen comparte un código (el
// PayloadExportacionCrm en JSON con los ids elegidos) y la cuenta destino lo pega; el servidor copia
// esos elementos mientras el candado de exportación del origen (crm_config/exportacion.permitido)
// esté abierto.

/** Código de exportación que la otra cuenta pega para clonar los elementos elegidos. */
fun codigoExportacionCrm(payload: PayloadExportacionCrm, jsonParser: Json): String =
    jsonParser.encodeToString(PayloadExportacionCrm.serializer(), payload)

/**
 * Clona en esta cuenta los flujos del código pegado en [inputImportacion], vuelve a leer las listas
 * del servidor y las aplica con aplicarActualizacionesCrm (que abre el gestor de flujos). Con el
 * candado del origen cerrado queda el aviso de acceso denegado; cualquier otro fallo, el de red.
 */
suspend fun importarFlujosCrm(
    emailUsuario: String,
    inputImportacion: MutableState<String>,
    importando: MutableState<Boolean>,
    errorImportacion: MutableState<String?>,
    ktorClient: HttpClient,
    jsonParser: Json,
    repositorio: CrmRepositorio,
    onUpdateEtiquetas: (List<EtiquetaSync>) -> Unit,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    onCerrar: () -> Unit,
    onAbrirGestorFlujos: () -> Unit
) {
    // Every failure inside this try falls to the single catch below and is reported as a network
    // error: a malformed pasted code, a non-success status or a failed reload. Only 403 has its
    // own message.
    try {
        // trim() drops spaces or line breaks picked up while pasting. Decoding throws on text that
        // is not a PayloadExportacionCrm, so a bad code fails here before any request is made.
        val payload = jsonParser.decodeFromString(PayloadExportacionCrm.serializer(), inputImportacion.value.trim())
        // The email in the query names the destination account; the payload body carries the
        // source email and the chosen ids.
        val respuesta = ktorClient.post("https://crm-api.example/api/clonar-flujos") {
            parameter("email", emailUsuario)
            contentType(ContentType.Application.Json)
            setBody(payload)
        }
        // 403 is read as the source account's closed export lock, so it gets the access-denied
        // message and the lists are not reloaded.
        if (respuesta.status == HttpStatusCode.Forbidden) {
            withContext(Dispatchers.Main) { marcarAccesoDenegado(errorImportacion, importando) }
            return
        }
        // Any other non-2xx status is turned into an exception so it goes through the catch; a
        // 500, for example, ends as the network error rather than as a silent reload.
        if (!respuesta.status.isSuccess()) error("clonar-flujos ${respuesta.status.value}")

        // Labels are written to the local repository as soon as they arrive, before the remaining
        // lists are fetched, so they are stored locally even if a later fetch throws.
        val etiquetas = jsonParser.decodeFromString<List<EtiquetaSync>>(obtenerEtiquetas(ktorClient, emailUsuario))
        etiquetas.forEach { repositorio.guardarEtiqueta(it.id, it.nombre, it.colorHex) }
        // These requests run one after another on the caller's dispatcher, IO when launched from
        // the section below; a failure in any of them skips the UI update for all lists.
        val plantillas = loadPlantillas(ktorClient, emailUsuario)
        val automatizaciones = obtenerAutomatizacionesCrm(ktorClient, emailUsuario)
        val recordatorios = loadRecordatorios(ktorClient, emailUsuario)
        val difusiones = obtenerDifusiones(ktorClient, emailUsuario)
        val menus = obtenerMenus(ktorClient, emailUsuario)
        // Callbacks and MutableStates are touched only on Main and only after every fetch has
        // finished, so the screen receives all the lists together.
        withContext(Dispatchers.Main) {
            aplicarActualizacionesCrm(
                onUpdateEtiquetas, etiquetas, onUpdatePlantillas, jsonParser, plantillas, onUpdateAutomatizaciones, automatizaciones,
                onUpdateRecordatorios, recordatorios, onUpdateDifusiones, difusiones, onUpdateMenus, menus,
                onCerrar, onAbrirGestorFlujos, inputImportacion, importando
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) { reportarErrorRedClonado(importando, errorImportacion) }
    }
}

/**
 * Sección del panel de ajustes para exportar (elegir elementos y copiar el código) e importar (pegar
 * el código de otra cuenta) flujos del CRM.
 */
@Composable
fun SeccionClonarFlujosCrm(
    emailUsuario: String,
    plantillasEnNube: List<PlantillaCrm>,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    recordatoriosEnNube: List<RecordatorioCrm>,
    difusionesEnNube: List<DifusionGuardada>,
    menusEnNube: List<MenuCrm>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    jsonParser: Json,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onUpdateEtiquetas: (List<EtiquetaSync>) -> Unit,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    onCerrar: () -> Unit,
    onAbrirGestorFlujos: () -> Unit,
    colorTexto: Color,
    colorAcento: Color
) {
    // All state of this section lives in remember blocks, so it lasts only while the section is in
    // composition.
    val scope = rememberCoroutineScope()
    val portapapeles = LocalClipboardManager.current
    // Elementos elegidos para exportar: (tipo, id)
    val elegidos = remember { mutableStateOf(setOf<Pair<String, String>>()) }
    val inputImportacion = remember { mutableStateOf("") }
    val importando = remember { mutableStateOf(false) }
    val errorImportacion = remember { mutableStateOf<String?>(null) }
    // Set by the copy button; nothing in this section sets it back to false.
    val codigoCopiado = remember { mutableStateOf(false) }
    // Each row is (type, id, title). The type strings must match those the copy button filters by:
    // a ticked rule becomes ("automatizacion", id) and ends in the automations list of the
    // payload. Rows are listed sequences, rules, reminders, broadcasts, menus, then labels.
    val filas = plantillasEnNube.map { Triple("plantilla", it.id, "Secuencia: ${it.nombre}") } +
        automatizacionesEnNube.map { Triple("automatizacion", it.id, "Regla: ${it.palabraClave}") } +
        recordatoriosEnNube.map { Triple("recordatorio", it.id, "Recordatorio: ${it.nombre}") } +
        difusionesEnNube.map { Triple("difusion", it.id, "Difusión: ${it.nombre}") } +
        menusEnNube.map { Triple("menu", it.id, "Menú: ${it.nombre}") } +
        listaEtiquetasGlobal.map { Triple("etiqueta", it.id, "Etiqueta: ${it.nombre}") }

    Column(Modifier.fillMaxWidth()) {
        Text("Exportar: elige qué compartir", color = colorTexto, fontSize = 13.sp)
        // The export list is capped at 180dp and scrolls on its own inside the panel.
        Column(Modifier.fillMaxWidth().heightIn(max = 180.dp).verticalScroll(rememberScrollState())) {
            filas.forEach { (tipo, id, titulo) ->
                val clave = tipo to id
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Selection is keyed on the (type, id) pair rather than the id alone, so a
                    // sequence and a rule that happen to share an id are ticked separately.
                    Checkbox(clave in elegidos.value, { elegidos.value = if (it) elegidos.value + clave else elegidos.value - clave })
                    Text(titulo, color = colorTexto, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // Disabled until at least one row is ticked. The ids are passed to PayloadExportacionCrm
        // by position, so the order of the ids(...) calls is tied to the order of its constructor
        // parameters.
        TextButton(enabled = elegidos.value.isNotEmpty(), onClick = {
            fun ids(tipo: String) = elegidos.value.filter { it.first == tipo }.map { it.second }
            val payload = PayloadExportacionCrm(
                emailUsuario, ids("plantilla"), ids("automatizacion"), ids("recordatorio"), ids("difusion"), ids("etiqueta"), ids("menu")
            )
            portapapeles.setText(AnnotatedString(codigoExportacionCrm(payload, jsonParser)))
            codigoCopiado.value = true
        }) { Text(if (codigoCopiado.value) "CÓDIGO COPIADO" else "COPIAR CÓDIGO DE EXPORTACIÓN", color = colorAcento) }

        Text("Importar: pega el código de otra cuenta", color = colorTexto, fontSize = 13.sp)
        // Any edit to the pasted code clears the previous error message.
        OutlinedTextField(inputImportacion.value, { inputImportacion.value = it; errorImportacion.value = null }, singleLine = true, modifier = Modifier.fillMaxWidth())
        errorImportacion.value?.let { Text(it, color = Color(0xFFE53935), fontSize = 12.sp) }
        // Disabled while a clone is running or the field is blank; importando and the error are
        // set before launching, so the button turns off and the old message disappears right away.
        TextButton(enabled = !importando.value && inputImportacion.value.isNotBlank(), onClick = {
            importando.value = true
            errorImportacion.value = null
            scope.launch(Dispatchers.IO) {
                // Runs on IO; importarFlujosCrm switches to Main itself for every state change it
                // makes.
                importarFlujosCrm(
                    emailUsuario, inputImportacion, importando, errorImportacion, ktorClient, jsonParser, repositorio,
                    onUpdateEtiquetas, onUpdatePlantillas, onUpdateAutomatizaciones, onUpdateRecordatorios, onUpdateDifusiones,
                    onUpdateMenus, onCerrar, onAbrirGestorFlujos
                )
            }
        }) { Text(if (importando.value) "CLONANDO..." else "CLONAR FLUJOS", color = colorAcento) }
    }
}
