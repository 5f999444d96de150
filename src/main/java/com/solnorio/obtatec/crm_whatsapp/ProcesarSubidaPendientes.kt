package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import io.ktor.client.HttpClient

/**
 * Prepara la secuencia de una difusión antes de guardarla o enviarla: borra de Storage los archivos
 * quitados, sube los bloques que aún tienen el marcador "local_pending_<ext>" (carpeta "dif") y
 * devuelve los bloques con su URL final. Un audio que no es ogg/opus se optimiza en la nube, igual
 * que en secuencias, menús y recordatorios. Un fallo de subida se lanza al que llama.
 */
suspend fun procesarSubidaPendientes(
    urlsParaBorrarDifusion: SnapshotStateList<String>,
    difusionBloques: SnapshotStateList<MensajePlantilla>,
    nombreDifusionGuardado: MutableState<String>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    emailUsuario: String,
    ktorClient: HttpClient
): List<MensajePlantilla> {
    val nombreLimpio = nombreDifusionGuardado.value.trim()

    // Un archivo que no se pudo borrar no detiene el guardado
    for (url in urlsParaBorrarDifusion) {
        try { eliminarArchivoStorage(url) } catch (e: Exception) { }
    }
    urlsParaBorrarDifusion.clear()

    val secuenciaFinal = ArrayList<MensajePlantilla>()
    for (bloque in difusionBloques.toList()) {
        var urlFinal = bloque.url
        val pendingData = archivosPendientes[bloque.idLocal]
        if (urlFinal != null && urlFinal.startsWith("local_pending_") && pendingData != null) {
            val urlDescarga = subirArchivoSecuenciaStorage(
                pendingData.first, emailUsuario, nombreLimpio, pendingData.second, "dif"
            )
            urlFinal = if (bloque.tipo == "audio" && !Regex("ogg|opus").matches(pendingData.second)) {
                optimizarAudioEnNube(urlDescarga, emailUsuario, nombreLimpio, "dif", ktorClient)
            } else urlDescarga
        }
        secuenciaFinal.add(bloque.copy(tipo = bloque.tipo.ifBlank { "texto" }, url = urlFinal))
    }
    return secuenciaFinal
}
