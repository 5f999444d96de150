/*
 * Builds the flow manager's left column: a title row with a loading spinner and a close button,
 * above a lazy list that has a pinned header and up to five sections (sequences, WhatsApp bots,
 * reminders, broadcasts, menus). ContenidoListasIzquierda owns the panel's own state: five
 * section-visibility flags read once from Settings, plus six search and filter strings. It derives
 * the filtered and sorted lists from the cloud lists it receives and hands everything to
 * seccionesPanelIzquierdo, which decides which items to emit. Data only flows downward; edits,
 * deletions and engine toggles go back to the caller through the callbacks.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.graphics.Color
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

// Content of the left-hand list column: a sticky header plus one block per visible section.
private fun LazyListScope.seccionesPanelIzquierdo(
    esModoDividido: Boolean, proveedorIA: String, colorTexto: Color, azul: Color, iaGlobalActivo: Boolean, colorFondo: Color, onToggleIA: (Boolean) -> Unit, scope: CoroutineScope, emailUsuario: String, permisoIA: Boolean, onOpenIABuilder: () -> Unit, onSetSinAcceso: (Boolean) -> Unit, colorTarjeta: Color, dorado: Color, permisoAutoBot: Boolean, botGlobalActivo: Boolean, turquesa: Color, onSetMostrarApagarBot: (Boolean) -> Unit, onToggleBot: (Boolean) -> Unit, ktorClient: HttpClient, permisoRecordatorios: Boolean, recordatoriosGlobalActivo: Boolean, morado: Color, onToggleRecordatorios: (Boolean) -> Unit, permisoDifusiones: Boolean, difusionesGlobalActivo: Boolean, verde: Color, difusionesEnNube: List<DifusionGuardada>, onSetDifAtrasadas: (List<DifusionGuardada>) -> Unit, onSetMostrarEncenderDif: (Boolean) -> Unit, onToggleDifusiones: (Boolean) -> Unit, permisoMenus: Boolean, menusGlobalActivo: Boolean, rojo: Color, onSetMostrarEncenderMenu: (Boolean) -> Unit, onToggleMenus: (Boolean) -> Unit, settings: Settings, verSecuencias: MutableState<Boolean>, verAutomatizacion: MutableState<Boolean>,
    verRecordatorios: MutableState<Boolean>, verDifusiones: MutableState<Boolean>, verMenus: MutableState<Boolean>,
    pantonBlackCaps: FontFamily, plantillasFiltradas: List<PlantillaCrm>, colorDesdeHex: (String) -> Color, plantillasEnNube: List<PlantillaCrm>, onOpenSecuenciaBuilder: (PlantillaCrm?) -> Unit, colorBorde: Color, onUpdatePlantillas: (List<PlantillaCrm>) -> Unit, jsonParser: Json, onRequestDeletePlantilla: (String, PlantillaCrm) -> Unit, buscadorPlantillasGestor: MutableState<String>, onOpenAutoBuilder: (AutomatizacionCrm?) -> Unit, buscadorAutosGestor: MutableState<String>, filtroAutoGestor: MutableState<String>, autosFiltradas: List<AutomatizacionCrm>, onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit, recordatoriosFiltrados: List<RecordatorioCrm>, onOpenRecordatorioBuilder: (RecordatorioCrm?) -> Unit, onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit, buscadorRecordatoriosGestor: MutableState<String>, difusionesFiltradas: List<DifusionGuardada>, onOpenDifusionBuilder: (DifusionGuardada?) -> Unit, onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit, buscadorDifusionesGestor: MutableState<String>, menusFiltrados: List<MenuCrm>, onOpenMenuBuilder: (MenuCrm?) -> Unit, onRequestDeleteMenu: (String, MenuCrm) -> Unit, buscadorMenusGestor: MutableState<String>,
) {
    // The header stays pinned at the top while the section items scroll under it. It is emitted
    // whatever the flags say, so even with all five sections hidden the list still shows it, and
    // the flags and Settings are handed to it.
    stickyHeader {
        // Arguments are positional and many neighbours share a type (several colours, several
        // Boolean flags, several (Boolean) -> Unit callbacks), so swapping two of them still
        // compiles. The trailing this is the header's item scope.
        ContenidoListasIzquierdaCabeceraPegajosa(
            esModoDividido, proveedorIA, colorTexto, azul, iaGlobalActivo, colorFondo, onToggleIA, scope,
            emailUsuario, permisoIA, onOpenIABuilder, onSetSinAcceso, colorTarjeta, dorado, permisoAutoBot,
            botGlobalActivo, turquesa, onSetMostrarApagarBot, onToggleBot, ktorClient, permisoRecordatorios,
            recordatoriosGlobalActivo, morado, onToggleRecordatorios, permisoDifusiones,
            difusionesGlobalActivo, verde, difusionesEnNube, onSetDifAtrasadas, onSetMostrarEncenderDif,
            onToggleDifusiones, permisoMenus, menusGlobalActivo, rojo, onSetMostrarEncenderMenu,
            onToggleMenus, settings, verSecuencias, verAutomatizacion,
            verRecordatorios, verDifusiones, verMenus, pantonBlackCaps,
        )
    }

    // --- SECCIÓN: SECUENCIAS ---
    if (verSecuencias.value) {
        // Each section is one lazy item, so LazyColumn composes and measures the whole section as
        // a single unit rather than row by row.
        item {
            // Both the filtered list and the full plantillasEnNube go in. The search text is
            // passed as a MutableState holder rather than a String, so the child can write it. Any
            // write changes a key of the plantillasFiltradas remember and recomputes the list.
            SeccionSecuencias(
                plantillasFiltradas, colorTexto, colorDesdeHex, plantillasEnNube, onOpenSecuenciaBuilder,
                colorBorde, pantonBlackCaps, scope, emailUsuario, ktorClient, onUpdatePlantillas, jsonParser,
                onRequestDeletePlantilla, dorado, buscadorPlantillasGestor,
            )
        }
    }

    // --- SECCIÓN: BOTS WHATSAPP ---
    if (verAutomatizacion.value) {
        // The bots section is two separate items: first the controls, then the rule list.
        item {
            // Receives the search and trigger-filter holders. Writing either one changes a
            // remember key of autosFiltradas, so the next item gets a freshly filtered list.
            ContenidoListasIzquierdaItem(
                colorTarjeta, turquesa, colorTexto, pantonBlackCaps, permisoAutoBot, onOpenAutoBuilder,
                buscadorAutosGestor, filtroAutoGestor,
            )
        }
        item {
            // Same name as the call above except for the first letter's case, and called again for
            // reminders with different argument types. Kotlin picks the overload by parameter
            // types, so changing an argument's type can silently select the other function or stop
            // compiling.
            contenidoListasIzquierdaItem(
                autosFiltradas, colorTexto, plantillasEnNube, colorDesdeHex, onOpenAutoBuilder, colorBorde,
                pantonBlackCaps, onRequestDeleteAuto,
            )
        }
    }

    // --- SECCIÓN: RECORDATORIOS ---
    if (verRecordatorios.value) {
        item {
            // Resolves to the reminders overload of contenidoListasIzquierdaItem because its first
            // argument is a List<RecordatorioCrm>.
            contenidoListasIzquierdaItem(
                recordatoriosFiltrados, colorTexto, permisoRecordatorios, colorDesdeHex, onOpenRecordatorioBuilder,
                pantonBlackCaps, onRequestDeleteRecordatorio, morado, buscadorRecordatoriosGestor,
            )
        }
    }

    // --- SECCIÓN: DIFUSIONES ---
    if (verDifusiones.value) {
        item {
            // Gets only the filtered broadcasts; the unfiltered difusionesEnNube goes to the
            // header instead.
            SeccionDifusiones(
                difusionesFiltradas, colorTexto, verde, permisoDifusiones, onOpenDifusionBuilder,
                pantonBlackCaps, onRequestDeleteDifusion, dorado, colorBorde, buscadorDifusionesGestor,
            )
        }
    }

    // --- SECCIÓN: MENÚS ---
    if (verMenus.value) {
        item {
            // permisoMenus is passed here as well as to the header, so the list item receives the
            // permission flag directly.
            contenidoMenusItem(
                menusFiltrados, colorTexto, rojo, onOpenMenuBuilder, colorBorde, pantonBlackCaps,
                onRequestDeleteMenu, permisoMenus, buscadorMenusGestor,
            )
        }
    }
}

// --- ESTADOS ---
private fun leerVerSecuencias(verSecuencias: MutableState<Boolean>): Boolean =
    verSecuencias.value

/**
 * Only the in-memory MutableState changes. Readers such as the if checks in
 * seccionesPanelIzquierdo recompose, and nothing here writes the filtro_ver_secuencias key to
 * Settings. The same pattern repeats for the other four flags below.
 */
