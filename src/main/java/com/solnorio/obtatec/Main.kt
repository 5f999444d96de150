/*
 * Holds desktop window chrome helpers and the startup entry point. main starts the global audio
 * checker, then attempts Firebase setup, then opens the Compose application. The composables build
 * custom title-bar buttons: BotonControlVentana supplies the hover background and click handling,
 * and passes the hover flag to an icon such as IconoRestaurarWindows or IconoCerrarWindows.
 * obtenerAreaMonitorActual finds the usable area of the monitor under a given point.
 */
package com.solnorio.obtatec

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.application
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.initialize
import java.awt.GraphicsEnvironment
import java.awt.Rectangle

/**
 * Returns the usable area of the first screen whose bounds contain the point, with taskbar insets
 * removed, or the general maximum window bounds if no screen contains it.
 */
fun obtenerAreaMonitorActual(puntoMouse: java.awt.Point): Rectangle {
    val ge = GraphicsEnvironment.getLocalGraphicsEnvironment()
    for (device in ge.screenDevices) {
        val config = device.defaultConfiguration
        val bounds = config.bounds // Incluye barras de contenido y tareas
        
        // ¿El mouse está encima de este monitor?
        if (bounds.contains(puntoMouse)) {
            val toolkit = java.awt.Toolkit.getDefaultToolkit()
            val insets = toolkit.getScreenInsets(config) // Márgenes de la barra de tareas
            
            // Shifts the origin by the left and top insets and shrinks the size by both opposite
            // insets. For bounds (1920,0,1920,1080) with a 40-pixel bottom inset, the result is
            // (1920,0,1920,1040).
            return Rectangle(
                bounds.x + insets.left,
                bounds.y + insets.top,
                bounds.width - insets.left - insets.right,
                bounds.height - insets.top - insets.bottom
            )
        }
    }
    // Reached when the point lies outside every monitor, for example in a gap between screens of
    // different sizes.
    return ge.maximumWindowBounds // Respaldo general
}

/**
 * Draws a fixed 46x30 dp window button with a rounded hover background and hands the hover flag to
 * content, so the icon can change colour too.
 */
@Composable
fun BotonControlVentana(
    onClick: () -> Unit,
    colorHoverNormal: Color,
    esCerrarBoton: Boolean = false,
    content: @Composable (isHovered: Boolean) -> Unit
) {
    // The same remembered source feeds both the hover state and clickable. Without remember, a new
    // source on each recomposition would lose hover tracking.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    
    // Hover fades between colorHoverNormal and transparent instead of switching instantly.
    val bgColor by animateColorAsState(
        targetValue = if (isHovered) colorHoverNormal else Color.Transparent
    )

    Box(
        modifier = Modifier
            .width(46.dp)
            .height(30.dp)
            .background(bgColor, RoundedCornerShape(4.dp))
            .clickable(
                interactionSource = interactionSource,
                indication = null, // Quitamos el efecto circular por defecto
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        content(isHovered)
    }
}

/**
 * Draws two outlined squares, each 75% of the canvas side, at opposite corners so they overlap.
 */
@Composable
fun IconoRestaurarWindows(color: Color) {
    Canvas(modifier = Modifier.size(10.dp)) {
        val grosor = 1.dp.toPx()
        // On the 10 dp canvas this is 7.5 dp, so each square is offset by 2.5 dp from its corner.
        val tamanoRelativo = size.width * 0.75f
        
        // Ventana trasera (arriba derecha)
        drawRoundRect(
            color = color,
            topLeft = Offset(size.width - tamanoRelativo, 0f),
            size = Size(tamanoRelativo, tamanoRelativo),
            cornerRadius = CornerRadius(1.dp.toPx()),
            style = Stroke(width = grosor)
        )
        
        // Ventana delantera (abajo izquierda)
        drawRoundRect(
            color = color,
            topLeft = Offset(0f, size.height - tamanoRelativo),
            size = Size(tamanoRelativo, tamanoRelativo),
            cornerRadius = CornerRadius(1.dp.toPx()),
            style = Stroke(width = grosor)
        )
    }
}

/**
 * Draws an X from two diagonals that span the whole 10 dp canvas.
 */
@Composable
fun IconoCerrarWindows(color: Color) {
    Canvas(modifier = Modifier.size(10.dp)) {
        val grosor = 1.2f.dp.toPx()
        // Línea diagonal descendente
        drawLine(
            color = color,
            start = Offset(0f, 0f),
            end = Offset(size.width, size.height),
            strokeWidth = grosor
        )
        // Línea diagonal ascendente
        drawLine(
            color = color,
            start = Offset(size.width, 0f),
            end = Offset(0f, size.height),
            strokeWidth = grosor
        )
    }
}

fun main() {
    // 1. Encendemos el verificador de audio global antes de abrir la ventana de Compose
    GestorAudioGlobal.inicializar()

    // 1.0 Inicializar Firebase Globalmente
    try {
        // Any exception is caught below, so a failed Firebase setup does not stop the window from
        // opening.
        Firebase.initialize(
            context = Unit,
            options = FirebaseOptions(
                appId = "YOUR_APP_ID",
                apiKey = "YOUR_API_KEY",
                projectId = "YOUR_PROJECT_ID",
                storageBucket = "YOUR_STORAGE_BUCKET"
            )
        )
    } catch (e: Exception) {
        println("Nota Firebase: ${e.message}")
    }

    // 2. Cargar Composable: la ventana propia (barra de título, controles) que arma appContent
    application {
        ComposeAppTheme {
            // Passes the application scope, so the content can open windows and end the
            // application.
            ComposableSingletonsMainKt.appContent(this@application)
        }
    }
}
