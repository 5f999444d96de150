/*
 * Desktop JVM versions of the CRM chat's media pieces: an audio bubble that shows and drives
 * playback held in GestorAudioGlobal, a video bubble that embeds a JavaFX MediaPlayer in a
 * SwingPanel, and a microphone recorder that encodes notes to OGG/Opus. Audio state is shared, so
 * only the bubble whose cleaned path matches GestorAudioGlobal.urlActiva shows live progress, time
 * and errors, while every other bubble shows idle values. The video bubble switches to a
 * click-to-open fallback whenever JavaFX or the media fails. The recorder expects iniciarGrabacion
 * first, then detenerGrabacion or cancelarGrabacion. Small helpers keep per-id usage times in
 * java.util.prefs and run Drive authorization in a coroutine.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.launch
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.SwingPanel
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.GestorAudioGlobal
import com.solnorio.obtatec.limpiarRutaLocal
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.TargetDataLine
import ws.schild.jave.Encoder
import ws.schild.jave.MultimediaObject
import ws.schild.jave.encode.AudioAttributes
import ws.schild.jave.encode.EncodingAttributes
import java.io.File
import java.util.prefs.Preferences
import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import javafx.scene.media.MediaView
import kotlin.random.Random

@Composable
fun ReproductorAudioBurbuja(urlAudio: String, colorTexto: Color) {
    // Both this bubble's URL and the active URL go through limpiarRutaLocal, so two spellings that
    // map to the same cleaned path count as the same audio.
    val rutaLimpia = remember(urlAudio) { limpiarRutaLocal(urlAudio) }
    val urlActiva = GestorAudioGlobal.urlActiva
    val esEsteAudio = remember(urlActiva, rutaLimpia) { urlActiva?.let { limpiarRutaLocal(it) } == rutaLimpia }
    
    // SINCRONIZACIÓN VITAL: Si no es el audio activo, usamos valores locales de reposo
    val isPlayingLocal = esEsteAudio && GestorAudioGlobal.isPlaying
    val progressLocal = if (esEsteAudio) GestorAudioGlobal.progress else 0f
    val tiempoMostrarLocal = if (esEsteAudio) GestorAudioGlobal.tiempoMostrar else "0:00"

    val colorGris = colorTexto.copy(alpha = 0.5f)
    val colorActivo = Color(0xFF00A884) // Verde WhatsApp

    // Seeding Random with the URL's hash gives the same 40 bar heights on every recomposition and
    // run; each height lies in 0.3 up to 1.0, e.g. nextFloat 0.5 gives 0.65.
    val waveformBars = remember(urlAudio) {
        val random = Random(urlAudio.hashCode().toLong())
        List(40) { 0.3f + random.nextFloat() * 0.7f }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.Transparent),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon forwards the raw urlAudio to playPause, so the global player decides
            // whether this starts, pauses or switches audio.
            Icon(
                imageVector = if (isPlayingLocal) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = "Play/Pause",
                tint = colorGris,
                modifier = Modifier.size(28.dp).clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { GestorAudioGlobal.playPause(urlAudio) }.padding(4.dp)
            )

            Spacer(modifier = Modifier.width(6.dp))

            Box(
                modifier = Modifier.weight(1f).height(20.dp)
                    .pointerInput(urlAudio) { 
                        // A tap maps its x position to a fraction of the width, e.g. x = 150 on a
                        // 300 px box seeks to 0.5; taps are ignored while esEsteAudio is false.
                        detectTapGestures { offset ->
                            if (esEsteAudio) {
                                val porcentaje = (offset.x / size.width).coerceIn(0f, 1f)
                                GestorAudioGlobal.setPosition(porcentaje)
                            }
                        }
                    }
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Each of the 40 bars gets an equal slot, 20% of which is left as a gap, e.g.
                    // 400 px wide gives 10 px slots and 8 px bars.
                    val barWidth = size.width / waveformBars.size
                    val gap = barWidth * 0.2f
                    val activeBarWidth = barWidth - gap

                    waveformBars.forEachIndexed { index, heightMultiplier ->
                        val progresoActual = index.toFloat() / waveformBars.size
                        // Bar i is green when i/40 <= progress; at progress 0.5 bars 0 through 20
                        // are green, and bar 0 is green even at 0.
                        val isPlayed = progresoActual <= progressLocal
                        val barHeight = size.height * heightMultiplier
                        // Bars are centred vertically by splitting the leftover height equally
                        // above and below.
                        val startY = (size.height - barHeight) / 2
                        val startX = index * barWidth
                        val color = if (isPlayed) colorActivo else colorGris.copy(alpha = 0.4f)
                        drawRoundRect(color = color, topLeft = Offset(startX, startY), size = Size(activeBarWidth, barHeight), cornerRadius = CornerRadius(50f))
                    }
                }
            }

            Spacer(modifier = Modifier.width(10.dp))
            Text(text = tiempoMostrarLocal, color = colorGris, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        }
        
        // The error appears only under the active bubble; the 34 dp start padding matches the 28
        // dp icon plus the 6 dp spacer, so the text lines up with the waveform.
        if (esEsteAudio && GestorAudioGlobal.errorValidacion.isNotEmpty()) {
            Text(text = GestorAudioGlobal.errorValidacion, modifier = Modifier.padding(start = 34.dp, top = 2.dp), color = Color.Red.copy(alpha = 0.8f), fontSize = 9.sp)
        }
    }
}

@Composable
fun ReproductorVideoBurbuja(urlVideo: String, modifier: Modifier) {
    // errorVideo is the single switch to the fallback view and can be set from the Swing factory
    // or from the JavaFX thread.
    var errorVideo by remember { mutableStateOf(false) }
    var isPlaying by remember { mutableStateOf(true) }
    var progress by remember { mutableStateOf(0f) }
    var mediaPlayerRef by remember { mutableStateOf<MediaPlayer?>(null) }

    // LIMPIAR RUTA LOCAL: convertirla a una URI de archivo si el archivo existe
    val urlFinal = remember(urlVideo) {
        val rutaLimpia = limpiarRutaLocal(urlVideo)
        // http URLs pass through unchanged; a local path becomes a file URI only if it exists and
        // is larger than 1000 bytes, otherwise the original urlVideo string is handed to Media.
        if (rutaLimpia.startsWith("http")) rutaLimpia
        else {
            val file = java.io.File(rutaLimpia)
            if (file.exists() && file.length() > 1000) {
                file.toURI().toString()
            } else urlVideo
        }
    }

    // The player is stopped and disposed when urlFinal changes or the bubble leaves composition,
    // releasing its native media resources.
    DisposableEffect(urlFinal) {
        onDispose { mediaPlayerRef?.let { it.stop(); it.dispose() } }
    }

    if (errorVideo) {
        // Fallback: abrir el video con la aplicación del sistema
        Box(
            modifier = modifier.clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.85f))
                .clickable {
                    // Ejecutar en un hilo aparte para no congelar la UI de Compose
                    Thread {
                        // Runs on a separate thread, so a slow or failing browser or file launch
                        // never blocks composition; exceptions are only printed.
                        try { 
                            if (java.awt.Desktop.isDesktopSupported()) {
                                if (urlFinal.startsWith("http")) {
                                    java.awt.Desktop.getDesktop().browse(java.net.URI(urlFinal))
                                } else {
                                    // limpiarRutaLocal turns the URI built above back into an
                                    // absolute path for Desktop.open.
                                    java.awt.Desktop.getDesktop().open(File(limpiarRutaLocal(urlFinal)))
                                }
                            }
                        } catch (e: Exception) { e.printStackTrace() }
                    }.start()
                }.padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.PlayArrow, "Ver Video", Modifier.size(48.dp), Color.White)
                Spacer(modifier = Modifier.height(12.dp))
                Text(text = "Abrir video en PC", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Returning early keeps the SwingPanel, and with it JavaFX, from being created once the
        // fallback is shown.
        return
    }

    Column(modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.Black)) {
        SwingPanel(
            background = Color.Black,
            modifier = Modifier.fillMaxWidth().height(250.dp).clickable { 
                // Playback calls are posted to the JavaFX application thread, where the
                // MediaPlayer was created; mediaPlayerRef can still be null before the runLater
                // below has run.
                Platform.runLater {
                    if (isPlaying) mediaPlayerRef?.pause() else mediaPlayerRef?.play()
                    isPlaying = !isPlaying
                }
            },
            factory = {
                // Sin JavaFX en el equipo (p. ej. sin la librería GTK) JFXPanel no arranca: se usa el
                // mismo respaldo que abre el video fuera
                val jfxPanel = try { JFXPanel() } catch (e: Throwable) {
                    // An empty JPanel still gives SwingPanel a component, and setting errorVideo
                    // recomposes the bubble into the fallback.
                    e.printStackTrace()
                    errorVideo = true
                    return@SwingPanel javax.swing.JPanel()
                }
                // JavaFX would shut down when the last panel leaves; the next bubble's runLater then never runs
                Platform.setImplicitExit(false)
                Platform.runLater {
                    try {
                        // Media accepts only URI strings, so a plain path that failed the file
                        // checks makes it throw and lands in the catch below.
                        val media = Media(urlFinal)
                        val player = MediaPlayer(media)
                        // CRÍTICO: Guardar la referencia
                        mediaPlayerRef = player

                        val mediaView = MediaView(player).apply {
                            player.setAutoPlay(true)
                            isPreserveRatio = true
                        }

                        // Progress is current time over total duration, e.g. 15 s of 60 s gives
                        // 0.25; updates are skipped while the duration is not positive.
                        player.currentTimeProperty().addListener { _, _, t ->
                            val total = media.duration.toMillis()
                            if (total > 0) progress = (t.toMillis() / total).toFloat()
                        }
                        
                        // Seeking to zero and playing again makes the video loop.
                        player.setOnEndOfMedia {
                            player.seek(javafx.util.Duration.ZERO)
                            player.play()
                        }

                        val root = StackPane()
                        root.style = "-fx-background-color: black;"
                        root.children.add(mediaView)

                        // Binding the fit size once the player is ready makes the video scale with
                        // the panel while isPreserveRatio keeps its aspect.
                        player.setOnReady {
                            mediaView.fitWidthProperty().bind(root.widthProperty())
                            mediaView.fitHeightProperty().bind(root.heightProperty())
                        }

                        val scene = Scene(root)
                        // Attaching the scene makes the embedded panel render the MediaView.
                        jfxPanel.scene = scene
                    } catch (e: Exception) { 
                        e.printStackTrace()
                        errorVideo = true 
                    }
                }
                jfxPanel
            },
            update = { }
        )
        Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF222222)).padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // This icon and the panel click share the same toggle, so both stay in step through
            // the one isPlaying state.
            Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, "Pausa", tint = Color.White, modifier = Modifier.size(24.dp).clickable { 
                Platform.runLater {
                    if (isPlaying) mediaPlayerRef?.pause() else mediaPlayerRef?.play()
                    isPlaying = !isPlaying
                }
            }.padding(4.dp))
            Spacer(modifier = Modifier.width(8.dp))
            LinearProgressIndicator(progress = progress, modifier = Modifier.weight(1f).height(4.dp).clip(RoundedCornerShape(2.dp)), color = Color(0xFF00A884), trackColor = Color.DarkGray)
        }
    }
}

@Composable
fun MiniaturaVideoBurbuja(urlVideo: String, modifier: Modifier) {
    // Static 160 dp placeholder that creates no player, so it costs no JavaFX resources.
    Box(
        modifier = modifier.height(160.dp).background(Color(0xFF141414)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.PlayArrow, "Video", Modifier.size(48.dp), Color.White.copy(alpha = 0.6f))
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "Haz clic para reproducir", color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
        }
    }
}

@Composable
fun rememberGrabadorAudio(): GrabadorAudioCRM {
    // remember keeps one recorder, with its open line and buffer, for this call site across
    // recompositions.
    return remember { GrabadorAudioEscritorio() }
}

/**
 * Graba del micrófono del equipo con javax.sound.sampled (PCM 16 kHz, 16 bits, mono) y al detener
 * entrega la nota de voz en OGG/Opus, el formato de las notas de voz de WhatsApp, convertida con
 * JAVE. Sin micrófono, o si la conversión falla, detenerGrabacion devuelve null.
 */
