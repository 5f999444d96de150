package com.solnorio.obtatec.productos.agendas

/**
 * Modality changes never modify the received state; each case returns a copy, so callers must keep
 * the returned value.
 */
class AgendaDocentePrimaria : MotorAgenda<EstadoAgendaBase.Primaria> {

    // --- LÓGICA DE MODALIDAD ---
    // Las modalidades conocidas fijan sus valores predefinidos; cualquier otra solo cambia el nombre.
    private fun aplicarModalidad(estado: EstadoAgendaBase.Primaria, nuevaModalidad: String): EstadoAgendaBase.Primaria {
        // Matching is exact and case-sensitive, accent included: "Estandar" or "estándar" falls to
        // else and keeps the previous counts.
        return when (nuevaModalidad) {
            "Individual" -> estado.copy(
                numRows = 1, numColumns = 1,
                numSesiones = 1, numGrupos = 1, numDocentes = 1, numBloques = 1,
                numRecesos = 1, numTurnos = 1,
                modalidadSeleccionada = "Individual"
            )
            "Extendida" -> estado.copy(
                numRows = 5, numColumns = 4,
                numSesiones = 10, numGrupos = 4, numDocentes = 2, numBloques = 4,
                numRecesos = 4, numTurnos = 3,
                modalidadSeleccionada = "Extendida"
            )
            "Estándar" -> estado.copy(
                numRows = 2, numColumns = 2,
                numSesiones = 5, numGrupos = 2, numDocentes = 1, numBloques = 2,
                numRecesos = 2, numTurnos = 3,
                modalidadSeleccionada = "Estándar"
            )
            else -> estado.copy(modalidadSeleccionada = nuevaModalidad)
        }
    }

}
