/*
 * Defines the primary-school teacher agenda: a Compose form that edits an
 * EstadoAgendaBase.Primaria, and a compiler that turns that state into an ordered list of pages.
 * The form never changes state itself: every control builds a new copy of the state and passes it
 * up through onEstadoActualizado, and the caller has to recompose with the returned state before
 * the next edit is seen. Choosing a modality rewrites several page and copy counts at once through
 * aplicarModalidad. compilarPaginas then reads the same flags and counts, and calls one
 * AgendasManager builder per section with a shared canvas and configuration.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Agenda engine bound to the Primaria state type, so the form and the page compiler both receive
 * and return that subtype.
 */
class AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    override val idMotor = "agenda_docente_primaria"
    override val tipo = TipoAgenda.DOCENTE_PRIMARIA
    override val tituloVisual = "AGENDA DOCENTE (PRIMARIA)"

    override fun crearEstadoInicial() = EstadoAgendaBase.Primaria()

    // ══════════════════════════════════════════════════════════════
    // UI — FORMULARIO
    @Composable
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Primaria, colorTexto: Color, colorTarjeta: Color,
        colorBorde: Color, colorTema: Color, pantonBlackCaps: FontFamily,
        bloquearOtrosAnios: Boolean,
        onEstadoActualizado: (EstadoAgendaBase.Primaria) -> Unit,
    ) {
        val camposColores = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colorTexto, unfocusedTextColor = colorTexto,
            focusedBorderColor = colorTema, unfocusedBorderColor = colorBorde,
            focusedLabelColor = colorTema, unfocusedLabelColor = colorTexto.copy(alpha = 0.5f),
            cursorColor = colorTema,
            disabledTextColor = colorTexto.copy(alpha = 0.85f), disabledBorderColor = colorBorde,
            disabledLabelColor = colorTexto.copy(alpha = 0.5f),
        )

        // ── Lógica de Bloqueo de Año ──
        val anioActualKMP = remember { com.solnorio.obtatec.calcularAnioEscolarActualKMP() }
        // Keyed on bloquearOtrosAnios, so the list is rebuilt only when the lock changes. When
        // locked, the list holds just the current school year. Otherwise it holds the four fixed
        // periods, in the order the dropdown shows them.
        val periodosDisponibles = remember(bloquearOtrosAnios) {
            if (bloquearOtrosAnios) listOf(anioActualKMP)
            else listOf("2026-2027", "2027-2028", "2028-2029", "2029-2030")
        }

        // Relaunches whenever the lock flag, the computed current year or the state's school year
        // changes. A year picked from the dropdown therefore runs
        // agendaDocentePrimariaBloqueoAnios again with the new value.
        androidx.compose.runtime.LaunchedEffect(bloquearOtrosAnios, anioActualKMP, estado.anioEscolar) {
            agendaDocentePrimariaBloqueoAnios(bloquearOtrosAnios, estado, anioActualKMP, onEstadoActualizado)
        }

        // Plain wrapper around onEstadoActualizado. Because it is created anew on each
        // composition, the remember blocks in seccionAvanzada that key on it also recompute on
        // each composition.
        val estadoCambiadoCustom = { s: EstadoAgendaBase.Primaria -> onEstadoActualizado(s) }

        // Sections stack with 14dp between them. The explicit Spacers below add to that gap rather
        // than replace it.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

            // ── MODALIDAD EN GRANDE ──
            Text(
                "MODALIDAD DE AGENDA",
                color = colorTema,
                fontSize = 10.sp,
                fontFamily = pantonBlackCaps,
                letterSpacing = 0.5.sp,
            )
            // Adds to the column's 14dp spacing, giving the modality heading extra room above the
            // buttons.
            Spacer(Modifier.height(6.dp))

            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The three strings here must match the when branches in aplicarModalidad exactly,
                // because that match is case-sensitive. The highlight check just below ignores
                // case, so a stored "estándar" would show as selected but would fall to the else
                // branch if passed back in.
                listOf("Individual", "Estándar", "Extendida").forEach { m ->
                    val sel = estado.modalidadAgenda.equals(m, ignoreCase = true)
                    // Each button takes weight 1f, so the three share the row width equally. A
                    // click recomputes the state from the current estado, which replaces any page
                    // counts the user had set by hand.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (sel) colorTema.copy(0.15f) else Color.Transparent)
                            .border(1.dp, if (sel) colorTema else colorBorde, RoundedCornerShape(8.dp))
                            .clickable { onEstadoActualizado(aplicarModalidad(estado, m)) }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is upper-cased with Locale.ROOT, so the accented "Estándar"
                        // renders the same on every device locale.
                        Text(
                            m.uppercase(Locale.ROOT),
                            color = if (sel) colorTema else colorTexto.copy(0.7f),
                            fontSize = 10.sp,
                            fontFamily = pantonBlackCaps
                        )
                    }
                }
            }

            // Carrusel de Plantillas
            CarruselPlantillasAgenda(estado, colorTema, colorTarjeta, colorBorde, colorTexto, pantonBlackCaps) { nuevo ->
                onEstadoActualizado(nuevo as EstadoAgendaBase.Primaria)
            }

            // ── INFORMACIÓN PRINCIPAL ──
            Spacer(Modifier.height(4.dp))
            // Starts the identity fields that compilarPaginas passes to the cover and
            // personal-data pages.
            Text(
                "INFORMACIÓN PRINCIPAL",
                color = colorTema,
                fontSize = 11.sp,
                fontFamily = pantonBlackCaps,
                letterSpacing = 1.sp,
            )

            // Each keystroke sends a full state copy with only tituloDocumento changed. This value
            // becomes the cover title.
            InputPremiumAgenda(
                label = "Tipo / Título de Agenda",
                valor = estado.tituloDocumento,
                onValorCambiado = { onEstadoActualizado(estado.copy(tituloDocumento = it)) },
                placeholder = "Ej: AGENDA DOCENTE",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            // Feeds both the cover and the personal-data page, the latter only if
            // incluirDatosPersonales is on.
            InputPremiumAgenda(
                label = "Nombre del Profesional",
                valor = estado.nombreDocente,
                onValorCambiado = { onEstadoActualizado(estado.copy(nombreDocente = it)) },
                placeholder = "Ej: Prof. Ana Pérez",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            // Año Escolar y Grado
            var expandidoAnio by remember { mutableStateOf(false) }
            // Year picker and fixed grade field share the row equally through weight 1f each.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // TopStart alignment anchors the dropdown below to the start of the year field.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // When locked, the field is not clickable, its icon is dimmed to 30% alpha and
                    // no click handler is set, so the menu can never open.
                    InputPremiumAgenda(
                        label = "Año Escolar", valor = estado.anioEscolar, clickeable = !bloquearOtrosAnios,
                        colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps,
                        trailingIcon = {
                            Icon(
                                if (expandidoAnio) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                                contentDescription = null,
                                tint = if (bloquearOtrosAnios) colorTexto.copy(alpha = 0.3f) else colorTema
                            )
                        },
                        onClickExtra = if (!bloquearOtrosAnios) { { expandidoAnio = true } } else null
                    )

                    // When locked, the dropdown is not composed at all, not just kept closed.
                    if (!bloquearOtrosAnios) {
                        DropdownMenu(
                            expanded = expandidoAnio, onDismissRequest = { expandidoAnio = false },
                            modifier = Modifier.background(colorTarjeta).border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                        ) {
                            // The entry equal to the current year is tinted with the theme colour.
                            // Choosing one writes anioEscolar and closes the menu in the same
                            // click, and that write also retriggers the LaunchedEffect above.
                            periodosDisponibles.forEach { anio ->
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            anio,
                                            color = if (anio == estado.anioEscolar) colorTema else colorTexto,
                                            fontSize = 12.sp,
                                            fontFamily = pantonBlackCaps
                                        )
                                    },
                                    onClick = { onEstadoActualizado(estado.copy(anioEscolar = anio)); expandidoAnio = false }
                                )
                            }
                        }
                    }
                }

                // Always shows the literal "Primaria" and is read-only. It does not display
                // estado.nivelGrado, which is the value the compiled pages actually use.
                InputPremiumAgenda(
                    label = "Nivel / Grado",
                    valor = "Primaria", modifier = Modifier.weight(1f), soloLectura = true, clickeable = false,
                    colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
                )
            }

            // Used on the cover and the personal-data page.
            InputPremiumAgenda(
                label = "Nombre de la Institución",
                valor = estado.institucion,
                onValorCambiado = { onEstadoActualizado(estado.copy(institucion = it)) },
                placeholder = "Ej: E.B. Bicentenaria",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            // Extra gap before the two collapsible groups, both of which start collapsed.
            Spacer(Modifier.height(4.dp))

            // BLOQUE A: Contenido Básico y Recaudos
            GrupoDesplegable(
                titulo = "CONTENIDO BÁSICO Y RECAUDOS",
                colorTema = colorTema,
                colorTexto = colorTexto,
                colorTarjeta = colorTarjeta,
                colorBorde = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoInicial = false
            ) {
                // Basic sections: toggles and counters for the recaudos and the early calendar
                // pages.
                seccionContenidoBasico(estado, colorTexto, colorTema, estadoCambiadoCustom, colorBorde)
            }

            // BLOQUE B: Secciones Avanzadas y Pedagógicas
            GrupoDesplegable(
                titulo = "SECCIONES AVANZADAS Y PEDAGÓGICAS",
                colorTema = colorTema,
                colorTexto = colorTexto,
                colorTarjeta = colorTarjeta,
                colorBorde = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoInicial = false
            ) {
                // Advanced sections: projects, planners, evaluations and the registers.
                seccionAvanzada(estado, colorTexto, colorBorde, colorTema, estadoCambiadoCustom)
            }
        }
    }

    // Section toggles and page counters of the primary agenda form
    @Composable
    private fun seccionContenidoBasico(
        estado: EstadoAgendaBase.Primaria,
        colorTexto: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Primaria) -> Unit,
        colorBorde: Color
    ) {
        // Items appear in this order on the form. Each callback hands onCustom a copy of the
        // state captured at this composition with the new value.
        ItemCheckSimple("Datos Personales", estado.incluirDatosPersonales, colorTexto, colorTema) {
            // The other toggles below follow the same pattern, each changing only its own flag.
            onCustom(estado.copy(incluirDatosPersonales = it))
        }
        ItemCheckSimple("Diagnóstico Integral del Grupo", estado.incluirDiagnostico, colorTexto, colorTema) {
            onCustom(estado.copy(incluirDiagnostico = it))
        }
        ItemCheckSimple("Vocerías / Comité de Aula", estado.incluirComiteAula, colorTexto, colorTema) {
            onCustom(estado.copy(incluirComiteAula = it))
        }
        ItemCheckSimple("Calendario Anual", estado.incluirCalendario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCalendario = it))
        }
        ItemCheckSimple("Efemérides (2 Páginas)", estado.incluirEfemerides, colorTexto, colorTema) {
            onCustom(estado.copy(incluirEfemerides = it))
        }
        ItemCheckSimple("Horario", estado.incluirHorario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirHorario = it))
        }
        ItemCheckSimple("Cumpleaños", estado.incluirCumpleanos, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCumpleanos = it))
        }
        // The counter is limited to 1..100. compilarPaginas adds one numbered note sheet per unit,
        // so a value of 5 gives sheets 1 to 5.
        ItemCheckConRepetidor(
            "Hojas de Notas",
            "pág.",
            estado.incluirNotas,
            estado.paginasNotas,
            1..100,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirNotas = it)) },
            { onCustom(estado.copy(paginasNotas = it)) }
        )
        // Limited to 1..10 pages. The meetings pages are compiled just before the note sheets,
        // near the end of the notebook.
        ItemCheckConRepetidor(
            "Reuniones",
            "pág.",
            estado.incluirReuniones,
            estado.paginasReuniones,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirReuniones = it)) },
            { onCustom(estado.copy(paginasReuniones = it)) }
        )
    }

    /**
     * Renders the advanced sections. Planners and Evaluations are key items (esLlave = true) whose
     * sub-options are shown only while the key is on. Each callback is remembered against onCustom
     * and the current estado, so it always copies the latest state. Hiding a group keeps the
     * sub-option flags in the state, but compilarPaginas ignores them while the key is off.
     */
    @Composable
    private fun seccionAvanzada(
        estado: EstadoAgendaBase.Primaria,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Primaria) -> Unit
    ) {
        // Cada callback recordado devuelve una copia del estado con el campo cambiado.
        val proyectosToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirProyectoAprendizaje = v)) } }
        // Counts learning-project moments within 1..4. Each moment becomes one page: a value of 3
        // compiles projects for moments 1, 2 and 3.
        val proyectosCantidad = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(proyectosPorAno = v)) } }
        // The "momen." prefix labels the counter in moments, not pages.
        ItemCheckConRepetidor(
            label = "Proyectos de Aprendizaje (P.A.)",
            prefijo = "momen.",
            isSelected = estado.incluirProyectoAprendizaje,
            cantidad = estado.proyectosPorAno,
            rangoCantidad = 1..4,
            colorTextoAlerta = colorTexto,
            colorBorde = colorBorde,
            colorTema = colorTema,
            onCheckedChange = proyectosToggle,
            onValChange = proyectosCantidad
        )

        // Key toggle. When it is off, the daily and monthly plans produce no pages even if their
        // own flags are on.
        val planificadoresToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanificadores = v)) } }
        ItemCheckSimple("Planificadores de Aula", estado.incluirPlanificadores, colorTexto, colorTema, esLlave = true, onCheckedChange = planificadoresToggle)
        // Sub-options are composed only while the key is on, so their remembered lambdas are
        // dropped while the key is off.
        if (estado.incluirPlanificadores) {
            // The 10dp start padding visually nests the sub-options under their key.
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                val planDiariaToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanDiaria = v)) } }
                val planDiariaPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasPlanDiaria = v)) } }
                // Allows 1..250 days. Each day is one page, and one cover precedes them, so 5 days
                // give 6 pages.
                ItemCheckConRepetidor("Planificación Diaria", "días", estado.incluirPlanDiaria, estado.paginasPlanDiaria, 1..250, colorTexto, colorBorde, colorTema, onCheckedChange = planDiariaToggle, onValChange = planDiariaPaginasFn)
                val planMensualToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirPlanMensual = v)) } }
                // In this form, only this toggle is offered for the weekly plan's sibling
                // sections. copiasPlanSemanal is changed here only by aplicarModalidad.
                ItemCheckSimple("Planificación Mensual", estado.incluirPlanMensual, colorTexto, colorTema, esLlave = false, onCheckedChange = planMensualToggle)
            }
        }

        Spacer(Modifier.height(8.dp))

        // Key toggle for evaluations. Pages require both this flag and
        // incluirEvalPrimariaLiterales.
        val evaluacionesToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEvaluaciones = v)) } }
        ItemCheckSimple("Evaluaciones", estado.incluirEvaluaciones, colorTexto, colorTema, esLlave = true, onCheckedChange = evaluacionesToggle)
        // Turning the key off hides the literal-evaluation option but does not clear its flag.
        if (estado.incluirEvaluaciones) {
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                val evalLiteralesToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEvalPrimariaLiterales = v)) } }
                val evalLiteralesCopiasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(copiasEvalPrimaria = v)) } }
                // Allows 1..50 copies of the evaluation record. Each copy is one page after a
                // single evaluation cover.
                ItemCheckConRepetidor("Evaluaciones Primaria (Literales)", "copias", estado.incluirEvalPrimariaLiterales, estado.copiasEvalPrimaria, 1..50, colorTexto, colorBorde, colorTema, onCheckedChange = evalLiteralesToggle, onValChange = evalLiteralesCopiasFn)
            }
        }

        // Appears in the advanced group, but its page is compiled early, right after the birthdays
        // page.
        val antropometricoToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirControlAntropometrico = v)) } }
        // Not a key item, so it has no nested options.
        ItemCheckSimple("Control Antropométrico (PAE)", estado.incluirControlAntropometrico, colorTexto, colorTema, esLlave = false, onCheckedChange = antropometricoToggle)

        Spacer(Modifier.height(8.dp))

        // A single toggle with no counter, producing one page that depends on the school year.
        val estadisticasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirEstadisticas = v)) } }
        ItemCheckSimple("Estadísticas Generales", estado.incluirEstadisticas, colorTexto, colorTema, onCheckedChange = estadisticasToggle)

        val asistenciasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirAsistencias = v)) } }
        val asistenciasGruposFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(gruposAsistencia = v)) } }
        // Allows 1..10 groups. Each group repeats the whole monthly attendance set for the school
        // year, so the page count grows by a full set per group.
        ItemCheckConRepetidor("Asistencias", "grup.", estado.incluirAsistencias, estado.gruposAsistencia, 1..10, colorTexto, colorBorde, colorTema, onCheckedChange = asistenciasToggle, onValChange = asistenciasGruposFn)

        val directoriosToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirDirectorios = v)) } }
        val directoriosPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasDirectorio = v)) } }
        // Allows 1..10 directory pages, each numbered from 1 upward.
        ItemCheckConRepetidor("Directorios", "pág.", estado.incluirDirectorios, estado.paginasDirectorio, 1..10, colorTexto, colorBorde, colorTema, onCheckedChange = directoriosToggle, onValChange = directoriosPaginasFn)

        val incidenciasToggle = remember(onCustom, estado) { { v: Boolean -> onCustom(estado.copy(incluirIncidencias = v)) } }
        val incidenciasPaginasFn = remember(onCustom, estado) { { v: Int -> onCustom(estado.copy(paginasIncidencias = v)) } }
        // Allows 1..10 incident pages. No modality sets this count, so it keeps whatever value the
        // user chose.
        ItemCheckConRepetidor("Incidencias", "pág.", estado.incluirIncidencias, estado.paginasIncidencias, 1..10, colorTexto, colorBorde, colorTema, onCheckedChange = incidenciasToggle, onValChange = incidenciasPaginasFn)
    }

    // --- LÓGICA DE MODALIDAD ---
    // Las modalidades conocidas fijan sus valores predefinidos; cualquier otra solo cambia el nombre.
    private fun aplicarModalidad(estado: EstadoAgendaBase.Primaria, nuevaModalidad: String): EstadoAgendaBase.Primaria {
        // Only counts and the name change: every include flag stays as it was. For example,
        // Extendida sets notes 5, meetings 4, daily plans 10, weekly copies 4, evaluation copies
        // 2, attendance groups 4, directory 4 and projects 3. Estándar uses 2, 2, 5, 2, 1, 2, 2
        // and 3. Individual sets all of these to 1.
        return when (nuevaModalidad) {
            "Individual" -> estado.copy(
                paginasNotas = 1, paginasReuniones = 1,
                paginasPlanDiaria = 1, copiasPlanSemanal = 1, copiasEvalPrimaria = 1, gruposAsistencia = 1,
                paginasDirectorio = 1, proyectosPorAno = 1,
                modalidadAgenda = "Individual"
            )
            "Extendida" -> estado.copy(
                paginasNotas = 5, paginasReuniones = 4,
                paginasPlanDiaria = 10, copiasPlanSemanal = 4, copiasEvalPrimaria = 2, gruposAsistencia = 4,
                paginasDirectorio = 4, proyectosPorAno = 3,
                modalidadAgenda = "Extendida"
            )
            "Estándar" -> estado.copy(
                paginasNotas = 2, paginasReuniones = 2,
                paginasPlanDiaria = 5, copiasPlanSemanal = 2, copiasEvalPrimaria = 1, gruposAsistencia = 2,
                paginasDirectorio = 2, proyectosPorAno = 3,
                modalidadAgenda = "Estándar"
            )
            else -> estado.copy(modalidadAgenda = nuevaModalidad)
        }
    }

    // ══════════════════════════════════════════════════════════════
    // COMPILACIÓN DE PÁGINAS
    // Orden del cuaderno: portada, recaudos, calendarios, proyectos, planificadores,
    // evaluaciones, estadística, asistencia, directorio, incidencias, reuniones, notas y cierre.
    override fun compilarPaginas(estado: EstadoAgendaBase.Primaria): List<PaginaAgenda> {
        // Canvas dimensions and base configuration are derived once and shared by every page
        // builder below.
        val lienzo = dimensionLienzo(estado)
        val cfg = construirConfigBaseDesdeEstado(estado)
        // Every page below comes from this manager. Each call takes the same lienzo and cfg.
        val am = AgendasManager
        val paginas = mutableListOf<PaginaAgenda>()

        // The cover is always first, regardless of any flags.
        paginas.add(am.construirPortada(lienzo, cfg, estado.tituloDocumento, estado.nivelGrado, estado.nombreDocente, estado.institucion, estado.anioEscolar))
        if (estado.incluirDatosPersonales) paginas.add(am.construirDatosPersonales(lienzo, cfg, estado.nombreDocente, estado.institucion, estado.nivelGrado))
        if (estado.incluirDiagnostico) paginas.add(am.construirDiagnosticoIntegral(lienzo, cfg, estado.nivelGrado))
        if (estado.incluirComiteAula) paginas.add(am.construirComiteAula(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirCalendario) paginas.add(am.construirCalendarioAnual(lienzo, cfg, estado.anioEscolar))
        // Uses addAll because the ephemerides builder returns a list of pages, not a single one.
        if (estado.incluirEfemerides) paginas.addAll(am.construirEfemerides(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirHorario) paginas.add(am.construirHorario(lienzo, cfg))
        if (estado.incluirCumpleanos) paginas.add(am.construirCumpleanos(lienzo, cfg))
        // Placed after birthdays, so this page precedes the learning projects.
        if (estado.incluirControlAntropometrico) paginas.add(am.construirControlAntropometrico(lienzo, cfg, estado.nivelGrado))
        // With proyectosPorAno set to 0, the range 1..0 is empty and no project pages are added.
        if (estado.incluirProyectoAprendizaje) {
            for (momento in 1..estado.proyectosPorAno) paginas.add(am.construirProyectoAprendizaje(lienzo, cfg, momento))
        }
        // The monthly, weekly and daily plans are read only inside this check. With the key off,
        // their flags and counts have no effect on the result.
        if (estado.incluirPlanificadores) {
            // The monthly programme builder returns several pages for the school year, so they are
            // added with addAll.
            if (estado.incluirPlanMensual) paginas.addAll(am.construirPaginasProgramacionMensual(lienzo, cfg, estado.anioEscolar, false))
            // One weekly cover, then for each copy from 1 to copiasPlanSemanal a page set numbered
            // by that copy. For example, 2 copies give the cover plus two sets.
            if (estado.incluirPlanSemanal) {
                paginas.add(am.construirPortadaProgramacionSemanal(lienzo, cfg))
                for (copia in 1..estado.copiasPlanSemanal) paginas.addAll(am.construirProgramacionSemanal(lienzo, cfg, copia))
            }
            // One daily cover, then paginasPlanDiaria identical pages. Extendida's 10 gives 11
            // pages in this section.
            if (estado.incluirPlanDiaria) {
                paginas.add(am.construirPortadaProgramacionDiaria(lienzo, cfg))
                repeat(estado.paginasPlanDiaria) { paginas.add(am.construirPlanificacionDiaria(lienzo, cfg)) }
            }
        }
        // Needs both flags. A literal-evaluation flag left on under a disabled key yields nothing.
        if (estado.incluirEvaluaciones && estado.incluirEvalPrimariaLiterales) {
            paginas.add(am.construirPortadaEvaluacion(lienzo, cfg))
            // Cover plus copiasEvalPrimaria records. With Extendida's 2 copies, that is 3 pages.
            repeat(estado.copiasEvalPrimaria) { paginas.add(am.construirRegistroEvaluacion(lienzo, cfg)) }
        }
        // One statistics page built for the school year.
        if (estado.incluirEstadisticas) paginas.add(am.construirEstadisticasPrimaria(lienzo, cfg, estado.anioEscolar))
        // One attendance cover, then the full monthly set repeated once per group. With 4 groups,
        // that is the cover plus four complete monthly sets.
        if (estado.incluirAsistencias) {
            paginas.add(am.construirPortadaRegistroAsistencia(lienzo, cfg))
            repeat(estado.gruposAsistencia) { paginas.addAll(am.construirPaginasAsistenciaMensual(lienzo, cfg, estado.anioEscolar, null)) }
        }
        if (estado.incluirDirectorios) {
            // Directory, incidents, meetings and notes each pass the running index n, so their
            // pages are numbered from 1.
            for (n in 1..estado.paginasDirectorio) paginas.add(am.construirDirectorio(lienzo, cfg, n))
        }
        if (estado.incluirIncidencias) {
            for (n in 1..estado.paginasIncidencias) paginas.add(am.construirIncidencias(lienzo, cfg, n))
        }
        if (estado.incluirReuniones) {
            for (n in 1..estado.paginasReuniones) paginas.add(am.construirReuniones(lienzo, cfg, n))
        }
        // Notes come last among the optional sections, just before the fixed closing pages.
        if (estado.incluirNotas) {
            for (n in 1..estado.paginasNotas) paginas.add(am.construirHojaNotas(lienzo, cfg, n))
        }
        // The final page and back cover are always appended. With every toggle off, the result is
        // exactly three pages: cover, final page and back cover.
        paginas.add(am.construirPaginaFinal(lienzo, cfg))
        paginas.add(am.construirContraportada(lienzo, cfg))
        // A new mutable list is returned on each call, typed as the read-only List interface.
        return paginas
    }
}
