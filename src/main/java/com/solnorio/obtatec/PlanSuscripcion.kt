/*
 * Immutable plan record with display titles, two raw highlight colors, benefit items and
 * string-keyed prices.
 */
package com.solnorio.obtatec

data class PlanSuscripcion(
    val idPlan: String = "",
    val tituloPlan: String,
    val nombrePlan: String,
    val colorDestacadoRaw: String,
    val colorDestacadoRaw2: String,
    val beneficios: List<ItemDesgloseBeneficio>,
    val precios: Map<String, String>
)
