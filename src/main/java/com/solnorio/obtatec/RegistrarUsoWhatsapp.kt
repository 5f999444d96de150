package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private val mutexMetricasWhatsapp = Mutex()

/**
 * Suma un envío por WhatsApp a la métrica del material o paquete del usuario
 * (user_profiles/{email}/metricas_whatsapp/{id}): título, categoría y precio, y la hora del envío
 * al final del historial. Sin sesión no se registra nada; un fallo no detiene el envío.
 */
fun registrarUsoWhatsapp(scope: CoroutineScope, id: String, titulo: String, categoria: String, precio: Double) {
    val email = LousmFirebase.emailUsuarioActual?.takeIf { it.isNotBlank() } ?: return
    scope.launch(Dispatchers.IO) { mutexMetricasWhatsapp.withLock {
        try {
            val historial = LousmFirebase.obtenerMetricasWhatsApp(email).firstOrNull { it["id"] == id }
                ?.let { m -> (m["historial"] as? List<*>)?.mapNotNull { t -> (t as? Number)?.toLong() } } ?: emptyList()
            Firebase.firestore.collection("user_profiles").document(email).collection("metricas_whatsapp").document(id)
                .set(mapOf("titulo" to titulo, "categoria" to categoria, "precio" to precio), merge = true)
            LousmFirebase.actualizarHistorialMetrica(email, id, historial + obtenerTiempoActualMillis())
        } catch (e: Exception) {
            println("Error registrando envío por WhatsApp: ${e.message}")
        }
    } }
}
