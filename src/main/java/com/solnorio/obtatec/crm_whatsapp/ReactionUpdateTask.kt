/*
 * Stores a message's reactions by id, or drops the entry when neither the user's nor the contact's
 * reaction remains.
 */
package com.solnorio.obtatec.crm_whatsapp

/**
 * Comando para actualizar las reacciones de un mensaje.
 */
class ReactionUpdateTask(
    private val nuevas: ReaccionesMensaje,
    private val reaccionesMensajes: MutableMap<String, ReaccionesMensaje>,
    private val targetId: String
) {
    fun execute() {
        // Keeps the map free of empty entries.
        if (nuevas.mia == null && nuevas.delContacto == null) {
            reaccionesMensajes.remove(targetId)
        } else {
            reaccionesMensajes[targetId] = nuevas
        }
    }
}
