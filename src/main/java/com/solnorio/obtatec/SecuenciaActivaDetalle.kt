/*
 * Serializable email-and-name pair; defaults let decoding omit either field.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

@Serializable
data class SecuenciaActivaDetalle(
    val email: String = "",
    val nombre: String = ""
)
