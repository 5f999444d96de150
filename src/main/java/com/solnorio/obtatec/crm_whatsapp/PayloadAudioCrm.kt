/*
 * Serializable body that pairs an email and a number with an audio URL.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class PayloadAudioCrm(
    val email: String,
    val numero: String,
    val urlAudio: String
)
