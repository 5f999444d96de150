/*
 * Holds the CRM settings dialogs: the local-data wipe confirmation, the Drive backup list, the
 * main settings panel, the email composer with its attachment picker, and the item delete
 * confirmation. Most of them take a visibility flag and emit nothing when it is false. The delete
 * confirmation shows whenever it is composed. Slow work runs on Dispatchers.IO, including loading
 * and saving settings, sending mail, listing a Drive folder and deleting items. It gets state
 * holders or callbacks to report back, and the dialogs reflect that through those states or the
 * caller's parameters.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

// ════════════════════════════════════════════════════════════
// AJUSTES DEL SISTEMA CRM Y SUS DIÁLOGOS
// ════════════════════════════════════════════════════════════

/** Confirmación antes de vaciar los mensajes y contactos guardados en este equipo. */
@Composable
fun ModalSeguridadBorradoLocalCRM(
    mostrarAlertaBorradoLocal: Boolean,
    onCerrarAlerta: () -> Unit,
    onConfirmarBorrado: () -> Unit,
    colorFondo: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily
) {
    // With the flag false the composable returns before emitting anything.
    if (!mostrarAlertaBorradoLocal) return
    // The confirm button only calls onConfirmarBorrado. The dialog stays up until the caller sets
    // the flag to false.
    AlertDialog(
        onDismissRequest = onCerrarAlerta,
        containerColor = colorFondo,
        title = { Text("¿BORRAR DATOS LOCALES?", fontFamily = pantonBlackCaps, color = colorTexto) },
        text = {
            Text(
                "Se eliminarán de este equipo todos los mensajes y contactos del CRM. Tu WhatsApp y la nube no cambian; el historial se vuelve a descargar al sincronizar.",
                color = colorTexto.copy(alpha = 0.8f), fontSize = 13.sp
            )
        },
        confirmButton = { TextButton(onClick = onConfirmarBorrado) { Text("BORRAR", color = Color(0xFFE53935), fontFamily = pantonBlackCaps) } },
        dismissButton = { TextButton(onClick = onCerrarAlerta) { Text("CANCELAR", color = colorTexto) } }
    )
}