private class GrabadorAudioEscritorio : GrabadorAudioCRM {
    /**
     * Signed little-endian PCM: 16000 samples/s times 2 bytes on 1 channel is 32000 bytes per
     * second, with a frame size of 2.
     */
    private val formato = AudioFormat(16000f, 16, 1, true, false)
    /**
     * A non-null linea marks a recording in progress; stop and cancel clear it first, so a second
     * call returns at once.
     */
    private var linea: TargetDataLine? = null
    private var hilo: Thread? = null
    /**
     * The reader thread writes here while stop and cancel read or reset it, so every access locks
     * on buffer.
     */
    private val buffer = ByteArrayOutputStream()

    override fun iniciarGrabacion(onStart: () -> Unit) {
        try {
            // Without a microphone or with an unsupported format this throws; the catch then
            // leaves linea null and onStart uncalled.
            val l = AudioSystem.getTargetDataLine(formato)
            l.open(formato)
            l.start()
            // Resetting drops any leftover audio from an earlier recording.
            synchronized(buffer) { buffer.reset() }
            linea = l
            // La lectura bloquea hasta llenar el bloque; al cerrar la línea devuelve 0 y el hilo termina.
            hilo = Thread {
                val bloque = ByteArray(4096)
                while (l.isOpen) {
                    val n = l.read(bloque, 0, bloque.size)
                    if (n > 0) synchronized(buffer) { buffer.write(bloque, 0, n) } else if (!l.isActive) break
                }
            }.apply { isDaemon = true; start() }
            // onStart fires only once the line is open and the reader thread is running.
            onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun detenerGrabacion(): ByteArray? {
        val l = linea ?: return null
        linea = null
        l.stop()
        l.close()
        // Waiting up to 1 s lets the last block be appended before the buffer is copied.
        hilo?.join(1000)
        val pcm = synchronized(buffer) { buffer.toByteArray() }
        // An empty capture returns null without touching the encoder.
        if (pcm.isEmpty()) return null
        return try {
            val wav = File.createTempFile("lousm_grab_", ".wav")
            val ogg = File.createTempFile("lousm_grab_", ".ogg")
            try {
                // Frames are bytes divided by frame size, e.g. 3 s is 96000 bytes, so 48000 frames
                // for the WAV header.
                val frames = pcm.size / formato.frameSize
                AudioSystem.write(AudioInputStream(ByteArrayInputStream(pcm), formato, frames.toLong()), AudioFileFormat.Type.WAVE, wav)
                val audio = AudioAttributes().apply {
                    setCodec("libopus")
                    setBitRate(32000)
                    setChannels(1)
                    // The WAV is re-encoded as mono Opus at 48 kHz and 32 kbit/s inside an OGG
                    // container.
                    setSamplingRate(48000)
                }
                val atributos = EncodingAttributes().apply {
                    setOutputFormat("ogg")
                    setAudioAttributes(audio)
                }
                Encoder().encode(MultimediaObject(wav), ogg, atributos)
                ogg.readBytes()
            } finally {
                wav.delete()
                ogg.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Stops the line like detenerGrabacion but discards the captured audio instead of encoding it.
     */
    override fun cancelarGrabacion() {
        val l = linea ?: return
        linea = null
        l.stop()
        l.close()
        synchronized(buffer) { buffer.reset() }
    }
}

/**
 * Stores the time under "uso_" plus the id in the user-root preferences node; failures are only
 * printed.
 */
fun guardarPreferenciaFlujo(id: String, tiempo: Long) {
    try { 
        val prefs = Preferences.userRoot().node("com.solnorio.obtatec.crm")
        prefs.putLong("uso_$id", tiempo)
    } catch (e: Exception) { e.printStackTrace() }
}

/**
 * A missing key or any preferences error yields 0.
 */
fun leerPreferenciaFlujo(id: String): Long {
    return try {
        val prefs = Preferences.userRoot().node("com.solnorio.obtatec.crm")
        prefs.getLong("uso_$id", 0L)
    } catch (e: Exception) { 0L }
}

@Composable
fun rememberDriveAuthLauncher(onTokenReceived: (String?) -> Unit): DriveAuthLauncher {
    // The scope is cancelled when this composable leaves composition, so an authorization still
    // pending then never reaches onTokenReceived.
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    return remember {
        object : DriveAuthLauncher {
            /**
             * Opens Google's authorization in the browser (autorizarDriveEscritorio) and reports the
             * Drive token, or null if it was not granted.
             */
            override fun lanzarAuth() {
                scope.launch { onTokenReceived(autorizarDriveEscritorio()) }
            }
        }
    }
}

/**
 * Composes nothing on desktop, so callers get no settings UI.
 */
@Composable
fun ConfiguradorNotificacionesBot(emailUsuario: String) {
    // No implementado en jvm
}

/**
 * Composes nothing on desktop, so onAbrirChat is never called.
 */
@Composable
fun EscucharNotificacionAbrirChat(onAbrirChat: (String) -> Unit) {
    // No implementado en jvm
}
