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
 * Form engine for the primary-level teacher agenda, working on EstadoAgendaBase.Primaria.
 */
class AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    override val idMotor = "agenda_docente_primaria"
    override val tipo = TipoAgenda.DOCENTE_PRIMARIA
    override val tituloVisual = "AGENDA DOCENTE (PRIMARIA)"

    /**
     * Each call returns a new Primaria with its default values.
     */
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
        // Disabled text keeps 0.85 alpha so read-only and locked fields stay readable.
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
        // Recomputed only when the lock flag changes. When locked, the list holds just the current
        // school year. The year itself comes from a remember with no key, so it is computed once
        // and kept for as long as this form stays composed.
        val periodosDisponibles = remember(bloquearOtrosAnios) {
            if (bloquearOtrosAnios) listOf(anioActualKMP)
            else listOf("2026-2027", "2027-2028", "2028-2029", "2029-2030")
        }

        // Keyed on the lock flag, the current year and the state's year, so the sync runs again
        // whenever any of them changes, including after a year is picked from the menu.
        androidx.compose.runtime.LaunchedEffect(bloquearOtrosAnios, anioActualKMP, estado.anioEscolar) {
            sincronizarAnio(bloquearOtrosAnios, estado, anioActualKMP, onEstadoActualizado)
        }

        // Only forwards to onEstadoActualizado. The section helpers take this lambda instead of
        // the callback itself.
        val estadoCambiadoCustom = { s: EstadoAgendaBase.Primaria -> onEstadoActualizado(s) }

        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

            // ── MODALIDAD EN GRANDE ──
            Text(
                "MODALIDAD DE AGENDA",
                color = colorTema,
                fontSize = 10.sp,
                fontFamily = pantonBlackCaps,
                letterSpacing = 0.5.sp,
            )
            Spacer(Modifier.height(6.dp))

            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Matching is case-insensitive, so a stored "estándar" still highlights the
                // "Estándar" option. A click hands the new state from aplicarModalidad to the
                // caller.
                listOf("Individual", "Estándar", "Extendida").forEach { m ->
                    val sel = estado.modalidadAgenda.equals(m, ignoreCase = true)
                    // weight(1f) splits the row into three equal-width options.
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
                        // Locale.ROOT keeps the uppercase label the same on every device, whatever
                        // its language.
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
            Text(
                "INFORMACIÓN PRINCIPAL",
                color = colorTema,
                fontSize = 11.sp,
                fontFamily = pantonBlackCaps,
                letterSpacing = 1.sp,
            )

            // Each edit copies the estado from this composition with one field replaced and passes
            // the whole object up. The caller must feed the result back in, or the next edit
            // starts from old values.
            InputPremiumAgenda(
                label = "Tipo / Título de Agenda",
                valor = estado.tituloDocumento,
                onValorCambiado = { onEstadoActualizado(estado.copy(tituloDocumento = it)) },
                placeholder = "Ej: AGENDA DOCENTE",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            InputPremiumAgenda(
                label = "Nombre del Profesional",
                valor = estado.nombreDocente,
                onValorCambiado = { onEstadoActualizado(estado.copy(nombreDocente = it)) },
                placeholder = "Ej: Prof. Ana Pérez",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

            // Año Escolar y Grado
            var expandidoAnio by remember { mutableStateOf(false) }
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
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

                    // The menu is only composed when the year is unlocked. Together with
                    // clickeable and onClickExtra above, this leaves no way to change the year
                    // while locked.
                    if (!bloquearOtrosAnios) {
                        DropdownMenu(
                            expanded = expandidoAnio, onDismissRequest = { expandidoAnio = false },
                            modifier = Modifier.background(colorTarjeta).border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                        ) {
                            // The highlight uses exact string equality, unlike the
                            // case-insensitive modality match.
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

                // Fixed to "Primaria" and not tied to the state, since this engine only covers
                // primary.
                InputPremiumAgenda(
                    label = "Nivel / Grado",
                    valor = "Primaria", modifier = Modifier.weight(1f), soloLectura = true, clickeable = false,
                    colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
                )
            }

            InputPremiumAgenda(
                label = "Nombre de la Institución",
                valor = estado.institucion,
                onValorCambiado = { onEstadoActualizado(estado.copy(institucion = it)) },
                placeholder = "Ej: E.B. Bicentenaria",
                colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
            )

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
                // Collapsed at first. The section writes changes through estadoCambiadoCustom.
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
                // Collapsed at first, like block A, and uses the same update path.
                seccionAvanzada(estado, colorTexto, colorBorde, colorTema, estadoCambiadoCustom)
            }
        }
    }
}
