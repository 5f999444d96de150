package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Define la estructura de una suscripción tipo LOUSM.
 */
@Serializable
data class SuscripcionLousm(
    val titulo: String = "",
    val subtitulo: String = "",
    val color: String = "#00A884",
    val color2: String = "#000000",
    val active: Boolean = true,
    val precios: Map<String, Double> = emptyMap(),
    val infoLista: Map<String, ItemDesgloseBeneficio> = emptyMap()
)
