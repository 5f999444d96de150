package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cargarTasaInicial(
    email: String?, mostrarTasaInicio: MutableState<Boolean>, tasaActiva: MutableState<Double>
) {
    // Si el perfil no existe o falla la lectura, no se toca el estado.
    // Cada campo que no se pueda leer toma su valor por defecto.
    val crudo = try {
        // A null email throws inside this try, so it is handled like a missing profile and leaves
        // both states untouched.
        val doc = Firebase.firestore.collection("user_profiles").document(email!!).get()
        if (!doc.exists) return
        Triple(try { doc.get<Boolean>("mostrarTasaInicio") } catch (e: Exception) { false },
               try { doc.get<Boolean>("tasaBCV") } catch (e: Exception) { true },
               // La tasa personalizada puede estar guardada como Double, Long o String
               try {
                   doc.get<Double>("tasaPersonalizada")
               } catch (e: Exception) {
                   try {
                       doc.get<Long>("tasaPersonalizada").toDouble()
                   } catch (e: Exception) {
                       try {
                           doc.get<String>("tasaPersonalizada").toDoubleOrNull() ?: 0.0
                       } catch (e: Exception) { 0.0 }
                   }
               })
    } catch (e: Exception) {
        return
    }
    val (mostrar, esBCV, tpDB) = crudo

    // Para BCV se usa la tasa en cache y, si no la hay, la key "tasa" de la configuracion del sistema:
    val tasaFinal = when {
        // A cached rate of zero or less counts as absent and forces the system config read.
        esBCV && CacheMateriales.tasaCambio > 0.0 -> CacheMateriales.tasaCambio
        esBCV -> try {
            val docSistema = Firebase.firestore.collection("datos_sistema").document("config").get()
            docSistema.get<Double>("tasa")
        } catch (e: Exception) { 0.0 }
        else -> tpDB
    }

    // Un error al aplicar los valores se ignora
    try {
        withContext(Dispatchers.Main) {
            mostrarTasaInicio.value = mostrar
            // Any failed or unparseable rate ends as 0.0, which keeps the previous active rate
            // while the display flag is still applied.
            if (tasaFinal > 0.0) tasaActiva.value = tasaFinal
        }
    } catch (e: Exception) {
    }
}
