/*
 * Serializable record of a pack's titles, colors, price, level, ordering, active flag and a map of
 * keyed benefit items.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent.
 */
@Serializable
data class PackEmprendedorLousm(
    val titulo: String = "",
    val subtitulo: String = "",
    val nivel: Long = 1L,
    val order: Long = 0L,
    val color: String = "#00A884",
    val color2: String = "#000000",
    val precio: Double = 0.0,
    val active: Boolean = true,
    val infoTitulo: String = "",
    val infoSubtitulo: String = "",
    val infoLista: Map<String, ItemDesgloseBeneficio> = mapOf()
)
