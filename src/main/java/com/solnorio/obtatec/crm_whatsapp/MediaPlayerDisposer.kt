package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import javafx.application.Platform
import javafx.scene.media.MediaPlayer

// Detiene y libera el reproductor en el hilo de JavaFX al salir de la composición
class MediaPlayerDisposer(
    private val mediaPlayerRef: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // A null player means nothing was created; disposal does nothing.
        mediaPlayerRef.value?.let { mp ->
            Platform.runLater {
                // Runs on the JavaFX thread; stops playback before releasing the player.
                mp.stop(); mp.dispose()
            }
        }
    }
}
