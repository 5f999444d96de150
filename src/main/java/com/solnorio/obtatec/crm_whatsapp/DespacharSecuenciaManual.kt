package com.solnorio.obtatec.crm_whatsapp

import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun despacharSecuenciaManual (
    scope: CoroutineScope,
    emailUsuario: String,
    chatActivo: String,
    tpl: PlantillaCrm,
    ktorClient: HttpClient,
    bloqueosPorChat: MutableMap<String, Boolean>,
    chatTarget: String,
    flujosEnProcesoPorChat: MutableMap<String, String>
) {
    // Any failure other than cancellation, including in the POST, is logged. The UI unlock is
    // already queued, but the in-progress lock below is then never set.
    try {
        // 1. Desbloqueamos la UI de inmediato
        scope.launch(Dispatchers.Main) { bloqueosPorChat[chatTarget] = false }

        val payload = PayloadSecuenciaManual(
            email = emailUsuario,
            numero = chatActivo,
            secuencia = tpl.secuencia,
            idPlantilla = tpl.id,
            etiquetasAAsignar = tpl.etiquetasAAsignar,
            etiquetasAEliminar = tpl.etiquetasAEliminar,
            idRecordatorioVincular = tpl.idRecordatorioVincular
        )

        // 2. Avisamos al servidor para que despache la secuencia
        ktorClient.preparePost("https://crm-api.example/api/despachar-secuencia-manual") {
            header("Content-Type", "application/json")
            setBody(payload)
        }.execute()

        // 3. Calculamos el tiempo estimado que tardará la secuencia completa
        var tiempoEstimadoMs = 0L
        // An empty sequence gives 0 ms, so the lock is set and cleared at once.
        tpl.secuencia.forEach { msj ->
            val min = msj.delayMin.toIntOrNull()
            val max = msj.delayMax.toIntOrNull()
            // Sin un rango válido se estima a partir de la longitud del texto
            val retrasoAntesMs = if (min != null && max != null && max >= min) ((min + max) / 2) * 1000L
                else ((msj.texto?.length ?: 20) * 40L + 500L + 550L).coerceIn(1200L, 6500L)
            tiempoEstimadoMs += retrasoAntesMs + 3000L // Margen en seco de 3s
        }

        // 4. Encendemos el candado exacto por todo ese tiempo de redacción + vuelo
        scope.launch(Dispatchers.Main) {
            // Both maps are only touched on Main, and delay suspends without blocking it.
            flujosEnProcesoPorChat[chatTarget] = tpl.id
            delay(tiempoEstimadoMs)
            flujosEnProcesoPorChat.remove(chatTarget)
        }
    } catch (ex: Exception) {
        if (ex is kotlinx.coroutines.CancellationException) throw ex
        println("Error al despachar la secuencia ${tpl.id}: ${ex.message}")
    }
}