private fun cambiarVerSecuencias(verSecuencias: MutableState<Boolean>, value: Boolean) {
    verSecuencias.value = value
}

private fun leerVerAutomatizacion(verAutomatizacion: MutableState<Boolean>): Boolean =
    verAutomatizacion.value

private fun cambiarVerAutomatizacion(verAutomatizacion: MutableState<Boolean>, value: Boolean) {
    verAutomatizacion.value = value
}

private fun leerVerRecordatorios(verRecordatorios: MutableState<Boolean>): Boolean =
    verRecordatorios.value

private fun cambiarVerRecordatorios(verRecordatorios: MutableState<Boolean>, value: Boolean) {
    verRecordatorios.value = value
}

private fun leerVerDifusiones(verDifusiones: MutableState<Boolean>): Boolean =
    verDifusiones.value

private fun cambiarVerDifusiones(verDifusiones: MutableState<Boolean>, value: Boolean) {
    verDifusiones.value = value
}

private fun leerVerMenus(verMenus: MutableState<Boolean>): Boolean =
    verMenus.value

private fun cambiarVerMenus(verMenus: MutableState<Boolean>, value: Boolean) {
    verMenus.value = value
}

// --- BUSCADORES ---
private fun leerBuscadorPlantillasGestor(buscadorPlantillasGestor: MutableState<String>): String =
    buscadorPlantillasGestor.value

