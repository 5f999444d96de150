/*
 * Shows a dialog that sends one chosen item to the active chat. A tab row switches between the
 * materials list, the packages list, a Drive folder browser and a WhatsApp catalog that is loaded
 * on demand. Each row's send button records its index in enviandoIndex and launches an IO
 * coroutine that calls a send helper. The helper gets the chosen follow-up template and
 * despacharSecuenciaPosterior, so the sequence can go out after the message. Checked materials can
 * also go out together in one message, and Drive navigation keeps a stack of parent folder ids.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.registrarUsoWhatsapp
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Panel para enviar al chat abierto materiales del catálogo, paquetes, archivos de Drive o
 * productos del catálogo de WhatsApp Business, cada uno con una secuencia de seguimiento opcional
 * que sale después. Pestañas: 0 materiales, 1 paquetes, 2 Drive, 3 catálogo de WhatsApp.
 */
@Composable
fun PanelCatalogoChatCrm(
    chatActivo: String,
    emailUsuario: String,
    socketInstance: CrmSocket?,
    ktorClient: HttpClient,
    jsonParser: Json,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    permisoPaquetes: Boolean,
    permisoDrive: Boolean,
    plantillasEnNube: List<PlantillaCrm>,
    bloqueosPorChat: SnapshotStateMap<String, Boolean>,
    flujosEnProcesoPorChat: SnapshotStateMap<String, String>,
    esDesktop: Boolean,
    onCerrar: () -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorTexto: Color,
    turquesa: Color,
    dorado: Color,
    pantonBlackCaps: FontFamily
) {
    // This scope belongs to the composition, so send coroutines launched from it are cancelled if
    // the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // The tab index runs from 0 to 3 in the order of the pestanas list. It picks the branch of the
    // list's when and keys both LaunchedEffects.
    val pestana = remember { mutableStateOf(0) }
    val plantillaSeleccionada = remember { mutableStateOf<PlantillaCrm?>(null) }
    // This holds the position of the row being sent within the current tab's list, not an item id.
    // While it is non-null, every row's send button is disabled and the matching row shows a
    // spinner.
    val enviandoIndex = remember { mutableStateOf<Int?>(null) }
    // Checked materials are stored as a set, so membership and removal depend on MaterialItem
    // equality.
    val seleccionMateriales = remember { mutableStateOf(setOf<MaterialItem>()) }
    val enviandoMasivo = remember { mutableStateOf(false) }
    // This is the Drive folder currently listed; changing it re-runs the Drive effect.
    val idCarpeta = remember { mutableStateOf("") }
    // This is a stack of parent folder ids: opening a folder pushes the current id and the back
    // button pops it.
    val historialCarpetas = remember { mutableStateOf(listOf<String>()) }
    val buscadorDrive = remember { mutableStateOf("") }
    val driveItems = remember { mutableStateOf(listOf<DriveItem>()) }
    val cargandoDrive = remember { mutableStateOf(false) }
    // The initial value comes from CacheCRM.catalogoWA, read when the panel first composes, so an
    // already loaded catalog shows without a new request.
    val catalogoWA = remember { mutableStateOf(CacheCRM.catalogoWA) }
    val cargandoWA = remember { mutableStateOf(false) }
    val errorWA = remember { mutableStateOf("") }
    // This adapts registrarUsoWhatsapp to this panel's scope so the send helpers can log usage
    // with four values.
    val registrarMetrica: (String, String, String, Double) -> Unit = { id, titulo, categoria, precio -> registrarUsoWhatsapp(scope, id, titulo, categoria, precio) }
    // This binds user, chat and state maps so the send helpers only pass the template. chatActivo
    // fills two parameters of despacharSecuenciaManual.
    val despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit = { tpl ->
        despacharSecuenciaManual(scope, emailUsuario, chatActivo, tpl, ktorClient, bloqueosPorChat, chatActivo, flujosEnProcesoPorChat)
    }
    // Blank parts are dropped before joining, so there are no empty lines: title "Kit", blank
    // content and link "L" give "*Kit*\nL".
    val textoMaterial = { m: MaterialItem -> listOf("*${m.title}*", m.content, m.link).filter { it.isNotBlank() }.joinToString("\n") }

    // This is keyed on the tab only, so it runs when the panel opens and on each tab switch. It
    // hands the WhatsApp catalog, loading and error holders to the helper.
    LaunchedEffect(pestana.value) {
        cargarCatalogoSiVacio(pestana.value, catalogoWA, scope, cargandoWA, errorWA, ktorClient, jsonParser, emailUsuario)
    }
    // Keyed on tab and folder, so entering or leaving a folder reloads the listing and cancels the
    // previous load. The spinner flag is set on the main thread before the IO switch, so it
    // appears at once. Without Drive permission, this does nothing.
    LaunchedEffect(pestana.value, idCarpeta.value) {
        if (pestana.value == 2 && permisoDrive) {
            cargandoDrive.value = true
            withContext(Dispatchers.IO) { cargarDriveItems(idCarpeta.value, ktorClient, jsonParser, buscadorDrive, driveItems, cargandoDrive) }
        }
    }

    // This is the row layout shared by every tab. index ties the row to enviandoIndex, and inicio
    // is a leading slot used for the material checkbox.
    @Composable
    fun Fila(index: Int, titulo: String, detalle: String, onEnviar: () -> Unit, inicio: @Composable () -> Unit = {}) {
        Row(Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(10.dp)).background(colorTarjeta).padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            inicio()
            Column(Modifier.weight(1f)) {
                Text(titulo, color = colorTexto, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (detalle.isNotBlank()) Text(detalle, color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The spinner replaces the button only on the row being sent. The click sets
            // enviandoIndex before calling onEnviar, so all other buttons disable in the same
            // frame and a second send cannot start.
            if (enviandoIndex.value == index) CircularProgressIndicator(Modifier.size(18.dp), color = turquesa, strokeWidth = 2.dp)
            else IconButton(enabled = enviandoIndex.value == null, onClick = { enviandoIndex.value = index; onEnviar() }) {
                Icon(Icons.AutoMirrored.Filled.Send, "Enviar", tint = turquesa)
            }
        }
    }

    // Tapping outside or pressing back calls onCerrar, the same as the close icon.
    Dialog(onDismissRequest = onCerrar) {
        // Height is capped at 620dp. The list below uses weight without fill, so it shrinks when
        // short and scrolls when long, keeping the bulk-send button visible.
        Column(Modifier.fillMaxWidth().heightIn(max = 620.dp).clip(RoundedCornerShape(16.dp)).background(colorFondo).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("ENVIAR AL CHAT", fontFamily = pantonBlackCaps, color = turquesa, modifier = Modifier.weight(1f))
                IconButton(onClick = onCerrar) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
            }
            val pestanas = listOf("MATERIALES", "PAQUETES", "DRIVE", "WHATSAPP")
            TabRow(selectedTabIndex = pestana.value, containerColor = colorFondo) {
                // Materials and WhatsApp are always enabled; packages need permisoPaquetes and
                // Drive needs permisoDrive.
                pestanas.forEachIndexed { i, t ->
                    val habilitada = i == 0 || i == 3 || (i == 1 && permisoPaquetes) || (i == 2 && permisoDrive)
                    Tab(selected = pestana.value == i, enabled = habilitada, onClick = { pestana.value = i }, text = { Text(t, fontSize = 10.sp, fontFamily = pantonBlackCaps) })
                }
            }
            // Secuencia que sale después del envío
            Spacer(Modifier.height(8.dp))
            Text("DESPUÉS, ENVIAR LA SECUENCIA", color = colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, fontFamily = pantonBlackCaps)
            // Picking an id that matches no template sets the selection to null, so no sequence
            // follows. The value is read when each send coroutine runs, not when the row was
            // drawn.
            SelectorOpcionCrm(listOf("" to "Ninguna") + plantillasEnNube.map { it.id to it.nombre }, plantillaSeleccionada.value?.id ?: "",
                { id -> plantillaSeleccionada.value = plantillasEnNube.find { it.id == id } }, colorTexto, colorTarjeta)
            Spacer(Modifier.height(8.dp))

            LazyColumn(Modifier.weight(1f, fill = false)) {
                when (pestana.value) {
                    // Keys are prefixed per tab ("m_", "p_", "d_", "wa_") so ids from different
                    // sources never collide in the LazyColumn.
                    0 -> itemsIndexed(listaCatMateriales, key = { _, m -> "m_" + m.id }) { i, mat ->
                        Fila(i, mat.title, "$" + mat.price, onEnviar = {
                            scope.launch(Dispatchers.IO) {
                                registrarMetrica(mat.id, mat.title, mat.category, mat.price)
                                // The image flag is true only when the material has a non-blank
                                // imagenUrl.
                                enviarMaterialChat(socketInstance, chatActivo, emailUsuario, mat.imagenUrl.isNotBlank(), mat, textoMaterial(mat), ktorClient,
                                    plantillaSeleccionada.value, despacharSecuenciaPosterior, esDesktop, onCerrar, enviandoIndex)
                            }
                        }) {
                            Checkbox(mat in seleccionMateriales.value, { seleccionMateriales.value = if (it) seleccionMateriales.value + mat else seleccionMateriales.value - mat })
                        }
                    }
                    1 -> itemsIndexed(listaCatPaquetes, key = { _, p -> "p_" + p.id }) { i, pack ->
                        Fila(i, pack.title, "Paquete", onEnviar = {
                            scope.launch(Dispatchers.IO) {
                                registrarMetrica(pack.id, pack.title, pack.category, pack.precio)
                                // The query string is stripped and the name lower-cased before
                                // checking the extension: "Promo.MP4?alt=media" becomes
                                // "promo.mp4", which counts as video.
                                val esVideo = pack.localImageId.substringBefore("?").lowercase().let { it.endsWith(".mp4") || it.endsWith(".mov") }
                                // The shared text is contentCompartir, falling back to content
                                // when it is blank.
                                enviarContenidoCatalogo(socketInstance, chatActivo, emailUsuario, pack, esVideo, pack.contentCompartir.ifBlank { pack.content },
                                    ktorClient, plantillaSeleccionada.value, despacharSecuenciaPosterior, esDesktop, onCerrar, enviandoIndex)
                            }
                        })
                    }
                    2 -> {
                        // Going back pops the last parent id into idCarpeta, which triggers the
                        // Drive effect to reload that folder.
                        if (historialCarpetas.value.isNotEmpty()) item {
                            TextButton(onClick = {
                                idCarpeta.value = historialCarpetas.value.last()
                                historialCarpetas.value = historialCarpetas.value.dropLast(1)
                            }) { Text("← CARPETA ANTERIOR", color = dorado) }
                        }
                        // While a Drive load runs, the spinner sits above any items still shown
                        // from the previous folder.
                        if (cargandoDrive.value) item { CircularProgressIndicator(color = turquesa) }
                        itemsIndexed(driveItems.value, key = { _, d -> "d_" + d.id }) { i, doc ->
                            if (doc.mimeType == "application/vnd.google-apps.folder") {
                                // Folders use Google Drive's folder MIME type. Opening one pushes
                                // the current id before switching, so the back button can return
                                // to it.
                                Row(Modifier.fillMaxWidth().clickable {
                                    historialCarpetas.value = historialCarpetas.value + idCarpeta.value
                                    idCarpeta.value = doc.id
                                }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Icon(Icons.Default.Folder, null, tint = dorado)
                                    Spacer(Modifier.width(8.dp))
                                    Text(doc.name, color = colorTexto, fontSize = 13.sp)
                                }
                            } else Fila(i, doc.name, "Drive", onEnviar = {
                                scope.launch(Dispatchers.IO) {
                                    // The message text is the file name and its webViewLink on two
                                    // lines.
                                    enviarMaterialDrive(socketInstance, chatActivo, emailUsuario, registrarMetrica, doc, ktorClient, plantillaSeleccionada.value,
                                        MensajeEnvioCrm(emailUsuario, chatActivo, "${doc.name}\n${doc.webViewLink}"), despacharSecuenciaPosterior, esDesktop, onCerrar, enviandoIndex)
                                }
                            })
                        }
                    }
                    else -> {
                        // The spinner and the error text are separate items, so both can show
                        // above the catalog at once.
                        if (cargandoWA.value) item { CircularProgressIndicator(color = turquesa) }
                        if (errorWA.value.isNotBlank()) item { Text(errorWA.value, color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp) }
                        // The detail line joins the non-null price and currency: "120" and "MXN"
                        // give "120 MXN". With both null it is empty, and Fila hides the second
                        // line.
                        itemsIndexed(catalogoWA.value, key = { _, p -> "wa_" + p.id }) { i, prod ->
                            val precio = listOfNotNull(prod.precio, prod.moneda).joinToString(" ")
                            // The message keeps the bold name, the description, the price line and
                            // the url, dropping null parts and a blank price.
                            Fila(i, prod.nombre, precio, onEnviar = {
                                val texto = listOfNotNull("*${prod.nombre}*", prod.descripcion, precio.ifBlank { null }, prod.url).joinToString("\n")
                                scope.launch(Dispatchers.IO) {
                                    enviarMensajeCrm(socketInstance, chatActivo, emailUsuario, ktorClient, plantillaSeleccionada.value,
                                        MensajeEnvioCrm(emailUsuario, chatActivo, texto), despacharSecuenciaPosterior, esDesktop, onCerrar, enviandoIndex)
                                }
                            })
                        }
                    }
                }
            }
            // Envío de varios materiales en un solo mensaje
            if (pestana.value == 0 && seleccionMateriales.value.isNotEmpty()) {
                // enviandoMasivo is set before launching, so a second tap is ignored. The
                // selection is captured first, so later checkbox changes do not alter this send.
                // Material texts are joined with a blank line between them. The helper receives a
                // setter to replace the selection.
                TextButton(enabled = !enviandoMasivo.value, onClick = {
                    enviandoMasivo.value = true
                    val seleccion = seleccionMateriales.value
                    scope.launch(Dispatchers.IO) {
                        EnviarMaterialesCoroutine(
                            socketInstance, chatActivo, emailUsuario, seleccion, ktorClient, plantillaSeleccionada.value, registrarMetrica,
                            MensajeEnvioCrm(emailUsuario, chatActivo, seleccion.joinToString("\n\n") { textoMaterial(it) }),
                            despacharSecuenciaPosterior, esDesktop, onCerrar, { seleccionMateriales.value = it }, enviandoMasivo
                        ).invoke()
                    }
                }, modifier = Modifier.align(Alignment.End)) {
                    // The label shows how many materials are checked, or a sending notice while
                    // the bulk send runs.
                    Text(if (enviandoMasivo.value) "ENVIANDO..." else "ENVIAR ${seleccionMateriales.value.size} SELECCIONADOS", color = turquesa)
                }
            }
        }
    }
}
