/*
 * Shows up to five independent overlays, each only while its own flag or value is set: a
 * confirmation alert, the Drive backup list, the settings panel, the mail manager with its
 * material selector, and a delete-confirmation dialog. All state lives in the caller; this
 * composable only receives values plus setter callbacks. It wraps those setters in remembered
 * lambdas that combine several setters, start work on Dispatchers.IO, or start Drive
 * authorization, and passes the lambdas to each modal. Because the blocks are separate ifs rather
 * than an else-chain, several overlays can be active in the same composition.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

// Composable that lays out the global CRM modal dialogs and sheets, wiring each one to its
// state and callbacks.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModalesGlobalesCRM(
    scope: CoroutineScope,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    jsonParser: Json,
    emailUsuario: String,
    // 🔥 Modales y Estados
    mostrarAlertaBorradoLocal: Boolean,
    onSetMostrarAlertaBorradoLocal: (Boolean) -> Unit,
    mostrarModalGestionBackups: Boolean,
    onSetMostrarModalGestionBackups: (Boolean) -> Unit,
    cargandoListaBackups: Boolean,
    listaBackupsDrive: List<DriveBackupInfo>,
    tokenDriveActivo: String?,
    onBorrarBackup: (String, String) -> Unit,
    cargarBackupsDeDrive: (String) -> Unit,
    mostrarAjustes: Boolean,
    onSetMostrarAjustes: (Boolean) -> Unit,
    ultimaCopiaDrive: String,
    procesandoDriveBackup: Boolean,
    procesandoDriveRestore: Boolean,
    claveAppGmailInput: String,
    onClaveAppGmailChange: (String) -> Unit,
    accionPendienteDrive: String?,
    onSetAccionPendienteDrive: (String?) -> Unit,
    driveAuthLauncher: DriveAuthLauncher,
    procesarRespaldoDrive: (String) -> Unit,
    procesarRestauracionDrive: (String) -> Unit,
    guardandoCredencial: Boolean,
    onSetGuardandoCredencial: (Boolean) -> Unit,
    credencialGuardada: Boolean,
    onSetCredencialGuardada: (Boolean) -> Unit,
    mostrarBotonCatalogo: Boolean,
    onMostrarBotonCatalogoChange: (Boolean) -> Unit,
    mostrarGestorFlujo: Boolean,
    onSetMostrarGestorFlujo: (Boolean) -> Unit,
    mostrarModalCorreo: Boolean,
    onSetMostrarModalCorreo: (Boolean) -> Unit,
    mostrarSelectorMaterialesCorreo: Boolean,
    onSetMostrarSelectorMaterialesCorreo: (Boolean) -> Unit,
    sheetState: SheetState,
    correosDestinoLista: List<String>,
    idCarpetaCrm: String,
    onSetIdCarpetaCrm: (String) -> Unit,
    historialCarpetasCrm: List<String>,
    onSetHistorialCarpetasCrm: (List<String>) -> Unit,
    cargandoMaterialesCrm: Boolean,

    // 🔥 Data
    plantillasEnNube: List<PlantillaCrm>,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    automatizacionesEnNube: List<AutomatizacionCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    difusionesEnNube: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    recordatoriosEnNube: List<RecordatorioCrm>,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    menusEnNube: List<MenuCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    listaEtiquetasGlobal: List<EtiquetaSync>,
    onUpdateEtiquetas: (List<EtiquetaSync>) -> Unit,
    listaCatMateriales: List<MaterialItem>,
    listaCatPaquetes: List<PaqueteItem>,
    driveItemsCrm: List<DriveItem>,
    permisoPaquetes: Boolean,
    permisoDrive: Boolean,
    tasaSistemaGlobal: Double,
    cargandoGestorFlujo: Boolean,
    botGlobalActivo: Boolean,
    onToggleBot: (Boolean) -> Unit,
    difusionesGlobalActivo: Boolean,
    onToggleDifusiones: (Boolean) -> Unit,
    recordatoriosGlobalActivo: Boolean,
    onToggleRecordatorios: (Boolean) -> Unit,
    menusGlobalActivo: Boolean,
    onToggleMenus: (Boolean) -> Unit,
    proveedorIAGlobal: String,
    onUpdateProveedorIA: (String) -> Unit,
    iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit,
    permisoIA: Boolean,
    permisoAutoBot: Boolean,
    permisoDifusiones: Boolean,
    permisoRecordatorios: Boolean,
    permisoMenus: Boolean,
    gruposDisponibles: List<Pair<String, String>>,
    itemParaEliminar: Triple<String, String, *>?,
    onSetItemParaEliminar: (Triple<String, String, *>?) -> Unit,

    // Colores y tipografía
    colorFondo: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    dorado: Color,
    morado: Color,
    turquesa: Color,
    verde: Color,
    azul: Color,
    rojo: Color,
    pantonBlackCaps: FontFamily
) {
    // 🔥 1. LÓGICA DE VENTANA MODAL DE SEGURIDAD DE PURGA TOTAL OPERATIVA
    if (mostrarAlertaBorradoLocal) {
        // Keyed on the setter, so the same lambda instance is reused across recompositions and is
        // rebuilt only when the caller passes a different setter.
        val onCerrarAlerta = remember(onSetMostrarAlertaBorradoLocal) {
            { onSetMostrarAlertaBorradoLocal(false) }
        }

        // The remember keys list every value the lambda captures. If one were left out, the lambda
        // could keep calling an old scope, repository or setter after the caller swapped it.
        val onConfirmarBorrado: () -> Unit = remember(
            scope,
            repositorio,
            onSetMostrarAlertaBorradoLocal,
            onSetMostrarAjustes
        ) {
            {
                // Deletion runs on Dispatchers.IO. The setters are handed to vaciarHistorialYOcultarAjustes
                // instead of being called here, so this lambda never closes the alert or the
                // settings itself.
                scope.launch(Dispatchers.IO) {
                    // The coroutine starts only on confirmation. Until then nothing is touched,
                    // and the alert stays open until one of the passed setters is called.
                    vaciarHistorialYOcultarAjustes(
                        repositorio = repositorio,
                        onSetMostrarAlertaBorradoLocal = onSetMostrarAlertaBorradoLocal,
                        onSetMostrarAjustes = onSetMostrarAjustes
                    )
                }
            }
        }

        // Receives the flag as well, although this block already runs only when the flag is true;
        // closing through onCerrarAlerta sets it false, and the block then leaves the composition.
        ModalSeguridadBorradoLocalCRM(
            mostrarAlertaBorradoLocal = mostrarAlertaBorradoLocal,
            onCerrarAlerta = onCerrarAlerta,
            onConfirmarBorrado = onConfirmarBorrado,
            colorFondo = colorFondo,
            colorTexto = colorTexto,
            pantonBlackCaps = pantonBlackCaps
        )
    }

    // 🔥 2. MODAL DE GESTIÓN Y PURGA DE COPIAS DE SEGURIDAD EN GOOGLE DRIVE
    if (
        mostrarModalGestionBackups &&
        tokenDriveActivo != null
    ) {
        // Sets only mostrarModalGestionBackups false. The Drive token and the loaded list stay as
        // they are for the next opening.
        val onCerrarBackups = remember(onSetMostrarModalGestionBackups) {
            { onSetMostrarModalGestionBackups(false) }
        }

        // Shown only while the flag is true and a Drive token exists. If the token becomes null
        // while the list is open, the modal disappears even though its flag is still true.
        ModalGestionBackupsDriveCRM(
            mostrarModalGestionBackups = mostrarModalGestionBackups,
            onCerrar = onCerrarBackups,
            cargando = cargandoListaBackups,
            listaBackups = listaBackupsDrive,
            tokenDrive = tokenDriveActivo,
            onBorrarBackup = onBorrarBackup,
            colorFondo = colorFondo,
            colorTarjeta = colorTarjeta,
            colorTexto = colorTexto,
            dorado = dorado,
            turquesa = turquesa,
            pantonBlackCaps = pantonBlackCaps
        )
    }

    // 🔥 3. PANEL MODAL COMPLETO DE AJUSTES GLOBALES
    if (mostrarAjustes) {
        // Closing settings does not touch the backup list flag or the alert flag, so overlays
        // opened from settings stay up after it closes.
        val onCerrarAjustes = remember(onSetMostrarAjustes) {
            { onSetMostrarAjustes(false) }
        }

        // tokenDriveActivo is part of the keys, so the lambda is rebuilt whenever the token
        // changes and never captures a stale token.
        val onCargarBackups = remember(
            onSetMostrarModalGestionBackups,
            tokenDriveActivo,
            cargarBackupsDeDrive
        ) {
            {
                // The flag is set before the load begins. Section 2 can then appear at once,
                // showing cargandoListaBackups while the list loads, provided the caller updates
                // that flag.
                onSetMostrarModalGestionBackups(true)

                // The token is asserted non-null, so this callback may only be invoked while a
                // Drive token is present; with a null token it throws instead of loading.
                cargarBackupsDeDrive(
                    tokenDriveActivo!!
                )
            }
        }

        // Stores the pending Drive action and starts the Drive authorization flow
        val onAccionPendiente = remember(
            onSetAccionPendienteDrive,
            driveAuthLauncher
        ) {
            { accion: String ->
                onSetAccionPendienteDrive(accion)
                // The pending action is stored first so that it is already in the caller's state
                // by the time the authorization result is handled.
                driveAuthLauncher.lanzarAuth()
            }
        }

        // claveAppGmailInput is a key, so each edit of the input rebuilds the lambda. Without it,
        // saving would send whatever text the field held when the lambda was first built.
        val onGuardarCredencial: () -> Unit = remember(
            scope,
            emailUsuario,
            claveAppGmailInput,
            onSetGuardandoCredencial,
            onSetCredencialGuardada
        ) {
            {
                // Set on the calling thread before the coroutine starts, so the settings panel can
                // show progress at once. Clearing the flag is left to guardarCredencialCrm through
                // the setter passed below.
                onSetGuardandoCredencial(true)

                // The launch runs in the caller's scope, so cancelling that scope also cancels a
                // save still in progress.
                scope.launch(Dispatchers.IO) {
                    // Both setters are handed over so the helper can report progress and result.
                    // This lambda does not read the outcome itself.
                    guardarCredencialCrm(
                        emailUsuario = emailUsuario,
                        claveAppGmailInput = claveAppGmailInput,
                        onSetGuardandoCredencial = onSetGuardandoCredencial,
                        onSetCredencialGuardada = onSetCredencialGuardada
                    )
                }
            }
        }

        // Only opens the alert from section 1. Settings stays open underneath, and the alert's
        // confirm path receives onSetMostrarAjustes to hide it.
        val onAlertaBorradoTrue = remember(onSetMostrarAlertaBorradoLocal) {
            { onSetMostrarAlertaBorradoLocal(true) }
        }

        // The keys cover the client, email and setter it captures, so a change of signed-in email
        // produces a lambda that uses the new one.
        val onSincronizarAjustes: () -> Unit = remember(
            scope,
            ktorClient,
            emailUsuario,
            onSetMostrarAjustes
        ) {
            {
                // Settings sync runs on Dispatchers.IO. onSetMostrarAjustes is passed in, so
                // closing the panel is left to cerrarSesionCrm.
                scope.launch(Dispatchers.IO) {
                    // Calls cerrarSesionCrm despite the callback's name. What it sends and when it
                    // calls the setter is decided inside that function.
                    cerrarSesionCrm(
                        ktorClient = ktorClient,
                        emailUsuario = emailUsuario,
                        onSetMostrarAjustes = onSetMostrarAjustes
                    )
                }
            }
        }

        // Switches from settings to the flow manager. Both writes happen in the same callback, so
        // they take effect in the same recomposition and no frame shows both or neither.
        val onAbrirGestorFlujo = remember(
            onSetMostrarAjustes,
            onSetMostrarGestorFlujo
        ) {
            {
                // This file never reads mostrarGestorFlujo, so whatever shows the flow manager is
                // driven by the caller's state.
                onSetMostrarAjustes(false)
                onSetMostrarGestorFlujo(true)
            }
        }

        // Receives the raw lists, the update callbacks, repository, client and JSON parser
        // directly, so any sync done inside the panel writes back through the caller's setters.
        ModalAjustesSistemaCRM(
            mostrarAjustes = mostrarAjustes,
            onCerrar = onCerrarAjustes,
            ultimaCopiaDrive = ultimaCopiaDrive,
            procesandoDriveBackup = procesandoDriveBackup,
            procesandoDriveRestore = procesandoDriveRestore,
            claveAppGmailInput = claveAppGmailInput,
            onClaveAppGmailChange = onClaveAppGmailChange,
            tokenDriveActivo = tokenDriveActivo,
            onCargarBackups = onCargarBackups,
            onAccionPendienteDrive = onAccionPendiente,
            procesarRespaldoDrive = procesarRespaldoDrive,
            procesarRestauracionDrive = procesarRestauracionDrive,
            onGuardarCredencial = onGuardarCredencial,
            guardandoCredencial = guardandoCredencial,
            credencialGuardada = credencialGuardada,
            onAlertaBorradoTrue = onAlertaBorradoTrue,
            onSincronizarAjustes = onSincronizarAjustes,
            plantillasEnNube = plantillasEnNube,
            automatizacionesEnNube = automatizacionesEnNube,
            recordatoriosEnNube = recordatoriosEnNube,
            difusionesEnNube = difusionesEnNube,
            menusEnNube = menusEnNube,
            listaEtiquetasGlobal = listaEtiquetasGlobal,
            emailUsuario = emailUsuario,
            jsonParser = jsonParser,
            repositorio = repositorio,
            ktorClient = ktorClient,
            onUpdatePlantillas = onUpdatePlantillas,
            onUpdateAutomatizaciones = onUpdateAutomatizaciones,
            onUpdateRecordatorios = onUpdateRecordatorios,
            onUpdateDifusiones = onUpdateDifusiones,
            onUpdateEtiquetas = onUpdateEtiquetas,
            onUpdateMenus = onUpdateMenus,
            colorFondo = colorFondo,
            colorTarjeta = colorTarjeta,
            colorBorde = colorBorde,
            colorTexto = colorTexto,
            dorado = dorado,
            morado = morado,
            turquesa = turquesa,
            verde = verde,
            pantonBlackCaps = pantonBlackCaps,
            mostrarBotonCatalogo = mostrarBotonCatalogo,
            onMostrarBotonCatalogoChange = onMostrarBotonCatalogoChange,
            onAbrirGestorFlujo = onAbrirGestorFlujo
        )
    }

    // 🔥 4. BOMBEADO DINÁMICO DEL GESTOR DE CORREOS Y SELECTOR DE MATERIALES (LAS DOS VENTANAS)
    if (mostrarModalCorreo || mostrarSelectorMaterialesCorreo) {
        // Clears only mostrarModalCorreo. If mostrarSelectorMaterialesCorreo is still true, this
        // block keeps running and GestorCorreosModal stays composed with the selector.
        val onCerrarCorreo = remember(onSetMostrarModalCorreo) {
            { onSetMostrarModalCorreo(false) }
        }

        // Updates the folder id and the folder history together so the two never disagree, for
        // example id "B" with history ["A"] after opening B from A.
        val onCorreosChange = remember(
            onSetIdCarpetaCrm,
            onSetHistorialCarpetasCrm
        ) {
            { idCarpeta: String, historial: List<String> ->
                onSetIdCarpetaCrm(idCarpeta)
                // Replaces the whole history list with the one supplied. This lambda does not
                // merge it with the current historialCarpetasCrm.
                onSetHistorialCarpetasCrm(historial)
            }
        }

        // Receives both flags, so it decides which of its two windows to draw; the block runs if
        // either is true.
        GestorCorreosModal(
            mostrarModalCorreo = mostrarModalCorreo,
            onCerrar = onCerrarCorreo,
            sheetState = sheetState,
            emailUsuario = emailUsuario,
            correosDestinoLista = correosDestinoLista,
            mostrarSelectorMaterialesCorreo = mostrarSelectorMaterialesCorreo,
            onSetMostrarSelectorMaterialesCorreo = onSetMostrarSelectorMaterialesCorreo,
            colorFondo = colorFondo,
            colorTarjeta = colorTarjeta,
            colorBorde = colorBorde,
            colorTexto = colorTexto,
            dorado = dorado,
            morado = morado,
            turquesa = turquesa,
            verde = verde,
            pantonBlackCaps = pantonBlackCaps,
            ktorClient = ktorClient,
            listaCatMateriales = listaCatMateriales,
            listaCatPaquetes = listaCatPaquetes,
            driveItems = driveItemsCrm,
            permisoPaquetes = permisoPaquetes,
            permisoDrive = permisoDrive,
            cargandoMaterialesCrm = cargandoMaterialesCrm,
            idCarpetaCrm = idCarpetaCrm,
            historialCarpetasCrm = historialCarpetasCrm,
            tasaSistema = tasaSistemaGlobal,
            onCorreosChange = onCorreosChange
        )
    }

    // 🔥 7. DIÁLOGO DE CONFIRMAR ELIMINACIÓN BLINDADO
    if (itemParaEliminar != null) {
        // Setting null removes the whole dialog, since this block runs only while itemParaEliminar
        // is non-null.
        val onCancelarEliminar = remember(onSetItemParaEliminar) {
            { onSetItemParaEliminar(null) }
        }

        // Keyed on its setter, like each wrapper below, so the dialog gets stable function
        // instances and each one changes only when its own setter does.
        val onPlantillas = remember(onUpdatePlantillas) {
            { lista: List<PlantillaCrm> ->
                onUpdatePlantillas(lista)
            }
        }

        // Forwards the new automation list unchanged to the caller.
        val onAutomatizaciones = remember(onUpdateAutomatizaciones) {
            { lista: List<AutomatizacionCrm> ->
                onUpdateAutomatizaciones(lista)
            }
        }

        // Forwards the new reminder list unchanged to the caller.
        val onRecordatorios = remember(onUpdateRecordatorios) {
            { lista: List<RecordatorioCrm> ->
                onUpdateRecordatorios(lista)
            }
        }

        // Forwards the new menu list unchanged to the caller.
        val onMenus = remember(onUpdateMenus) {
            { lista: List<MenuCrm> ->
                onUpdateMenus(lista)
            }
        }

        // Forwards the new broadcast list unchanged to the caller.
        val onDifusiones = remember(onUpdateDifusiones) {
            { lista: List<DifusionGuardada> ->
                onUpdateDifusiones(lista)
            }
        }

        // Receives the current lists next to their update callbacks and the caller's scope, so
        // whatever list it builds is based on the values from this composition.
        DialogoConfirmacionEliminarItemCrm(
            itemParaEliminar = itemParaEliminar,
            onCancelarEliminar = onCancelarEliminar,
            emailUsuario = emailUsuario,
            ktorClient = ktorClient,
            plantillasActuales = plantillasEnNube,
            onUpdatePlantillas = onPlantillas,
            autoActuales = automatizacionesEnNube,
            onUpdateAutomatizaciones = onAutomatizaciones,
            recActuales = recordatoriosEnNube,
            onUpdateRecordatorios = onRecordatorios,
            menuActuales = menusEnNube,
            onUpdateMenus = onMenus,
            difActuales = difusionesEnNube,
            onUpdateDifusiones = onDifusiones,
            colorFondo = colorFondo,
            colorTexto = colorTexto,
            pantonBlackCaps = pantonBlackCaps,
            scope = scope
        )
    }
}
