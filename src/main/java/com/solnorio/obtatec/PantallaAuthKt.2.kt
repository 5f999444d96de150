/*
 * Draws the sign-in choices of the authentication panel and routes each choice through shared
 * state owned by the caller. On desktop a custom card calls startGoogleLogin directly. On other
 * platforms the kmpauth Firebase container runs the Google flow, sends its result to
 * onGoogleResult, and draws its button through googleButtonContent. Both paths get the same
 * estaCargando and mensajeError holders and procesarLoginExitoso, so the caller sees the same
 * loading, error and success reporting either way.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mmk.kmpauth.firebase.google.GoogleButtonUiContainerFirebase
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_google

// Animated content of the authentication panel: the Google sign-in button (custom on
// desktop, Firebase container otherwise) and the link to the email login form.
@Composable
private fun AnimatedVisibilityScope.authAnimatedContent(
    esDesktop: Boolean, colorTarjeta: Color, scope: kotlinx.coroutines.CoroutineScope,
    procesarLoginExitoso: (Any?) -> Unit, colorTexto: Color, pantonBlackCaps: FontFamily,
    estaCargando: MutableState<Boolean>, mensajeError: MutableState<String>,
    mostrarAuthCorreo: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (esDesktop) {
            // Shadow comes before clip so it is drawn outside the rounded shape. Clip then
            // confines the background and the click ripple to the 14dp corners. A click starts the
            // login with the shared scope and state holders.
            Box(
                modifier = Modifier.width(320.dp).height(52.dp)
                    .shadow(elevation = 6.dp, shape = RoundedCornerShape(14.dp), spotColor = Color.Black.copy(alpha = 0.1f))
                    .clip(RoundedCornerShape(14.dp)).background(colorTarjeta)
                    .clickable(onClick = { startGoogleLogin(scope, estaCargando, mensajeError, procesarLoginExitoso) }),
                contentAlignment = Alignment.Center
            ) {
                // The Row is start-arranged, but the Box centers the Row as a whole, so the 22dp
                // logo, the 12dp gap and the label stay centered together inside the 320dp card.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Image(painter = painterResource(Res.drawable.ic_google), contentDescription = "Google Logo", modifier = Modifier.size(22.dp))
                    Spacer(modifier = Modifier.width(12.dp))
                    Text(
                        text = "CONTINUAR CON GOOGLE",
                        color = colorTexto,
                        fontSize = 12.sp,
                        fontFamily = pantonBlackCaps
                    )
                }
            }
        } else {
            // The result callback passes the same holders the desktop branch uses, so a result
            // from this container ends in the same loading, error and success handling.
            GoogleButtonUiContainerFirebase(
                linkAccount = false,
                filterByAuthorizedAccounts = false,
                onResult = { result ->
                    onGoogleResult(procesarLoginExitoso, estaCargando, mensajeError, result)
                }
            ) {
                // The container's receiver is passed on as the last argument, so the drawn button
                // is built within that scope.
                googleButtonContent(colorTarjeta, estaCargando, colorTexto, pantonBlackCaps, this)
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        val subtleColor = colorTexto.copy(alpha = 0.6f)
        val textSize = 12.sp
        // Clip comes before clickable to keep the ripple rounded, and padding comes after it, so
        // the 8dp margin is part of the tap area. A click opens the email form and clears
        // mensajeError, so an error left from a Google attempt is not carried over.
        Text(
            text = "O inicia sesión con correo y contraseña",
            modifier = Modifier.clip(RoundedCornerShape(8.dp))
                .clickable(onClick = {
                    setMostrarAuthCorreo(mostrarAuthCorreo, true)
                    setMensajeError(mensajeError, "")
                })
                .padding(8.dp),
            color = subtleColor, fontSize = textSize, fontFamily = pantonBlackCaps
        )
    }
}
