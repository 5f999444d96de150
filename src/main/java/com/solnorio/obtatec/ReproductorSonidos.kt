/*
 * Plays short WAV resources from the classpath, each on a new thread, so the caller doesn't wait.
 * The four public functions only choose a resource name. reproducirAudioNativo loads it into a
 * Clip, starts it, and closes it when playback stops. A missing resource falls back to a system
 * beep, and other errors are printed rather than thrown.
 */
package com.solnorio.obtatec

import java.awt.Toolkit
import java.io.BufferedInputStream
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent

object ReproductorSonidos {

    private fun reproducirAudioNativo(nombreArchivo: String) {
        Thread {
            try {
                val inputStream = javaClass.classLoader.getResourceAsStream(nombreArchivo)
                if (inputStream != null) {
                    val bufferedIn = BufferedInputStream(inputStream)
                    // Clip.open loads the audio data, so the stream can be closed before playback
                    // starts.
                    val clip: Clip = bufferedIn.use {
                        val audioStream: AudioInputStream = AudioSystem.getAudioInputStream(bufferedIn)
                        AudioSystem.getClip().also { it.open(audioStream) }
                    }
                    // Closing on STOP releases the audio line once the sound ends.
                    clip.addLineListener { event ->
                        if (event.type == LineEvent.Type.STOP) {
                            clip.close()
                        }
                    }
                    clip.start()
                } else {
                    // Si no encuentra el archivo, emite un pitido básico del sistema como respaldo
                    Toolkit.getDefaultToolkit().beep()
                }
            } catch (e: Exception) {
                println("No se pudo reproducir el sonido: ${e.message}")
            }
        }.start()
    }
    fun reproducirClick() = reproducirAudioNativo("click.wav")

    fun reproducirTransicion() = reproducirAudioNativo("swoosh.wav")

    fun reproducirEdicion() = reproducirAudioNativo("pop.wav")

    fun reproducirNotificacion() = reproducirAudioNativo("noti.wav")
}
