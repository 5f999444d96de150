/*
 * Renders the editing form for the Inicial agenda state, which the caller owns and this code never
 * mutates. Each control reads from the passed estado and reports a change by calling
 * onEstadoActualizado with a copy that differs in one property, so nothing on screen changes until
 * the caller feeds the new state back in. The school-year picker keeps only its open or closed
 * flag locally and lists the periods computed on first composition. Design controls go through a
 * wrapper that also sets plantilla to "Personalizada", while the recipient, year, course and
 * classroom fields leave plantilla untouched.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements MotorAgenda for the Inicial state type, so FormularioCampos receives and emits only
 * that subtype.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    @Composable
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Inicial,
        onEstadoActualizado: (EstadoAgendaBase.Inicial) -> Unit,
        colorTema: Color,
        colorTexto: Color,
        modifier: Modifier
    ) {
        val pantonBlackCaps = PantonBlackCaps
        // Keyed on nothing, so the period list is computed once and kept while this composable
        // stays in the composition.
        val periodosDisponibles = remember { periodosEscolaresDisponibles() }
        // With zero or one period there is nothing to choose, so the picker is locked. For
        // example, a single-entry list shows the lock icon, and the menu can never open.
        val bloquearOtrosAnios = periodosDisponibles.size <= 1

        // Any manual design change marks the template as customised
        val onCustom: (EstadoAgendaBase.Inicial) -> Unit = remember(onEstadoActualizado) {
            { newState -> onEstadoActualizado(newState.copy(plantilla = "Personalizada")) }
        }

        Column(modifier = modifier) {
            // Local UI state only: it is never written into estado and is lost if this form leaves
            // the composition.
            var expandidoAnio by remember { mutableStateOf(false) }

            // The shared fields work on the base state type; only Inicial states are passed on
            CamposComunesAgenda(
                estado = estado,
                onEstadoActualizado = { nuevoEstado ->
                    if (nuevoEstado is EstadoAgendaBase.Inicial) {
                        onEstadoActualizado(nuevoEstado)
                    }
                }
            )

            // Text edits call onEstadoActualizado directly rather than onCustom, so typing a name
            // does not mark the template as customised.
            TextFieldTrueWin(
                value = estado.nombre,
                onValueChange = { onEstadoActualizado(estado.copy(nombre = it)) },
                label = "Nombre del destinatario"
            )

            TextFieldTrueWin(
                value = estado.apellidos,
                onValueChange = { onEstadoActualizado(estado.copy(apellidos = it)) },
                label = "Apellidos del destinatario"
            )

            Column {
                Box {
                    // Read-only with a no-op onValueChange: the year can only change through the
                    // menu below.
                    OutlinedTextField(
                        value = estado.anioEscolar,
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.clickable(enabled = !bloquearOtrosAnios) { expandidoAnio = true },
                        trailingIcon = {
                            if (bloquearOtrosAnios) {
                                // The lock icon is dimmed to 45% alpha of the text colour to show
                                // the field cannot be changed.
                                Icon(
                                    Icons.Default.Lock,
                                    contentDescription = "A\u00f1o escolar fijado",
                                    modifier = Modifier.size(17.dp),
                                    tint = colorTexto.copy(alpha = 0.45f)
                                )
                            } else {
                                Icon(
                                    if (expandidoAnio) Icons.Default.ArrowDropUp else Icons.Default.ArrowDropDown,
                                    contentDescription = "Desplegar a\u00f1os",
                                    modifier = Modifier.size(22.dp),
                                    tint = colorTema
                                )
                            }
                        }
                    )

                    // Declared after the text field, this overlay fills the same Box and sits on
                    // top of it. A tap anywhere on the field therefore reaches this clickable,
                    // which is disabled under the same lock condition.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable(enabled = !bloquearOtrosAnios) { expandidoAnio = true }
                    )

                    DropdownMenu(
                        expanded = expandidoAnio,
                        onDismissRequest = { expandidoAnio = false }
                    ) {
                        // The entry equal to the current anioEscolar is drawn bold in the theme
                        // colour. If anioEscolar matches no period, no entry is highlighted.
                        periodosDisponibles.forEach { periodo ->
                            val seleccionado = estado.anioEscolar == periodo
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        text = periodo,
                                        color = if (seleccionado) colorTema else colorTexto,
                                        fontSize = 11.sp,
                                        fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Normal,
                                        fontFamily = pantonBlackCaps
                                    )
                                },
                                onClick = {
                                    onEstadoActualizado(estado.copy(anioEscolar = periodo))
                                    expandidoAnio = false
                                }
                            )
                        }
                    }
                }

                TextFieldTrueWin(
                    value = estado.etiquetaAnio,
                    onValueChange = { onEstadoActualizado(estado.copy(etiquetaAnio = it)) },
                    label = "Curso"
                )
            }

            TextFieldTrueWin(
                value = estado.tercerCampo,
                onValueChange = { onEstadoActualizado(estado.copy(tercerCampo = it)) },
                label = "Nombre del aula"
            )

            // Every control in this section goes through onCustom, so any change here also sets
            // plantilla to "Personalizada".
            SeccionDiseño(titulo = "Dise\u00f1o") {
                CampoInterruptor(
                    etiqueta = "\u00bfPersonalizada?",
                    valor = estado.personalizado,
                    onCambio = { onCustom(estado.copy(personalizado = it)) }
                )

                // Updates indice through the same wrapper as the toggles above and below it.
                SelectorValorDiseño(
                    etiqueta = "Ala de la agenda",
                    valorActual = estado.indice,
                    onCambio = { onCustom(estado.copy(indice = it)) }
                )

                // Hiding this toggle when personalizado is turned off does not reset marcado, so
                // its last value stays in the state.
                AnimatedVisibility(visible = estado.personalizado) {
                    CampoInterruptor(
                        etiqueta = "\u00bfEsta agenda se mostrar\u00e1 marcada?",
                        valor = estado.marcado,
                        onCambio = { onCustom(estado.copy(marcado = it)) }
                    )
                }
            }
        }
    }
}