/**
 * Setting the query changes a remember key of plantillasFiltradas, so the list is filtered again
 * on the next composition.
 */
private fun cambiarBuscadorPlantillasGestor(buscadorPlantillasGestor: MutableState<String>, value: String) {
    buscadorPlantillasGestor.value = value
}

private fun leerFiltroAutoGestor(filtroAutoGestor: MutableState<String>): String =
    filtroAutoGestor.value

/**
 * The value is compared for equality with each rule's disparador, and "ambos" is the value that
 * disables that comparison.
 */
private fun cambiarFiltroAutoGestor(filtroAutoGestor: MutableState<String>, value: String) {
    filtroAutoGestor.value = value
}

private fun leerBuscadorAutosGestor(buscadorAutosGestor: MutableState<String>): String =
    buscadorAutosGestor.value

private fun cambiarBuscadorAutosGestor(buscadorAutosGestor: MutableState<String>, value: String) {
    buscadorAutosGestor.value = value
}

private fun leerBuscadorDifusionesGestor(buscadorDifusionesGestor: MutableState<String>): String =
    buscadorDifusionesGestor.value

private fun cambiarBuscadorDifusionesGestor(buscadorDifusionesGestor: MutableState<String>, value: String) {
    buscadorDifusionesGestor.value = value
}

private fun leerBuscadorRecordatoriosGestor(buscadorRecordatoriosGestor: MutableState<String>): String =
    buscadorRecordatoriosGestor.value

private fun cambiarBuscadorRecordatoriosGestor(buscadorRecordatoriosGestor: MutableState<String>, value: String) {
    buscadorRecordatoriosGestor.value = value
}

private fun leerBuscadorMenusGestor(buscadorMenusGestor: MutableState<String>): String =
    buscadorMenusGestor.value

private fun cambiarBuscadorMenusGestor(buscadorMenusGestor: MutableState<String>, value: String) {
    buscadorMenusGestor.value = value
}

/**
 * Panel izquierdo del gestor de flujos: cabecera fija con los motores y los filtros de sección, y
 * debajo las secciones visibles (secuencias, bots, recordatorios, difusiones y menús), cada una con
 * su buscador. Qué secciones se ven se guarda en los ajustes del equipo.
 */
