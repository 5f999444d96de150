/*
 * Holds student fields parsed from input; any of them may be null.
 */
package com.solnorio.obtatec

data class DatosAnalizadosEstudiante(
    val nombre: String?,
    val cedula: String?,
    val telefono: String?,
    val correo: String?,
    val curso: String?
)
