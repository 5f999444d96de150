/*
 * Renders a confirmation modal for spending coins on an item, and starts the purchase when the
 * user confirms. The caller owns the modal's visibility through mostrarModalConfirmacion and its
 * setter, and nothing is drawn while that flag is false. A remembered processing flag serves two
 * roles: here it disables the button and blocks dismissal, and the raw MutableState is handed to
 * compraLousmCoinTransaccion so that function can clear it. On confirm, the flag is set first and
 * then the transaction runs in a coroutine from the composition's scope.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.ktor.client.HttpClient
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

/**
 * CompositionLocal para que cualquier Composable pueda saber si el tema es oscuro
 * sin necesidad de pasar el booleano por parámetros.
 */

@Composable
fun CompraLousmCoin(
    mostrarModalConfirmacion: Boolean,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    costo: Double,
    costoOriginal: Double = costo,
    saldoActual: Double,
    tituloArticulo: String,
    emailUsuario: String,
    ktorClient: HttpClient,
    onCompraExitosa: () -> Unit,
    onMostrarToast: (String, String) -> Unit
) {
    // This scope is bound to the composable's lifetime, so a running purchase coroutine is
    // cancelled if the composable leaves composition.
    val scope = rememberCoroutineScope()
    // Kept as the MutableState object, not only as a delegate, so the transaction function can
    // reset it from outside this composable.
    val procesandoTransaccionEstado = remember { mutableStateOf(false) }
    var procesandoTransaccion by procesandoTransaccionEstado

    // Cargamos la fuente solo una vez para todo este Composable
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    val esOscuro = LocalTemaOscuro.current
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro

    // While the flag is false nothing is emitted, but the processing state is kept because it is
    // remembered above this check.
    if (mostrarModalConfirmacion) {
        CustomModal(
            mostrar = true,
            // Lambda que cierra el modal
            onDismiss = {
                if (!procesandoTransaccion) {
                    // Closing is ignored while a purchase is in flight, so the modal cannot
                    // disappear before the transaction reports its result.
                    onSetMostrarModalConfirmacion(false)
                }
            },
            titulo = "CONFIRMAR COMPRA"
        ) {
            // The background colour comes from the dark theme flag, read again here, and
            // animateContentSize smooths height changes such as the discount line appearing.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (LocalTemaOscuro.current) ColoresLousm.negro else ColoresLousm.gris)
                    .padding(12.dp)
                    .animateContentSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .background(ColoresLousm.primario)
                        .clip(RoundedCornerShape(5.dp))
                        .padding(10.dp)
                ) {
                    Column(Modifier.align(Alignment.Center)) {
                        // Shown only when a higher original price is passed, because the default
                        // costoOriginal equals costo and hides it. Example: original 200 and cost
                        // 150 give (1 - 0.75) * 100 = 25, shown as 25%, and toInt drops any
                        // fraction.
                        if (costoOriginal > costo) {
                            Text("Descuento del: ${((1 - (costo / costoOriginal)) * 100).toInt()}%", Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontFamily = pantonBlackCaps, color = ColoresLousm.verde, fontSize = customTypography().headlineSmall.fontSize)
                        }
                        Text("A CANJEAR:", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, fontFamily = pantonBlackCaps, color = ColoresLousm.negro, fontSize = customTypography().titleSmall.fontSize)
                        // Keyed on the cost value, so when it changes the new amount slides in
                        // from below while the old one slides up and fades out.
                        AnimatedContent(
                            targetState = costo,
                            transitionSpec = {
                                (slideInVertically { height -> height } + fadeIn()).togetherWith(slideOutVertically { height -> -height } + fadeOut())
                            }, label = "costo_anim"
                        ) { targetCosto ->
                            Text(
                                text = "$targetCosto LOUSM COINS",
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center,
                                fontFamily = pantonBlackCaps,
                                color = ColoresLousm.negro,
                                fontSize = customTypography().headlineLarge.fontSize
                            )
                        }

                    }

                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("DESBLOQUEAR\n$tituloArticulo", textAlign = TextAlign.Center, color = colorTexto, fontSize = customTypography().titleMedium.fontSize)
                    // Plain subtraction with no floor, so a balance of 50 and a cost of 80
                    // displays -30.0.
                    Text("SALDO RESTANTE: ${saldoActual - costo} LOUSM COINS", textAlign = TextAlign.Center, color = colorTexto, fontSize = customTypography().bodyMedium.fontSize)
                }

                Button(
                    onClick = {
                        if (costo > 0) {
                            // A cost of zero or less does nothing on click, and the modal stays
                            // open.
                            scope.launch {
                                // Set before the call so the button disables and its label
                                // switches to PROCESANDO... at once, which stops a second tap from
                                // launching a duplicate purchase.
                                procesandoTransaccion = true
                                // Lee el saldo en la nube y descuenta el costo; avisa y cierra el
                                // modal por sí misma, y siempre apaga el procesando.
                                compraLousmCoinTransaccion(
                                    emailUsuario, ktorClient, costo, onCompraExitosa,
                                    onSetMostrarModalConfirmacion, onMostrarToast, procesandoTransaccionEstado
                                )
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = ColoresLousm.secundario),
                    shape = RoundedCornerShape(10.dp),
                    enabled = !procesandoTransaccion
                ) {
                    // The label mirrors the processing flag, so it returns to DESBLOQUEAR only
                    // after the transaction resets the shared state.
                    Text(
                        text = if (procesandoTransaccion) "PROCESANDO..." else "DESBLOQUEAR",
                        fontFamily = pantonBlackCaps,
                        fontSize = customTypography().bodyLarge.fontSize
                    )
                }
            }
        }
    }
}
