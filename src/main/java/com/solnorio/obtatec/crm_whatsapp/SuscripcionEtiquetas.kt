/*
 * Listens to the crm_etiquetas subcollection under the user's profile document and rebuilds the
 * full tag list on every snapshot. Each readable document is saved through the repository, then
 * the list goes to listaEtiquetasGlobal and CacheCRM and triggerEtiquetas is bumped. The call
 * suspends while the listener runs, and any exception ends it with a printed message.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SuscripcionEtiquetas(private val emailUsuario: String, private val repositorio: CrmRepositorio, private val listaEtiquetasGlobal: MutableState<List<EtiquetaSync>>, private val triggerEtiquetas: MutableState<Int>) {
	suspend operator fun invoke() {
		try {
			// collect keeps running for as long as the snapshot flow stays active, so this call
			// only returns when the flow ends or throws.
			Firebase.firestore.collection("user_profiles").document(emailUsuario).collection("crm_etiquetas").snapshots.collect { snap ->
				val etiquetasServidor: List<EtiquetaSync>
				val destination = ArrayList<EtiquetaSync>()
				for (element in snap.documents) {
					// Los documentos que no se pueden leer se omiten
					val e: EtiquetaSync? = try {
						val idDoc: String = element.id
						// If a field is missing or not a string, this line throws and the catch
						// below drops that document, so it is neither saved nor listed.
						val nombre: String = element.get<String>("nombre", ServerTimestampBehavior.NONE)
						val color: String = element.get<String>("colorHex", ServerTimestampBehavior.NONE)
						repositorio.guardarEtiqueta(idDoc, nombre, color)
						EtiquetaSync(idDoc, nombre, color)
					} catch (err: Exception) {
						null
					}
					if (e != null) {
						destination.add(e)
					}
				}
				etiquetasServidor = destination
				// The counter is bumped last, so observers reacting to it already see the new list
				// and cache.
				withContext(Dispatchers.Main) {
					listaEtiquetasGlobal.value = etiquetasServidor
					CacheCRM.etiquetas = etiquetasServidor
					triggerEtiquetas.value = triggerEtiquetas.value + 1
				}
			}
		} catch (e: Exception) {
			// Los errores de la escucha se registran
			println("suscripcionEtiquetas: escucha terminada: ${e.message}")
		}
	}
}
