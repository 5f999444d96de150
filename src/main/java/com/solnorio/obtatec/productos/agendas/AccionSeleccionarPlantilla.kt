package com.solnorio.obtatec.productos.agendas

/**
 * Invoking it applies the template's style to the agenda, as seleccionarPlantillaAgenda does; a
 * template still loading does nothing.
 */
class AccionSeleccionarPlantilla(
    private val plantillaDef: PlantillaAgendaDef?,
    private val onActualizarEstilo: (EstadoAgendaBase.() -> EstadoAgendaBase) -> Unit,
    private val estado: EstadoAgendaBase
) : () -> Unit {
    override fun invoke() {
        seleccionarPlantillaAgenda(plantillaDef, { nuevo -> onActualizarEstilo { nuevo } }, estado)()
    }
}
