/*
 * Handles the failure case: it rebuilds the node's message list with the message at the ref's
 * current index replaced, then stores the node back at indexNodo.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlin.jvm.internal.Ref

internal class ActualizarMensajeNodo(private val nodoTemp: NodoMenu, private val indexMsg: Ref.IntRef, private val msjOriginal: MensajeNodoMenu, private val nodosMenu: SnapshotStateList<NodoMenu>, private val indexNodo: Int) {
    operator fun invoke() {
        val mutMsg = nodoTemp.obtenerMensajesEfectivos().toMutableList()
        // Only the file URL is cleared. Every other field keeps msjOriginal's value.
        mutMsg[indexMsg.element] = msjOriginal.copy(urlMedia = null)
        // Writing into the snapshot list is what makes the change visible to observers of
        // nodosMenu.
        nodosMenu[indexNodo] = nodoTemp.sincronizarConUltimoMensaje(mutMsg)
    }
}
