/*
 * Starts CRM synchronization for one user and does nothing if the email is blank. On desktop it
 * runs sincronizarCrm on the IO dispatcher and returns. On other platforms it launches three
 * concurrent coroutines: the tag subscription, the contact listener and a crm_config listener that
 * drives five global module flags. Because withContext waits for all launched children, the call
 * stays suspended for as long as any listener keeps running.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.getPlatform
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

suspend fun pantallaCRMSync(
    emailUsuario: String,
    jsonParser: Json,
    recordatoriosActivosContactos: androidx.compose.runtime.snapshots.SnapshotStateMap<String, Pair<Long, String>>,
    repositorio: CrmRepositorio,
    listaEtiquetasGlobalDelegate: androidx.compose.runtime.MutableState<List<EtiquetaSync>>,
    triggerEtiquetasDelegate: androidx.compose.runtime.MutableState<Int>,
    vistoPorMiChats: androidx.compose.runtime.snapshots.SnapshotStateMap<String, String>,
    botGlobalActivoDelegate: androidx.compose.runtime.MutableState<Boolean>,
    difusionesGlobalActivoDelegate: androidx.compose.runtime.MutableState<Boolean>,
    recordatoriosGlobalActivoDelegate: androidx.compose.runtime.MutableState<Boolean>,
    menusGlobalActivoDelegate: androidx.compose.runtime.MutableState<Boolean>,
    iaGlobalActivoDelegate: androidx.compose.runtime.MutableState<Boolean>
) {
    if (emailUsuario.isBlank()) return
    if (getPlatform().name.contains("Desktop", ignoreCase = true)) {
        // On desktop, all of the work goes through sincronizarCrm, and none of the listeners below
        // are started.
        withContext(Dispatchers.IO) { sincronizarCrm(emailUsuario, jsonParser, recordatoriosActivosContactos, repositorio, listaEtiquetasGlobalDelegate, triggerEtiquetasDelegate, vistoPorMiChats, botGlobalActivoDelegate, difusionesGlobalActivoDelegate, recordatoriosGlobalActivoDelegate, menusGlobalActivoDelegate, iaGlobalActivoDelegate) }
        return
    }
    // All three listeners are children of this scope. An uncaught failure in one of them would
    // cancel the other two, and the scope only finishes when all of them end.
    withContext(Dispatchers.IO) {
        launch { SuscripcionEtiquetas(emailUsuario, repositorio, listaEtiquetasGlobalDelegate, triggerEtiquetasDelegate)() }
        launch { escucharContactos(emailUsuario, repositorio, vistoPorMiChats, triggerEtiquetasDelegate) }
        launch { 
            try {
                // Each crm_config document toggles one global module through its "activo" field
                Firebase.firestore.collection("user_profiles").document(emailUsuario).collection("crm_config").snapshots
                    .collect { snap ->
                        var newBot = botGlobalActivoDelegate.value
                        var newDif = difusionesGlobalActivoDelegate.value
                        var newRec = recordatoriosGlobalActivoDelegate.value
                        var newMen = menusGlobalActivoDelegate.value
                        var newIa = iaGlobalActivoDelegate.value
                        
                        for (doc in snap.documents) {
                            val id = doc.id
                            // Any exception while reading the field becomes null, so that document
                            // is skipped and not treated as false.
                            val activo = try { doc.get<Boolean>("activo") } catch (e: Exception) { null }
                            if (activo != null) {
                                // Document ids other than these five are ignored.
                                when (id) {
                                    "automatizaciones" -> newBot = activo
                                    "difusiones" -> newDif = activo
                                    "recordatorios" -> newRec = activo
                                    "menus" -> newMen = activo
                                    "ia" -> newIa = activo
                                }
                            }
                        }
                        // The five flags are written together on the Main dispatcher, only after
                        // the whole snapshot has been scanned.
                        withContext(Dispatchers.Main) {
                            botGlobalActivoDelegate.value = newBot
                            difusionesGlobalActivoDelegate.value = newDif
                            recordatoriosGlobalActivoDelegate.value = newRec
                            menusGlobalActivoDelegate.value = newMen
                            iaGlobalActivoDelegate.value = newIa
                        }
                    }
            } catch (e: Exception) {
                // An error ends only this listener, after it is logged. The collection is not
                // restarted, so the flags keep their last values.
                println("pantallaCRMSync: listener de crm_config terminado: ${e.message}")
            }
        }
    }
}
