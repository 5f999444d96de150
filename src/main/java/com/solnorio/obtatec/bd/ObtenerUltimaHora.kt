/*
 * Carries one nullable String value, exposed under the field name MAX.
 */
package com.solnorio.obtatec.bd

data class ObtenerUltimaHora(
    val MAX: String?
)
