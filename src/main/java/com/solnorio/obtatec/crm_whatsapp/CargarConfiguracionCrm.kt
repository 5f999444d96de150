/*
 * Loads two per-user CRM settings from the user's crm_config collection in Firestore and passes
 * both to the UI on the main dispatcher. If a field read throws, that setting falls back to a
 * default. Any other failure, such as a document fetch, is swallowed and leaves both states
 * unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarConfiguracionCrm(
    emailUsuario: String,
    onMostrarBotonCatalogoChange: (Boolean) -> Unit,
    permitirExportacion: MutableState<Boolean>
) {
    try {
        val db = Firebase.firestore
        val configRef = db.collection("user_profiles")
            .document(emailUsuario)
            .collection("crm_config")

        val configDocExp = configRef.document("exportacion").get()
        // Export defaults to false, so it stays off unless a readable true is stored.
        val permitido = try {
            configDocExp.get<Boolean>("permitido")
        } catch (e: Exception) {
            false
        }

        val configDocCat = configRef.document("catalogo").get()
        // The catalog button defaults to true, so it shows unless a readable false is stored.
        val mostrarBoton = try {
            configDocCat.get<Boolean>("mostrarBoton")
        } catch (e: Exception) {
            true
        }

        // Volver al hilo principal para actualizar estados compartidos
        withContext(Dispatchers.Main) {
            permitirExportacion.value = permitido
            onMostrarBotonCatalogoChange(mostrarBoton)
        }
    } catch (e: Exception) {
    }
}
