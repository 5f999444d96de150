/*
 * Builds the teacher agenda for Media General (bachillerato). It does two jobs: a Compose form
 * that edits an EstadoAgendaBase.Bachiller, and a compiler that turns that state into the ordered
 * list of PaginaAgenda pages. The form holds no copy of the agenda data. Each control emits a new
 * state through estado.copy and relies on the caller to pass that state back in as estado on the
 * next composition. compilarPaginas then reads the same fields to decide which pages to build, how
 * many of each, and in which order. It hands the actual page construction to AgendasManager.
 */
package com.solnorio.obtatec.productos.agendas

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.calcularAnioEscolarActualKMP

import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta

/**
 * A single-line labelled text field for the per-section carga rows. The placeholder and the
 * BasicTextField share one Box. The field is drawn after the placeholder, so it sits on top, and
 * the placeholder is only composed while valor is empty.
 */
@Composable
private fun InputCargaLousm(
    titulo: String, valor: String, onValorChange: (String) -> Unit,
    placeholder: String, colorTema: Color, colorTexto: Color, modifier: Modifier = Modifier
) {
    Column(modifier) {
        Text(titulo.uppercase(), modifier = Modifier.padding(start = 2.dp, bottom = 4.dp), color = colorTema, fontSize = 8.5.sp, fontWeight = FontWeight.Bold)
        Row(modifier = Modifier.fillMaxWidth().estiloTarjeta(10.dp, colorResalte = colorTema).padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) {
                if (valor.isEmpty()) Text(placeholder.uppercase(), color = colorTexto.copy(alpha = 0.35f), fontSize = 11.5.sp, style = estiloPantonLight)
                // Input is always forwarded in upper case
                BasicTextField(value = valor, onValueChange = { onValorChange(it.uppercase()) }, modifier = Modifier.fillMaxWidth(), textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 11.5.sp, fontWeight = FontWeight.Bold), singleLine = true, cursorBrush = SolidColor(colorTema))
            }
        }
    }
}

/**
 * Agenda engine for Media General (bachillerato). Its form reads and emits
 * EstadoAgendaBase.Bachiller; each section of listaSecciones gets its own carga académica.
 */
class AgendaDocenteBachiller : MotorAgenda<EstadoAgendaBase.Bachiller> {

    /**
     * These three values identify this engine to the MotorAgenda machinery: a stable id, the title
     * shown to the user, and its TipoAgenda.
     */
    override val idMotor = "agenda_docente_bachiller"
    override val tituloVisual = "AGENDA DOCENTE (MEDIA GENERAL)"
    override val tipo = TipoAgenda.DOCENTE_BACHILLER

    /**
     * A new agenda starts from the Bachiller defaults. Every later change is a copy of this
     * object.
     */
    override fun crearEstadoInicial() = EstadoAgendaBase.Bachiller()

