/*
 * Holds one step of a message template as a serializable record, and writes every field when
 * encoded, defaults included.
 */
package com.solnorio.obtatec.crm_whatsapp

import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The default idLocal appends a random number from 0 to 1000 to the current milliseconds as text,
 * so 5000 and 42 give "500042".
 */
@Serializable
data class MensajePlantilla(
    @EncodeDefault val idLocal: String = getTimeMillis().toString() + (0..1000).random(), // ID único
    @EncodeDefault val tipo: String = "texto",
    @EncodeDefault val texto: String = "",
    @EncodeDefault val url: String? = null,
    @EncodeDefault val delayMin: String = "",
    @EncodeDefault val delayMax: String = "",
    @EncodeDefault val opcionesEncuesta: List<String> = emptyList(),
    @EncodeDefault val seleccionMultiple: Boolean = false,
    @EncodeDefault val contactoNombre: String = "",
    @EncodeDefault val contactoNumero: String = "",
    @EncodeDefault val idSecuenciaConector: String? = null
)
