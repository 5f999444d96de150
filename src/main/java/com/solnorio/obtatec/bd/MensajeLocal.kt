/*
 * Holds one message as an immutable value: id, user email, contact number, time, the esMio flag
 * and a Long estado are required, while text, media, reactions and reply fields may be null.
 */
package com.solnorio.obtatec.bd

/**
 * As a data class, equals and copy cover every field, so instances differing only in one field
 * compare unequal.
 */
data class MensajeLocal(
    val idMensaje:          String,
    val emailUsuario:       String,
    val numeroContacto:     String,
    val texto:              String?,
    val hora:               String,
    val esMio:              Boolean,
    val mediaUrl:           String?,
    val mediaType:          String?,
    val rutaLocal:          String?,
    val remitente:          String?,
    val estado:             Long,
    val reaccionMia:        String?,
    val reaccionContacto:   String?,
    val replyToId:          String?,
    val replyToTexto:       String?,
    val replyToRemitente:   String?,
    val replyToMediaType:   String?,
    val replyToMediaUrl: String?,
)
