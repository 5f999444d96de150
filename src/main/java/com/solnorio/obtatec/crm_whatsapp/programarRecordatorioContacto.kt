/*
 * Schedules a reminder by looking up its template by id, computing a due timestamp from its time
 * fields, writing a pending Firestore document, then recording the due time in the in-memory map
 * on the main dispatcher. Any exception ends the call silently, leaving the map unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun programarRecordatorioContacto(
    recordatoriosEnNube: List<RecordatorioCrm>,
    numeroTarget: String,
    esDesktop: Boolean,
    emailUsuario: String,
    idRecordatorio: String,
    recordatoriosActivosContactos: MutableMap<String, Pair<Long, String>>
) {
    try {
        val rec = recordatoriosEnNube.find { it.id == idRecordatorio } ?: return

        val tiempoActual = getTimeMillis()
        // Months count as 30 days, and the L literals keep the math in Long; for example, 1 month
        // and 2 hours gives 2,599,200,000 ms.
        val msDesdeTiempos = (rec.meses * 30L * 24 * 60 * 60 * 1000) +
                (rec.dias * 24L * 60 * 60 * 1000) +
                (rec.horas * 60L * 60 * 1000) +
                (rec.minutos * 60L * 1000)

        val tsFuturo = tiempoActual + msDesdeTiempos
        // Stripping non-alphanumerics turns "+52 55-1234" into "52551234", so the same contact and
        // reminder always map to one document id, and rescheduling overwrites it.
        val numLimpio = numeroTarget.replace(Regex("[^a-zA-Z0-9]"), "")
        val idInstancia = "act_${numLimpio}_${rec.id}"

        // The reminder document is written on every platform, so the desktop poll of
        // crm_recordatorios_activos reads it back instead of dropping it.
        Firebase.firestore.collection("user_profiles").document(emailUsuario)
            .collection("crm_recordatorios_activos").document(idInstancia).set(
                mapOf(
                    "idRecordatorio" to rec.id,
                    "numeroCliente" to numeroTarget,
                    "timestampEjecucion" to tsFuturo,
                    "estado" to "pendiente"
                )
            )
        withContext(Dispatchers.Main) {
            recordatoriosActivosContactos[numeroTarget] = Pair(tsFuturo, rec.id)
        }
    } catch (e: Exception) {
        // Los errores al programar el recordatorio se ignoran
    }
}