/** Copias de seguridad del historial guardadas en Google Drive, con la opción de borrarlas. */
@Composable
fun ModalGestionBackupsDriveCRM(
    mostrarModalGestionBackups: Boolean,
    onCerrar: () -> Unit,
    cargando: Boolean,
    listaBackups: List<DriveBackupInfo>,
    tokenDrive: String,
    onBorrarBackup: (String, String) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorTexto: Color,
    dorado: Color,
    turquesa: Color,
    pantonBlackCaps: FontFamily
) {
    if (!mostrarModalGestionBackups) return
    Dialog(onDismissRequest = onCerrar) {
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(colorFondo).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("COPIAS EN DRIVE", fontFamily = pantonBlackCaps, color = dorado, modifier = Modifier.weight(1f))
                IconButton(onClick = onCerrar) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
            }
            Spacer(Modifier.height(12.dp))
            // Loading takes precedence, so the empty message appears only once loading has
            // finished with no backups.
            when {
                cargando -> CircularProgressIndicator(color = turquesa, modifier = Modifier.align(Alignment.CenterHorizontally))
                listaBackups.isEmpty() -> Text("No hay copias guardadas.", color = colorTexto.copy(alpha = 0.6f))
                else -> LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // Rows are keyed by backup id so each keeps its identity when another is
                    // removed. LazyColumn throws if two backups share an id.
                    items(listaBackups, key = { it.id }) { backup ->
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(colorTarjeta).padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(backup.name, color = colorTexto, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // Shows the creation time and the size divided by 1024 as "KB".
                                Text("${backup.createdTime} · ${backup.sizeBytes / 1024} KB", color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp)
                            }
                            // Deleting passes the current Drive token and the backup id to the
                            // caller. The row disappears only when a new listaBackups arrives.
                            IconButton(onClick = { onBorrarBackup(tokenDrive, backup.id) }) { Icon(Icons.Default.Delete, "Borrar", tint = Color(0xFFE53935)) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Emits a 16dp gap, a coloured title, a 6dp gap and then the content, with no container of its
 * own, so everything lands in the caller's Column.
 */
@Composable
private fun SeccionAjustesCRM(titulo: String, color: Color, pantonBlackCaps: FontFamily, contenido: @Composable () -> Unit) {
    Spacer(Modifier.height(16.dp))
    Text(titulo, color = color, fontFamily = pantonBlackCaps, fontSize = 11.sp)
    Spacer(Modifier.height(6.dp))
    contenido()
}

/**
 * Panel de ajustes del CRM: sesión de WhatsApp, gestor de flujos, copia en Drive, clave de Gmail
 * para los correos, botón del catálogo, candado de exportación y borrado de los datos locales.
 */
@Composable
fun ModalAjustesSistemaCRM(
    mostrarAjustes: Boolean,
    onCerrar: () -> Unit,
    ultimaCopiaDrive: String,
    procesandoDriveBackup: Boolean,
    procesandoDriveRestore: Boolean,
    claveAppGmailInput: String,
    onClaveAppGmailChange: (String) -> Unit,
    tokenDriveActivo: String?,
    onCargarBackups: () -> Unit,
    onAccionPendienteDrive: (String) -> Unit,
    procesarRespaldoDrive: (String) -> Unit,
    procesarRestauracionDrive: (String) -> Unit,
    onGuardarCredencial: () -> Unit,
    guardandoCredencial: Boolean,
    credencialGuardada: Boolean,
    onAlertaBorradoTrue: () -> Unit,
    onSincronizarAjustes: () -> Unit,
    plantillasEnNube: List<PlantillaCrm>,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    recordatoriosEnNube: List<RecordatorioCrm>,
    difusionesEnNube: List<DifusionGuardada>,
    menusEnNube: List<MenuCrm>,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    emailUsuario: String,
    jsonParser: Json,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    onUpdateEtiquetas: (List<EtiquetaSync>) -> Unit,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    turquesa: Color,
    verde: Color,
    pantonBlackCaps: FontFamily,
    mostrarBotonCatalogo: Boolean,
    onMostrarBotonCatalogoChange: (Boolean) -> Unit,
    onAbrirGestorFlujo: () -> Unit
) {
    // The state below is remembered only while the dialog is shown, so closing and reopening it
    // starts again from false.
    if (!mostrarAjustes) return
    val scope = rememberCoroutineScope()
    // The export permission is held locally, while the catalogue flag comes from the caller. That
    // is why their switches update in different ways below.
    val permitirExportacion = remember { mutableStateOf(false) }
    var cerrandoSesion by remember { mutableStateOf(false) }
    // Runs each time the dialog opens or the email changes. The configuration is loaded on IO, and
    // the catalogue callback and the export state are handed to it.
    LaunchedEffect(emailUsuario) {
        withContext(Dispatchers.IO) { cargarConfiguracionCrm(emailUsuario, onMostrarBotonCatalogoChange, permitirExportacion) }
    }

    Dialog(onDismissRequest = onCerrar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier.width(520.dp).clip(RoundedCornerShape(20.dp)).background(colorFondo).border(1.dp, colorBorde, RoundedCornerShape(20.dp))
                .verticalScroll(rememberScrollState()).padding(24.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("AJUSTES DEL SISTEMA", fontFamily = pantonBlackCaps, color = colorTexto, fontSize = 16.sp, modifier = Modifier.weight(1f))
                IconButton(onClick = onCerrar) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
            }

            SeccionAjustesCRM("WHATSAPP", turquesa, pantonBlackCaps) {
                // The first press disables the button and calls onSincronizarAjustes. It stays
                // disabled until the dialog leaves composition and its state is dropped.
                Button(
                    onClick = { cerrandoSesion = true; onSincronizarAjustes() },
                    enabled = !cerrandoSesion,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("CERRAR SESIÓN DE WHATSAPP", fontFamily = pantonBlackCaps) }
            }

            SeccionAjustesCRM("AUTOMATIZACIÓN", dorado, pantonBlackCaps) {
                Button(onClick = onAbrirGestorFlujo, colors = ButtonDefaults.buttonColors(containerColor = dorado), modifier = Modifier.fillMaxWidth()) {
                    Text("ABRIR GESTOR DE FLUJOS", fontFamily = pantonBlackCaps)
                }
            }

            SeccionAjustesCRM("COPIA DE SEGURIDAD EN GOOGLE DRIVE", azulDrive, pantonBlackCaps) {
                Text("Última copia: $ultimaCopiaDrive", color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // With no Drive token, only the action name ("respaldo", "restaurar" or
                    // "gestionar") goes to onAccionPendienteDrive. With a token, the token goes
                    // straight to the matching callback.
                    TextButton(enabled = !procesandoDriveBackup, onClick = {
                        val token = tokenDriveActivo
                        if (token == null) onAccionPendienteDrive("respaldo") else procesarRespaldoDrive(token)
                    }) { Text(if (procesandoDriveBackup) "RESPALDANDO..." else "RESPALDAR") }
                    TextButton(enabled = !procesandoDriveRestore, onClick = {
                        val token = tokenDriveActivo
                        if (token == null) onAccionPendienteDrive("restaurar") else procesarRestauracionDrive(token)
                    }) { Text(if (procesandoDriveRestore) "RESTAURANDO..." else "RESTAURAR") }
                    // Unlike backup and restore, managing has no busy flag, so repeated presses
                    // each call onCargarBackups.
                    TextButton(onClick = {
                        if (tokenDriveActivo == null) onAccionPendienteDrive("gestionar") else onCargarBackups()
                    }) { Text("GESTIONAR") }
                }
            }

            SeccionAjustesCRM("CORREO (CLAVE DE APLICACIÓN DE GMAIL)", morado, pantonBlackCaps) {
                OutlinedTextField(
                    value = claveAppGmailInput, onValueChange = onClaveAppGmailChange, singleLine = true,
                    placeholder = { Text("xxxx xxxx xxxx xxxx") }, modifier = Modifier.fillMaxWidth()
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Saving is possible only when no save is running and the key field is not
                    // blank.
                    TextButton(enabled = !guardandoCredencial && claveAppGmailInput.isNotBlank(), onClick = onGuardarCredencial) {
                        Text(if (guardandoCredencial) "GUARDANDO..." else "GUARDAR CLAVE")
                    }
                    if (credencialGuardada) Text("Guardada", color = verde, fontSize = 12.sp)
                }
            }

            SeccionAjustesCRM("CATÁLOGO Y EXPORTACIÓN", turquesa, pantonBlackCaps) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Mostrar botón del catálogo", color = colorTexto, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // The switch flips through the caller first, and the new value is then saved
                    // on IO.
                    Switch(checked = mostrarBotonCatalogo, onCheckedChange = { nuevo ->
                        onMostrarBotonCatalogoChange(nuevo)
                        scope.launch(Dispatchers.IO) {
                            // A failed save puts the switch back, so it shows the stored state.
                            try { guardarMostrarBotonCatalogo(emailUsuario, nuevo) } catch (e: Exception) {
                                // Cancellation is rethrown so that a cancelled save, for example
                                // when the dialog leaves composition and its scope is cancelled,
                                // does not flip the switch back as if it had failed.
                                if (e is kotlinx.coroutines.CancellationException) throw e
                                withContext(Dispatchers.Main) { onMostrarBotonCatalogoChange(!nuevo) }
                            }
                        }
                    })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Permitir que otras cuentas clonen mis flujos", color = colorTexto, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // This switch follows the same pattern, but it writes the local export state
                    // directly instead of going through a caller callback.
                    Switch(checked = permitirExportacion.value, onCheckedChange = { nuevo ->
                        permitirExportacion.value = nuevo
                        scope.launch(Dispatchers.IO) {
                            // A failed save puts the switch back, so it shows the stored state.
                            try { guardarPermisoExportacion(emailUsuario, nuevo) } catch (e: Exception) {
                                if (e is kotlinx.coroutines.CancellationException) throw e
                                withContext(Dispatchers.Main) { permitirExportacion.value = !nuevo }
                            }
                        }
                    })
                }
            }

            SeccionAjustesCRM("CLONAR FLUJOS ENTRE CUENTAS", morado, pantonBlackCaps) {
                // Arguments are passed by position, so this order must match the parameter order
                // of SeccionClonarFlujosCrm.
                SeccionClonarFlujosCrm(
                    emailUsuario, plantillasEnNube, automatizacionesEnNube, recordatoriosEnNube, difusionesEnNube, menusEnNube,
                    listaEtiquetasGlobal, jsonParser, repositorio, ktorClient, onUpdatePlantillas, onUpdateAutomatizaciones,
                    onUpdateRecordatorios, onUpdateDifusiones, onUpdateEtiquetas, onUpdateMenus, onCerrar, onAbrirGestorFlujo,
                    colorTexto, morado
                )
            }

            SeccionAjustesCRM("ZONA DE PELIGRO", Color(0xFFE53935), pantonBlackCaps) {
                TextButton(onClick = onAlertaBorradoTrue) { Text("BORRAR DATOS LOCALES DEL CRM", color = Color(0xFFE53935)) }
            }
        }
    }
}

/**
 * Colour of the Drive section title.
 */
private val azulDrive = Color(0xFF1E88E5)

/**
 * Correo desde el CRM: destinatarios, asunto, mensaje y adjuntos (materiales, paquetes y archivos
 * de Drive) que viajan como enlaces en el HTML. La carpeta de Drive que se recorre se guarda con su
 * historial para poder volver atrás.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestorCorreosModal(
    mostrarModalCorreo: Boolean,
    onCerrar: () -> Unit,
    sheetState: SheetState,
    emailUsuario: String,
    correosDestinoLista: List<String>,
    mostrarSelectorMaterialesCorreo: Boolean,
    onSetMostrarSelectorMaterialesCorreo: (Boolean) -> Unit,
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    turquesa: Color,
    verde: Color,
    pantonBlackCaps: FontFamily,
    ktorClient: HttpClient,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    driveItems: List<DriveItem>,
    permisoPaquetes: Boolean,
    permisoDrive: Boolean,
    cargandoMaterialesCrm: Boolean,
    idCarpetaCrm: String,
    historialCarpetasCrm: List<String>,
    tasaSistema: Double,
    onCorreosChange: (String, List<String>) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Keyed on the incoming list, so a new recipient list from the caller replaces the field text
    // and discards any edits. Addresses are joined with ", ".
    var destinatarios by remember(correosDestinoLista) { mutableStateOf(correosDestinoLista.joinToString(", ")) }
    val correoAsunto = remember { mutableStateOf("") }
    val correoMensajeTexto = remember { mutableStateOf("") }
    val materialesAdjuntos = remember { mutableStateOf(setOf<MaterialItem>()) }
    val paquetesAdjuntos = remember { mutableStateOf(setOf<PaqueteItem>()) }
    val driveAdjuntos = remember { mutableStateOf(setOf<DriveItem>()) }
    val exitoCorreo = remember { mutableStateOf(false) }
    val enviandoCorreo = remember { mutableStateOf(false) }
    val errorCorreo = remember { mutableStateOf("") }
    // Ignores unknown keys so extra fields in the Drive listing do not break decoding.
    val jsonParserModal = remember { Json { ignoreUnknownKeys = true } }
    val buscadorSelector = remember { mutableStateOf("") }
    // Reset to the caller's items whenever driveItems changes. The folder load below writes here.
    val driveItemsLocales = remember(driveItems) { mutableStateOf(driveItems) }
    val cargandoDrive = remember { mutableStateOf(false) }
    // Dismissing the sheet goes through limpiarAdjuntosCorreo with onCerrar, the subject, message,
    // the three attachment sets and the success flag. Recipients, error and sending state are not
    // passed to it.
    val cerrarYLimpiar = {
        limpiarAdjuntosCorreo(onCerrar, correoAsunto, correoMensajeTexto, materialesAdjuntos, paquetesAdjuntos, driveAdjuntos, exitoCorreo)
    }

    // The sheet and the picker are separate ifs, so the picker dialog can be open on top of the
    // sheet.
    if (mostrarModalCorreo) {
        ModalBottomSheet(onDismissRequest = cerrarYLimpiar, sheetState = sheetState, containerColor = colorFondo) {
            Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp)) {
                Text("ENVIAR CORREO", fontFamily = pantonBlackCaps, color = morado, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(destinatarios, { destinatarios = it }, label = { Text("Para (separados por coma)") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(correoAsunto.value, { correoAsunto.value = it }, label = { Text("Asunto") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(correoMensajeTexto.value, { correoMensajeTexto.value = it }, label = { Text("Mensaje") }, minLines = 4, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // Attachment names are listed as materials, then packages, then Drive files.
                val adjuntos = materialesAdjuntos.value.map { it.title } + paquetesAdjuntos.value.map { it.title } + driveAdjuntos.value.map { it.name }
                if (adjuntos.isNotEmpty()) Text("Adjuntos: " + adjuntos.joinToString(", "), color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
                TextButton(onClick = { onSetMostrarSelectorMaterialesCorreo(true) }) { Text("AÑADIR ADJUNTOS", color = turquesa) }
                if (errorCorreo.value.isNotBlank()) Text(errorCorreo.value, color = Color(0xFFE53935), fontSize = 12.sp)
                if (exitoCorreo.value) Text("Correo enviado", color = verde, fontSize = 12.sp)
                Button(
                    onClick = {
                        enviandoCorreo.value = true
                        errorCorreo.value = ""
                        val lista = destinatarios.split(",").map { it.trim() }.filter { it.isNotBlank() }
                        scope.launch(Dispatchers.IO) {
                            enviarCorreoCrm(emailUsuario, lista, ktorClient, correoMensajeTexto, materialesAdjuntos, paquetesAdjuntos, driveAdjuntos,
                                correoAsunto, exitoCorreo, enviandoCorreo, onCerrar, errorCorreo)
                        }
                    },
                    enabled = !enviandoCorreo.value && destinatarios.isNotBlank() && correoAsunto.value.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = morado),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // While sending, a spinner replaces the label.
                    if (enviandoCorreo.value) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text("ENVIAR", fontFamily = pantonBlackCaps)
                }
            }
        }
    }

    if (mostrarSelectorMaterialesCorreo) {
        // La carpeta de Drive se carga al abrir el selector y al entrar o salir de una carpeta
        LaunchedEffect(idCarpetaCrm, permisoDrive) {
            // The effect restarts, cancelling any earlier load, when the folder or the permission
            // changes. cargandoDrive is set here and handed to cargarDriveItems along with the
            // list state.
            if (permisoDrive) {
                cargandoDrive.value = true
                withContext(Dispatchers.IO) { cargarDriveItems(idCarpetaCrm, ktorClient, jsonParserModal, buscadorSelector, driveItemsLocales, cargandoDrive) }
            }
        }
        Dialog(onDismissRequest = { onSetMostrarSelectorMaterialesCorreo(false) }) {
            // The LazyColumn below uses weight(1f, fill = false). Inside this 560dp cap, a long
            // list scrolls while the LISTO button stays visible, and a short list does not
            // stretch.
            Column(Modifier.fillMaxWidth().heightIn(max = 560.dp).clip(RoundedCornerShape(16.dp)).background(colorFondo).padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("ADJUNTOS", fontFamily = pantonBlackCaps, color = turquesa, modifier = Modifier.weight(1f))
                    IconButton(onClick = { onSetMostrarSelectorMaterialesCorreo(false) }) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
                }
                if (cargandoMaterialesCrm) CircularProgressIndicator(color = turquesa)
                LazyColumn(Modifier.weight(1f, fill = false)) {
                    // Keys carry a source prefix ("m_", "p_", "d_") so a material, a package and a
                    // Drive file with the same id do not collide in one list.
                    items(listaCatMateriales, key = { "m_" + it.id }) { mat ->
                        FilaAdjuntoCorreo(mat.title, "$" + mat.price, mat in materialesAdjuntos.value, colorTexto) {
                            // Toggling adds or removes the item from the set, so it relies on the
                            // item's equality.
                            materialesAdjuntos.value = if (mat in materialesAdjuntos.value) materialesAdjuntos.value - mat else materialesAdjuntos.value + mat
                        }
                    }
                    // Packages are listed only with permisoPaquetes, and Drive items only with
                    // permisoDrive.
                    if (permisoPaquetes) items(listaCatPaquetes, key = { "p_" + it.id }) { pack ->
                        FilaAdjuntoCorreo(pack.title, "Paquete", pack in paquetesAdjuntos.value, colorTexto) {
                            paquetesAdjuntos.value = if (pack in paquetesAdjuntos.value) paquetesAdjuntos.value - pack else paquetesAdjuntos.value + pack
                        }
                    }
                    if (permisoDrive) {
                        // Going back makes the last history entry the current folder and drops it
                        // from the history. Going into a folder appends the current id. With
                        // history [raíz] and current A, entering B gives B with [raíz, A], and
                        // going back gives A with [raíz].
                        if (historialCarpetasCrm.isNotEmpty()) item {
                            TextButton(onClick = {
                                onCorreosChange(historialCarpetasCrm.last(), historialCarpetasCrm.dropLast(1))
                            }) { Text("← CARPETA ANTERIOR") }
                        }
                        items(driveItemsLocales.value, key = { "d_" + it.id }) { doc ->
                            if (doc.mimeType == "application/vnd.google-apps.folder") {
                                Row(
                                    Modifier.fillMaxWidth().clickable { onCorreosChange(doc.id, historialCarpetasCrm + idCarpetaCrm) }.padding(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(Icons.Default.Folder, null, tint = dorado)
                                    Spacer(Modifier.width(8.dp))
                                    Text(doc.name, color = colorTexto, fontSize = 13.sp)
                                }
                            } else FilaAdjuntoCorreo(doc.name, "Drive", doc in driveAdjuntos.value, colorTexto) {
                                driveAdjuntos.value = if (doc in driveAdjuntos.value) driveAdjuntos.value - doc else driveAdjuntos.value + doc
                            }
                        }
                    }
                }
                TextButton(onClick = { onSetMostrarSelectorMaterialesCorreo(false) }, modifier = Modifier.align(Alignment.End)) { Text("LISTO", color = turquesa) }
            }
        }
    }
}

@Composable
private fun FilaAdjuntoCorreo(titulo: String, detalle: String, marcado: Boolean, colorTexto: Color, onToggle: () -> Unit) {
    // The row and the checkbox call the same toggle, so a click anywhere on the row flips it.
    Row(Modifier.fillMaxWidth().clickable { onToggle() }.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = marcado, onCheckedChange = { onToggle() })
        Column(Modifier.weight(1f)) {
            Text(titulo, color = colorTexto, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(detalle, color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp)
        }
    }
}

/**
 * Confirmación para borrar una plantilla, automatización, recordatorio, menú o difusión. El trío
 * es (tipo, id, elemento); al terminar, haya error o no, se cierra el diálogo.
 */
@Composable
fun DialogoConfirmacionEliminarItemCrm(
    itemParaEliminar: Triple<String, String, *>,
    onCancelarEliminar: () -> Unit,
    emailUsuario: String,
    ktorClient: HttpClient,
    plantillasActuales: List<PlantillaCrm>,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    autoActuales: List<AutomatizacionCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    recActuales: List<RecordatorioCrm>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    menuActuales: List<MenuCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    difActuales: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    colorFondo: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope
) {
    // While deletion runs, the confirm button, the cancel button and outside dismissal are all
    // disabled. Nothing here resets the flag, and onCancelarEliminar is handed to the deletion so
    // it can close the dialog.
    var eliminando by remember { mutableStateOf(false) }
    // The third component is star-projected, so elemento is typed Any? and is passed through
    // without being inspected here.
    val (tipo, id, elemento) = itemParaEliminar
    AlertDialog(
        onDismissRequest = { if (!eliminando) onCancelarEliminar() },
        containerColor = colorFondo,
        title = { Text("¿ELIMINAR ${tipo.uppercase()}?", fontFamily = pantonBlackCaps, color = colorTexto) },
        text = { Text("Se borrará de la nube junto con sus archivos. Esta acción no se puede deshacer.", color = colorTexto.copy(alpha = 0.8f)) },
        confirmButton = {
            TextButton(enabled = !eliminando, onClick = {
                eliminando = true
                scope.launch(Dispatchers.IO) {
                    // All five current lists and their update callbacks are passed, whatever tipo
                    // is.
                    eliminarItemCrmEnNube(
                        tipo, elemento, ktorClient, id, emailUsuario,
                        plantillasActuales, onUpdatePlantillas, autoActuales, onUpdateAutomatizaciones,
                        recActuales, onUpdateRecordatorios, menuActuales, onUpdateMenus,
                        difActuales, onUpdateDifusiones, onCancelarEliminar
                    )
                }
            }) {
                // While deleting, a spinner replaces the ELIMINAR label.
                if (eliminando) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                else Text("ELIMINAR", color = Color(0xFFE53935), fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(enabled = !eliminando, onClick = onCancelarEliminar) { Text("CANCELAR", color = colorTexto) } }
    )
}
