package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// --- OPERACIÓN 1: Guardar la tasa en Firebase ---
class GuardarTasaCustomSuspend(
    private val emailUsuario: String,
    private val guardandoTasaCustom: MutableState<Boolean>,
    private val inputTasaCustom: MutableState<String>,
    private val tasaPersonalizadaDB: MutableState<Double>,
    private val editandoTasaCustom: MutableState<Boolean>,
    private val textoUsd: MutableState<String>,
    private val textoBs: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Raised before the Firestore write so the screen can show saving while it is pending.
        guardandoTasaCustom.value = true
        try {
            // Unparsable input such as "abc" falls back to the stored rate, so the save never
            // writes a non-number.
            val nuevoValor = inputTasaCustom.value.toDoubleOrNull() ?: tasaPersonalizadaDB.value

            // Enviamos el nuevo valor de la tasa a Firebase
            Firebase.firestore.collection("user_profiles").document(emailUsuario)
                .set(mapOf("tasaPersonalizada" to nuevoValor), merge = true)

            // Actualizamos la pantalla por la tasa actualizada en el hilo principal
            withContext(Dispatchers.Main) {
                // Reached only if the write returned without throwing, so the screen never shows
                // an unsaved rate.
                confirmarEdicionTasa(
                    nuevoValor,
                    tasaPersonalizadaDB,
                    editandoTasaCustom,
                    textoUsd,
                    textoBs
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Left in editing mode with the input kept, so the user can see the rate was not saved.
            println("No se pudo guardar la tasa personalizada: ${e.message}")
        }

        // Outside the try, so the flag is cleared whether the save succeeded or threw.
        withContext(Dispatchers.Main) {
            GuardarTasaCustomFinally(guardandoTasaCustom)(this)
        }
    }
}
