/*
 * Applies one status string pushed from the messaging connection to local data and Compose state.
 * A `when` picks the case by prefix or exact value, and any string that matches none of them does
 * nothing. Delivery receipts update the repository in the calling coroutine. Label lists are
 * handed to a coroutine launched on IO in the given scope, which is not awaited. Pairing and
 * connection updates write the shared UI state holders on the Main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.MensajeLocal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun procesarEstadoCrm(
    estado: String,
    repositorio: CrmRepositorio,
    scope: CoroutineScope,
    mensajesLocales: State<List<MensajeLocal>>,
    listaEtiquetasGlobal: MutableState<List<EtiquetaSync>>,
    triggerEtiquetas: MutableState<Int>,
    codigoVinculacion: MutableState<String>,
    solicitandoCodigo: MutableState<Boolean>,
    estadoConexion: MutableState<String>,
    ledColor: MutableState<Color>,
    qrString: MutableState<String>,
    mensajeCarga: MutableState<String?>
) {
    when {
        // Formato: check_<numero>_<estado>_<idMensaje>
        estado.startsWith("check_") -> {
            // The message id may itself contain underscores, so only the first three parts are
            // fixed and the rest is rejoined; "check_5491_3_AB_CD" gives number "5491", status 3,
            // id "AB_CD".
            val partes = estado.split("_")
            if (partes.size >= 4) {
                val numero = partes[1]
                // A non-numeric status falls back to 2, which still triggers an update with local
                // status 1.
                val rawStatus = partes[2].toIntOrNull() ?: 2
                val valorSocket = partes.drop(3).joinToString("_")
                // Traduce el estado recibido al estado local (1 enviado, 2 entregado, 3 leído)
                val statusTraducido = when {
                    // Statuses 0, 1 and 2 map to 1, status 3 maps to 2, and 4 or higher maps to 3.
                    rawStatus <= 2 -> 1
                    rawStatus == 3 -> 2
                    else -> 3
                }

                // Raw statuses below 2 are parsed but never written to the repository.
                if (rawStatus >= 2) {
                    repositorio.actualizarEstadoMensaje(valorSocket, statusTraducido)
                    if (statusTraducido == 3) {
                        // The read message is searched for only among the currently loaded local
                        // messages; if it is not there, earlier messages are not marked as read.
                        val mLeido =
                            mensajesLocales.value.find { it.idMensaje == valorSocket }
                        if (mLeido != null) {
                            repositorio.marcarLeidosPorFecha(numero, mLeido.hora)
                        }
                    }
                }
            }
        }

        estado.startsWith("tags_") -> {
            try {
                val contenido = estado.removePrefix("tags_")
                // Only the first underscore splits number from labels, so "tags_5491_VIP, Nuevo"
                // gives "5491" and ["VIP", "Nuevo"]; a string with no underscore is ignored.
                val separadorIndex = contenido.indexOf("_")
                if (separadorIndex != -1) {
                    val numContacto = contenido.substring(0, separadorIndex).trim()
                    val tagsStr = contenido.substring(separadorIndex + 1).trim()
                    val tagsList = if (tagsStr.isBlank()) {
                        emptyList()
                    } else {
                        tagsStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    }

                    // This function returns before the sync finishes, and the surrounding try does
                    // not catch failures inside this launch.
                    scope.launch(Dispatchers.IO) {
                        SincronizarEtiquetas(
                            repositorio = repositorio,
                            numContacto = numContacto,
                            tagsList = tagsList,
                            listaEtiquetasGlobal = listaEtiquetasGlobal,
                            triggerEtiquetas = triggerEtiquetas
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        estado.startsWith("pairing_code_") -> {
            val codigoCrudo = estado.removePrefix("pairing_code_")
            withContext(Dispatchers.Main) {
                // The code is split into groups of four, so "ABCD1234" is shown as "ABCD-1234"; a
                // length that is not a multiple of four leaves a shorter last group.
                codigoVinculacion.value = codigoCrudo.chunked(4).joinToString("-")
                solicitandoCodigo.value = false
            }
        }

        estado.startsWith("pairing_error_") -> {
            // On an error, only the waiting flag is cleared, and any previously shown code is
            // kept.
            withContext(Dispatchers.Main) { solicitandoCodigo.value = false }
        }

        estado == "conectado" -> {
            withContext(Dispatchers.Main) {
                estadoConexion.value = "Operativo"
                ledColor.value = Color(0xFF43A047)
                qrString.value = ""
                mensajeCarga.value = null
            }
        }

        // Unlike the connected case, the QR and loading message are left unchanged here.
        estado == "desconectado" || estado == "error" -> {
            withContext(Dispatchers.Main) {
                estadoConexion.value = "Desconectado"
                ledColor.value = Color(0xFFE53935)
            }
        }
    }
}
