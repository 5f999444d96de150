/*
 * Provides the animated toast card and the two actions behind the coin purchase confirmation
 * modal. The shared procesandoTransaccion flag ties the actions together: launching a purchase
 * sets it, and dismissing the modal does nothing while it is set. The purchase runs
 * realizarCompraLousmCoin in a coroutine on the IO dispatcher. Its result callback clears the flag
 * and reports the outcome through a colored toast; only on success does it also close the modal
 * and call onCompraExitosa.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Contenido animado del toast: icono y mensaje con los colores del tipo activo
@Composable
private fun AnimatedVisibilityScope.toastLousmContent(
    colorActivo: Color,
    colorFondo: Color,
    iconoActivo: ImageVector,
    colorTextoUI: Color,
    pantonBlackCapsFont: FontFamily,
    ultimoMensaje: MutableState<String>
) {
    // The outer box fills the width and centers the row, so the card stays centered when its 420dp
    // cap is narrower than the screen.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Modifier order matters here: shadow comes before clip so the shadow follows the rounded
        // outline, the border is drawn over the background, and the last padding only insets the
        // content.
        Row(
            modifier = Modifier
                .widthIn(max = 420.dp)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    spotColor = colorActivo.copy(alpha = 0.50f)
                )
                .clip(RoundedCornerShape(12.dp))
                .background(colorFondo)
                .border(
                    width = 1.dp,
                    color = colorActivo.copy(alpha = 0.50f),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, since the message text carries the meaning.
            Icon(
                imageVector = iconoActivo,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = colorActivo
            )
            Spacer(Modifier.width(12.dp))
            // Reading ultimoMensaje.value here makes the toast recompose whenever the message
            // state changes.
            Text(
                text = ultimoMensaje.value,
                modifier = Modifier.weight(1f),
                color = colorTextoUI,
                fontSize = 11.sp,
                fontFamily = pantonBlackCapsFont,
            )
        }
    }
}

// El modal solo se cierra si no hay una transacción en curso
private fun compraLousmCoinDismiss(
    procesandoTransaccion: MutableState<Boolean>,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit
) {
    // While a purchase is pending, dismiss requests are ignored and the modal stays open.
    if (!procesandoTransaccion.value) onSetMostrarModalConfirmacion(false)
}

// MODAL NATIVO COMPRAR LOUSM

private fun compraLousmCoinLaunch(
    procesandoTransaccion: MutableState<Boolean>,
    ktorClient: HttpClient,
    userEmail: String,
    costo: Double,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    onCompraExitosa: () -> Unit,
    onToast: (String, String) -> Unit,
    scope: CoroutineScope
) {
    // The flag is set before the coroutine is launched, so dismiss is blocked from this moment on.
    procesandoTransaccion.value = true
    scope.launch(kotlinx.coroutines.Dispatchers.IO) {
        // Both outcomes clear the flag, which lets the modal be dismissed again after a failure.
        realizarCompraLousmCoin(
            ktorClient = ktorClient,
            userEmail = userEmail,
            costo = costo,
            onResultado = { exito, mensaje ->
                procesandoTransaccion.value = false
                if (exito) {
                    // Only a successful purchase closes the modal, so after an error the user
                    // remains in it and sees the red toast.
                    onSetMostrarModalConfirmacion(false)
                    onCompraExitosa()
                    onToast(mensaje, "verde")
                } else {
                    onToast(mensaje, "rojo")
                }
            }
        )
    }
}