    // ══════════════════════════════════════════════════════════════
    // UI — FORMULARIO
    @Composable
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Bachiller, colorTexto: Color, colorTarjeta: Color,
        colorBorde: Color, colorTema: Color, pantonBlackCaps: FontFamily,
        bloquearOtrosAnios: Boolean,
        onEstadoActualizado: (EstadoAgendaBase.Bachiller) -> Unit,
    ) {
        // remember has no keys here, so the current school year is computed once for as long as
        // the form stays in composition. It is not recomputed if the year rolls over while the
        // form is open.
        val anioActualKMP = remember { calcularAnioEscolarActualKMP() }
        // Re-evaluated only when the lock flag changes. When locked, the current year is the only
        // choice. When unlocked, a fixed list of four periods is offered, and this list does not
        // depend on anioActualKMP.
        val periodosDisponibles = remember(bloquearOtrosAnios) {
            if (bloquearOtrosAnios) listOf(anioActualKMP)
            else listOf("2026-2027", "2027-2028", "2028-2029", "2029-2030")
        }
        // The effect restarts whenever the lock, the computed year or the selected year changes. A
        // state update that changes anioEscolar therefore runs the helper once more. The helper
        // receives the same onEstadoActualizado callback as the user controls.
        LaunchedEffect(bloquearOtrosAnios, anioActualKMP, estado.anioEscolar) {
            agendaDocenteBachillerBloqueoAnios(bloquearOtrosAnios, estado, anioActualKMP, onEstadoActualizado)
        }

        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // The carousel can emit any EstadoAgendaBase. Only a Bachiller state is forwarded, and
            // templates of any other subtype are dropped without notice.
            CarruselPlantillasAgenda(estado, colorTema, colorTarjeta, colorBorde, colorTexto, pantonBlackCaps) { nuevo ->
                if (nuevo is EstadoAgendaBase.Bachiller) onEstadoActualizado(nuevo)
            }

            Spacer(Modifier.height(4.dp))
            Text("INFORMACIÓN PRINCIPAL", color = colorTema, fontSize = 11.sp, fontFamily = pantonBlackCaps, letterSpacing = 1.sp)

            // Each field copies the estado captured in this composition. If two changes were
            // emitted before recomposition, the second would be built from the stale state and
            // overwrite the first.
            InputPremiumAgenda(
                label = "Tipo / Título de Agenda", valor = estado.tituloDocumento,
                onValorCambiado = { onEstadoActualizado(estado.copy(tituloDocumento = it)) },
                placeholder = "Ej: AGENDA DOCENTE",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )
            InputPremiumAgenda(
                label = "Nombre del Profesor(a)", valor = estado.nombreDocente,
                onValorCambiado = { onEstadoActualizado(estado.copy(nombreDocente = it)) },
                placeholder = "Ej: Prof. Luis Rojas",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            // The dropdown's open or closed flag is local UI state, not part of the agenda. It
            // goes back to false when the menu is dismissed or after a selection.
            var expandidoAnio by remember { mutableStateOf(false) }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // When bloquearOtrosAnios is true, the field is not clickable, has no click
                    // handler and shows a dimmed arrow. The DropdownMenu below is not composed at
                    // all.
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
                    if (!bloquearOtrosAnios) {
                        DropdownMenu(
                            expanded = expandidoAnio, onDismissRequest = { expandidoAnio = false },
                            modifier = Modifier.background(colorTarjeta).border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                        ) {
                            // The current year is highlighted by string equality. If
                            // estado.anioEscolar is not among periodosDisponibles, no item is
                            // highlighted.
                            periodosDisponibles.forEach { anio ->
                                DropdownMenuItem(
                                    text = { Text(anio, color = if (anio == estado.anioEscolar) colorTema else colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps) },
                                    onClick = { onEstadoActualizado(estado.copy(anioEscolar = anio)); expandidoAnio = false }
                                )
                            }
                        }
                    }
                }
                InputPremiumAgenda(
                    label = "Nivel / Grado", valor = estado.nivelGrado, modifier = Modifier.weight(1f),
                    onValorCambiado = { onEstadoActualizado(estado.copy(nivelGrado = it)) },
                    colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
                )
            }

            InputPremiumAgenda(
                label = "Nombre de la Institución", valor = estado.institucion,
                onValorCambiado = { onEstadoActualizado(estado.copy(institucion = it)) },
                placeholder = "Ej: U.E. Liceo Bolivariano",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                InputPremiumAgenda(
                    label = "Especialidad / Área", valor = estado.especialidadDocente, modifier = Modifier.weight(1f),
                    onValorCambiado = { onEstadoActualizado(estado.copy(especialidadDocente = it)) },
                    placeholder = "Ej: Matemática",
                    colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
                )
                InputPremiumAgenda(
                    label = "Profesor Guía de", valor = estado.profesorGuiaSeccion, modifier = Modifier.weight(1f),
                    onValorCambiado = { onEstadoActualizado(estado.copy(profesorGuiaSeccion = it)) },
                    placeholder = "Ej: 3er Año \"B\"",
                    colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
                )
            }

            Spacer(Modifier.height(4.dp))

            // Of the three collapsible groups, only the carga académica group starts expanded.
            GrupoDesplegable(
                titulo = "CARGA ACADÉMICA Y SECCIONES",
                colorTema = colorTema, colorTexto = colorTexto, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                pantonBlackCaps = pantonBlackCaps, expandidoInicial = true
            ) { seccionCargaAcademica(estado, colorTexto, colorBorde, colorTema, pantonBlackCaps, onEstadoActualizado) }

            GrupoDesplegable(
                titulo = "DOCUMENTOS DE EVALUACIÓN",
                colorTema = colorTema, colorTexto = colorTexto, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                pantonBlackCaps = pantonBlackCaps, expandidoInicial = false
            ) { seccionDocumentos(estado, colorTexto, colorBorde, colorTema, onEstadoActualizado) }

            GrupoDesplegable(
                titulo = "CONTENIDO BÁSICO Y RECAUDOS",
                colorTema = colorTema, colorTexto = colorTexto, colorTarjeta = colorTarjeta, colorBorde = colorBorde,
                pantonBlackCaps = pantonBlackCaps, expandidoInicial = false
            ) { seccionRecaudos(estado, colorTexto, colorBorde, colorTema, onEstadoActualizado) }
        }
    }

    // Secciones, momentos, evaluaciones y agrupación de páginas; una fila de datos por sección.
    @Composable
    private fun seccionCargaAcademica(
        estado: EstadoAgendaBase.Bachiller, colorTexto: Color, colorBorde: Color, colorTema: Color,
        pantonBlackCaps: FontFamily, onCustom: (EstadoAgendaBase.Bachiller) -> Unit
    ) {
        // The repeater keeps cantidadSecciones within 1..12. The checkbox only sets
        // incluirCargaHoraria, which compilarPaginas uses for the distribution page. The
        // per-section rows below are still drawn from cantidadSecciones whether or not it is
        // checked.
        ItemCheckConRepetidor(
            "Distribución de Carga Horaria y Secciones", "secc.", estado.incluirCargaHoraria, estado.cantidadSecciones, 1..12,
            colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirCargaHoraria = it)) }, { onCustom(estado.copy(cantidadSecciones = it)) }
        )
        // The checkbox is fixed to true and its toggle callback does nothing. Only the number of
        // momentos (1..3) can change.
        ItemCheckConRepetidor(
            "Momentos Pedagógicos", "mom.", true, estado.momentosEvaluacion, 1..3,
            colorTexto, colorBorde, colorTema,
            {}, { onCustom(estado.copy(momentosEvaluacion = it)) }
        )
        // The number of evaluations per momento is limited to 4..6. It is passed to both the
        // evaluation plan and the grade register pages.
        ItemCheckConRepetidor(
            "Evaluaciones por Momento", "eval.", true, estado.evaluacionesPorMomento, 4..6,
            colorTexto, colorBorde, colorTema,
            {}, { onCustom(estado.copy(evaluacionesPorMomento = it)) }
        )
        // One tile is drawn per ModoAgrupacionBachiller entry. Selection is exclusive because
        // activo compares against the single modoAgrupacion field. A click plays the click sound
        // before emitting the new mode.
        ModoAgrupacionBachiller.entries.forEach { modo ->
            val activo = estado.modoAgrupacion == modo
            Box(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (activo) colorTema.copy(alpha = 0.15f) else Color.Transparent)
                    .border(1.dp, if (activo) colorTema else colorBorde, RoundedCornerShape(8.dp))
                    .clickable { ReproductorSonidos.reproducirClick(); onCustom(estado.copy(modoAgrupacion = modo)) }
                    .padding(8.dp)
            ) {
                Text(modo.titulo, color = if (activo) colorTema else colorTexto.copy(alpha = 0.7f), fontSize = 9.5.sp, fontFamily = pantonBlackCaps)
            }
        }
        // Una fila por sección; la lista se completa con secciones vacías hasta la cantidad elegida.
        for (i in 0 until estado.cantidadSecciones) {
            // A row with no stored entry shows a blank AsignacionSeccionBachiller with a 1-based
            // id. That blank entry is only written into the list once the user edits it.
            val seccion = estado.listaSecciones.getOrNull(i) ?: AsignacionSeccionBachiller(id = i + 1)
            // cambiar rebuilds a list of length max(cantidadSecciones, current size) and fills
            // gaps with blank entries. Lowering the count therefore never discards stored
            // sections. For example, with a stored size of 1 and a count of 3, editing the third
            // row gives [old, blank id 2, nueva]. With a stored size of 5 and a count of 2, all
            // five entries are kept.
            val cambiar = { nueva: AsignacionSeccionBachiller ->
                val lista = (0 until maxOf(estado.cantidadSecciones, estado.listaSecciones.size)).map {
                    estado.listaSecciones.getOrNull(it) ?: AsignacionSeccionBachiller(id = it + 1)
                }.toMutableList()
                lista[i] = nueva
                onCustom(estado.copy(listaSecciones = lista))
            }
            // The visible label is 1-based, matching the id given to blank entries.
            Text("CARGA #${i + 1}", color = colorTema, fontSize = 9.sp, fontFamily = pantonBlackCaps)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The weights 1 : 0.7 : 0.7 give the year field more room than the section letter
                // and the weekly hours.
                InputCargaLousm("Año", seccion.anioCurso, { cambiar(seccion.copy(anioCurso = it)) }, "3er Año", colorTema, colorTexto, Modifier.weight(1f))
                InputCargaLousm("Sección", seccion.seccion, { cambiar(seccion.copy(seccion = it)) }, "A", colorTema, colorTexto, Modifier.weight(0.7f))
                InputCargaLousm("Horas", seccion.horasSemanales, { cambiar(seccion.copy(horasSemanales = it)) }, "4", colorTema, colorTexto, Modifier.weight(0.7f))
            }
            InputCargaLousm("Asignatura", seccion.asignatura, { cambiar(seccion.copy(asignatura = it)) }, "Matemática", colorTema, colorTexto)
            // This per-section flag is independent of the free-text profesorGuiaSeccion field
            // above. Several sections can be marked at the same time.
            ItemCheckSimple("Docente guía de esta sección", seccion.esDocenteGuia, colorTexto, colorTema) { cambiar(seccion.copy(esDocenteGuia = it)) }
        }
    }

    @Composable
    private fun seccionDocumentos(
        estado: EstadoAgendaBase.Bachiller, colorTexto: Color, colorBorde: Color, colorTema: Color,
        onCustom: (EstadoAgendaBase.Bachiller) -> Unit
    ) {
        // These first three toggles have no copy count. compilarPaginas produces their pages once
        // per section and momento.
        ItemCheckSimple("Plan de Evaluación por Momento", estado.incluirPlanEvaluacion, colorTexto, colorTema) { onCustom(estado.copy(incluirPlanEvaluacion = it)) }
        ItemCheckSimple("Registro de Calificaciones (01 al 20)", estado.incluirRegistroNotasCuantitativo, colorTexto, colorTema) { onCustom(estado.copy(incluirRegistroNotasCuantitativo = it)) }
        ItemCheckSimple("Superación Pedagógica (Art. 112)", estado.incluirSuperacionPedagogica, colorTexto, colorTema) { onCustom(estado.copy(incluirSuperacionPedagogica = it)) }
        // Acta, escala and lista copies are produced per section by instrumentosDeSeccion. Three
        // copies with four sections therefore yield twelve actas. The copies of plan de temas,
        // ficha and estadísticas are produced once for the whole agenda.
        ItemCheckConRepetidor("Acta de Revisión", "copias", estado.incluirActaRevision, estado.copiasActaRevision, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirActaRevision = it)) }, { onCustom(estado.copy(copiasActaRevision = it)) })
        ItemCheckConRepetidor("Plan de Temas Generadores", "copias", estado.incluirPlanTemasGeneradores, estado.copiasPlanTemasGeneradores, 1..30, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirPlanTemasGeneradores = it)) }, { onCustom(estado.copy(copiasPlanTemasGeneradores = it)) })
        ItemCheckConRepetidor("Ficha del Profesor Guía", "copias", estado.incluirFichaProfesorGuia, estado.copiasFichaProfesorGuia, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirFichaProfesorGuia = it)) }, { onCustom(estado.copy(copiasFichaProfesorGuia = it)) })
        ItemCheckConRepetidor("Estadísticas del Lapso", "copias", estado.incluirEstadisticasLapso, estado.copiasEstadisticasLapso, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirEstadisticasLapso = it)) }, { onCustom(estado.copy(copiasEstadisticasLapso = it)) })
        ItemCheckConRepetidor("Escala de Estimación", "copias", estado.incluirEscalaEstimacion, estado.copiasEscalaEstimacion, 1..20, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirEscalaEstimacion = it)) }, { onCustom(estado.copy(copiasEscalaEstimacion = it)) })
        ItemCheckConRepetidor("Lista de Cotejo", "copias", estado.incluirListaCotejo, estado.copiasListaCotejo, 1..20, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirListaCotejo = it)) }, { onCustom(estado.copy(copiasListaCotejo = it)) })
    }

    @Composable
    private fun seccionRecaudos(
        estado: EstadoAgendaBase.Bachiller, colorTexto: Color, colorBorde: Color, colorTema: Color,
        onCustom: (EstadoAgendaBase.Bachiller) -> Unit
    ) {
        // Recaudos split into plain inclusions and page counts. Each count feeds a numbered 1..n
        // loop in compilarPaginas.
        ItemCheckSimple("Datos Personales e Institucionales", estado.incluirDatosPersonales, colorTexto, colorTema) { onCustom(estado.copy(incluirDatosPersonales = it)) }
        ItemCheckSimple("Calendario Escolar Anual", estado.incluirCalendario, colorTexto, colorTema) { onCustom(estado.copy(incluirCalendario = it)) }
        // Efemérides are added with addAll, so the builder can return more than one page.
        ItemCheckSimple("Efemérides (2 Páginas)", estado.incluirEfemerides, colorTexto, colorTema) { onCustom(estado.copy(incluirEfemerides = it)) }
        ItemCheckSimple("Horario", estado.incluirHorario, colorTexto, colorTema) { onCustom(estado.copy(incluirHorario = it)) }
        ItemCheckSimple("Planificación Mensual (12 Meses)", estado.incluirPlanMensual, colorTexto, colorTema) { onCustom(estado.copy(incluirPlanMensual = it)) }
        ItemCheckSimple("Asistencia Mensual por Sección", estado.incluirAsistencias, colorTexto, colorTema) { onCustom(estado.copy(incluirAsistencias = it)) }
        ItemCheckConRepetidor("Directorio de Estudiantes", "pág.", estado.incluirDirectorios, estado.paginasDirectorio, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirDirectorios = it)) }, { onCustom(estado.copy(paginasDirectorio = it)) })
        ItemCheckConRepetidor("Actas de Incidencias", "pág.", estado.incluirIncidencias, estado.paginasIncidencias, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirIncidencias = it)) }, { onCustom(estado.copy(paginasIncidencias = it)) })
        ItemCheckConRepetidor("Reuniones", "pág.", estado.incluirReuniones, estado.paginasReuniones, 1..10, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirReuniones = it)) }, { onCustom(estado.copy(paginasReuniones = it)) })
        // Note sheets allow up to 100 pages, the widest range in the form.
        ItemCheckConRepetidor("Hojas de Notas", "pág.", estado.incluirNotas, estado.paginasNotas, 1..100, colorTexto, colorBorde, colorTema,
            { onCustom(estado.copy(incluirNotas = it)) }, { onCustom(estado.copy(paginasNotas = it)) })
    }

    // ══════════════════════════════════════════════════════════════
    // COMPILACIÓN DE PÁGINAS
    // Portada y recaudos; distribución de la carga; los documentos de cada sección y momento,
    // agrupados por sección (portada de carga, y por momento su portada, plan, calificaciones y
    // superación) o por módulo (todos los planes, luego todas las calificaciones); instrumentos por
    // sección; documentos generales; asistencia por sección; operativos y cierre.
    override fun compilarPaginas(estado: EstadoAgendaBase.Bachiller): List<PaginaAgenda> {
        // Canvas size and base design config are computed once and shared by every page builder
        // call below.
        val lienzo = dimensionLienzo(estado)
        val cfg = construirConfigBaseDesdeEstado(estado)
        val am = AgendasManager
        val especialidad = estado.especialidadDocente
        // The range is inclusive. A value of 0 would give an empty range and no per-momento pages,
        // although the form keeps it within 1..3.
        val momentos = 1..estado.momentosEvaluacion
        // Una entrada por sección pedida; las que no tienen datos quedan en null (sección única).
        val secciones: List<AsignacionSeccionBachiller?> = (0 until estado.cantidadSecciones).map { estado.listaSecciones.getOrNull(it) }
        val paginas = mutableListOf<PaginaAgenda>()

        // The cover is always the first page, whatever the toggles say.
        paginas.add(am.construirPortada(lienzo, cfg, estado.tituloDocumento, estado.nivelGrado, estado.nombreDocente, estado.institucion, estado.anioEscolar))
        if (estado.incluirDatosPersonales) paginas.add(am.construirDatosPersonales(lienzo, cfg, estado.nombreDocente, estado.institucion, estado.nivelGrado))
        if (estado.incluirCalendario) paginas.add(am.construirCalendarioAnual(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirEfemerides) paginas.addAll(am.construirEfemerides(lienzo, cfg, estado.anioEscolar))
        if (estado.incluirHorario) paginas.add(am.construirHorario(lienzo, cfg))
        if (estado.incluirCargaHoraria) {
            // Unlike secciones, this list is taken without padding. It can be shorter than
            // cantidadSecciones when sections were never edited.
            paginas.add(am.construirDistribucionCargaHoraria(lienzo, cfg, estado.anioEscolar, estado.nombreDocente, especialidad, estado.profesorGuiaSeccion, estado.listaSecciones.take(estado.cantidadSecciones)))
        }
        if (estado.incluirPlanMensual) paginas.addAll(am.construirPaginasProgramacionMensual(lienzo, cfg, estado.anioEscolar, false))

        when (estado.modoAgrupacion) {
            // Section-major order. With 2 sections, 3 momentos and all three per-momento documents
            // on, each section gives 1 carga cover plus 3 × (1 momento cover + 3) pages, which is
            // 13 pages, followed by its instruments.
            ModoAgrupacionBachiller.POR_SECCION -> secciones.forEachIndexed { i, seccion ->
                paginas.add(am.construirPortadaCargaBachiller(lienzo, cfg, i + 1, seccion, especialidad))
                for (momento in momentos) {
                    paginas.add(am.construirPortadaMomentoBachiller(lienzo, cfg, momento, seccion, especialidad))
                    if (estado.incluirPlanEvaluacion) paginas.add(am.construirPlanEvaluacionBachiller(lienzo, cfg, momento, estado.evaluacionesPorMomento, seccion))
                    if (estado.incluirRegistroNotasCuantitativo) paginas.add(am.construirRegistroCalificacionesBachiller(lienzo, cfg, momento, estado.evaluacionesPorMomento, seccion))
                    if (estado.incluirSuperacionPedagogica) paginas.add(am.construirSuperacionPedagogica(lienzo, cfg, momento, seccion))
                }
                paginas.addAll(instrumentosDeSeccion(estado, lienzo, cfg, seccion))
            }
            // Module-major order. No carga or momento covers are produced. Plans and grades each
            // get one cover, while superación has none. Inside each module, pages run section by
            // section and then momento by momento, so 2 sections × 3 momentos give 6 plan pages
            // after one cover.
            ModoAgrupacionBachiller.POR_MODULO -> {
                if (estado.incluirPlanEvaluacion) {
                    paginas.add(am.construirPortadaPlanesEvaluacionBachiller(lienzo, cfg))
                    secciones.forEach { seccion -> for (momento in momentos) paginas.add(am.construirPlanEvaluacionBachiller(lienzo, cfg, momento, estado.evaluacionesPorMomento, seccion)) }
                }
                if (estado.incluirRegistroNotasCuantitativo) {
                    paginas.add(am.construirPortadaCalificacionesBachiller(lienzo, cfg))
                    secciones.forEach { seccion -> for (momento in momentos) paginas.add(am.construirRegistroCalificacionesBachiller(lienzo, cfg, momento, estado.evaluacionesPorMomento, seccion)) }
                }
                if (estado.incluirSuperacionPedagogica) {
                    secciones.forEach { seccion -> for (momento in momentos) paginas.add(am.construirSuperacionPedagogica(lienzo, cfg, momento, seccion)) }
                }
                secciones.forEach { seccion -> paginas.addAll(instrumentosDeSeccion(estado, lienzo, cfg, seccion)) }
            }
        }

        // Las copias de los documentos por momento recorren los momentos: copia 1 → I, 2 → II...
        if (estado.incluirPlanTemasGeneradores) {
            for (copia in 1..estado.copiasPlanTemasGeneradores) {
                // For example, 5 copies with 3 momentos go to momentos 1, 2, 3, 1, 2.
                // coerceAtLeast(1) keeps the modulo from dividing by zero when momentosEvaluacion
                // is 0. These pages get no section (null).
                paginas.add(am.construirPlanTemasGeneradoresBachiller(lienzo, cfg, (copia - 1) % estado.momentosEvaluacion.coerceAtLeast(1) + 1, null, copia))
            }
        }
        if (estado.incluirFichaProfesorGuia) {
            for (copia in 1..estado.copiasFichaProfesorGuia) {
                // Ficha copies carry only the copy number, with no momento or section.
                paginas.add(am.construirFichaProfesorGuiaBachiller(lienzo, cfg, estado.profesorGuiaSeccion, estado.nombreDocente, copia))
            }
        }
        if (estado.incluirEstadisticasLapso) {
            for (copia in 1..estado.copiasEstadisticasLapso) {
                // Uses the same momento cycling as the generator-topic plans, and receives the
                // unpadded section list.
                paginas.add(am.construirEstadisticasBachiller(lienzo, cfg, (copia - 1) % estado.momentosEvaluacion.coerceAtLeast(1) + 1, estado.nombreDocente, especialidad, estado.anioEscolar, estado.listaSecciones.take(estado.cantidadSecciones), copia))
            }
        }
        if (estado.incluirAsistencias) {
            // One attendance cover, then each section's monthly pages. Sections without data pass
            // null.
            paginas.add(am.construirPortadaRegistroAsistencia(lienzo, cfg))
            secciones.forEach { seccion -> paginas.addAll(am.construirPaginasAsistenciaMensual(lienzo, cfg, estado.anioEscolar, seccion)) }
        }
        if (estado.incluirDirectorios) {
            // Directory, incidencias, reuniones and notas pages are numbered 1..n through their
            // own builders.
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
        // The final page and the back cover always close the agenda, in this order.
        paginas.add(am.construirPaginaFinal(lienzo, cfg))
        paginas.add(am.construirContraportada(lienzo, cfg))
        return paginas
    }

    // Acta de revisión, escala de estimación y lista de cotejo de una sección, con sus copias.
    private fun instrumentosDeSeccion(
        estado: EstadoAgendaBase.Bachiller,
        lienzo: DimensionLienzo,
        cfg: ConfigDisenoAgenda,
        seccion: AsignacionSeccionBachiller?
    ): List<PaginaAgenda> {
        // Pages for one section, in a fixed order: all acta copies, then escala, then lista. Copy
        // numbers start at 1, and seccion may be null for sections that have no data.
        val paginas = mutableListOf<PaginaAgenda>()
        if (estado.incluirActaRevision) for (c in 1..estado.copiasActaRevision) paginas.add(AgendasManager.construirActaRevisionBachiller(lienzo, cfg, seccion, c))
        if (estado.incluirEscalaEstimacion) for (c in 1..estado.copiasEscalaEstimacion) paginas.add(AgendasManager.construirEscalaEstimacionBachiller(lienzo, cfg, seccion, c))
        if (estado.incluirListaCotejo) for (c in 1..estado.copiasListaCotejo) paginas.add(AgendasManager.construirListaCotejoBachiller(lienzo, cfg, seccion, c))
        return paginas
    }
}
