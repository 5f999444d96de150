package com.solnorio.obtatec.productos.agendas

/**
 * Both helpers return a new state built with copy and leave the passed state as is.
 */
class AgendaDocenteInicial : MotorAgenda<EstadoAgendaBase.Inicial> {

    // Switches the pedagogical model. The cover title is replaced by the model's default only
    // when the current title is still one of the stock titles.
    private fun aplicarModeloPedagogico(
        actual: EstadoAgendaBase.Inicial,
        nuevoModelo: ModeloAgendaInicial
    ): EstadoAgendaBase.Inicial {
        // A model whose default cover title is not in this set would keep its title after a later
        // model switch, because it would look like a custom title.
        val titulosPorDefecto = setOf(
            "AGENDA DOCENTE",
            "AGENDA PREESCOLAR",
            "AGENDA AULA INTEGRADA",
            "AGENDA DOCENTE INICIAL"
        )
        // Only the current title is uppercased, so every entry in the set must stay uppercase. The
        // title is not trimmed, so a stock title with extra spaces counts as custom and is kept.
        val nuevoTitulo = if (titulosPorDefecto.contains(actual.tituloDocumento.uppercase())) {
            nuevoModelo.tituloPortadaDefault
        } else {
            actual.tituloDocumento
        }
        // This when has no else, so a new ModeloAgendaInicial value will not compile until it gets
        // a branch. Formats 3 and 4 are not set in any branch and keep their current values.
        return when (nuevoModelo) {
            // Preschool only: the four classroom blocks and format 9 are turned off.
            ModeloAgendaInicial.PREESCOLAR_REGULAR -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloAgenda = nuevoModelo,
                rutinaNivel = nuevoModelo.nivelDefault,
                mostrarBloquePreescolar = true,
                incluirFormato1 = true,
                mostrarBloqueAula1 = false,
                mostrarBloqueAula2 = false,
                mostrarBloqueAula3 = false,
                mostrarBloqueAula4 = false,
                mostrarBloqueComun = true,
                incluirFormato2 = true,
                incluirFormato5 = true,
                incluirFormato6 = true,
                incluirFormato7 = true,
                incluirFormato8 = true,
                incluirFormato9 = false
            )
            // Integrated classroom: the preschool block and formats 5 and 7 are turned off.
            ModeloAgendaInicial.AULA_INTEGRADA -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloAgenda = nuevoModelo,
                rutinaNivel = nuevoModelo.nivelDefault,
                mostrarBloquePreescolar = false,
                incluirFormato1 = true,
                mostrarBloqueAula1 = true,
                mostrarBloqueAula2 = true,
                mostrarBloqueAula3 = true,
                mostrarBloqueAula4 = true,
                mostrarBloqueComun = true,
                incluirFormato2 = true,
                incluirFormato5 = false,
                incluirFormato6 = true,
                incluirFormato7 = false,
                incluirFormato8 = true,
                incluirFormato9 = true
            )
            ModeloAgendaInicial.INTEGRAL_AMBOS -> actual.copy(
                tituloDocumento = nuevoTitulo,
                modeloAgenda = nuevoModelo,
                rutinaNivel = nuevoModelo.nivelDefault,
                mostrarBloquePreescolar = true,
                incluirFormato1 = true,
                mostrarBloqueAula1 = true,
                mostrarBloqueAula2 = true,
                mostrarBloqueAula3 = true,
                mostrarBloqueAula4 = true,
                mostrarBloqueComun = true,
                incluirFormato2 = true,
                incluirFormato5 = true,
                incluirFormato6 = true,
                incluirFormato7 = true,
                incluirFormato8 = true,
                incluirFormato9 = true
            )
        }
    }

    // Sets the volume modality and, for the known modalities, the matching copy counts.
    private fun aplicarModalidadVolumen(
        actual: EstadoAgendaBase.Inicial,
        nuevaModalidad: String
    ): EstadoAgendaBase.Inicial {
        // Matching is exact, so "estandar" or "Estandar" without the accent falls through to else
        // and keeps the old copy counts.
        return when (nuevaModalidad) {
            "Estándar" -> actual.copy(
                modalidadVolumen = "Estándar",
                copiasFormato1 = 1,
                copiasFormato2 = 3,
                copiasFormato3 = 3,
                copiasFormato4 = 1,
                copiasFormato5 = 1,
                copiasFormato6 = 1,
                copiasFormato7 = 2,
                copiasFormato8 = 2,
                copiasFormato9 = 2,
                copiasFormato10 = 1,
                copiasFormato11 = 1,
                copiasFormato12 = 2,
                copiasFormato13 = 2,
                copiasFormato14 = 2
            )
            "Extendida" -> actual.copy(
                modalidadVolumen = "Extendida",
                copiasFormato1 = 2,
                copiasFormato2 = 3,
                copiasFormato3 = 3,
                copiasFormato4 = 2,
                copiasFormato5 = 2,
                copiasFormato6 = 2,
                copiasFormato7 = 4,
                copiasFormato8 = 4,
                copiasFormato9 = 4,
                copiasFormato10 = 2,
                copiasFormato11 = 2,
                copiasFormato12 = 4,
                copiasFormato13 = 4,
                copiasFormato14 = 5
            )
            "Individual" -> actual.copy(
                modalidadVolumen = "Individual",
                copiasFormato1 = 1,
                copiasFormato2 = 1,
                copiasFormato3 = 1,
                copiasFormato4 = 1,
                copiasFormato5 = 1,
                copiasFormato6 = 1,
                copiasFormato7 = 1,
                copiasFormato8 = 1,
                copiasFormato9 = 1,
                copiasFormato10 = 1,
                copiasFormato11 = 1,
                copiasFormato12 = 1,
                copiasFormato13 = 1,
                copiasFormato14 = 1
            )
            // Unknown modalities only change the name and keep the current copy counts.
            else -> actual.copy(modalidadVolumen = nuevaModalidad)
        }
    }
}
