/*
 * Renders the flow manager screen: a left panel with the template, automation, reminder, broadcast
 * and menu lists and their on/off switches, and optionally a right panel next to it. It also draws
 * the confirmation modals that those switches open. The left panel is built by
 * ContenidoListasIzquierda, which opens a modal by calling one of the setter lambdas it receives.
 * Each modal's flag lives in a remembered MutableState held here. Both the state object and a
 * delegated var are kept for each flag: the var is used for local reads and writes, and the state
 * object is handed to helper functions (onConfirmarMenus, onConfirmarDifusiones,
 * onCancelarAtrasadas, apagarBotBloqueA/B) so they can read or change the same value from outside
 * this composable.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.CustomModal
import com.solnorio.obtatec.ModalAdvertenciaLousm
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

@Composable
fun ModalGestorFlujosExt(
    emailUsuario: String, cargandoGestorFlujo: Boolean, onCerrarGestorFlujo: () -> Unit,
    plantillasEnNube: List<PlantillaCrm>, onUpdatePlantillas: (List<PlantillaCrm>) -> Unit, onRequestDeletePlantilla: (String, PlantillaCrm) -> Unit,
    automatizacionesEnNube: List<AutomatizacionCrm>, onUpdateAutomatizaciones: (List<AutomatizacionCrm>) -> Unit, onRequestDeleteAuto: (String, AutomatizacionCrm) -> Unit,
    recordatoriosEnNube: List<RecordatorioCrm>, onUpdateRecordatorios: (List<RecordatorioCrm>) -> Unit, onRequestDeleteRecordatorio: (String, RecordatorioCrm) -> Unit,
    proveedorIA: String,
    difusionesEnNube: List<DifusionGuardada>, onUpdateDifusiones: (List<DifusionGuardada>) -> Unit, onRequestDeleteDifusion: (String, DifusionGuardada) -> Unit,
    menusEnNube: List<MenuCrm>, onUpdateMenus: (List<MenuCrm>) -> Unit, onRequestDeleteMenu: (String, MenuCrm) -> Unit, onOpenMenuBuilder: (MenuCrm?) -> Unit,
    iaGlobalActivo: Boolean, onToggleIA: (Boolean) -> Unit, permisoIA: Boolean, onOpenIABuilder: () -> Unit,
    botGlobalActivo: Boolean, onToggleBot: (Boolean) -> Unit, difusionesGlobalActivo: Boolean, onToggleDifusiones: (Boolean) -> Unit,
    recordatoriosGlobalActivo: Boolean, onToggleRecordatorios: (Boolean) -> Unit, menusGlobalActivo: Boolean, onToggleMenus: (Boolean) -> Unit,
    permisoAutoBot: Boolean, permisoDifusiones: Boolean, permisoRecordatorios: Boolean, permisoMenus: Boolean,
    ktorClient: HttpClient, jsonParser: Json, leerPreferenciaFlujo: (String) -> Long, colorDesdeHex: (String) -> Color,
    onOpenSecuenciaBuilder: (PlantillaCrm?) -> Unit, onOpenAutoBuilder: (AutomatizacionCrm?) -> Unit, onOpenRecordatorioBuilder: (RecordatorioCrm?) -> Unit, onOpenDifusionBuilder: (DifusionGuardada?) -> Unit,
    colorFondo: Color, colorTarjeta: Color, colorBorde: Color, colorTexto: Color,
    dorado: Color, turquesa: Color, morado: Color, verde: Color, azul: Color, rojo: Color,
    pantonBlackCaps: FontFamily,
    esModoDividido: Boolean = false,
    panelDerechoContent: @Composable () -> Unit = {}
) {
    // Every helper below launches its work in this one scope. Because rememberCoroutineScope is
    // bound to this composition, any job still running is cancelled when the manager leaves the
    // screen.
    val scopeGlobal = rememberCoroutineScope()
    // Closing the modal from inside a helper needs the state holder rather than the delegated var,
    // so the holder is kept in its own val.
    val mostrarModalApagarBotState = remember { mutableStateOf(false) }
    var mostrarModalApagarBot by mostrarModalApagarBotState
    // Kept as snapshot state so that writes from the left panel trigger recomposition. Being
    // remembered, it also survives recomposition; it is only passed down to
    // ContenidoListasIzquierda.
    val enviandoDifusiones = remember { mutableStateMapOf<String, Boolean>() }
    val mostrarModalSinAccesoState = remember { mutableStateOf(false) }
    var mostrarModalSinAcceso by mostrarModalSinAccesoState

    // Estados para el control de difusiones atrasadas
    val mostrarModalEncenderDifusionesState = remember { mutableStateOf(false) }
    var mostrarModalEncenderDifusiones by mostrarModalEncenderDifusionesState
    // The left panel fills this list when the broadcast engine is turned on and some scheduled
    // campaigns are already past their send time. The modal further down shows its size, and
    // onCancelarAtrasadas receives the holder.
    val difusionesAtrasadasState = remember { mutableStateOf<List<DifusionGuardada>>(emptyList()) }
    var difusionesAtrasadas by difusionesAtrasadasState
    // The left panel sets this flag when menus are switched on while the keyword bot is also on.
    // The warning modal below then asks for confirmation before menus are turned on.
    val mostrarAdvertenciaChoqueBotMenuState = remember { mutableStateOf(false) }
    var mostrarAdvertenciaChoqueBotMenu by mostrarAdvertenciaChoqueBotMenuState

    LaunchedEffect(emailUsuario) {
        if (emailUsuario.isBlank()) return@LaunchedEffect
        withContext(Dispatchers.IO) {
        }
    }

    // Panel izquierdo (se reutiliza en ambos modos)
    val serviciosContent = @Composable { isModoDividido: Boolean ->
        ContenidoListasIzquierda(
            cargandoGestorFlujo, colorTexto, pantonBlackCaps, dorado, colorTarjeta, onCerrarGestorFlujo,
            plantillasEnNube, automatizacionesEnNube, recordatoriosEnNube, difusionesEnNube, menusEnNube,
            onOpenSecuenciaBuilder, onOpenAutoBuilder, onOpenRecordatorioBuilder, onOpenDifusionBuilder, onOpenMenuBuilder,
            onRequestDeletePlantilla, onRequestDeleteAuto, onRequestDeleteRecordatorio, onRequestDeleteDifusion, onRequestDeleteMenu,
            onUpdatePlantillas, onUpdateAutomatizaciones, onUpdateRecordatorios, onUpdateDifusiones, onUpdateMenus,
            botGlobalActivo, onToggleBot, difusionesGlobalActivo, onToggleDifusiones,
            recordatoriosGlobalActivo, onToggleRecordatorios, menusGlobalActivo, onToggleMenus,
            permisoAutoBot, permisoDifusiones, permisoRecordatorios, permisoMenus,
            iaGlobalActivo, onToggleIA, permisoIA, onOpenIABuilder, proveedorIA,
            turquesa, morado, verde, rojo, azul, colorFondo, colorBorde, colorDesdeHex,
            emailUsuario, ktorClient, jsonParser, enviandoDifusiones, scopeGlobal,
            { mostrarModalApagarBot = it },
            { mostrarAdvertenciaChoqueBotMenu = it },
            { mostrarModalEncenderDifusiones = it },
            { difusionesAtrasadas = it },
            { mostrarModalSinAcceso = it },
            isModoDividido
        )
    }

    // The modals are drawn after the panels inside the same Box, so each one stacks above the
    // content. If several flags were true at once, the one drawn last would sit on top.
    Box(modifier = Modifier.fillMaxSize()) {
        if (esModoDividido) {
            // The left pane has weight 1.1 and the right pane has weight 1.0, so the left pane
            // gets 1.1/2.1 ≈ 52% of the width left over after the 1 dp divider. For example, on an
            // 841 dp screen that is 440 dp against 400 dp.
            Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

                // Lado Izquierdo (Activación de Servicios)
                Box(modifier = Modifier.weight(1.1f).fillMaxHeight()) {
                    // Passing true lets the left list adapt its layout to the narrower split pane.
                    serviciosContent(true)
                }

                // Destello vertical divisor
                Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(colorBorde.copy(alpha = 0.5f)))

                // Lado Derecho
                Box(modifier = Modifier.weight(1.0f).fillMaxHeight()) {
                    // The caller supplies this slot; its default is empty, so split mode without
                    // content shows a blank right pane.
                    panelDerechoContent()
                }
            }
        } else {
            // In single mode the list takes the whole Box and panelDerechoContent is never
            // composed.
            serviciosContent(false)
        }

        // Dismissing the warning only clears the flag, so menus stay off. Confirming hands the
        // flag's state holder to onConfirmarMenus together with the menu toggle and the user's
        // email.
        if (mostrarAdvertenciaChoqueBotMenu) {
            ModalAdvertenciaLousm(
                mostrarAdvertenciaChoqueBotMenu,
                { mostrarAdvertenciaChoqueBotMenu = false },
                { onConfirmarMenus(onToggleMenus, scopeGlobal, mostrarAdvertenciaChoqueBotMenuState, emailUsuario) },
                "CHOQUE DE MOTORES DETECTADO",
                "El Autobot y los Menús están activos simultáneamente.",
                "Has intentado encender el sistema de Menús, pero tienes el Autobot (Palabras Clave) encendido.\n\nNo es recomendable mantener ambos sistemas activos al mismo tiempo porque la Inteligencia Artificial o el Bot podrían responder a las palabras clave antes de que el usuario logre navegar por el menú, creando un bucle infinito o respuestas cruzadas.\n\n¿Deseas encender los Menús de todas formas?"
            )

        }

        // --- MODAL DE MÓDULO BLOQUEADO ---
        if (mostrarModalSinAcceso) {
            // The first argument is a constant true because the surrounding if already decides
            // whether the modal exists. Closing the modal clears the flag, which removes it from
            // composition.
            CustomModal(
                true,
                { mostrarModalSinAcceso = false },
                "MÓDULO BLOQUEADO"
            ) {
                // The content gets the state holder, not a lambda, so it can clear the same flag
                // that the modal's own close action clears.
                ModalSinAccesoContent(turquesa, colorTexto, pantonBlackCaps, mostrarModalSinAccesoState)
            }
        }

        // --- MODAL: ENCENDIDO DE DIFUSIONES CON ATRASADAS ---
        if (mostrarModalEncenderDifusiones) {
            // This full-screen box at 60% black is the scrim. Tapping it closes the modal without
            // calling any toggle, so the engine stays off. Setting indication to null suppresses
            // the ripple across the whole screen.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { mostrarModalEncenderDifusiones = false },
                contentAlignment = Alignment.Center
            ) {
                // The empty clickable on the card consumes taps inside it. Without it, a tap on
                // the card's padding would reach the scrim underneath and close the modal.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(colorFondo)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                        .padding(24.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Warning, null, modifier = Modifier.size(48.dp), tint = verde)
                        Spacer(modifier = Modifier.height(16.dp))
                        Text("CAMPAÑAS ATRASADAS", color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                        Spacer(modifier = Modifier.height(12.dp))
                        // The count comes from difusionesAtrasadas as the left panel last set it.
                        // For example, three overdue campaigns would show "Tienes 3 campaña(s)…".
                        Text("Tienes ${difusionesAtrasadas.size} campaña(s) programada(s) cuya hora de envío ya pasó mientras el motor estaba apagado.\n\n¿Qué deseas hacer con ellas al encender el motor?", color = colorTexto.copy(alpha=0.7f), fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp)
                        Spacer(modifier = Modifier.height(24.dp))

                        // Opción 1: Disparar Ahora
                        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(verde).clickable {
                            // This button leaves the overdue list as it is. It passes
                            // onToggleDifusiones and the modal's state holder to
                            // onConfirmarDifusiones so the engine can be turned on with them.
                            onConfirmarDifusiones(onToggleDifusiones, scopeGlobal, mostrarModalEncenderDifusionesState, emailUsuario) // Arrancamos el motor
                        }.padding(12.dp), contentAlignment = Alignment.Center) {
                            Text("ENVIARLAS AHORA", color = Color.Black, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        }
                        Spacer(modifier = Modifier.height(12.dp))

                        // Opción 2: Borradores
                        val cancelandoAtrasadasState = remember { mutableStateOf(false) }
                        // This is remembered inside the if block, so it is created when the modal
                        // appears and discarded when the modal closes. Reopening the modal
                        // therefore always starts with the button enabled.
                        val cancelandoAtrasadas by cancelandoAtrasadasState
                        // The click is disabled while cancelandoAtrasadas is true, so a second tap
                        // during the request cannot start another conversion. onCancelarAtrasadas
                        // receives the holder so it can change this flag.
                        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).border(1.dp, ColoresLousm.rojo.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).clickable(enabled = !cancelandoAtrasadas) {
                            // The overdue campaigns become drafts ("borrador") in the cloud, the engine
                            // is saved as on, and then the list and the switch are updated.
                            onCancelarAtrasadas(
                                scopeGlobal, cancelandoAtrasadasState, difusionesEnNube, emailUsuario, difusionesAtrasadasState,
                                onUpdateDifusiones, onToggleDifusiones, mostrarModalEncenderDifusionesState
                            )
                        }.padding(12.dp), contentAlignment = Alignment.Center) {
                            // While the conversion is running, a 16 dp spinner replaces the label.
                            // The box keeps its padding, so the button's size barely changes.
                            if (cancelandoAtrasadas) CircularProgressIndicator(modifier = Modifier.size(16.dp), color = ColoresLousm.rojo, strokeWidth = 2.dp)
                            else Text("NO, CONVERTIR A BORRADOR", color = ColoresLousm.rojo, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // This option only hides the modal. No toggle is called, so the broadcast
                        // engine remains off and the overdue campaigns are left as they were.
                        Box(modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { mostrarModalEncenderDifusiones = false }.padding(horizontal = 24.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                            Text("CANCELAR (Dejar Apagado)", color = colorTexto.copy(alpha=0.5f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // This uses the same scrim-and-card layout as the broadcast modal. Tapping outside the
        // card cancels, and the bot stays on because onToggleBot is not called.
        if (mostrarModalApagarBot) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { mostrarModalApagarBot = false },
                contentAlignment = Alignment.Center
            ) {
                // Like the broadcast card, this card swallows its own taps so that only the scrim
                // area dismisses the modal.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(colorFondo)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                        .padding(24.dp)
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Default.SmartToy,
                            null,
                            modifier = Modifier.size(48.dp),
                            tint = turquesa
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            "¿APAGAR AUTOBOT?",
                            color = colorTexto,
                            fontSize = 16.sp,
                            fontFamily = pantonBlackCaps
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // The text offers two ways of turning the bot off. Whether messages
                        // received while it is off are answered later depends on which of the two
                        // buttons below is pressed.
                        Text("Si lo deseas, el robot memorizará los mensajes recibidos mientras está apagado y los responderá automáticamente al encenderlo.\n\n(El robot es inteligente: si tú respondes un chat manualmente, lo ignorará para evitar el spam).", color = colorTexto.copy(alpha=0.7f), fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = 16.sp)
                        Spacer(modifier = Modifier.height(24.dp))

                        Box(modifier = Modifier.fillMaxWidth().clip(
                            RoundedCornerShape(8.dp)
                        ).background(turquesa).clickable {
                            // This is the option that, per its label, answers pending messages
                            // when the bot is turned back on. It passes the toggle, the scope, the
                            // modal holder, the email and the HTTP client to apagarBotBloqueA.
                            apagarBotBloqueA(onToggleBot, scopeGlobal, mostrarModalApagarBotState, emailUsuario, ktorClient)
                        }.padding(12.dp), contentAlignment = Alignment.Center) {
                            Text("SÍ, RESPONDER AL ENCENDER", color = Color.Black, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        Box(modifier = Modifier.fillMaxWidth().clip(
                            RoundedCornerShape(8.dp)
                        ).border(1.dp, ColoresLousm.rojo.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).clickable {
                            // This is the option that only turns the bot off. It receives the same
                            // arguments as the first option but goes through apagarBotBloqueB
                            // instead.
                            apagarBotBloqueB(onToggleBot, scopeGlobal, mostrarModalApagarBotState, emailUsuario, ktorClient)
                        }.padding(12.dp), contentAlignment = Alignment.Center) {
                            Text("NO, SOLO APAGAR", color = ColoresLousm.rojo, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // Like tapping the scrim, this only clears the flag, so the bot switch
                        // keeps its current on state.
                        Box(modifier = Modifier.clip(
                            RoundedCornerShape(8.dp)
                        ).clickable { mostrarModalApagarBot = false }.padding(horizontal = 24.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                            Text("CANCELAR", color = colorTexto.copy(alpha=0.5f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}
