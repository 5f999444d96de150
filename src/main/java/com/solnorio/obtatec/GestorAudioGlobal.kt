/*
 * Plays one audio track at a time, from a local path or an http URL, and exposes playback state as
 * Compose state for a UI. playPause either toggles the clip already loaded or tears it down and
 * starts a background thread. That thread downloads the source if needed, transcodes anything that
 * is not WAV into PCM WAV, loads the bytes into a Clip and starts it. UI state changes are posted
 * through a Main-dispatcher scope, and a polling coroutine refreshes progress and time while
 * isPlaying is true. A load counter makes sure a slow earlier load cannot replace the clip of a
 * newer request.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.net.URI
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ws.schild.jave.Encoder
import ws.schild.jave.MultimediaObject
import ws.schild.jave.encode.AudioAttributes
import ws.schild.jave.encode.EncodingAttributes

object GestorAudioGlobal {

    private var currentClip: Clip? = null
    private val scopeAudio = CoroutineScope(Dispatchers.Main)
    private var jobProgreso: Job? = null
    /**
     * Bumped for every new load. A loader thread installs its clip only if its captured value
     * still equals this one. Volatile because it is read from the loader thread.
     */
    @Volatile private var idCarga = 0

    /**
     * Holds the cleaned path of the current track, and decides between toggling and reloading. It
     * is reset to null after a natural end, so the next call reloads the file.
     */
    var urlActiva by mutableStateOf<String?>(null)
    var isPlaying by mutableStateOf(false)
    var progress by mutableStateOf(0f)
    var tiempoMostrar by mutableStateOf("0:00")
    var errorValidacion by mutableStateOf("")

    fun inicializar() { }

    fun playPause(urlCruda: String) {
        val rutaLimpia = limpiarRutaLocal(urlCruda)
        println("▶️ [AUDIO] Procesando en RAM: $rutaLimpia")

        // Same track with a live clip: stop keeps the clip position, so start resumes from where
        // it paused, with no reload.
        if (urlActiva != null && currentClip != null && limpiarRutaLocal(urlActiva!!) == rutaLimpia) {
            if (isPlaying) { currentClip?.stop(); isPlaying = false; jobProgreso?.cancel() }
            else { currentClip?.start(); isPlaying = true; iniciarHiloProgreso() }
            return
        }

        // Everything below replaces the current track, so the old poller and clip are shut down
        // first; errors while closing are ignored.
        jobProgreso?.cancel()

        // 🚨 1. APAGAMOS Y DESTRUIMOS EL REPRODUCTOR ANTERIOR
        try {
            currentClip?.stop()
            currentClip?.close()
            currentClip = null
        } catch (e: Exception) { }

        urlActiva = rutaLimpia
        // Example: if idCarga was 3, this load captures 4; a click during loading makes it 5, and
        // this thread then discards its clip.
        val cargaActual = ++idCarga
        progress = 0f
        tiempoMostrar = "0:00"
        errorValidacion = ""
        // Set before the clip exists, so the UI shows playing while loading; the progress poller
        // only starts once the clip is open.
        isPlaying = true

        Thread {
            try {

                // 🚨 1. PREPARAR EL ARCHIVO FÍSICO (Descargar URL o usar Local)
                val fileSource = if (rutaLimpia.startsWith("http")) {
                    // The downloaded name always ends in .ogg, so downloads always go through the
                    // transcode step below.
                    val tempDescarga = File(System.getProperty("java.io.tmpdir"), "lousm_desc_${System.currentTimeMillis()}.ogg")
                    tempDescarga.deleteOnExit()
                    URI(rutaLimpia).toURL().openStream().use { input -> tempDescarga.outputStream().use { output -> input.copyTo(output) } }
                    tempDescarga
                } else {
                    File(rutaLimpia)
                }

                // Anything under 100 bytes counts as missing; the error is shown only if this
                // track is still the active one.
                if (!fileSource.exists() || fileSource.length() < 100) {
                    scopeAudio.launch {
                        if (urlActiva == rutaLimpia) { errorValidacion = "El archivo no existe en el disco."; isPlaying = false }
                    }
                    return@Thread
                }

                // 🚨 2. TRANSCODIFICAR A PCM WAV EN UN ARCHIVO TEMPORAL (si no es WAV)
                val isWav = fileSource.name.lowercase().endsWith(".wav")
                val fileToPlay = if (!isWav) {
                    // A timestamp plus a random 100..999 suffix keeps temp names apart when loads
                    // overlap.
                    val tempWav = File(System.getProperty("java.io.tmpdir"), "lousm_wav_${System.currentTimeMillis()}_${(100..999).random()}.wav")
                    tempWav.deleteOnExit()

                    val audioAttr = AudioAttributes().apply {
                        setCodec("pcm_s16le")
                        setChannels(2)
                        setSamplingRate(44100)
                    }
                    val encAttr = EncodingAttributes().apply {
                        setOutputFormat("wav")
                        setAudioAttributes(audioAttr)
                    }
                    Encoder().encode(MultimediaObject(fileSource), tempWav, encAttr)
                    tempWav
                } else {
                    fileSource
                }

                // 🚨 3. LEER EL ARCHIVO TRANSCODIFICADO HACIA UN ARRAY DE BYTES EN RAM
                val audioBytes = fileToPlay.readBytes()
                // The whole file is held in memory, so the temp files can be deleted as soon as
                // the clip is open.
                val bais = java.io.ByteArrayInputStream(audioBytes)

                // 🚨 4. CARGAR EL AUDIO EN MEMORIA DESDE EL ARRAY DE BYTES
                val ais: AudioInputStream = AudioSystem.getAudioInputStream(bais)
                val clip = AudioSystem.getClip()
                clip.open(ais)

                // Borramos el archivo temporal del disco en cuanto ya está cargado en memoria
                if (fileToPlay.absolutePath != fileSource.absolutePath) {
                    try { fileToPlay.delete() } catch (e: Exception) { }
                }
                if (rutaLimpia.startsWith("http")) {
                    try { fileSource.delete() } catch (e: Exception) { }
                }

                val durationUs = clip.microsecondLength
                // The stale check runs after the clip is opened, so a superseded load still pays
                // the full decode cost before closing it.
                if (cargaActual != idCarga) { clip.close(); return@Thread }
                currentClip = clip
                clip.start()

                clip.addLineListener { event ->

                    // Fin de la reproducción: se detuvo cerca del final del clip
                    if (event.type == LineEvent.Type.STOP && clip.microsecondPosition >= (durationUs - 50000)) {
                        scopeAudio.launch {

                            // Actualizamos la UI para que el botón vuelva a mostrar el icono de "Play"
                            isPlaying = false
                            progress = 1f
                            jobProgreso?.cancel()

                            // Pausa de 300ms para que se vea la barra llena
                            delay(300)

                            // Reseteo del estado
                            if (!isPlaying && urlActiva == rutaLimpia) {
                                progress = 0f
                                tiempoMostrar = "0:00"
                                // Esto destruye la ruta activa para que el siguiente clic obligue a jalar el archivo nuevo
                                urlActiva = null
                            }
                        }
                    }
                }

                iniciarHiloProgreso()

            } catch (e: Exception) {
                e.printStackTrace()
                scopeAudio.launch { if (urlActiva == rutaLimpia) { errorValidacion = "Error al leer audio."; isPlaying = false } }
            }
        }.start()
    }

    private fun iniciarHiloProgreso() {
        jobProgreso?.cancel() // 🚨 2. Cancelamos el hilo anterior antes de empezar otro
        jobProgreso = scopeAudio.launch {
            // The loop exits at the first check after isPlaying turns false; the 33 ms delay gives
            // roughly 30 updates per second.
            while (isPlaying) {
                // 🚨 3. Verificamos que el clip exista y no haya sido cerrado
                currentClip?.let { clip ->
                    if (clip.isOpen) {
                        val pos = clip.microsecondPosition
                        val len = clip.microsecondLength
                        if (len > 0) {
                            progress = (pos.toDouble() / len).toFloat().coerceIn(0f, 1f)
                            // Example: pos 125,000,000 µs gives sec 125, shown as "2:05".
                            val sec = pos / 1000000
                            tiempoMostrar = "${sec / 60}:${(sec % 60).toString().padStart(2, '0')}"
                        }
                    }
                }
                kotlinx.coroutines.delay(33)
            }
        }
    }

    /**
     * newProgress is a fraction of the clip length and is not clamped here. Example: len
     * 200,000,000 and 0.25 seek to 50,000,000 µs. With no clip or a zero length, nothing changes.
     */
    fun setPosition(newProgress: Float) {
        currentClip?.let { clip ->
            val len = clip.microsecondLength
            if (len > 0) {
                clip.microsecondPosition = (len * newProgress).toLong()
                progress = newProgress
            }
        }
    }
}
