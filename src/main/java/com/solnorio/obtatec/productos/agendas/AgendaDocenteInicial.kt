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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
 * Agenda engine for initial education and integrated classrooms. Its form reads and emits
 * EstadoAgendaBase.Inicial, and every edit reaches the caller as a whole new state through
 * onEstadoActualizado.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    override val idMotor      = "agenda_docente_inicial"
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
        // Computed only once for as long as this form stays in composition, so the year does not
        // change while the form is open.
        val anioActualKMP = remember { calcularAnioEscolarActualKMP() }
        // Rebuilt only when the lock flag changes. When locked, the list holds just the current
        // year. When unlocked, it is the fixed four-period list, which need not include
        // anioActualKMP.
        val periodosDisponibles = remember(bloquearOtrosAnios) {
            if (bloquearOtrosAnios) listOf(anioActualKMP)
            else listOf("2026-2027", "2027-2028", "2028-2029", "2029-2030")
        }
        // Shared by the year field's suffix, its click handler and the dropdown, so all three see
        // the same open or closed flag.
        val expandidoAnio = remember { mutableStateOf(false) }

        // Runs again whenever the lock flag, the current school year or the state's anioEscolar
        // changes. efectoFormularioCampos returns a function, and the trailing call invokes it
        // inside the effect.
        LaunchedEffect(bloquearOtrosAnios, anioActualKMP, estado.anioEscolar) {
            efectoFormularioCampos(bloquearOtrosAnios, estado, anioActualKMP, onEstadoActualizado)()
        }

        // The three collapsible groups below report their edits through this wrapper rather than
        // calling onEstadoActualizado directly.
        val onCustom: (EstadoAgendaBase.Inicial) -> Unit = { nuevoEstado ->
            emitirEstado(onEstadoActualizado, nuevoEstado)
        }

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
                    // One card per enum entry, each with weight 1f. Adding an entry makes every
                    // card narrower in the same row.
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
                                    ReproductorSonidos.reproducirClick()
                                    // The new state is derived from the estado captured in this
                                    // composition, not from a mutated copy.
                                    onEstadoActualizado(aplicarModeloPedagogico(estado, modelo))
                                }
                                .padding(horizontal = 6.dp, vertical = 8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // The check icon and its 4.dp gap appear only on the selected
                                // card. Unselected titles are centred on their own.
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
                            // Limited to two lines so that long subtitles do not make one card
                            // taller than the others.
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
                // The comparison ignores case, so a stored value such as "ESTÁNDAR" or "estándar"
                // still marks the matching option as active.
                listOf("Individual", "Estándar", "Extendida").forEach { modalidad ->
                    val activo = estado.modalidadAgenda.equals(modalidad, ignoreCase = true)
                    Box(
                        modifier = Modifier.weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (activo) colorTema.copy(alpha = 0.15f) else Color.Transparent)
                            .border(1.dp, if (activo) colorTema else colorBorde, RoundedCornerShape(8.dp))
                            .clickable {
                                ReproductorSonidos.reproducirClick()
                                // The label is passed exactly as listed above, in its mixed-case
                                // form.
                                onEstadoActualizado(aplicarModalidadVolumen(estado, modalidad))
                            }
                            .padding(vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            modalidad.uppercase(),
                            color      = if (activo) colorTema else colorTexto.copy(alpha = 0.7f),
                            fontSize   = 10.sp,
                            fontFamily = pantonBlackCaps
                        )
                    }
                }
            }

            // The carousel's edits go through emitirEstadoBase instead of onCustom.
            CarruselPlantillasAgenda(
                estado           = estado,
                colorTema        = colorTema,
                colorTarjeta     = colorTarjeta,
                colorBorde       = colorBorde,
                colorTexto       = colorTexto,
                pantonBlackCaps  = pantonBlackCaps,
                onEstadoActualizado = { est -> emitirEstadoBase(onEstadoActualizado, est) }
            )

            Spacer(Modifier.height(4.dp))

            // ── INFORMACIÓN PRINCIPAL ───────────────────────────────────────────
            Text(
                "INFORMACIÓN PRINCIPAL",
                color = colorTema, fontSize = 11.sp,
                fontFamily = pantonBlackCaps, letterSpacing = 1.sp
            )

            // Each text callback passes the estado from this composition together with the new
            // text. The helper then builds the state that is emitted.
            InputPremiumAgenda(
                "Tipo / Título de Agenda", estado.tituloDocumento,
                { cambiarTituloDocumento(onEstadoActualizado, estado, it) },
                "Ej: AGENDA AULA INTEGRADA / PREESCOLAR",
                colorTema, colorTexto, pantonBlackCaps
            )
            InputPremiumAgenda(
                "Nombre del Docente / Especialista", estado.nombreDocente,
                { cambiarNombreDocente(onEstadoActualizado, estado, it) },
                "Ej: Prof. María Gómez",
                colorTema, colorTexto, pantonBlackCaps
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Box gives the DropdownMenu below an anchor, so the menu opens under the year
                // field and not somewhere else in the row.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // When other years are allowed, the field cannot be typed in. The year is
                    // chosen only from the menu, which opens when the field is tapped. When
                    // locked, no click handler is attached.
                    InputPremiumAgenda(
                        "Año Escolar", estado.anioEscolar,
                        colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps,
                        esReadOnly = !bloquearOtrosAnios,
                        accionSufijo = { contenidoSelectorAnio(bloquearOtrosAnios, colorTexto, colorTema, expandidoAnio) },
                        onClickInput = if (!bloquearOtrosAnios) { { expandidoAnio.value = true } } else { null }
                    )
                    // The menu exists only when other years are allowed. When locked,
                    // periodosDisponibles would offer just the current year anyway.
                    if (!bloquearOtrosAnios) {
                        DropdownMenu(
                            expanded = expandidoAnio.value,
                            onDismissRequest = { expandidoAnio.value = false },
                            modifier = Modifier
                                .background(colorTarjeta)
                                .border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                        ) {
                            // Receives the menu's scope so the year items are laid out inside the
                            // dropdown column. It also receives expandidoAnio along with the
                            // period list.
                            contenidoMenuAnios(this, periodosDisponibles, estado, onEstadoActualizado, colorTema, colorTexto, pantonBlackCaps, expandidoAnio)
                        }
                    }
                }
                InputPremiumAgenda(
                    "Nivel / Modalidad", estado.nivelGrado,
                    { cambiarNivelGrado(onEstadoActualizado, estado, it) },
                    "Ej: Preescolar / Aula Integrada",
                    colorTema, colorTexto, pantonBlackCaps,
                    modifier = Modifier.weight(1f)
                )
            }

            InputPremiumAgenda(
                "Nombre de la Institución / CEI", estado.institucion,
                { cambiarInstitucion(onEstadoActualizado, estado, it) },
                "Ej: C.E.I. Simoncito",
                colorTema, colorTexto, pantonBlackCaps
            )

            Spacer(Modifier.height(4.dp))

            // ── MATRICES CHECKMARK (40 ALUMNOS) ─────────────────────────────────
            GrupoDesplegable(
                titulo          = "MATRICES CHECKMARK (40 ALUMNOS)",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoDef    = estado.modeloInicial != ModeloAgendaInicial.PREESCOLAR_REGULAR
            ) { contenidoMatrices(estado, colorTexto, colorBorde, colorTema, onCustom) }

            // ── PLANIFICACIÓN Y EVALUACIÓN POR MOMENTO ───────────────────────────
            GrupoDesplegable(
                titulo          = "PLANIFICACIÓN Y EVALUACIÓN POR MOMENTO",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoDef    = false
            ) { contenidoPlanificacion(estado, colorTexto, colorBorde, colorTema, onCustom) }

            // ── CONTENIDO BÁSICO Y RECAUDOS ──────────────────────────────────────
            GrupoDesplegable(
                titulo          = "CONTENIDO BÁSICO Y RECAUDOS",
                colorTema       = colorTema,
                colorTexto      = colorTexto,
                colorTarjeta    = colorTarjeta,
                colorBorde      = colorBorde,
                pantonBlackCaps = pantonBlackCaps,
                expandidoDef    = false
            ) { contenidoRecaudos(estado, colorTexto, colorTema, onCustom, colorBorde) }
        }
    }

}
