/*
 * Sends the prepared message for the selected materials to the active chat. It emits a "composing"
 * presence if a socket exists, records one metric per selected material, posts the payload as
 * JSON, waits, then runs the chosen template's follow-up sequence. Any exception is swallowed, and
 * the finally block always hands cleanup to LimpiarSeleccionDriveCoroutine on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CrmSocket
import com.solnorio.obtatec.MaterialItem
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EnviarMaterialesCoroutine(
    private val socketInstance: CrmSocket?,
    private val chatActivo: String,
    private val emailUsuario: String,
    private val materialesSeleccionadosCRM: Set<MaterialItem>,
    private val ktorClient: HttpClient,
    private val plantillaSeleccionada: PlantillaCrm?,
    private val registrarMetrica: (String, String, String, Double) -> Unit,
    private val payload: MensajeEnvioCrm,
    private val despacharSecuenciaPosterior: suspend (PlantillaCrm) -> Unit,
    private val esDesktop: Boolean,
    private val onCerrar: () -> Unit,
    private val onMaterialesSelect: (Set<MaterialItem>) -> Unit,
    private val enviandoMasivoMateriales: MutableState<Boolean>
) {
    suspend fun invoke() {
        try {
            socketInstance?.emitirPresencia(chatActivo, "composing", emailUsuario)
            for (m in materialesSeleccionadosCRM) {
                registrarMetrica(m.id, m.title, m.category, m.price)
            }
            ktorClient.post("https://crm-api.example/send-text") {
                contentType(ContentType.Application.Json)
                setBody(payload)
            }
            // The 600 ms wait starts only after the post returns, and comes before any template
            // sequence is dispatched.
            delay(600L)
            plantillaSeleccionada?.let { despacharSecuenciaPosterior(it) }
        } catch (e: Exception) {
        } finally {
            // Switches to Main because the cleanup writes Compose state and calls UI callbacks; it
            // runs after success and failure alike, so the sending flag never stays true.
            withContext(Dispatchers.Main) {
                LimpiarSeleccionDriveCoroutine(
                    esDesktop,
                    onCerrar,
                    onMaterialesSelect,
                    enviandoMasivoMateriales
                ).invoke()
            }
        }
    }
}
