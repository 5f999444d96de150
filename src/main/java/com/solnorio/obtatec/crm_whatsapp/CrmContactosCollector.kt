/*
 * Applies each Firestore snapshot of contact documents to local state: per document it updates the
 * seen-by-me map, creates or renames the stored contact and relinks its tags, then bumps a counter
 * once the whole snapshot is done.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solnorio.obtatec.bd.CrmRepositorio
import dev.gitlive.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class CrmContactosCollector(
    private val repositorio: CrmRepositorio,
    private val vistoPorMiChats: SnapshotStateMap<String, String>,
    private val triggerEtiquetas: MutableState<Int>
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(snap: QuerySnapshot) {
        snap.documents.forEach { doc ->
            val jid = doc.id
            // A missing or unreadable field gives null, which leaves the existing map entry
            // unchanged.
            val vistoNube = try { doc.get<String>("vistoPorMi") } catch (_: Exception) { null }

            // Sincronizar estado "Visto Por Mí"
            if (vistoNube != null) {
                withContext(Dispatchers.Main) { vistoPorMiChats[jid] = vistoNube }
            }

            val tags = try { doc.get<List<String>>("etiquetas") } catch (_: Exception) { emptyList() }
            val nombrePers = try { doc.get<String>("nombrePersonalizado") } catch (_: Exception) { null }

            // Sincronizar Nombres
            val cLocal = repositorio.obtenerContactoSync(jid)
            if (cLocal == null) {
                repositorio.guardarContacto(jid, nombrePers ?: (if (jid.contains("@g.us")) "Grupo" else "Contacto"))
            } else if (!nombrePers.isNullOrBlank() && cLocal.nombre != nombrePers) {
                // Renames only for a non-blank cloud name that differs, and keeps the stored photo
                // fields.
                repositorio.guardarContacto(jid, nombrePers, cLocal.fotoUrl, cLocal.rutaFotoLocal)
            }

            repositorio.limpiarYVincularEtiquetasChat(jid, tags)
        }
        // Runs once per snapshot after every document is handled, on Main like the map write.
        withContext(Dispatchers.Main) { triggerEtiquetas.value = triggerEtiquetas.value + 1 }
    }
}