@Composable
fun ContenidoListasIzquierda(
    cargandoGestorFlujo: Boolean, colorTexto: Color, pantonBlackCaps: FontFamily, dorado: Color, colorTarjeta: Color,
    onCerrarGestorFlujo: () -> Unit,
    plantillasEnNube: List<PlantillaCrm>, automatizacionesEnNube: List<AutomatizacionCrm>, recordatoriosEnNube: List<RecordatorioCrm>,
    difusionesEnNube: List<DifusionGuardada>, menusEnNube: List<MenuCrm>,
    onOpenSecuenciaBuilder: (PlantillaCrm?) -> Unit, onOpenAutoBuilder: (AutomatizacionCrm?) -> Unit,
    onOpenRecordatorioBuilder: (RecordatorioCrm?) -> Unit, onOpenDifusionBuilder: (DifusionGuardada?) -> Unit, onOpenMenuBuilder: (MenuCrm?) -> Unit,
    onRequestDeletePlantilla: (String, PlantillaCrm) -> Unit, onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit,
    onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit, onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    onRequestDeleteMenu: (String, MenuCrm) -> Unit,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit, onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit,
    onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit, onUpdateDifusiones: (List<DifusionGuardada>) -> Unit, onUpdateMenus: (List<MenuCrm>) -> Unit,
    botGlobalActivo: Boolean, onToggleBot: (Boolean) -> Unit, difusionesGlobalActivo: Boolean, onToggleDifusiones: (Boolean) -> Unit,
    recordatoriosGlobalActivo: Boolean, onToggleRecordatorios: (Boolean) -> Unit, menusGlobalActivo: Boolean, onToggleMenus: (Boolean) -> Unit,
    permisoAutoBot: Boolean, permisoDifusiones: Boolean, permisoRecordatorios: Boolean, permisoMenus: Boolean,
    iaGlobalActivo: Boolean, onToggleIA: (Boolean) -> Unit, permisoIA: Boolean, onOpenIABuilder: () -> Unit, proveedorIA: String,
    turquesa: Color, morado: Color, verde: Color, rojo: Color, azul: Color, colorFondo: Color, colorBorde: Color,
    colorDesdeHex: (String) -> Color,
    emailUsuario: String, ktorClient: HttpClient, jsonParser: Json,
    enviandoDifusiones: SnapshotStateMap<String, Boolean>, scope: CoroutineScope,
    onSetMostrarApagarBot: (Boolean) -> Unit, onSetMostrarEncenderMenu: (Boolean) -> Unit,
    onSetMostrarEncenderDif: (Boolean) -> Unit, onSetDifAtrasadas: (List<DifusionGuardada>) -> Unit,
    onSetSinAcceso: (Boolean) -> Unit,
    esModoDividido: Boolean
) {
    // Settings() with no arguments is the library's platform-default store. Wrapping it in
    // remember keeps one instance across recompositions, and the same instance is passed to the
    // header.
    val settings = remember { Settings() }
    // Read only on first composition, because the remember has no keys; a later change to the
    // stored key is not picked up while this composable stays in the tree. Each flag defaults to
    // true, so a missing key shows the section.
    val verSecuencias = remember { mutableStateOf(settings.getBoolean("filtro_ver_secuencias", true)) }
    val verAutomatizacion = remember { mutableStateOf(settings.getBoolean("filtro_ver_autos", true)) }
    val verRecordatorios = remember { mutableStateOf(settings.getBoolean("filtro_ver_recordatorios", true)) }
    val verDifusiones = remember { mutableStateOf(settings.getBoolean("filtro_ver_difusiones", true)) }
    val verMenus = remember { mutableStateOf(settings.getBoolean("filtro_ver_menus", true)) }

    val buscadorPlantillasGestor = remember { mutableStateOf("") }
    val buscadorAutosGestor = remember { mutableStateOf("") }
    // The trigger filter starts at "ambos", so no rule is hidden by trigger until the user picks
    // another value.
    val filtroAutoGestor = remember { mutableStateOf("ambos") }
    val buscadorRecordatoriosGestor = remember { mutableStateOf("") }
    val buscadorDifusionesGestor = remember { mutableStateOf("") }
    val buscadorMenusGestor = remember { mutableStateOf("") }

    // Las secuencias más recientes (creadas o editadas) van primero
    val plantillasFiltradas = remember(plantillasEnNube, buscadorPlantillasGestor.value) {
        // The match is a case-insensitive substring test on nombre after trimming the query. For
        // example, with the query " promo ", the names "Promo enero" and "Bienvenida" filter down
        // to "Promo enero". The list is recomputed only when the cloud list or the query changes.
        plantillasEnNube.filter { it.nombre.contains(buscadorPlantillasGestor.value.trim(), ignoreCase = true) }
            .sortedByDescending { obtenerTimestampSecuencia(it) }
    }
    // "ambos" (Cualquiera) muestra todas las reglas; los otros filtros, solo las de ese disparador
    val autosFiltradas = remember(automatizacionesEnNube, buscadorAutosGestor.value, filtroAutoGestor.value) {
        // The search here runs against palabraClave, not nombre. Example: with filter "ambos" and
        // an empty search, every rule stays. With a filter equal to one rule's disparador, only
        // the rules whose disparador matches exactly remain. sortedBy is stable, so rules with
        // equal prioridad keep their cloud order, and lower prioridad values come first.
        automatizacionesEnNube.filter { auto ->
            (filtroAutoGestor.value == "ambos" || auto.disparador == filtroAutoGestor.value) &&
                auto.palabraClave.contains(buscadorAutosGestor.value.trim(), ignoreCase = true)
        }.sortedBy { it.prioridad }
    }
    val recordatoriosFiltrados = remember(recordatoriosEnNube, buscadorRecordatoriosGestor.value) {
        // Reminders are filtered but not sorted, so they keep the order of recordatoriosEnNube.
        recordatoriosEnNube.filter { it.nombre.contains(buscadorRecordatoriosGestor.value.trim(), ignoreCase = true) }
    }
    val difusionesFiltradas = remember(difusionesEnNube, buscadorDifusionesGestor.value) {
        // Sorting is descending by the natural order of fechaCreacionIso. This gives newest-first
        // only as far as that order follows creation time.
        difusionesEnNube.filter { it.nombre.contains(buscadorDifusionesGestor.value.trim(), ignoreCase = true) }
            .sortedByDescending { it.fechaCreacionIso }
    }
    val menusFiltrados = remember(menusEnNube, buscadorMenusGestor.value) {
        // Menus are filtered by name but not sorted, so they keep their cloud order.
        menusEnNube.filter { it.nombre.contains(buscadorMenusGestor.value.trim(), ignoreCase = true) }
    }

    // The column fills the available space and paints colorFondo behind both the title row and the
    // list.
    Column(Modifier.fillMaxSize().background(colorFondo)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take the leftover width, which pushes the spinner and the
            // close button to the right edge.
            Text("GESTOR DE FLUJOS", color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps, modifier = Modifier.weight(1f))
            // The spinner only signals loading. The lists below still render from whatever data is
            // already present while cargandoGestorFlujo is true.
            if (cargandoGestorFlujo) CircularProgressIndicator(Modifier.size(18.dp), color = dorado, strokeWidth = 2.dp)
            // Closing is entirely the caller's job; this composable keeps no open or closed state
            // of its own.
            IconButton(onClick = onCerrarGestorFlujo) { Icon(Icons.Default.Close, "Cerrar", tint = colorTexto) }
        }
        // Column measures its children in order, so the Row takes its height first and fillMaxSize
        // gives the LazyColumn only the remaining height.
        LazyColumn(Modifier.fillMaxSize()) {
            // The arguments are positional and must follow the parameter order of
            // seccionesPanelIzquierdo exactly. Many of them share a type (Color, Boolean,
            // MutableState<String>, callbacks), so a swap still compiles.
            seccionesPanelIzquierdo(
                esModoDividido, proveedorIA, colorTexto, azul, iaGlobalActivo, colorFondo, onToggleIA, scope, emailUsuario,
                permisoIA, onOpenIABuilder, onSetSinAcceso, colorTarjeta, dorado, permisoAutoBot, botGlobalActivo, turquesa,
                onSetMostrarApagarBot, onToggleBot, ktorClient, permisoRecordatorios, recordatoriosGlobalActivo, morado,
                onToggleRecordatorios, permisoDifusiones, difusionesGlobalActivo, verde, difusionesEnNube, onSetDifAtrasadas,
                onSetMostrarEncenderDif, onToggleDifusiones, permisoMenus, menusGlobalActivo, rojo, onSetMostrarEncenderMenu,
                onToggleMenus, settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                pantonBlackCaps, plantillasFiltradas, colorDesdeHex, plantillasEnNube, onOpenSecuenciaBuilder, colorBorde,
                onUpdatePlantillas, jsonParser, onRequestDeletePlantilla, buscadorPlantillasGestor, onOpenAutoBuilder,
                buscadorAutosGestor, filtroAutoGestor, autosFiltradas, onRequestDeleteAuto, recordatoriosFiltrados,
                onOpenRecordatorioBuilder, onRequestDeleteRecordatorio, buscadorRecordatoriosGestor, difusionesFiltradas,
                onOpenDifusionBuilder, onRequestDeleteDifusion, buscadorDifusionesGestor, menusFiltrados, onOpenMenuBuilder,
                onRequestDeleteMenu, buscadorMenusGestor
            )
        }
    }
}
