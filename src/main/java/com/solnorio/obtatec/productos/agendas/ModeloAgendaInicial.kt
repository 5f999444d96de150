/*
 * Lists the starting agenda models as a serializable enum, each supplying fixed text for a short
 * title, subtitle, default level and cover title.
 */
package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

@Serializable
enum class ModeloAgendaInicial(
    val tituloCorto: String,
    val subtitulo: String,
    val nivelDefault: String,
    val tituloPortadaDefault: String
) {
    PREESCOLAR_REGULAR(
        "PREESCOLAR",
        "Maternal y Preescolar Regular",
        "EDUCACIÓN INICIAL",
        "AGENDA PREESCOLAR"
    ),
    AULA_INTEGRADA(
        "AULA INTEGRADA",
        "Psicopedagogía y Dificultades de Aprendizaje",
        "AULA INTEGRADA",
        "AGENDA AULA INTEGRADA"
    ),
    /**
     * Covers both other models; its level text joins their two levels.
     */
    INTEGRAL_AMBOS(
        "INTEGRAL (AMBOS)",
        "Preescolar Regular + Matrices Aula Integrada",
        "INICIAL • AULA INTEGRADA",
        "AGENDA DOCENTE INICIAL"
    )
}
