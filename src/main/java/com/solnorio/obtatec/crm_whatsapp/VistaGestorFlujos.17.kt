/*
 * Draws the sticky header of the left list: a row of five switches above a pill-shaped row of five
 * filter icons, then a thin divider and a tappable logo for the AI provider. Each switch hands its
 * new value to a matching cambiar* helper along with the parent's callbacks, the coroutine scope
 * and the user's email. Each filter icon toggles one of five MutableState flags through a helper
 * that also gets the Settings object. proveedorIA picks both the logo and its colour, and any
 * unrecognised value falls back to the Gemini icon with the azul parameter. Every callback is
 * wrapped in remember, keyed on the values it captures, so it is rebuilt only when one of those
 * changes.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Quickreply
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloTarjeta
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_claude
import obtatec.composeapp.generated.resources.ic_deepseek
import obtatec.composeapp.generated.resources.ic_gemini
import obtatec.composeapp.generated.resources.ic_gpt
import obtatec.composeapp.generated.resources.ic_grok

// Cabecera fija de la lista izquierda: interruptores, iconos de filtro y botón de la IA.
@Composable
internal fun LazyItemScope.ContenidoListasIzquierdaCabeceraPegajosa(
    esModoDividido: Boolean,
    proveedorIA: String,
    colorTexto: Color,
    azul: Color,
    iaGlobalActivo: Boolean,
    colorFondo: Color,
    onToggleIA: (Boolean) -> Unit,
    scope: CoroutineScope,
    emailUsuario: String,
    permisoIA: Boolean,
    onOpenIABuilder: () -> Unit,
    onSetSinAcceso: (Boolean) -> Unit,
    colorTarjeta: Color,
    dorado: Color,
    permisoAutoBot: Boolean,
    botGlobalActivo: Boolean,
    turquesa: Color,
    onSetMostrarApagarBot: (Boolean) -> Unit,
    onToggleBot: (Boolean) -> Unit,
    ktorClient: HttpClient,
    permisoRecordatorios: Boolean,
    recordatoriosGlobalActivo: Boolean,
    morado: Color,
    onToggleRecordatorios: (Boolean) -> Unit,
    permisoDifusiones: Boolean,
    difusionesGlobalActivo: Boolean,
    verde: Color,
    difusionesEnNube: List<DifusionGuardada>,
    onSetDifAtrasadas: (List<DifusionGuardada>) -> Unit,
    onSetMostrarEncenderDif: (Boolean) -> Unit,
    onToggleDifusiones: (Boolean) -> Unit,
    permisoMenus: Boolean,
    menusGlobalActivo: Boolean,
    rojo: Color,
    onSetMostrarEncenderMenu: (Boolean) -> Unit,
    onToggleMenus: (Boolean) -> Unit,
    settings: Settings,
    verSecuencias: MutableState<Boolean>,
    verAutomatizacion: MutableState<Boolean>,
    verRecordatorios: MutableState<Boolean>,
    verDifusiones: MutableState<Boolean>,
    verMenus: MutableState<Boolean>,
    pantonBlackCaps: FontFamily
) {
    // 🔥 Medidas más amplias en modo dividido
    val sizeInterruptor = if (esModoDividido) 40.dp else 36.dp
    // Gap used by both rows. Both rows also size each item with sizeInterruptor, so every filter
    // icon lines up under the switch with the same accent colour (dorado, turquesa, morado, verde,
    // rojo in that order).
    val espacioIconos = if (esModoDividido) 8.dp else 5.dp
    // One horizontal padding for both rows keeps them the same inner width. The second row adds
    // estiloTarjeta and 7dp of vertical padding on top of this.
    val hPadding = if (esModoDividido) 14.dp else 10.dp
    // Applied on both sides of the divider between the filter block and the AI button, so split
    // mode adds 8dp in total around that line (2 × 14dp against 2 × 10dp).
    val hPaddingDivisor = if (esModoDividido) 14.dp else 10.dp
    // The logo is drawn at 0.68 of this value: 40dp gives 27.2dp in split mode and 36dp gives
    // 24.48dp otherwise.
    val sizeLogoIA = if (esModoDividido) 40.dp else 36.dp
    // Passed unchanged to all five SwitchFlotante calls, so the switches in a column are always
    // the same scale.
    val escalaInterruptor = if (esModoDividido) 0.70f else 0.64f

    // 🔥 CIRUGÍA 1: MATRIZ DE COLORES DE LA IA
    val colorLogo = when (proveedorIA) {
        "anthropic" -> ColoresLousm.naranjaAnthropic // Claude
        "openai" -> ColoresLousm.verdeOpenAI         // ChatGPT
        "grok" -> colorTexto                         // Grok
        "deepseek" -> ColoresLousm.azul              // DeepSeek
        else -> azul                                 // Gemini e indefinido
    }

    // 🔥 CIRUGÍA 2: Si el bot de IA está apagado, el logo se vuelve gris por completo.
    val tintIcono = if (iaGlobalActivo) colorLogo else Color.Gray

    // 🔥 CIRUGÍA 3: Logo según el proveedor
    val logoIcono = when (proveedorIA) {
        "anthropic" -> painterResource(Res.drawable.ic_claude)   // Claude
        "openai" -> painterResource(Res.drawable.ic_gpt)         // ChatGPT
        "grok" -> painterResource(Res.drawable.ic_grok)          // Grok
        "deepseek" -> painterResource(Res.drawable.ic_deepseek)  // DeepSeek
        else -> painterResource(Res.drawable.ic_gemini)          // Gemini y por defecto
    }

    // 🔥 Cabecera con fondo casi opaco
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorFondo.copy(alpha = 0.95f))
            .padding(top = 8.dp, bottom = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // 🔥 CONTENEDOR MAESTRO ÚNICO QUE CENTRA TODO A LA MITAD DE LA PANTALLA
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // 🔥 SECCIÓN 1: Interruptores y Botones de Navegación
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 🔴 FILA 1: Los 5 Interruptores
                Row(
                    modifier = Modifier.padding(horizontal = hPadding),
                    horizontalArrangement = Arrangement.spacedBy(espacioIconos),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // ==========================================
                    // 1. ATENCIÓN DE SECUENCIAS (Dorado)
                    // ==========================================
                    SwitchFlotante(
                        ancho = sizeInterruptor,
                        color = colorTexto,
                        escala = escalaInterruptor,
                        siempreVisible = false,
                        permiso = false,
                        globalActivo = false,
                        colorActivo = dorado,
                        onCambio = remember {
                            { valor ->
                                cambiarSecuencias(valor)
                            }
                        }
                    )

                    // ==========================================
                    // 2. BOT DE IA (Turquesa)
                    // ==========================================
                    SwitchFlotante(
                        ancho = sizeInterruptor,
                        color = colorTexto,
                        escala = escalaInterruptor,
                        siempreVisible = true,
                        permiso = permisoAutoBot,
                        globalActivo = botGlobalActivo,
                        colorActivo = turquesa,
                        onCambio = remember(onSetMostrarApagarBot, onToggleBot, scope, ktorClient, emailUsuario) {
                            { valor ->
                                cambiarBot(onSetMostrarApagarBot, onToggleBot, scope, ktorClient, emailUsuario, valor)
                            }
                        }
                    )

                    // ==========================================
                    // 3. RECORDATORIOS (Morado)
                    // ==========================================
                    SwitchFlotante(
                        ancho = sizeInterruptor,
                        color = colorTexto,
                        escala = escalaInterruptor,
                        siempreVisible = true,
                        permiso = permisoRecordatorios,
                        globalActivo = recordatoriosGlobalActivo,
                        colorActivo = morado,
                        onCambio = remember(onToggleRecordatorios, scope, emailUsuario) {
                            { valor ->
                                cambiarRecordatorios(onToggleRecordatorios, scope, emailUsuario, valor)
                            }
                        }
                    )

                    // ==========================================
                    // 4. DIFUSIONES (Verde)
                    // ==========================================
                    SwitchFlotante(
                        ancho = sizeInterruptor,
                        color = colorTexto,
                        escala = escalaInterruptor,
                        siempreVisible = true,
                        permiso = permisoDifusiones,
                        globalActivo = difusionesGlobalActivo,
                        colorActivo = verde,
                        onCambio = remember(difusionesEnNube, onSetDifAtrasadas, onSetMostrarEncenderDif, onToggleDifusiones, scope, emailUsuario) {
                            { valor ->
                                cambiarDifusiones(difusionesEnNube, onSetDifAtrasadas, onSetMostrarEncenderDif, onToggleDifusiones, scope, emailUsuario, valor)
                            }
                        }
                    )

                    // ==========================================
                    // 5. MENÚS (Rojo)
                    // ==========================================
                    SwitchFlotante(
                        ancho = sizeInterruptor,
                        color = colorTexto,
                        escala = escalaInterruptor,
                        siempreVisible = true,
                        permiso = permisoMenus,
                        globalActivo = menusGlobalActivo,
                        colorActivo = rojo,
                        onCambio = remember(botGlobalActivo, onSetMostrarEncenderMenu, onToggleMenus, scope, emailUsuario) {
                            { valor ->
                                cambiarMenus(botGlobalActivo, onSetMostrarEncenderMenu, onToggleMenus, scope, emailUsuario, valor)
                            }
                        }
                    )
                }

                // A small 3dp gap keeps the switches visually tied to the filter pill below them.
                Spacer(Modifier.height(3.dp))

                // ⚪ FILA 2: Botones de Color de Filtro Rápido
                Row(
                    modifier = Modifier
                        .estiloTarjeta(radioEsquinas = 50.dp, colorResalte = colorTarjeta)
                        .padding(horizontal = hPadding, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(espacioIconos),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Which icon is selected comes from the MutableState value at each
                    // recomposition, so a write to verSecuencias made by the click handler redraws
                    // this icon. The click lambda itself is keyed only on settings.
                    IconoNavegacion(
                        color = colorTexto, ancho = sizeInterruptor,
                        seleccionado = verSecuencias.value,
                        icono = Icons.Default.Quickreply, colorActivo = dorado,
                        onClick = remember(settings) {
                            { toggleSecuencias(settings, verSecuencias) }
                        },
                        onLongClick = remember(settings) {
                            {
                                // The long press passes all five filter states plus a key literal
                                // naming this icon. The five long-press calls differ only in that
                                // literal, so keep each one paired with its own icon.
                                aislarFiltroUnico(
                                    settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                                    "secuencias"
                                )
                            }
                        }
                    )
                    // Same pattern as the first icon, but for verAutomatizacion with the turquesa
                    // accent that matches the bot switch above it.
                    IconoNavegacion(
                        color = colorTexto, ancho = sizeInterruptor,
                        seleccionado = verAutomatizacion.value,
                        icono = Icons.Default.SmartToy, colorActivo = turquesa,
                        onClick = remember(settings) {
                            { toggleAutomatizacion(settings, verAutomatizacion) }
                        },
                        onLongClick = remember(settings) {
                            {
                                // The key here is "autos", not a word taken from the state's name.
                                // Keep the literal exactly as it is when editing this call.
                                aislarFiltroUnico(
                                    settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                                    "autos"
                                )
                            }
                        }
                    )
                    // Reminders filter, purple accent, bound to verRecordatorios. It sits under
                    // the recordatorios switch.
                    IconoNavegacion(
                        color = colorTexto, ancho = sizeInterruptor,
                        seleccionado = verRecordatorios.value,
                        icono = Icons.Default.Timer, colorActivo = morado,
                        onClick = remember(settings) {
                            { toggleRecordatorios(settings, verRecordatorios) }
                        },
                        onLongClick = remember(settings) {
                            {
                                // Same five states in the same order as the other long presses,
                                // with "recordatorios" as the key.
                                aislarFiltroUnico(
                                    settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                                    "recordatorios"
                                )
                            }
                        }
                    )
                    // Broadcasts filter, green accent, bound to verDifusiones.
                    IconoNavegacion(
                        color = colorTexto, ancho = sizeInterruptor,
                        seleccionado = verDifusiones.value,
                        icono = Icons.Default.Share, colorActivo = verde,
                        onClick = remember(settings) {
                            { toggleDifusiones(settings, verDifusiones) }
                        },
                        onLongClick = remember(settings) {
                            {
                                // The "difusiones" key selects this icon's filter among the five
                                // states passed in.
                                aislarFiltroUnico(
                                    settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                                    "difusiones"
                                )
                            }
                        }
                    )
                    // Menus filter, red accent, bound to verMenus. It is the last column, under
                    // the menus switch.
                    IconoNavegacion(
                        color = colorTexto, ancho = sizeInterruptor,
                        seleccionado = verMenus.value,
                        icono = Icons.Default.Dashboard, colorActivo = rojo,
                        onClick = remember(settings) {
                            { toggleMenus(settings, verMenus) }
                        },
                        onLongClick = remember(settings) {
                            {
                                // The "menus" key closes the set of five literals used by the long
                                // presses.
                                aislarFiltroUnico(
                                    settings, verSecuencias, verAutomatizacion, verRecordatorios, verDifusiones, verMenus,
                                    "menus"
                                )
                            }
                        }
                    )
                }
            }

            // Leading space before the vertical divider, widened in split mode.
            Spacer(Modifier.width(hPaddingDivisor))

            // A 1dp × 46dp line in the text colour at 12% opacity, so it stays faint on both light
            // and dark backgrounds.
            Box(Modifier.width(1.dp).height(46.dp).background(colorTexto.copy(alpha = 0.12f)))

            // Trailing space that mirrors the one before the divider, so the line sits evenly
            // between the two sections.
            Spacer(Modifier.width(hPaddingDivisor))

            // 🔥 CIRUGÍA 4: Botón de la IA (tap abre el constructor, pulsación larga la enciende o apaga)
            val interactionSourceIA = remember { MutableInteractionSource() }

            // iaGlobalActivo is a key because the lambda computes the new state from the captured
            // value. Without it, every long press would flip the first captured value and send the
            // same state each time. For example, a stale true would always send false.
            val bloqueClicSobreLalita: () -> Unit = remember(iaGlobalActivo, onToggleIA, scope, emailUsuario) {
                {
                    // 🔥 Sonido de clic propio
                    try {
                        // Any exception from playing the sound is caught and ignored, so a failure
                        // in the audio never stops the toggle below.
                        ReproductorSonidos.reproducirClick()
                    } catch (e: Exception) {
                        // Silencio si falla el audio para no crashear
                    }

                    // Computed from the value captured when the lambda was last rebuilt, which the
                    // remember key keeps in step with the current state.
                    val nuevoEstado = !iaGlobalActivo
                    // The caller's state changes right away, before the background write starts.
                    // Nothing in this block reverts it if that write fails.
                    onToggleIA(nuevoEstado)
                    // Runs on Dispatchers.IO inside the caller's scope, so the write does not
                    // block the UI thread and ends if that scope is cancelled.
                    scope.launch(Dispatchers.IO) {
                        // Sends the user's email and the new on/off value, the same pair the local
                        // state was just given.
                        actualizarEstadoIa(emailUsuario, nuevoEstado)
                    }
                }
            }

            // Keyed on permisoIA so that a change of permission takes effect on the next tap, not
            // with the value captured at first composition.
            val bloqueAperturaTap = remember(permisoIA, onOpenIABuilder, onSetSinAcceso) {
                {
                    // Sonamos el clic en cada toque
                    try {
                        // Plays the click on every tap, whether or not the user has permission,
                        // and ignores any audio failure just as the long press does.
                        ReproductorSonidos.reproducirClick()
                    } catch (e: Exception) {
                        // Silencio si falla el audio
                    }

                    // Only the permission flag decides the branch here; the AI's on/off state does
                    // not affect what a tap does.
                    if (permisoIA) {
                        // With permission, control passes to the parent to open the AI builder.
                        onOpenIABuilder()
                    } else {
                        // Without permission, the only action is to raise the parent's no-access
                        // flag; this header never clears it.
                        onSetSinAcceso(true)
                    }
                }
            }

            // 🔥 SECCIÓN 2: LOGO Y NOMBRE DE LA IA
            Column(
                modifier = Modifier
                    .combinedClickable(
                        interactionSource = interactionSourceIA,
                        indication = null,
                        onLongClick = bloqueClicSobreLalita,
                        onClick = bloqueAperturaTap
                    )
                    .padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The tint is the provider colour when the AI is on and gray when it is off. For
                // example, "openai" with the AI off draws the GPT logo in gray.
                Icon(
                    painter = logoIcono,
                    contentDescription = "Cerebro IA",
                    modifier = Modifier.size(sizeLogoIA * 0.68f),
                    tint = tintIcono
                )

                // A 2dp gap separates the logo from its label.
                Spacer(Modifier.height(2.dp))

                // The label uses the same tint as the icon, so both turn gray together. A 10sp
                // line height on 9sp text keeps the column short beside the two rows of switches.
                Text(
                    text = "IA",
                    color = tintIcono,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    // 🔥 Fuente del título
                    fontFamily = pantonBlackCaps,
                    lineHeight = 10.sp
                )
            }
        }
    }
}
