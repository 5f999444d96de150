/*
 * Builds the desktop app's single undecorated window, with a theme resolved from a saved setting
 * or from the system and a custom 40 dp title bar drawn over the App content. The repository and
 * its driver factory are remembered, so they are created once for the composition. Maximized or
 * floating placement lives in windowState. A remembered floating size and a toggle lambda are
 * passed to a drag adapter, which is registered on the AWT window while it is composed. The
 * title-bar buttons minimize the window, toggle its placement or exit the application.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.rememberWindowState
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.DriverFactory
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_launcher_dark
import obtatec.composeapp.generated.resources.ic_launcher_light

object ComposableSingletonsMainKt {
    /**
     * The lambda has an ApplicationScope receiver, so ::exitApplication binds to that scope and
     * the lambda can only be invoked with one.
     */
    internal val appContent: @Composable ApplicationScope.() -> Unit = {
            val factory = remember { DriverFactory() }
            val repositorio = remember { CrmRepositorio(factory) }

            val windowState = rememberWindowState(width = 1280.dp, height = 820.dp)

            val settings = remember { com.russhwolf.settings.Settings() }
            val sistemaEsOscuro = observarTemaSistemaDesktop()
            val modoTemaActual = remember {
                // The mode is read from settings under "modo_tema" only when first remembered.
                // Later changes to the stored value are not picked up by this state.
                val guardado = settings.getString("modo_tema", "SISTEMA")
                // A stored name that matches no ModoTema constant makes valueOf throw
                // IllegalArgumentException. runCatching turns that into SISTEMA, and nothing is
                // written back here.
                mutableStateOf(runCatching { ModoTema.valueOf(guardado) }.getOrDefault(ModoTema.SISTEMA))
            }

            val temaAppOscuro = when(modoTemaActual.value) {
                // With SISTEMA the result follows whatever observarTemaSistemaDesktop returns on
                // each recomposition, so every derived color and the icon follow it. CLARO and
                // OSCURO ignore it.
                ModoTema.SISTEMA -> sistemaEsOscuro
                ModoTema.CLARO -> false
                ModoTema.OSCURO -> true
            }

            val iconoDinamico = if (temaAppOscuro) {
                // The same painter is the window icon and the title-bar logo, so both swap
                // together when the theme flips.
                painterResource(Res.drawable.ic_launcher_dark)
            } else {
                painterResource(Res.drawable.ic_launcher_light)
            }

            val colorFondoVentana = if (temaAppOscuro) Color(0xFF051D1D) else Color(0xFFF8FAFA)
            val colorBordeVentana = if (temaAppOscuro) Color(0xFF0B3232) else Color(0xFFE2F0EE)
            val colorBarraTitulo = if (temaAppOscuro) Color(0xFF141E1E).copy(alpha = 0.95f) else Color(0xFFFFFFFF).copy(alpha = 0.95f)
            val colorTextoTitulo = if (temaAppOscuro) Color.White.copy(alpha = 0.85f) else Color.Black.copy(alpha = 0.85f)
            val colorIconosVentana = if (temaAppOscuro) Color.LightGray else Color.DarkGray

            val turquesaPrincipal = Color(0xFF12A19A)
            val turquesaClaro = Color(0xFF4DD0C9)

            androidx.compose.ui.window.Window(
                onCloseRequest = ::exitApplication,
                state = windowState,
                title = "Lousm",
                icon = iconoDinamico,
                undecorated = true
            ) {
                // This is reassigned on every recomposition of the window content. AWT then
                // refuses resizes below 980x620.
                window.minimumSize = java.awt.Dimension(980, 620)

                // Derived from windowState, so the border, the restore glyph and the size-saving
                // effect all update when the placement changes.
                val esMaximizada = windowState.placement == androidx.compose.ui.window.WindowPlacement.Maximized

                // Starts at 1280x820, matching rememberWindowState, so a usable value exists
                // before any floating size is measured.
                val tamanoFlotanteGuardado = remember { mutableStateOf(java.awt.Dimension(1280, 820)) }

                // Recuerda el último tamaño flotante para restaurarlo al arrastrar desde maximizada
                androidx.compose.runtime.LaunchedEffect(windowState.size, esMaximizada) {
                    // The size is read from the AWT window, not windowState. While maximized
                    // nothing is stored, so a window floated at 1100x700 and then maximized keeps
                    // 1100x700 here. Sizes of 200 px or less in either dimension are skipped.
                    if (!esMaximizada && window.width > 200 && window.height > 200) {
                        tamanoFlotanteGuardado.value = java.awt.Dimension(window.width, window.height)
                    }
                }

                // The toggle reads the placement when it runs, so the title-bar adapter (made once
                // per window) flips whichever placement is shown now.
                val alternarMaximizada = {
                    windowState.placement = if (windowState.placement == androidx.compose.ui.window.WindowPlacement.Maximized) androidx.compose.ui.window.WindowPlacement.Floating else androidx.compose.ui.window.WindowPlacement.Maximized
                }

                // Keyed on window, so one adapter is built per AWT window. The Ref arguments are
                // fresh mutable boolean, object, double and int cells that only the adapter uses.
                androidx.compose.runtime.DisposableEffect(window) {
                    // Un mismo adaptador atiende clics y arrastre de la barra de título
                    val adapter = WindowDragAdapter(
                        this@Window, alternarMaximizada, kotlin.jvm.internal.Ref.BooleanRef(), kotlin.jvm.internal.Ref.ObjectRef(),
                        kotlin.jvm.internal.Ref.BooleanRef(), windowState, kotlin.jvm.internal.Ref.DoubleRef(), kotlin.jvm.internal.Ref.IntRef(),
                        tamanoFlotanteGuardado
                    )

                    // AWT sends presses, releases and clicks to MouseListener but drags to
                    // MouseMotionListener, so the adapter needs both registrations.
                    window.addMouseListener(adapter)
                    window.addMouseMotionListener(adapter)

                    // DisposableEffect must end with a DisposableHandle. Its dispose runs when the
                    // window leaves composition or the window key changes.
                    WindowDragListenerDisposable(this@Window, adapter)
                }

                // Children of this Box paint in declaration order, so the glow, then the content,
                // then the title bar stack upward. The 1 dp border is drawn only while the window
                // is not maximized.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorFondoVentana)
                        .then(if(!esMaximizada) Modifier.border(1.dp, colorBordeVentana) else Modifier)
                ) {
                    // The glow is centered at a fixed pixel offset (350, 120) with radius 900, so
                    // it does not scale with window size. In dark mode its alphas are 0.15 and
                    // 0.05 instead of 0.08 and 0.02.
                    androidx.compose.foundation.layout.Box(
                        modifier = Modifier.fillMaxSize().background(
                            androidx.compose.ui.graphics.Brush.radialGradient(
                                colors = listOf(
                                    turquesaPrincipal.copy(alpha = if(temaAppOscuro) 0.15f else 0.08f),
                                    turquesaClaro.copy(alpha = if(temaAppOscuro) 0.05f else 0.02f),
                                    androidx.compose.ui.graphics.Color.Transparent
                                ),
                                center = androidx.compose.ui.geometry.Offset(350f, 120f),
                                radius = 900f
                            )
                        )
                    )

                    // The 40 dp top padding starts the content exactly below the title bar, which
                    // is drawn later and so sits on top.
                    androidx.compose.foundation.layout.Box(modifier = Modifier.fillMaxSize().padding(top = 40.dp)) {
                        // App receives the repository, the current token from SesionMetaDesktop, a
                        // null, an empty lambda, and the login and logout functions as references.
                        App(repositorio, SesionMetaDesktop.tokenMeta, null, {}, SesionMetaDesktop::iniciarLogin, SesionMetaDesktop::cerrarSesion)
                    }

                    // 41 dp holds the 40 dp bar plus the 1 dp divider, pinned to the top of the
                    // outer Box.
                    androidx.compose.foundation.layout.Column(
                        modifier = Modifier.fillMaxWidth().height(41.dp).align(Alignment.TopCenter)
                    ) {
                        // At 0.95 alpha the background glow shows faintly through the bar.
                        androidx.compose.foundation.layout.Box(modifier = Modifier.fillMaxWidth().height(40.dp).background(colorBarraTitulo)) {
                            androidx.compose.foundation.layout.Row(
                                modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Logo principal de ventana
                                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                                    androidx.compose.foundation.Image(
                                        painter = iconoDinamico,
                                        contentDescription = "Logo",
                                        modifier = Modifier.size(18.dp).clip(CircleShape)
                                    )
                                    androidx.compose.foundation.layout.Spacer(Modifier.width(10.dp))
                                    androidx.compose.material3.Text(
                                        "Lousm",
                                        color = colorTextoTitulo,
                                        fontSize = 11.sp,
                                        fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                                        letterSpacing = 1.sp
                                    )
                                }

                                // Controles de Ventana al extremo
                                androidx.compose.foundation.layout.Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Botón Minimizar
                                    BotonControlVentana(
                                        onClick = { windowState.isMinimized = true },
                                        colorHoverNormal = if (temaAppOscuro) Color.White.copy(alpha=0.08f) else Color.Black.copy(alpha=0.08f)
                                    ) {
                                        // The minimize glyph is a 10x1 dp filled line in the icon
                                        // color.
                                        androidx.compose.foundation.layout.Box(Modifier.width(10.dp).height(1.dp).background(colorIconosVentana))
                                    }

                                    // Botón Maximizar / Restaurar
                                    BotonControlVentana(
                                        onClick = { alternarMaximizada() },
                                        colorHoverNormal = if (temaAppOscuro) Color.White.copy(alpha=0.08f) else Color.Black.copy(alpha=0.08f)
                                    ) {
                                        // When maximized the button shows the restore glyph. When
                                        // floating it shows a 10 dp outlined square, so the glyph
                                        // always shows the placement the click will produce.
                                        if (esMaximizada) {
                                            IconoRestaurarWindows(colorIconosVentana)
                                        } else {
                                            androidx.compose.foundation.layout.Box(Modifier.size(10.dp).border(1.dp, colorIconosVentana))
                                        }
                                    }

                                    // Botón Cerrar Aplicación
                                    BotonControlVentana(
                                        onClick = ::exitApplication,
                                        colorHoverNormal = Color(0xFFE81123),
                                        esCerrarBoton = true
                                    ) { esHover ->
                                        IconoCerrarWindows(if (esHover) Color.White else colorIconosVentana)
                                    }
                                }
                            }
                        }

                        // The divider color also depends on temaAppOscuro, so it switches with the
                        // rest of the bar.
                        androidx.compose.foundation.layout.Box(
                            Modifier.fillMaxWidth().height(1.dp).background(if(temaAppOscuro) Color(0xFF223130) else Color(0xFFE2F0F0))
                        )
                    }
                }
            }
    }
}
