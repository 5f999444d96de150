/*
 * Shows a dialog that asks the user to confirm spending credits on an item, and then runs the
 * purchase. Tapping confirm sets a local processing flag and launches a coroutine on the caller's
 * scope. That coroutine calls conectarSupabaseTienda.procesarCompra and reports the result only
 * through the callbacks: onCompraExitosa followed by closing the dialog, or a toast. Whether the
 * dialog is visible is decided by the caller through onSetMostrarModalConfirmacion. While the flag
 * is true, outside dismissal is ignored and the buttons are replaced by a spinner, until the
 * finally block clears the flag.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_credits

// Purchase confirmation dialog: the credits icon, the price (with the original price struck
// through when discounted), the balance, and the cancel and confirm actions, or a progress
// indicator while a transaction runs.
@Composable
private fun CompraLousmCoin(
    costoOriginal: Double,
    costo: Double,
    tituloArticulo: String,
    colorTexto: Color,
    saldoActual: Double,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope,
    emailUsuario: String,
    ktorClient: HttpClient,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    onCompraExitosa: () -> Unit,
    onMostrarToast: (String, Boolean) -> Unit
) {
    // Remembered state lives only while the dialog is in composition, so each time the dialog is
    // opened again it starts as false.
    var procesandoTransaccion by remember { mutableStateOf(false) }

    // confirmButton is left empty because both actions are drawn inside text. Dismissal by back or
    // an outside tap is ignored while a purchase is running, so the dialog cannot vanish
    // mid-request.
    AlertDialog(
        onDismissRequest = { if (!procesandoTransaccion) onSetMostrarModalConfirmacion(false) },
        containerColor = ColoresLousm.gris_2a,
        shape = RoundedCornerShape(16.dp),
        confirmButton = { },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    painter = painterResource(Res.drawable.ic_credits),
                    contentDescription = "Créditos",
                    modifier = Modifier.size(56.dp),
                    tint = ColoresLousm.turquesa
                )

                Spacer(modifier = Modifier.height(16.dp))

                // The struck-through layout is used only when the original price is strictly
                // greater. For example, costoOriginal 100.0 and costo 80.0 show "Por $100.0  $80.0
                // créditos". Equal or lower values fall back to the single sentence.
                if (costoOriginal > costo) {
                    Text(
                        text = "¿Deseas adquirir '$tituloArticulo'?",
                        color = colorTexto, fontSize = 14.sp, textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Por ", color = colorTexto, fontSize = 14.sp)
                        // The backslash escapes a literal dollar sign before the interpolated
                        // Double, which keeps its ".0" suffix, as in "$100.0".
                        Text(
                            text = "\$$costoOriginal",
                            color = colorTexto.copy(0.5f), fontSize = 14.sp,
                            textDecoration = TextDecoration.LineThrough
                        )
                        Text(
                            text = "  \$$costo créditos",
                            color = ColoresLousm.turquesa, fontSize = 16.sp, fontWeight = FontWeight.Bold
                        )
                    }
                } else {
                    Text(
                        text = "¿Deseas adquirir '$tituloArticulo' por $costo créditos?",
                        color = colorTexto, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 18.sp
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))
                // The balance is shown only as the raw Double and is never compared with costo
                // here. A shortfall shows up only as a false result from procesarCompra.
                Text("Tu saldo actual es de $saldoActual.", color = colorTexto.copy(0.6f), fontSize = 12.sp, fontFamily = pantonBlackCaps)

                Spacer(modifier = Modifier.height(24.dp))

                // Hiding both buttons while processing keeps confirm from launching a second
                // concurrent purchase, and keeps cancel from closing the dialog during one.
                if (procesandoTransaccion) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = ColoresLousm.turquesa)
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel only asks the caller to hide the dialog. It cannot run during
                        // processing because it is not composed then.
                        Text(
                            text = "CANCELAR",
                            modifier = Modifier.clickable { onSetMostrarModalConfirmacion(false) }.padding(12.dp),
                            color = colorTexto.copy(0.6f), fontWeight = FontWeight.Bold
                        )

                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(ColoresLousm.turquesa)
                                .clickable {
                                    // The flag is set synchronously, before the launch, so the
                                    // next recomposition swaps in the spinner before the request
                                    // starts.
                                    procesandoTransaccion = true

                                    scope.launch {
                                        try {
                                            // The charge uses costo, the discounted price, not
                                            // costoOriginal.
                                            val esExitoso = conectarSupabaseTienda.procesarCompra(ktorClient, emailUsuario, costo)

                                            if (esExitoso) {
                                                // The success callback runs before the close
                                                // request, so the caller can update its data while
                                                // the dialog is still shown.
                                                onCompraExitosa()

                                                onSetMostrarModalConfirmacion(false)
                                            } else {
                                                // A false result covers both lack of balance and
                                                // connection failure with one message. The dialog
                                                // stays open, so the user can retry or cancel.
                                                onMostrarToast("Saldo insuficiente o error de conexión", true)
                                            }
                                        } catch (e: Exception) {
                                            // Thrown errors get a generic toast and also leave the
                                            // dialog open.
                                            onMostrarToast("Error al procesar la compra", true)
                                        } finally {
                                            // Runs on every path, so the buttons come back after
                                            // any failure. After a success the dialog has usually
                                            // been closed, and the write has no visible effect.
                                            procesandoTransaccion = false
                                        }
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            Text(text = "CONFIRMAR", color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    )
}
