/*
 * Shows one editor at a time in the right-hand area of the flow manager, picked by the string held
 * in a MutableState that the caller owns. The caller sets that key and the matching item-to-edit
 * state; this code only reads them and hands the item, the cloud lists and the save callbacks to
 * the chosen builder. Saved data goes back up through those callbacks, so the lists shown here are
 * whatever the caller passes on the next recomposition. Each builder closes itself by writing
 * "vacio" into the key, which brings back the placeholder.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.bd.CrmRepositorio
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

// Right-hand panel of the flows manager.
// It picks which editor to show from the active panel key and wires its callbacks.
@Composable
private fun PanelDerechoFlujos(
    emailUsuario: String,
    listaEtiquetasGlobal: List<String>,
    listaCatMateriales: List<CatalogoItemCrm>,
    listaCatPaquetes: List<PaqueteCrm>,
    proveedorIA: String,
    onUpdateProveedorIA: (String) -> Unit,
    iaGlobalActivo: Boolean,
    onToggleIA: (Boolean) -> Unit,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color, dorado: Color,
    turquesa: Color, morado: Color, verde: Color, azul: Color, pantonBlackCaps: FontFamily,

    plantillasEnNube: List<PlantillaCrm>,
    onGuardarPlantillasDesdeBuilder: (List<PlantillaCrm>) -> Unit,

    automatizacionesEnNube: List<AutomatizacionCrm>,
    onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,

    recordatoriosEnNube: List<RecordatorioCrm>,
    ktorClient: HttpClient,
    jsonParser: Json,
    mostrarBotonCatalogo: Boolean,
    permisoRecordatorios: Boolean,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit,

    difusionesEnNube: List<DifusionGuardada>,
    gruposDisponibles: List<com.solnorio.obtatec.bd.GrupoCrm>,
    repositorio: CrmRepositorio,
    onUpdateDifusiones: (List<DifusionGuardada>) -> Unit,
    menusEnNube: List<MenuCrm>,
    onUpdateMenus: (List<MenuCrm>) -> Unit,
    rojo: Color,

    panelDerechoActivo: MutableState<String>,
    plantillaAEditar: MutableState<PlantillaCrm?>,
    automatizacionAEditar: MutableState<AutomatizacionCrm?>,
    recordatorioAEditar: MutableState<RecordatorioCrm?>,
    difusionAEditar: MutableState<DifusionGuardada?>,
    menuAEditar: MutableState<MenuCrm?>
) {
    // Reading .value subscribes this composable to the key, so any write to it, whether from the
    // caller or from an onDismiss below, recomposes the panel with the new branch. There is no
    // else branch, so a key other than the seven listed here draws nothing at all, not even the
    // placeholder.
    when (panelDerechoActivo.value) {
        "secuencia" -> {
            // The sequence builder gets the rules and reminders as well as the templates. It
            // writes templates through onGuardarPlantillasDesdeBuilder and rules through
            // onUpdateAutomatizaciones. Its four navigation callbacks are empty lambdas, so a jump
            // request from inside it does nothing here; only onDismiss changes the panel.
            // permisoRecordatorios is passed in as esPremium, and the edited template may be null
            // because the state holds a nullable value.
            ModalSecuenciaBuilderExt(
                emailUsuario = emailUsuario,
                plantillaEditar = plantillaAEditar.value,
                plantillasActuales = plantillasEnNube,
                onGuardarPlantillas = onGuardarPlantillasDesdeBuilder,

                reglasActuales = automatizacionesEnNube,
                onUpdateReglas = onUpdateAutomatizaciones,
                recordatoriosActuales = recordatoriosEnNube,

                etiquetasExistentes = listaEtiquetasGlobal,
                esPro = true,
                listaMateriales = listaCatMateriales,
                listaPaquetes = listaCatPaquetes,
                ktorClient = ktorClient,
                jsonParser = jsonParser,
                colorFondo = colorFondo,
                colorTarjeta = colorTarjeta,
                colorBorde = colorBorde,
                colorTexto = colorTexto,
                turquesa = turquesa,
                dorado = dorado,
                morado = morado,
                verde = verde,
                mostrarBotonCatalogo = mostrarBotonCatalogo,
                esPremium = permisoRecordatorios,
                pantonBlackCaps = pantonBlackCaps,
                onNavegarASecuencias = { _, _, _, _, _ -> }, onNavegarAReglas = { _, _ -> }, onNavegarARecordatorios = { _, _, _ -> }, onNavegarAMenus = { }, onDismiss = { panelDerechoActivo.value = "vacio" }
            )
        }
        "auto" -> {
            // The rule builder reads the templates only as a list to pick from. Its output goes to
            // onUpdateAutomatizaciones, the same callback the sequence builder uses for rules, so
            // both editors write to one rule list held by the caller. Its navigation callbacks are
            // also empty lambdas.
            ModalAutomatizacionBuilderExt(
                emailUsuario = emailUsuario,
                reglaEditar = automatizacionAEditar.value,
                reglasActuales = automatizacionesEnNube,
                esPro = true,
                onGuardarReglas = onUpdateAutomatizaciones,
                plantillasExistentes = plantillasEnNube,
                etiquetasExistentes = listaEtiquetasGlobal,
                ktorClient = ktorClient,
                jsonParser = jsonParser,
                colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                colorTexto = colorTexto, turquesa = turquesa, dorado = dorado, pantonBlackCaps = pantonBlackCaps,
                onNavegarASecuencias = { }, onNavegarAReglas = { _, _ -> }, onNavegarARecordatorios = { },
                onDismiss = { panelDerechoActivo.value = "vacio" }
            )
        }
        "recordatorio" -> {
            // Reminders are edited against the template catalogue and the current reminder list,
            // and the resulting list goes back through onUpdateRecordatorios. This branch passes
            // no permission flag, unlike the sequence builder, which receives permisoRecordatorios
            // as esPremium.
            ModalRecordatorioBuilderExt(
                emailUsuario = emailUsuario,
                recordatorioEditar = recordatorioAEditar.value,
                plantillasCatalogo = plantillasEnNube,
                recordatoriosActuales = recordatoriosEnNube,
                onUpdateRecordatorios = onUpdateRecordatorios,
                etiquetasExistentes = listaEtiquetasGlobal,
                listaMateriales = listaCatMateriales,
                esPro = true, listaPaquetes = listaCatPaquetes, ktorClient = ktorClient, jsonParser = jsonParser, colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                colorTexto = colorTexto, morado = morado, dorado = dorado, turquesa = turquesa, verde = verde, mostrarBotonCatalogo = mostrarBotonCatalogo, pantonBlackCaps = pantonBlackCaps, onDismiss = { panelDerechoActivo.value = "vacio" }
            )
        }
        "difusion" -> {
            // Of all the editors here, only the broadcast builder receives the repository and the
            // available groups, alongside the templates, materials, packages and labels. Its edits
            // come back as a list through onUpdateDifusiones.
            ModalDifusionBuilderExt(
                emailUsuario = emailUsuario,
                difusionEditar = difusionAEditar.value,
                difusionesActuales = difusionesEnNube,
                onUpdateDifusiones = onUpdateDifusiones, plantillasCatalogo = plantillasEnNube,
                gruposDisponibles = gruposDisponibles, listaMateriales = listaCatMateriales, listaPaquetes = listaCatPaquetes,
                etiquetasExistentes = listaEtiquetasGlobal, ktorClient = ktorClient, esPro = true,
                repositorio = repositorio, jsonParser = jsonParser, colorFondo = colorFondo, colorTarjeta = colorTarjeta,
                colorBorde = colorBorde, colorTexto = colorTexto, verde = verde, turquesa = turquesa, morado = morado, dorado = dorado,
                mostrarBotonCatalogo = mostrarBotonCatalogo, pantonBlackCaps = pantonBlackCaps, onDismiss = { panelDerechoActivo.value = "vacio" }
            )
        }
        "menu" -> {
            ModalMenuBuilderExt(
                emailUsuario = emailUsuario,
                menuEditar = menuAEditar.value,
                todosLosMenus = menusEnNube,
                plantillasExistentes = plantillasEnNube,
                onSaveMenus = onUpdateMenus,
                etiquetasExistentes = listaEtiquetasGlobal,
                colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                colorTexto = colorTexto, rojo = rojo, pantonBlackCaps = pantonBlackCaps,
                onDismiss = { panelDerechoActivo.value = "vacio" },
                ktorClient = ktorClient,
                jsonParser = jsonParser,
                esModoEmbebido = true
            )
        }
        "ia" -> {
            // The AI settings have no item to edit. The provider string and the global on/off flag
            // are passed down with their setters, so the caller keeps both values and this panel
            // only forwards them.
            ModalConfiguracionIAExt(
                emailUsuario = emailUsuario,
                etiquetasDisponibles = listaEtiquetasGlobal,
                listaMateriales = listaCatMateriales,
                listaPaquetes = listaCatPaquetes,
                proveedorSeleccionado = proveedorIA,
                onUpdateProveedor = onUpdateProveedorIA,
                iaGlobalActivo = iaGlobalActivo,
                onToggleGlobal = onToggleIA,
                onDismiss = { panelDerechoActivo.value = "vacio" },
                colorFondo = colorFondo, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                colorTexto = colorTexto, dorado = dorado, turquesa = turquesa,
                morado = morado, verde = verde, rojo = azul, pantonBlackCaps = pantonBlackCaps,
                esPro = true
            )
        }
        "vacio" -> {
            // This placeholder is shown when no editor is open. It is also where every onDismiss
            // above leads, because each one writes this key.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    // The icon is tinted with the border colour and given a null content
                    // description, so screen readers skip it as decoration.
                    Icon(Icons.Default.Dashboard, null, modifier = Modifier.size(64.dp), tint = colorBorde)
                    Spacer(Modifier.height(16.dp))
                    // Drawing the hint at half the alpha of the text colour keeps it visually
                    // secondary to the editors that replace it.
                    Text("Selecciona una regla a la izquierda", color = colorTexto.copy(alpha = 0.5f), fontSize = 14.sp, fontFamily = pantonBlackCaps)
                }
            }
        }
    }
}
