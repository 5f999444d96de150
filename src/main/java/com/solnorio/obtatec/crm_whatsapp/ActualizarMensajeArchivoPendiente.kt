/*
 * Stores a picked file's bytes and extension in the pending-file map under the local message id.
 * It then replaces that message in the node with a copy marked as a locally pending file of the
 * resolved type, and writes the rebuilt node back into the node list.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlin.jvm.internal.Ref

internal class ActualizarMensajeArchivoPendiente(private val archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>, private val idLocalMsg: String, private val fileBytes: ByteArray, private val ext: String, private val nodoTemp: NodoMenu, private val indexMsg: Ref.IntRef, private val msjOriginal: MensajeNodoMenu, private val resolvedType: String, private val nodosMenu: SnapshotStateList<NodoMenu>, private val indexNodo: Int) {
    operator fun invoke() {
        archivosPendientes[idLocalMsg] = Pair(fileBytes, ext)
        val mutMsg = nodoTemp.obtenerMensajesEfectivos().toMutableList()
        // The index is read from the shared ref when this runs, so it must still point at the same
        // message; for ext "png" the URL becomes local_pending_png.
        mutMsg[indexMsg.element] = msjOriginal.copy(
            urlMedia = "local_pending_$ext",
            tipoMedia = resolvedType
        )
        nodosMenu[indexNodo] = nodoTemp.sincronizarConUltimoMensaje(mutMsg)
    }
}
