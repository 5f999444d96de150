/*
 * Holds one server log record for kotlinx.serialization; each default fills any key missing when
 * decoding.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Records lacking tipo or origen decode as "Error" from "Servidor".
 */
@Serializable
data class LogServidorLousm(
    val id: String = "",
    val timestamp: Long = 0L,
    val fechaHora: String = "",
    val tipo: String = "Error",
    val origen: String = "Servidor",
    val mensaje: String = "",
    val stack: String = "",
    val memoriaHeap: String = "",
    val detalles: String = ""
)
