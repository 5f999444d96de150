/*
 * Builds the teacher agenda for initial education and integrated classrooms. It is a MotorAgenda
 * over EstadoAgendaBase.Inicial that supplies a fresh state, draws a Compose form that edits it,
 * and turns a finished state into an ordered list of PaginaAgenda. The form never changes the
 * state in place: each button, checkbox, counter and text field drawn here builds a changed copy
 * and hands it to onEstadoActualizado, so the caller owns the state and the form shows whatever it
 * receives on the next composition. The model and volume buttons go through
 * aplicarModeloPedagogico and aplicarModalidadVolumen, which rewrite many fields in one copy,
 * while the other controls change one field each. compilarPaginas reads the same flags and counts
 * and calls AgendasManager builders, and a parent flag gates each group of child pages just as it
 * gates the child controls in the form.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.calcularAnioEscolarActualKMP
import com.solnorio.obtatec.estiloPantonLight

/**
 * Holds no mutable fields. Every value lives in the EstadoAgendaBase.Inicial passed to each
 * method, so the engine's output depends only on that state and on the helpers it calls.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    override val idMotor      = "agenda_docente_inicial"
    /**
     * Constant heading text. It stays the same whichever ModeloAgendaInicial the state holds.
     */
    override val tituloVisual = "AGENDA DOCENTE (INICIAL / AULA INTEGRADA)"
    override val tipo         = TipoAgenda.DOCENTE_INICIAL

    // -------------------------------------------------------------------------
    // FACTORY
    // -------------------------------------------------------------------------

    override fun crearEstadoInicial() = EstadoAgendaBase.Inicial()

    // -------------------------------------------------------------------------
    // UI — Formulario completo para Educación Inicial
    // -------------------------------------------------------------------------

    @Composable
    override fun FormularioCampos(
        estado:                 EstadoAgendaBase.Inicial,
        colorTexto:             Color,
        colorTarjeta:           Color,
        colorBorde:             Color,
        colorTema:              Color,
        pantonBlackCaps:        FontFamily,
        bloquearOtrosAnios:     Boolean,
        onEstadoActualizado:    (EstadoAgendaBase.Inicial) -> Unit,
    ) {
        // remember has no key, so the value is computed once while this form stays in the
        // composition and is not recomputed on later recompositions.
        val anioActualKMP = remember { calcularAnioEscolarActualKMP() }
        // Keyed on the lock flag, so the list is rebuilt when the flag flips. When unlocked it is
        // the fixed list of four periods, whatever anioActualKMP returns.
        val periodosDisponibles = remember(bloquearOtrosAnios) {
            if (bloquearOtrosAnios) listOf(anioActualKMP)
            else listOf("2026-2027", "2027-2028", "2028-2029", "2029-2030")
        }
        // Open or closed state of the year menu. The trailing arrow icon, the field's click
        // handler, the DropdownMenu and its items all share it. It is UI state only and is never
        // written into the estado.
        val expandidoAnio = remember { mutableStateOf(false) }

        // Runs again whenever the lock flag, the current school year or the state's anioEscolar
        // changes.
        LaunchedEffect(bloquearOtrosAnios, anioActualKMP, estado.anioEscolar) {
            // The helper receives the current estado and the update callback, so any state it
            // emits reaches the caller by the same route as the user's edits.
            agendaDocenteInicialBloqueoAnios(bloquearOtrosAnios, estado, anioActualKMP, onEstadoActualizado)
        }

        // A plain forwarder to onEstadoActualizado. It is handed to the three collapsible-section
        // helpers as their only way to publish a changed state.
        val onCustom: (EstadoAgendaBase.Inicial) -> Unit = { nuevoEstado ->
            onEstadoActualizado(nuevoEstado)
        }

        // The sections stack from top to bottom: model selector, volume selector, template
        // carousel, main information fields, and then the three collapsible groups.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

            // ── SELECTOR DE MODELO ──────────────────────────────────────────────
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(colorTarjeta)
                    .border(1.5f.dp, colorTema.copy(alpha = 0.55f), RoundedCornerShape(14.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    "MODELO DE AGENDA (INICIAL / ESPECIAL)",
                    color = colorTema, fontSize = 10.5.sp,
                    fontFamily = pantonBlackCaps, letterSpacing = 0.5.sp
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Draws one button of equal weight for each ModeloAgendaInicial entry, in
                    // declaration order. A new enum value therefore gets a button here without
                    // further changes, but aplicarModeloPedagogico must also handle it.
                    ModeloAgendaInicial.entries.forEach { modelo ->
                        val seleccionado = estado.modeloInicial == modelo
                        Column(
                            modifier = Modifier.weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (seleccionado) colorTema.copy(alpha = 0.16f) else Color.Transparent)
                                .border(
                                    if (seleccionado) 1.5f.dp else 1.dp,
                                    if (seleccionado) colorTema else colorBorde,
                                    RoundedCornerShape(10.dp)
                                )
                                .clickable {
                                    // A click on the model that is already selected still runs
                                    // this handler. It reapplies that model's preset and undoes
                                    // any flags the user changed by hand since then.
                                    ReproductorSonidos.reproducirClick()
                                    // The whole preset goes out in a single copy, so one update
                                    // replaces the title when it is a stock title, replaces
                                    // nivelGrado, and sets many include flags together.
                                    onEstadoActualizado(aplicarModeloPedagogico(estado, modelo))
                                }
                                .padding(horizontal = 6.dp, vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // Only the selected model shows the check icon and spacer, which
                                // moves its label 16 dp to the right (12 dp icon plus 4 dp
                                // spacer).
                                if (seleccionado) {
                                    Icon(
                                        Icons.Default.CheckCircle,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = colorTema
                                    )
                                    Spacer(Modifier.width(4.dp))
                                }
                                Text(
                                    modelo.tituloCorto,
                                    color     = if (seleccionado) colorTema else colorTexto.copy(alpha = 0.75f),
                                    fontSize  = 9.sp,
                                    fontFamily = pantonBlackCaps,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Spacer(Modifier.height(2.dp))
                            // The subtitle is limited to two lines, and longer text is cut off.
                            Text(
                                modelo.subtitulo,
                                color    = colorTexto.copy(alpha = 0.55f),
                                fontSize = 8.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                                style    = estiloPantonLight
                            )
                        }
                    }
                }
            }

            // Selector de modalidad de volumen
            Text(
                "VOLUMEN DE PÁGINAS",
                color = colorTema, fontSize = 10.sp,
                fontFamily = pantonBlackCaps, letterSpacing = 0.5.sp
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These labels also serve as the values stored in modalidadAgenda. The highlight
                // test ignores case, so a stored "estándar" still lights the Estándar button.
                listOf("Individual", "Estándar", "Extendida").forEach { modalidad ->
                    val activo = estado.modalidadAgenda.equals(modalidad, ignoreCase = true)
                    Box(
                        modifier = Modifier.weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (activo) colorTema.copy(alpha = 0.15f) else Color.Transparent)
                            .border(1.dp, if (activo) colorTema else colorBorde, RoundedCornerShape(8.dp))
                            .clickable {
                                ReproductorSonidos.reproducirClick()
                                // Passes the exact label, so it always hits one of the three named
                                // branches of aplicarModalidadVolumen. Clicking the active
                                // modality again resets all counters to its preset.
                                onEstadoActualizado(aplicarModalidadVolumen(estado, modalidad))
                            }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Only the displayed label is upper-cased. The value stored in the state
                        // keeps the label's original case.
                        Text(
                            modalidad.uppercase(),
                            color      = if (activo) colorTema else colorTexto.copy(alpha = 0.7f),
                            fontSize   = 10.sp,
                            fontFamily = pantonBlackCaps
                        )
                    }
                }
            }

            // The carousel works with the base state type. The type check drops any returned state
            // that is not Inicial, so only this engine's state type reaches onEstadoActualizado.
            CarruselPlantillasAgenda(
                estado           = estado,
                colorTema        = colorTema,
                colorTarjeta     = colorTarjeta,
                colorBorde       = colorBorde,
                colorTexto       = colorTexto,
                pantonBlackCaps  = pantonBlackCaps,
                onEstadoActualizado = { est -> if (est is EstadoAgendaBase.Inicial) onEstadoActualizado(est) }
            )

            Spacer(Modifier.height(4.dp))

            // ── INFORMACIÓN PRINCIPAL ───────────────────────────────────────────
            Text(
                "INFORMACIÓN PRINCIPAL",
                color = colorTema, fontSize = 11.sp,
                fontFamily = pantonBlackCaps, letterSpacing = 1.sp
            )

            // Each text callback copies the estado from this composition with the new text and
            // emits it.
            InputPremiumAgenda(
                "Tipo / Título de Agenda", estado.tituloDocumento,
                { onEstadoActualizado(estado.copy(tituloDocumento = it)) },
                "Ej: AGENDA AULA INTEGRADA / PREESCOLAR",
                colorTema, colorTexto, pantonBlackCaps
            )
            InputPremiumAgenda(
                "Nombre del Docente / Especialista", estado.nombreDocente,
                { onEstadoActualizado(estado.copy(nombreDocente = it)) },
                "Ej: Prof. María Gómez",
                colorTema, colorTexto, pantonBlackCaps
            )

            // Year and level share one row with equal weights.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // When years are unlocked, the field is read-only and a tap opens the menu, so
                    // the year can only come from periodosDisponibles. When locked, no click
                    // handler is set and no menu is drawn.
                    InputPremiumAgenda(
                        "Año Escolar", estado.anioEscolar,
                        colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps,
                        soloLectura = !bloquearOtrosAnios,
                        trailingIcon = { contenidoSelectorAnio(bloquearOtrosAnios, colorTexto, colorTema, expandidoAnio) },
                        onClickExtra = if (!bloquearOtrosAnios) { { expandidoAnio.value = true } } else { null }
                    )
                    // This branch is the only place that draws the menu. In the locked case
                    // nothing in this form sets expandidoAnio to true.
                    if (!bloquearOtrosAnios) {
                        DropdownMenu(
                            expanded = expandidoAnio.value,
                            onDismissRequest = { expandidoAnio.value = false },
                            modifier = Modifier
                                .background(colorTarjeta)
                                .border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                        ) {
                            // DropdownMenu runs its content lambda in a ColumnScope. That scope is
                            // passed explicitly as this so the helper can build items inside it.
                            contenidoMenuAnios(this, periodosDisponibles, estado, onEstadoActualizado, colorTema, colorTexto, pantonBlackCaps, expandidoAnio)
                        }
                    }
                }
                // This is free text. Switching models in aplicarModeloPedagogico replaces whatever
                // was typed here with the model's nivelDefault.
                InputPremiumAgenda(
                    "Nivel / Modalidad", estado.nivelGrado,
                    { onEstadoActualizado(estado.copy(nivelGrado = it)) },
                    "Ej: Preescolar / Aula Integrada",
                    colorTema, colorTexto, pantonBlackCaps,
                    modifier = Modifier.weight(1f)
                )
            }

            // The institution name is used by the cover and by the personal-data page that
            // compilarPaginas builds.
            InputPremiumAgenda(
                "Nombre de la Institución / CEI", estado.institucion,
                { onEstadoActualizado(estado.copy(institucion = it)) },
                "Ej: C.E.I. Simoncito",
                colorTema, colorTexto, pantonBlackCaps
            )

            // The matrices group below gets expandidoInicial = true for every model except
            // PREESCOLAR_REGULAR, which is the model whose preset turns four of the area matrices
            // off. The two groups after it get false.
            Spacer(Modifier.height(4.dp))

            // ── MATRICES CHECKMARK (40 ALUMNOS) ─────────────────────────────────
            GrupoDesplegable(
                titulo          = "MATRICES CHECKMARK (40 ALUMNOS)",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoInicial = estado.modeloInicial != ModeloAgendaInicial.PREESCOLAR_REGULAR
            ) { contenidoMatrices(estado, colorTexto, colorBorde, colorTema, onCustom) }

            // ── PLANIFICACIÓN Y EVALUACIÓN POR MOMENTO ───────────────────────────
            GrupoDesplegable(
                titulo          = "PLANIFICACIÓN Y EVALUACIÓN POR MOMENTO",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoInicial = false
            ) { contenidoPlanificacion(estado, colorTexto, colorBorde, colorTema, onCustom) }

            // ── CONTENIDO BÁSICO Y RECAUDOS ──────────────────────────────────────
            GrupoDesplegable(
                titulo          = "CONTENIDO BÁSICO Y RECAUDOS",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoInicial = false
            ) { contenidoRecaudos(estado, colorTexto, colorTema, onCustom, colorBorde) }
        }
    }

    /**
     * Draws the checklist-matrix toggle with its copy counter from 1 to 5 and, under it, the five
     * area toggles. Each callback copies the estado from this composition with one field changed.
     * In compilarPaginas a copy repeats the whole selected set. For example, 2 copies with only
     * writing and reading on give four pages: writing, reading, writing, reading.
     */
    @Composable
    private fun contenidoMatrices(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Inicial) -> Unit
    ) {
        ItemCheckConRepetidor(
            "Incluir Matrices de Cotejo (40 Alumnos)", "juegos", estado.incluirMatricesCheckmark, estado.copiasMatricesCheckmark, 1..5,
            colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirMatricesCheckmark = it)) }, { onCustom(estado.copy(copiasMatricesCheckmark = it)) }
        )
        // The individual matrices are only offered once the checklist matrices are enabled
        if (estado.incluirMatricesCheckmark) {
            // Hiding the area toggles does not clear their flags. They keep their values, show up
            // unchanged when the parent is turned on again, and compilarPaginas ignores them while
            // the parent is off.
            Column(modifier = Modifier.padding(start = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ItemCheckSimple("1. Diagnóstico General / Médico (TDA, TDAH, TEA, Retardo/Retraso...)", estado.incluirMatrizDiagnosticoMedico, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizDiagnosticoMedico = it)) }
                ItemCheckSimple("2. Evaluación de Escritura (Cursiva, Scrip, Trazo, Omite, Aglutina...)", estado.incluirMatrizEscritura, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizEscritura = it)) }
                ItemCheckSimple("3. Evaluación de Lectura (Fluida, Silábica, Sonidos, Pausas, Tono...)", estado.incluirMatrizLectura, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizLectura = it)) }
                ItemCheckSimple("4. Evaluación de Matemáticas (Cantidad, Series, Sumas, Restas, Mult...)", estado.incluirMatrizMatematicas, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizMatematicas = it)) }
                ItemCheckSimple("5. Psicomotricidad y Pre-Escritura Inicial (Pinza, Esquema, Lateralidad...)", estado.incluirMatrizPsicomotricidad, colorTexto, colorTema) { onCustom(estado.copy(incluirMatrizPsicomotricidad = it)) }
            }
        }
    }

    // =========================================================================
    // FORMULARIO DE CAMPOS DEL NIVEL INICIAL
    // =========================================================================
    @Composable
    private fun contenidoPlanificacion(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorBorde: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Inicial) -> Unit
    ) {

        // =====================================================================
        // BLOQUE A: DIAGNÓSTICO
        // =====================================================================
        ItemCheckConRepetidor(
            label = "Evaluación Diagnóstica por cada Momento",
            prefijo = "momen.",
            isSelected = estado.incluirDiagnosticoMomentos,
            cantidad = estado.momentosDiagnostico,
            rangoCantidad = 1..3,
            colorTextoAlerta = colorTexto,
            colorBorde = colorBorde,
            colorTema,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirDiagnosticoMomentos = bool)) },
            onValChange = { temo -> onCustom(estado.copy(momentosDiagnostico = temo)) }
        )

        // =====================================================================
        // BLOQUE B: PROYECTOS DE APRENDIZAJE
        // =====================================================================
        ItemCheckConRepetidor(
            label = "Proyectos de Aprendizaje (P.A.) / Plan Especial",
            prefijo = "momen.",
            isSelected = estado.incluirProyectoAprendizaje,
            cantidad = estado.proyectosPorAno,
            rangoCantidad = 1..4,
            colorTextoAlerta = colorTexto,
            colorBorde = colorBorde,
            colorTema,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirProyectoAprendizaje = bool)) },
            onValChange = { temo -> onCustom(estado.copy(proyectosPorAno = temo)) }
        )

        // =====================================================================
        // BLOQUE C: PLANIFICADORES (PADRE CON ÁRBOL DE SUBITEMS)
        // =====================================================================
        ItemCheckSimple(
            label = "Planificadores de Aula",
            isSelected = estado.incluirPlanificadores,
            colorTexto,
            colorTema,
            esLlave = true,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanificadores = bool)) }
        )

        // Abanico condicional identado de planificadores
        if (estado.incluirPlanificadores) {
            // These four plans are drawn only under the parent toggle. They keep their flags while
            // hidden, and compilarPaginas skips all of them while incluirPlanificadores is false.
            // The weekly and daily plans each get one cover page before their pages, so
            // paginasPlanDiaria = 5 gives six daily pages in all.
            Column(
                modifier = Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // PLAN MENSUAL
                ItemCheckSimple(
                    label = "Planificación Mensual (12 Meses)",
                    isSelected = estado.incluirPlanMensual,
                    colorTexto, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanMensual = bool)) }
                )

                // PLAN SEMANAL CON COPIAS
                ItemCheckConRepetidor(
                    label = "Planificación Semanal",
                    prefijo = "sem.",
                    isSelected = estado.incluirPlanSemanal,
                    cantidad = estado.copiasPlanSemanal,
                    rangoCantidad = 1..45,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanSemanal = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(copiasPlanSemanal = temo)) }
                )

                // PLAN POR ESPACIOS
                ItemCheckConRepetidor(
                    label = "Planificación por Espacios (Expresar, Armar, Representar, Experimentar)",
                    prefijo = "pág.",
                    isSelected = estado.incluirPlanEspaciosInicial,
                    cantidad = estado.paginasPlanEspacios,
                    rangoCantidad = 1..60,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanEspaciosInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasPlanEspacios = temo)) }
                )

                // PLAN DIARIA
                ItemCheckConRepetidor(
                    label = "Planificación Diaria Específica (Inicial / Aula Integrada)",
                    prefijo = "días",
                    isSelected = estado.incluirPlanDiariaInicial,
                    cantidad = estado.paginasPlanDiaria,
                    rangoCantidad = 1..200,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirPlanDiariaInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasPlanDiaria = temo)) }
                )
            }
        }

        // Separates the planners tree from the observation-instruments tree.
        Spacer(Modifier.height(6.dp))

        // =====================================================================
        // BLOQUE D: EVALUACIONES E INDICADORES (PADRE CON ÁRBOL DE SUBITEMS)
        // =====================================================================
        ItemCheckSimple(
            label = "Instrumentos de Observación y Seguimiento",
            isSelected = estado.incluirEvaluaciones,
            colorTexto,
            colorTema,
            esLlave = true,
            onCheckedChange = { bool -> onCustom(estado.copy(incluirEvaluaciones = bool)) }
        )

        // Abanico condicional identado de evaluaciones
        if (estado.incluirEvaluaciones) {
            // Uses the same parent-gated pattern as the planners: the children are hidden, and
            // skipped at compile time, while incluirEvaluaciones is false. The indicator table
            // repeats identical builder calls. Observation and special follow-up pages are
            // numbered from 1, so paginasObservacion = 3 builds pages 1, 2 and 3.
            Column(
                modifier = Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // TABLA DE INDICADORES
                ItemCheckConRepetidor(
                    label = "Tabla de Indicadores Preescolar (I / EP / C - 40 Alumnos)",
                    prefijo = "copias",
                    isSelected = estado.incluirTablaIndicadoresInicial,
                    cantidad = estado.copiasTablaIndicadores,
                    rangoCantidad = 1..30,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirTablaIndicadoresInicial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(copiasTablaIndicadores = temo)) }
                )

                // REGISTROS FOCALIZADOS/NO FOCALIZADOS
                ItemCheckConRepetidor(
                    label = "Registros de Observación Focalizados y No Focalizados",
                    prefijo = "pág.",
                    isSelected = estado.incluirRegistrosObservacion,
                    cantidad = estado.paginasObservacion,
                    rangoCantidad = 1..40,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirRegistrosObservacion = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasObservacion = temo)) }
                )

                // FICHA INDIVIDUALIZADA
                ItemCheckConRepetidor(
                    label = "Ficha de Atención Individualizada / Casos NEE (Aula Integrada)",
                    prefijo = "pág.",
                    isSelected = estado.incluirFichaSeguimientoEspecial,
                    cantidad = estado.paginasSeguimientoEspecial,
                    rangoCantidad = 1..30,
                    colorTexto, colorBorde, colorTema,
                    onCheckedChange = { bool -> onCustom(estado.copy(incluirFichaSeguimientoEspecial = bool)) },
                    onValChange = { temo -> onCustom(estado.copy(paginasSeguimientoEspecial = temo)) }
                )
            }
        }
    }

    // Each toggle or counter hands onCustom a copy of the state with only that field changed.
    @Composable
    private fun contenidoRecaudos(
        estado: EstadoAgendaBase.Inicial,
        colorTexto: Color,
        colorTema: Color,
        onCustom: (EstadoAgendaBase.Inicial) -> Unit,
        colorBorde: Color
    ) {
        // Of the ten plain toggles in this section, eight each add one page in compilarPaginas.
        // Efemérides adds the list its builder returns, and statistics adds no page of its own.
        ItemCheckSimple("Datos Personales e Institucionales", estado.incluirDatosPersonales, colorTexto, colorTema) {
            onCustom(estado.copy(incluirDatosPersonales = it))
        }
        ItemCheckSimple("Diagnóstico Integral del Grupo (Fase Inicial)", estado.incluirDiagnosticoIntegral, colorTexto, colorTema) {
            onCustom(estado.copy(incluirDiagnosticoIntegral = it))
        }
        ItemCheckSimple("Vocerías / Comité de Aula", estado.incluirComiteAula, colorTexto, colorTema) {
            onCustom(estado.copy(incluirComiteAula = it))
        }
        ItemCheckSimple("Calendario Escolar Anual", estado.incluirCalendario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCalendario = it))
        }
        ItemCheckSimple("Efemérides Escolares (2 Páginas)", estado.incluirEfemerides, colorTexto, colorTema) {
            onCustom(estado.copy(incluirEfemerides = it))
        }
        ItemCheckSimple("Rutina Diaria de Educación Inicial (Momentos de la Jornada)", estado.incluirRutinaDiariaInicial, colorTexto, colorTema) {
            onCustom(estado.copy(incluirRutinaDiariaInicial = it))
        }
        ItemCheckSimple("Horario Semanal de Actividades / Atención", estado.incluirHorario, colorTexto, colorTema) {
            onCustom(estado.copy(incluirHorario = it))
        }
        ItemCheckSimple("Calendario de Cumpleaños", estado.incluirCumpleanos, colorTexto, colorTema) {
            onCustom(estado.copy(incluirCumpleanos = it))
        }
        ItemCheckSimple(
            "Control Antropométrico Trimestral (Peso, Talla y Nutrición - 40 Alumnos)",
            estado.incluirControlAntropometrico,
            colorTexto,
            colorTema
        ) {
            onCustom(estado.copy(incluirControlAntropometrico = it))
        }
        // incluirEstadisticas reaches the output only as an argument of the monthly planning
        // builder. It therefore has an effect only when planners and the monthly plan are both on.
        ItemCheckSimple("Estadísticas de Matrícula y Rendimiento", estado.incluirEstadisticas, colorTexto, colorTema) {
            onCustom(estado.copy(incluirEstadisticas = it))
        }
        // gruposAsistencia counts repetitions of the full monthly attendance set, all placed after
        // one shared attendance cover. For example, 2 groups give the cover followed by two full
        // sets.
        ItemCheckConRepetidor(
            "Asistencia Mensual (40 Alumnos)",
            "grup.",
            estado.incluirAsistencias,
            estado.gruposAsistencia,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirAsistencias = it)) },
            { onCustom(estado.copy(gruposAsistencia = it)) }
        )
        // This counter and the next three are page counts. compilarPaginas numbers their pages
        // from 1 up to the count and passes each number to its builder.
        ItemCheckConRepetidor(
            "Directorio de Estudiantes y Representantes",
            "pág.",
            estado.incluirDirectorios,
            estado.paginasDirectorio,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirDirectorios = it)) },
            { onCustom(estado.copy(paginasDirectorio = it)) }
        )
        ItemCheckConRepetidor(
            "Actas de Incidencias y Compromisos",
            "pág.",
            estado.incluirIncidencias,
            estado.paginasIncidencias,
            1..10,
            colorTexto,
            colorBorde,
            colorTema,
            { onCustom(estado.copy(incluirIncidencias = it)) },
            { onCustom(estado.copy(paginasIncidencias = it)) }
        )
        ItemCheckConRepetidor(
            "Reuniones de Representantes y Consejos",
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
        // Notes allow up to 100 pages, the widest range in this section. The presets set it to 1,
        // 2 or 5.
        ItemCheckConRepetidor(
            "Hojas de Notas y Apuntes",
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
    }

    // Switches the pedagogical model. The cover title is replaced by the model's default only
    // when the current title is still one of the stock titles.
    private fun aplicarModeloPedagogico(
        actual: EstadoAgendaBase.Inicial,
        nuevoModelo: ModeloAgendaInicial
    ): EstadoAgendaBase.Inicial {
        // The check runs against the upper-cased title. "Agenda Preescolar" counts as a stock
        // title and is replaced by the new model's cover title, while a custom title such as
        // "Agenda Sala 3" is kept as typed.
        val titulosPorDefecto = setOf(
            "AGENDA DOCENTE",
            "AGENDA PREESCOLAR",
            "AGENDA AULA INTEGRADA",
            "AGENDA DOCENTE INICIAL"
        )
        val nuevoTitulo = if (titulosPorDefecto.contains(actual.tituloDocumento.uppercase())) {
            nuevoModelo.tituloPortadaDefault
        } else {
            actual.tituloDocumento
        }
        // This when has no else, so a new ModeloAgendaInicial value will not compile until it gets
        // a branch. The monthly and weekly plans are not set in any branch and keep their current values.
        return when (nuevoModelo) {
            // Preschool only: the four classroom matrices and the NEE record are turned off.
            ModeloAgendaInicial.PREESCOLAR_REGULAR -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloInicial = nuevoModelo,
                nivelGrado = nuevoModelo.nivelDefault,
                incluirRutinaDiariaInicial = true,
                incluirDiagnosticoMomentos = true,
                incluirMatrizDiagnosticoMedico = false,
                incluirMatrizEscritura = false,
                incluirMatrizLectura = false,
                incluirMatrizMatematicas = false,
                incluirMatrizPsicomotricidad = true,
                incluirProyectoAprendizaje = true,
                incluirPlanEspaciosInicial = true,
                incluirPlanDiariaInicial = true,
                incluirTablaIndicadoresInicial = true,
                incluirRegistrosObservacion = true,
                incluirFichaSeguimientoEspecial = false
            )
            // Integrated classroom: the daily routine, the learning-spaces plan and the preschool
            // indicator table are turned off.
            ModeloAgendaInicial.AULA_INTEGRADA -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloInicial = nuevoModelo,
                nivelGrado = nuevoModelo.nivelDefault,
                incluirRutinaDiariaInicial = false,
                incluirDiagnosticoMomentos = true,
                incluirMatrizDiagnosticoMedico = true,
                incluirMatrizEscritura = true,
                incluirMatrizLectura = true,
                incluirMatrizMatematicas = true,
                incluirMatrizPsicomotricidad = true,
                incluirProyectoAprendizaje = true,
                incluirPlanEspaciosInicial = false,
                incluirPlanDiariaInicial = true,
                incluirTablaIndicadoresInicial = false,
                incluirRegistrosObservacion = true,
                incluirFichaSeguimientoEspecial = true
            )
            // Both modes: every flag this when sets is turned on. No branch sets
            // incluirMatricesCheckmark, incluirPlanificadores or incluirEvaluaciones, so the
            // matrix, plan and instrument flags set here only change the output when those parent
            // flags are already on. nivelGrado is always replaced, even when the user typed it.
            ModeloAgendaInicial.INTEGRAL_AMBOS -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloInicial = nuevoModelo,
                nivelGrado = nuevoModelo.nivelDefault,
                incluirRutinaDiariaInicial = true,
                incluirDiagnosticoMomentos = true,
                incluirMatrizDiagnosticoMedico = true,
                incluirMatrizEscritura = true,
                incluirMatrizLectura = true,
                incluirMatrizMatematicas = true,
                incluirMatrizPsicomotricidad = true,
                incluirProyectoAprendizaje = true,
                incluirPlanEspaciosInicial = true,
                incluirPlanDiariaInicial = true,
                incluirTablaIndicadoresInicial = true,
                incluirRegistrosObservacion = true,
                incluirFichaSeguimientoEspecial = true
            )
        }
    }

    // Sets the volume modality and, for the known modalities, the matching copy counts.
    private fun aplicarModalidadVolumen(
        actual: EstadoAgendaBase.Inicial,
        nuevaModalidad: String
    ): EstadoAgendaBase.Inicial {
        // The match is exact and case-sensitive. Each named preset overwrites the same fourteen
        // counters, including values set by hand: Extendida sets paginasNotas to 5, and choosing
        // Individual afterwards sets it back to 1. Every preset value falls inside the matching
        // counter range in the form. Include flags are left alone, so a preset also changes the
        // counts of hidden sections.
        return when (nuevaModalidad) {
            "Estándar" -> actual.copy(
                modalidadAgenda = "Estándar",
                copiasMatricesCheckmark = 1,
                momentosDiagnostico = 3,
                proyectosPorAno = 3,
                copiasPlanSemanal = 1,
                paginasPlanEspacios = 1,
                paginasPlanDiaria = 1,
                copiasTablaIndicadores = 2,
                paginasObservacion = 2,
                paginasSeguimientoEspecial = 2,
                gruposAsistencia = 1,
                paginasDirectorio = 1,
                paginasIncidencias = 2,
                paginasReuniones = 2,
                paginasNotas = 2
            )
            "Extendida" -> actual.copy(
                modalidadAgenda = "Extendida",
                copiasMatricesCheckmark = 2,
                momentosDiagnostico = 3,
                proyectosPorAno = 3,
                copiasPlanSemanal = 2,
                paginasPlanEspacios = 2,
                paginasPlanDiaria = 2,
                copiasTablaIndicadores = 4,
                paginasObservacion = 4,
                paginasSeguimientoEspecial = 4,
                gruposAsistencia = 2,
                paginasDirectorio = 2,
                paginasIncidencias = 4,
                paginasReuniones = 4,
                paginasNotas = 5
            )
            "Individual" -> actual.copy(
                modalidadAgenda = "Individual",
                copiasMatricesCheckmark = 1,
                momentosDiagnostico = 1,
                proyectosPorAno = 1,
                copiasPlanSemanal = 1,
                paginasPlanEspacios = 1,
                paginasPlanDiaria = 1,
                copiasTablaIndicadores = 1,
                paginasObservacion = 1,
                paginasSeguimientoEspecial = 1,
                gruposAsistencia = 1,
                paginasDirectorio = 1,
                paginasIncidencias = 1,
                paginasReuniones = 1,
                paginasNotas = 1
            )
            // Unknown modalities only change the name and keep the current copy counts.
            else -> actual.copy(modalidadAgenda = nuevaModalidad)
        }
    }

    // Sufijo del campo de año: candado atenuado si el año está fijado; si no, flecha de la lista.
    @Composable
    private fun contenidoSelectorAnio(
        bloquearOtrosAnios: Boolean,
        colorTexto: Color,
        colorTema: Color,
        expandidoAnio: MutableState<Boolean>
    ) {
        // Picks the trailing icon from the lock flag. While unlocked, the arrow follows
        // expandidoAnio and points up while the menu is open.
        if (bloquearOtrosAnios) {
            Icon(Icons.Default.Lock, contentDescription = "Año escolar fijado", modifier = Modifier.size(17.dp), tint = colorTexto.copy(alpha = 0.3f))
        } else {
            Icon(
                if (expandidoAnio.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = "Desplegar años",
                tint = colorTema
            )
        }
    }

    // Opciones del menú de años; la opción activa se resalta con el color del tema.
    @Composable
    private fun contenidoMenuAnios(
        scope: ColumnScope,
        periodosDisponibles: List<String>,
        estado: EstadoAgendaBase.Inicial,
        onEstadoActualizado: (EstadoAgendaBase.Inicial) -> Unit,
        colorTema: Color,
        colorTexto: Color,
        pantonBlackCaps: FontFamily,
        expandidoAnio: MutableState<Boolean>
    ) = with(scope) {
        // Builds one item per available period. A click emits a copy with that year even when it
        // is already the selected one, then closes the menu.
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
                onClick = {
                    ReproductorSonidos.reproducirClick()
                    onEstadoActualizado(estado.copy(anioEscolar = anio))
                    expandidoAnio.value = false
                }
            )
        }
    }

    // ══════════════════════════════════════════════════════════════
    // COMPILACIÓN DE PÁGINAS
    // Sigue el orden de los bloques del estado: comunes (B1-B8), antropométrico y estadística (B9),
    // matrices (B10), diagnósticos por momento (B11/B12), proyectos (B13), planificadores (B14-B18),
    // instrumentos de evaluación (B19) y operativos (B20-B23), y cierra con licencia y contraportada.
    override fun compilarPaginas(estado: EstadoAgendaBase.Inicial): List<PaginaAgenda> {
        // The canvas size and base configuration are derived once from the state and shared by
        // every builder call below, so all pages use the same settings.
        val lienzo = dimensionLienzo(estado)
        val cfg = construirConfigBaseDesdeEstado(estado)
        val am = AgendasManager
        // The model reaches only the builders for the daily routine, the per-moment diagnostics
        // and the daily plan pages. No other builder in this method receives it.
        val modelo = estado.modeloInicial
        val paginas = mutableListOf<PaginaAgenda>()

        // The cover is added without any flag check. With every flag off, the result is exactly
        // three pages: the cover, the final page and the back cover.
        paginas.add(am.construirPortada(lienzo, cfg, estado.tituloDocumento, estado.nivelGrado, estado.nombreDocente, estado.institucion, estado.anioEscolar))
        if (estado.incluirDatosPersonales) paginas.add(am.construirDatosPersonales(lienzo, cfg, estado.nombreDocente, estado.institucion, estado.nivelGrado))
        if (estado.incluirDiagnosticoIntegral) paginas.add(am.construirDiagnosticoIntegral(lienzo, cfg, estado.nivelGrado))
        if (estado.incluirComiteAula) paginas.add(am.construirComiteAula(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirCalendario) paginas.add(am.construirCalendarioAnual(lienzo, cfg, estado.anioEscolar))
        // The efemérides builder returns a list, so its pages are added with addAll, unlike the
        // single-page builders around it.
        if (estado.incluirEfemerides) paginas.addAll(am.construirEfemerides(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirRutinaDiariaInicial) paginas.add(am.construirRutinaDiariaInicial(lienzo, cfg, modelo))
        if (estado.incluirHorario) paginas.add(am.construirHorario(lienzo, cfg))
        if (estado.incluirCumpleanos) paginas.add(am.construirCumpleanos(lienzo, cfg))
        if (estado.incluirControlAntropometrico) paginas.add(am.construirControlAntropometrico(lienzo, cfg, estado.nivelGrado))
        // Each copy repeats the selected areas in a fixed order: medical diagnosis, writing,
        // reading, mathematics, psychomotor. If the parent is on but no area flag is, the loop
        // adds nothing.
        if (estado.incluirMatricesCheckmark) {
            repeat(estado.copiasMatricesCheckmark) {
                if (estado.incluirMatrizDiagnosticoMedico) paginas.add(am.construirMatrizDiagnosticoMedico(lienzo, cfg))
                if (estado.incluirMatrizEscritura) paginas.add(am.construirMatrizEscritura(lienzo, cfg))
                if (estado.incluirMatrizLectura) paginas.add(am.construirMatrizLectura(lienzo, cfg))
                if (estado.incluirMatrizMatematicas) paginas.add(am.construirMatrizMatematicas(lienzo, cfg))
                if (estado.incluirMatrizPsicomotricidad) paginas.add(am.construirMatrizPsicomotricidadInicial(lienzo, cfg))
            }
        }
        if (estado.incluirDiagnosticoMomentos) {
            // Pages are numbered by moment: momentosDiagnostico = 3 gives moments 1, 2 and 3. A
            // count of 0 or less makes the range empty and adds no pages.
            for (momento in 1..estado.momentosDiagnostico) paginas.add(am.construirEvaluacionDiagnosticaMomentoInicial(lienzo, cfg, momento, modelo))
        }
        if (estado.incluirProyectoAprendizaje) {
            // The loop variable here is the project number passed to the builder, so
            // proyectosPorAno = 2 builds projects 1 and 2.
            for (momento in 1..estado.proyectosPorAno) paginas.add(am.construirProyectoAprendizaje(lienzo, cfg, momento))
        }
        // The child flags are read only inside this block. With incluirPlanificadores off, none of
        // the four plans is built, whatever their own flags say.
        if (estado.incluirPlanificadores) {
            // La programación mensual de Inicial lleva tras cada mes su resumen estadístico cuando
            // se piden las estadísticas.
            if (estado.incluirPlanMensual) paginas.addAll(am.construirPaginasProgramacionMensual(lienzo, cfg, estado.anioEscolar, estado.incluirEstadisticas))
            if (estado.incluirPlanSemanal) {
                // The weekly cover is added once, before all copies. Each copy can add several
                // pages because the builder returns a list, and copia is passed as the 1-based
                // copy number.
                paginas.add(am.construirPortadaProgramacionSemanal(lienzo, cfg))
                for (copia in 1..estado.copiasPlanSemanal) paginas.addAll(am.construirProgramacionSemanal(lienzo, cfg, copia))
            }
            // repeat passes no index to the builder, so every spaces page comes from an identical
            // call.
            if (estado.incluirPlanEspaciosInicial) repeat(estado.paginasPlanEspacios) { paginas.add(am.construirPlanificacionEspaciosInicial(lienzo, cfg)) }
            if (estado.incluirPlanDiariaInicial) {
                // Follows the weekly plan's pattern of a cover and then pages: paginasPlanDiaria =
                // 3 adds four pages in all, each built with the current model.
                paginas.add(am.construirPortadaProgramacionDiaria(lienzo, cfg))
                repeat(estado.paginasPlanDiaria) { paginas.add(am.construirPlanificacionDiariaInicial(lienzo, cfg, modelo)) }
            }
        }
        // The instrument pages are gated by their parent flag, the same way the planners are.
        if (estado.incluirEvaluaciones) {
            if (estado.incluirTablaIndicadoresInicial) repeat(estado.copiasTablaIndicadores) { paginas.add(am.construirTablaIndicadoresInicial(lienzo, cfg)) }
            if (estado.incluirRegistrosObservacion) {
                for (n in 1..estado.paginasObservacion) paginas.add(am.construirRegistroObservacionInicial(lienzo, cfg, n))
            }
            if (estado.incluirFichaSeguimientoEspecial) {
                for (n in 1..estado.paginasSeguimientoEspecial) paginas.add(am.construirFichaSeguimientoAulaIntegrada(lienzo, cfg, n))
            }
        }
        if (estado.incluirAsistencias) {
            paginas.add(am.construirPortadaRegistroAsistencia(lienzo, cfg))
            // Each group adds the full set of monthly attendance pages for the school year, and
            // all groups follow the single cover added above.
            repeat(estado.gruposAsistencia) { paginas.addAll(am.construirPaginasAsistenciaMensual(lienzo, cfg, estado.anioEscolar, null)) }
        }
        // The directory, incidents, meetings and notes sections below all use 1-based numbered
        // loops, so a count of zero or less adds no pages.
        if (estado.incluirDirectorios) {
            for (n in 1..estado.paginasDirectorio) paginas.add(am.construirDirectorio(lienzo, cfg, n))
        }
        if (estado.incluirIncidencias) {
            for (n in 1..estado.paginasIncidencias) paginas.add(am.construirIncidencias(lienzo, cfg, n))
        }
        if (estado.incluirReuniones) {
            for (n in 1..estado.paginasReuniones) paginas.add(am.construirReuniones(lienzo, cfg, n))
        }
        if (estado.incluirNotas) {
            for (n in 1..estado.paginasNotas) paginas.add(am.construirHojaNotas(lienzo, cfg, n))
        }
        // The final page and the back cover close every agenda and always come after all optional
        // sections.
        paginas.add(am.construirPaginaFinal(lienzo, cfg))
        paginas.add(am.construirContraportada(lienzo, cfg))
        return paginas
    }
}
