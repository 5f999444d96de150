/*
 * Builds the primary-school teacher form of an agenda. It shows a school-year selector with a
 * dropdown list, two shared teacher grids, a central grid-mode selector and four profile switches.
 * The only state kept here is whether the year list is open. Every edit goes back through
 * onEstadoActualizado as a copy of the incoming Primaria state. Two effects also correct the state
 * without user input: one fills empty custom dates, and the other turns the custom period off when
 * the calendar locks the year.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own. The caller supplies the state and the callback on each call to
 * FormularioCampos.
 */
object AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    /**
     * No change is applied locally. The caller must pass the copied state back in for a change to
     * show on screen.
     */
    @Composable
// Cajón de campos específicos.
    override fun FormularioCampos(
        estado: EstadoAgendaBase.Primaria,
        onEstadoActualizado: (EstadoAgendaBase.Primaria) -> Unit
    ) {
        val grisTextoCentral = leerColoresAgendaActivos().textoSecundario

        // Restarts whenever any of the five keys changes. The body runs only when the custom
        // period is on and both dates are empty, so once the dates are filled it stops writing.
        LaunchedEffect(estado.activarPeriodoEvaluacion, estado.periodoPersonalizado, estado.fechaInicioPersonalizada, estado.fechaFinPersonalizada, estado.periodoActivo) {
            if (estado.periodoPersonalizado && estado.fechaInicioPersonalizada.isEmpty() && estado.fechaFinPersonalizada.isEmpty()) {
                // The computed start and end depend only on the evaluation switch and the active
                // period.
                val (ini, fin) = rellenarFechasInicioYFinPeriodo(
                    activado = estado.activarPeriodoEvaluacion,
                    periodoActivo = estado.periodoActivo
                )
                onEstadoActualizado(estado.copy(fechaInicioPersonalizada = ini, fechaFinPersonalizada = fin))
            }
        }

        val anioBloqueado = agendaAnioEscolarBloqueadoPorCicloCalendario(estado.modoAnioEscolar, estado.anioEscolar)
        // Has the same value as anioBloqueado and is used only to choose the trailing icon.
        val bloquearOtrosAnios = anioBloqueado

        // While the calendar fixes the year, the custom period cannot stay on.
        if (anioBloqueado && estado.periodoPersonalizado) {
            // Runs after each successful composition while the condition holds. The update it
            // sends sets periodoPersonalizado to false, so the next composition skips this block.
            SideEffect {
                val (ini, fin) = rellenarFechasInicioYFinPeriodo(
                    activado = estado.activarPeriodoEvaluacion,
                    periodoActivo = estado.periodoActivo
                )
                // Existing dates are kept only as a pair. For example, a filled start with an
                // empty end fails this check, and both dates are replaced by the computed ones.
                val fechasListas = estado.fechaInicioPersonalizada.isNotEmpty() &&
                    estado.fechaFinPersonalizada.isNotEmpty()
                onEstadoActualizado(
                    estado.copy(
                        periodoPersonalizado = false,
                        fechaInicioPersonalizada = if (fechasListas) estado.fechaInicioPersonalizada else ini,
                        fechaFinPersonalizada = if (fechasListas) estado.fechaFinPersonalizada else fin
                    )
                )
            }
        }

        // AÑO ESCOLAR
        var expandidoAnio by remember { mutableStateOf(false) }
        // Accent colour for the dropdown arrow and the selected year.
        val colorTemaAgenda = leerColorPrincipalAgendaActivo()

        // Wraps the selector card so that it shows this help text.
        CampoPrimerFormularioTarjetaConTooltip(
            mensaje = "Elige el año escolar de tu planificación. Con «PERSONALIZADO» indicas las fechas en «Detalles técnicos». Cada documento guarda su propio año para no pisar el resto del curso."
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Opening the list only sets expandidoAnio. The DropdownMenu below reads that
                // flag, and the arrow icon flips while the list is open.
                AgendaSelectorAnioEscolarMeses(
                    estado = estado,
                    onActualizado = { onEstadoActualizado(it) },
                    alAbrirListaAnios = { expandidoAnio = true },
                    colorTextoFormulario = grisTextoCentral,
                    colorAcentoFormulario = colorTemaAgenda,
                    pantonBlackCaps = pantonBlackCaps,
                    puedeElegirAniosDispositivo = puedeElegirAniosAgendaDispositivo(),
                    bloquearCambioAnioPorCalendarioOficial = anioBloqueado,
                    // Candado atenuado si el año está fijado; si no, flecha de la lista en color acento.
                    iconoFinal = {
                        if (bloquearOtrosAnios) {
                            // A small locked icon at 45% opacity marks the fixed year.
                            Icon(
                                imageVector = Icons.Default.Lock,
                                contentDescription = "Año escolar fijado",
                                modifier = Modifier.size(17.dp),
                                tint = grisTextoCentral.copy(alpha = 0.45f)
                            )
                        } else {
                            // Points up while the list is open and down while it is closed.
                            Icon(
                                imageVector = if (expandidoAnio) Icons.Default.ArrowDropUp else Icons.Default.ArrowDropDown,
                                contentDescription = "Desplegar años",
                                modifier = Modifier.size(22.dp),
                                tint = colorTemaAgenda
                            )
                        }
                    }
                )
                // Sits in the same Box as the selector, so the menu opens anchored to it.
                // Dismissing the menu only closes it and leaves the state unchanged.
                DropdownMenu(
                    expanded = expandidoAnio,
                    onDismissRequest = { expandidoAnio = false },
                    modifier = Modifier.background(Color.White)
                ) {
                    // The options depend on the current year and on whether custom mode is on.
                    val periodosDisponibles = agendaPeriodosEscolaresParaSelector(
                        periodoActualAgenda = estado.anioEscolar,
                        modoActualPersonalizado = estado.periodoPersonalizado
                    )

                    periodosDisponibles.forEach { periodo ->
                        val colorTexto = grisTextoCentral
                        // Matching is by exact string, and the matched row is drawn bold in the
                        // accent colour.
                        val seleccionado = estado.anioEscolar == periodo

                        // Picking a year writes it into the state and closes the list in the same
                        // click.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    text = periodo,
                                    color = if (seleccionado) colorTemaAgenda else colorTexto,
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
        }

        // The shared grid reports the base state type. Results that are not Primaria are dropped,
        // so this form only ever emits Primaria states.
        CuadriculaDocenteBase(
            estado = estado,
            onEstadoActualizado = { nuevoEstado ->
                if (nuevoEstado is EstadoAgendaBase.Primaria) {
                    onEstadoActualizado(nuevoEstado)
                }
            }
        )

        // Uses the same type filter as the grid above.
        CuadriculaDocenteExtraMatriz(
            estado = estado,
            onEstadoActualizado = { nuevoEstado ->
                if (nuevoEstado is EstadoAgendaBase.Primaria) {
                    onEstadoActualizado(nuevoEstado)
                }
            }
        )

        // modoCuadricula stores one of these three label strings exactly as written.
        SelectorCuadricula(
            label = "Cuadrícula central",
            opciones = listOf("Cuadrícula", "Horizontal", "Vertical"),
            seleccion = estado.modoCuadricula,
            onSeleccion = { onEstadoActualizado(estado.copy(modoCuadricula = it)) }
        )

        // The button label follows the year and the custom flag together, not the switch alone.
        val textoBtnPersonalizado = if (agendaEstadoUsaPeriodoPersonalizado(
                anioEscolar = estado.anioEscolar,
                periodoPersonalizado = estado.periodoPersonalizado
            )
        ) {
            "CONFIGURAR"
        } else {
            "VER HORARIO NORMATIVO"
        }

        // Turning the switch on with both dates empty triggers the fill in the LaunchedEffect
        // above. While the year is locked, the SideEffect turns it back off.
        AgendaFilaSwitchHorario(
            etiqueta = "PERSONALIZAR PERFIL",
            seleccionado = estado.periodoPersonalizado,
            alCambiar = { onEstadoActualizado(estado.copy(periodoPersonalizado = it)) },
            tooltipExplicacion = AgendaTextosTooltip.primariaPersonalizarPerfil,
            textoBotonPersonalizar = textoBtnPersonalizado
        )

        AgendaFilaSwitchConTooltip(
            etiqueta = "DOCENTE DE ÁREAS (BLOQUES)",
            seleccionado = estado.activarAreasEspecialidad,
            alCambiar = { onEstadoActualizado(estado.copy(activarAreasEspecialidad = it)) },
            tooltipExplicacion = AgendaTextosTooltip.primariaAreasBloques
        )

        AgendaFilaSwitchConTooltip(
            etiqueta = "TUTORÍA",
            seleccionado = estado.activarTutoria,
            alCambiar = { onEstadoActualizado(estado.copy(activarTutoria = it)) },
            tooltipExplicacion = AgendaTextosTooltip.primariaTutorias
        )

        // This flag is also an effect key. Changing it refills the dates only if both are still
        // empty.
        AgendaFilaSwitchConTooltip(
            etiqueta = "PERIODO DE EVALUACIÓN",
            seleccionado = estado.activarPeriodoEvaluacion,
            alCambiar = { onEstadoActualizado(estado.copy(activarPeriodoEvaluacion = it)) },
            tooltipExplicacion = AgendaTextosTooltip.primariaPeriodoEvaluacion
        )

    }
}
