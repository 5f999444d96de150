/*
 * Lets a borderless Compose desktop window be moved by dragging its top strip, restored from
 * maximized by dragging, and snapped to maximize or half the monitor on release. A press inside
 * the strip records the start point on screen, whether the window was maximized, and where the
 * window was grabbed. Drag and release events then read those values from Ref holders that the
 * caller supplies, along with the saved floating size used when restoring. Drag and release do
 * nothing unless a press started a drag, so the press must come first.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowState

import java.awt.Dimension
import java.awt.MouseInfo
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JFrame

import kotlin.jvm.internal.Ref
import kotlin.math.hypot

class WindowDragAdapter(
    private val thisWindow: FrameWindowScope,
    private val alternarMaximizada: () -> Unit,
    private val estaArrastrando: Ref.BooleanRef,
    private val puntoInicialMouse: Ref.ObjectRef<Point>,
    private val estabaMaximizadaAlPresionar: Ref.BooleanRef,
    private val windowState: WindowState,
    private val ratioAgarreX: Ref.DoubleRef,
    private val offsetAgarreY: Ref.IntRef,
    private val tamanoFlotanteGuardado: MutableState<Dimension>
) : MouseAdapter() {

            override fun mousePressed(e: MouseEvent) {
                // Title bar: the top 41 px, excluding the right-hand 145 px
                val enBarraTitulo =
                    e.button == MouseEvent.BUTTON1 && e.y in 0 until 41 && e.x < thisWindow.window.width - 145

                if (enBarraTitulo) {
                    if (e.clickCount == 2) {
                        alternarMaximizada()
                        // A double click toggles placement and clears the drag flag, so the drag
                        // and release events that follow are ignored.
                        estaArrastrando.element = false
                    } else {
                        estaArrastrando.element = true
                        puntoInicialMouse.element = MouseInfo.getPointerInfo().location
                        estabaMaximizadaAlPresionar.element = windowState.placement == WindowPlacement.Maximized

                        if (estabaMaximizadaAlPresionar.element) {
                            // The grab point is kept as a fraction of the current width, so it
                            // maps onto the narrower restored width; flooring the width at 1
                            // avoids dividing by zero.
                            val anchoMax = thisWindow.window.width.toDouble().coerceAtLeast(1.0)
                            // When maximized, the pointer's screen X minus the window's screen X
                            // gives the grab position inside the window.
                            ratioAgarreX.element = (puntoInicialMouse.element!!.x - thisWindow.window.x).toDouble() / anchoMax
                            offsetAgarreY.element = e.y
                        } else {
                            ratioAgarreX.element = e.x.toDouble() / thisWindow.window.width.toDouble().coerceAtLeast(1.0)
                            offsetAgarreY.element = e.y
                        }
                    }
                }
            }
            override fun mouseDragged(e: MouseEvent) {
                if (!estaArrastrando.element) return
                val mouseActual = MouseInfo.getPointerInfo().location
                val deltaX = (mouseActual.x - puntoInicialMouse.element!!.x).toDouble()
                val deltaY = (mouseActual.y - puntoInicialMouse.element!!.y).toDouble()
                // Distance is measured from the press point in screen coordinates, and a maximized
                // window needs more than 6 px of travel before it is restored, so jitter during a
                // click leaves it maximized.
                val distancia = hypot(deltaX, deltaY)

                // Dragging a maximized window restores its floating size under the cursor
                if (estabaMaximizadaAlPresionar.element && distancia > 6.0) {
                    val targetW = tamanoFlotanteGuardado.value.width
                    val targetH = tamanoFlotanteGuardado.value.height

                    windowState.placement = WindowPlacement.Floating
                    thisWindow.window.extendedState = JFrame.NORMAL

                    // With ratio 0.5, a saved width of 800 and the cursor at x 1000, the restored
                    // window starts at 600, keeping the cursor at the same relative spot.
                    val nuevoX = mouseActual.x - (targetW * ratioAgarreX.element).toInt()
                    val nuevoY = mouseActual.y - offsetAgarreY.element

                    thisWindow.window.setBounds(nuevoX, nuevoY, targetW, targetH)
                    // Clearing the flag lets this same event and every later one fall through to
                    // the plain move below.
                    estabaMaximizadaAlPresionar.element = false
                }

                if (!estabaMaximizadaAlPresionar.element) {
                    val targetW = thisWindow.window.width
                    val nuevoX = mouseActual.x - (targetW * ratioAgarreX.element).toInt()
                    val nuevoY = mouseActual.y - offsetAgarreY.element
                    // The window moves so the grabbed point follows the cursor, keeping the same X
                    // fraction and the same Y offset.
                    thisWindow.window.setLocation(nuevoX, nuevoY)
                }
            }

            override fun mouseReleased(e: MouseEvent) {
                if (!estaArrastrando.element) return
                estaArrastrando.element = false
                val mouseActual = MouseInfo.getPointerInfo().location
                val deltaX = (mouseActual.x - puntoInicialMouse.element!!.x).toDouble()
                val deltaY = (mouseActual.y - puntoInicialMouse.element!!.y).toDouble()

                // Snap to the top (maximize) or to the left/right half of the monitor
                if (hypot(deltaX, deltaY) > 8.0) {
                    val areaMonitor = obtenerAreaMonitorActual(mouseActual)
                    val margenSnap = 14
                    // The branches are checked in order, so a top corner maximizes rather than
                    // taking a half.
                    when {
                        mouseActual.y <= areaMonitor.y + margenSnap -> {
                            windowState.placement = WindowPlacement.Maximized
                        }
                        mouseActual.x <= areaMonitor.x + margenSnap -> {
                            windowState.placement = WindowPlacement.Floating
                            thisWindow.window.extendedState = JFrame.NORMAL
                            val mitadAncho = areaMonitor.width / 2
                            thisWindow.window.setBounds(areaMonitor.x, areaMonitor.y, mitadAncho, areaMonitor.height)
                        }
                        // With a work area at x 0 and width 1920, a cursor at x 1910 reaches 1906,
                        // so the window fills x 960 to 1920.
                        mouseActual.x >= areaMonitor.x + areaMonitor.width - margenSnap -> {
                            windowState.placement = WindowPlacement.Floating
                            thisWindow.window.extendedState = JFrame.NORMAL
                            val mitadAncho = areaMonitor.width / 2
                            thisWindow.window.setBounds(areaMonitor.x + mitadAncho, areaMonitor.y, mitadAncho, areaMonitor.height)
                        }
                    }
                }
            }
        }
