/*
 * Sends a broadcast: pending files are uploaded into the final message sequence, recipients are
 * gathered from the selected groups plus Firestore contacts carrying any selected tag, then one
 * manual-sequence payload per recipient is posted over HTTP with a pause between posts. Every
 * payload shares one time-based id. An exception for one tag or one recipient is caught and the
 * loop moves on. Cleanup and closing run last, on the main dispatcher.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.date.getTimeMillis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// --- ACCIÓN: ENVIAR DIFUSIÓN ---
suspend fun enviarDifusion(
    ktorClient: HttpClient,
    urlsParaBorrarDifusion: SnapshotStateList<String>,
    difusionBloques: SnapshotStateList<MensajePlantilla>,
    nombreDifusionGuardado: MutableState<String>,
    archivosPendientes: SnapshotStateMap<String, Pair<ByteArray, String>>,
    emailUsuario: String,
    gruposSeleccionadosDifusion: MutableState<Set<String>>,
    etiquetasSeleccionadasDifusion: MutableState<Set<String>>,
    asignarTagsDifusion: SnapshotStateList<String>,
    eliminarTagsDifusion: SnapshotStateList<String>,
    rutasTempAudioDifusion: SnapshotStateMap<String, String>,
    onCerrar: () -> Unit,
    accionEjecutando: MutableState<Int>
) {
    val baseId = "dif_${getTimeMillis()}"
    // Uploads finish before any send, so every payload carries the resolved sequence.
    val secuenciaFinal = procesarSubidaPendientes(urlsParaBorrarDifusion, difusionBloques, nombreDifusionGuardado, archivosPendientes, emailUsuario, ktorClient)

    // A set, so a recipient that is both a selected group and tagged, or matches several tags, is
    // sent only once.
    val jidsReales = mutableSetOf<String>()
    jidsReales.addAll(gruposSeleccionadosDifusion.value)

    etiquetasSeleccionadasDifusion.value.forEach { tagId ->
        try {
            // Matches contacts whose etiquetas array contains the tag and uses each document id
            // directly as the recipient id.
            val docs = Firebase.firestore.collection("user_profiles").document(emailUsuario)
                .collection("crm_contactos").where { "etiquetas" contains tagId }.get()
            docs.documents.forEach { doc -> jidsReales.add(doc.id) }
        } catch (e: Exception) {}
    }

    jidsReales.forEach { jid ->
        try {
            val payload = PayloadSecuenciaManual(
                email = emailUsuario,
                numero = jid,
                secuencia = secuenciaFinal,
                idPlantilla = baseId,
                etiquetasAAsignar = asignarTagsDifusion.toList(),
                etiquetasAEliminar = eliminarTagsDifusion.toList()
            )
            ktorClient.post("https://api.difusiones.example/api/despachar-secuencia-manual") {
                contentType(ContentType.Application.Json); setBody(payload)
            }
            // Waits 3.5 s after each successful post; a post that throws skips this delay.
            delay(3500)
        } catch (e: Exception) {}
    }
    // Cleanup receives Compose state and the close callback, so it runs on Main, after the last
    // send.
    withContext(Dispatchers.Main) { limpiarYCerrarDifusion(archivosPendientes, rutasTempAudioDifusion, onCerrar, accionEjecutando) }
}
