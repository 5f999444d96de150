package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import com.solnorio.obtatec.CustomModal
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PantallaPendiente
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

// PANTALLAS PENDIENTES (rama crm): se borran cuando las reales entran al build

// La real es privada en VistaGestorFlujos.7.kt: pasa a internal cuando ese archivo entra al build
@Composable
internal fun ModalSinAccesoContent(turquesa: Color, colorTexto: Color, pantonBlackCaps: FontFamily,
        mostrarModalSinAcceso: MutableState<Boolean>) {
    Column {
        Text("No tienes acceso", color = colorTexto, fontFamily = pantonBlackCaps)
        TextButton(onClick = { mostrarModalSinAcceso.value = false }) { Text("ENTENDIDO", color = turquesa) }
    }
}

// La real está en VistaGestorFlujos.kt (rama crmb): esta se borra cuando ese archivo entra al build
@Composable
fun ModalesGestorFlujos(
    cargandoGestorFlujo: Boolean, mostrarGestorFlujo: Boolean, onCerrarGestorFlujo: () -> Unit, emailUsuario: String,
    esModoDividido: Boolean = false, plantillasEnNube: List<PlantillaCrm>, automatizacionesEnNube: List<AutomatizacionCrm>,
    botGlobalActivo: Boolean, onToggleBot: (Boolean) -> Unit, difusionesGlobalActivo: Boolean, onToggleDifusiones: (Boolean) -> Unit,
    permisoAutoBot: Boolean, permisoDifusiones: Boolean, permisoRecordatorios: Boolean, recordatoriosGlobalActivo: Boolean,
    mostrarBotonCatalogo: Boolean, permisoMenus: Boolean, onToggleRecordatorios: (Boolean) -> Unit, onToggleMenus: (Boolean) -> Unit,
    menusGlobalActivo: Boolean, proveedorIA: String, onUpdateProveedorIA: (String) -> Unit, iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit, permisoIA: Boolean, menusEnNube: List<MenuCrm>, onUpdateMenus: (List<MenuCrm>) -> Unit,
    onRequestDeleteMenu: (registroId: String, plantilla: MenuCrm) -> Unit, onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onRequestDeletePlantilla: (registroId: String, plantilla: PlantillaCrm) -> Unit,
    onRequestDeleteAuto: (registroId: String, automatizacion: AutomatizacionCrm) -> Unit,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color, dorado: Color, morado: Color, turquesa: Color,
    verde: Color, azul: Color, rojo: Color, pantonBlackCaps: FontFamily, ktorClient: HttpClient, jsonParser: Json,
    listaCatMateriales: List<MaterialItem>, listaCatPaquetes: List<PaqueteItem>, tasaSistemaGlobal: Double,
    gruposDisponibles: List<Pair<String, String>>, listaEtiquetasGlobal: List<EtiquetaSync>, difusionesEnNube: List<DifusionGuardada>,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit, onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    repositorio: CrmRepositorio, recordatoriosEnNube: List<RecordatorioCrm>, onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,
    onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit
) {
    if (mostrarGestorFlujo) CustomModal(true, onCerrarGestorFlujo, "GESTOR DE FLUJOS") {
        PantallaPendiente("Gestor de flujos", onCerrarGestorFlujo)
    }
}
