package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Extrae el estado de escritura/grabación de audio
 * de la cadena de estado de conexión y lo mapea al chip del contacto.
 */
val procesarEstadoPresencia = fun(
    estadosPresenciaContactos: SnapshotStateMap<String, String>,
    temporizadoresPresencia: SnapshotStateMap<String, Job>,
    scope: CoroutineScope,
    estadoConexion: MutableState<String>
) {
    if (estadoConexion.value.startsWith("presencia_")) {
        // Expected form is presencia_<jid>_<estado>; parts past the third are ignored.
        val partes = estadoConexion.value.split("_")
        if (partes.size >= 3) {
            val jid = partes[1]
            val estado = partes[2]
            // Only typing or recording show the chip; any other state clears it at once.
            if (estado == "composing" || estado == "recording") {
                estadosPresenciaContactos[jid] = estado
                // Limpiamos el temporizador previo si existe
                temporizadoresPresencia[jid]?.cancel()
                // Auto-limpieza después de 8 segundos si no hay nuevos eventos
                temporizadoresPresencia[jid] = scope.launch {
                    // A newer event cancels this job first, so the chip clears 8 s after the last
                    // one.
                    delay(8000)
                    estadosPresenciaContactos.remove(jid)
                }
            } else {
                estadosPresenciaContactos.remove(jid)
                temporizadoresPresencia[jid]?.cancel()
            }
        }
    }
}
