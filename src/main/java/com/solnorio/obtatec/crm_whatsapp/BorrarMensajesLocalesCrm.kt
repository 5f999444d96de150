/*
 * Replaces each listed message in the repository with a placeholder that marks it as deleted on
 * this device only.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio

suspend fun borrarMensajesLocalesCrm(
    aBorrar: List<MensajeCrm>,
    repositorio: CrmRepositorio,
    chatActivo: String
) {
    for (msg in aBorrar) {
        // Keeps the id, time and sender, clears the media, and keeps "out" messages marked as
        // mine.
        repositorio.guardarMensaje(
            idMensaje = msg.id,
            numero = chatActivo,
            texto = "Eliminado para mí",
            hora = msg.hora,
            esMio = (msg.tipo == "out"),
            mediaUrl = null,
            mediaType = "deleted_local",
            remitente = msg.remitente
        )
    }
}
