/*
 * Serializable record of one section assignment; every field has a default, so kotlinx decoding
 * accepts missing keys.
 */
package com.solnorio.obtatec.productos.agendas

import kotlinx.serialization.Serializable

@Serializable
data class AsignacionSeccionBachiller(
    val id: Int = 1,
    val anioCurso: String = "",
    val seccion: String = "",
    val asignatura: String = "",
    val horasSemanales: String = "",
    val esDocenteGuia: Boolean = false
)
