/*
 * Shows a banner notification that slides in from above and fades in and out, with an icon and
 * tint chosen from a colour keyword and background and text colours taken from the dark-theme
 * composition local. The caller controls visibility and content entirely through parameters, and
 * nothing here dismisses the toast on a timer. While mostrar is true, each recomposition copies
 * the current message and colour into remembered state, and the banner renders that stored copy.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.bebel_black
import obtatec.composeapp.generated.resources.bebel_bold
import obtatec.composeapp.generated.resources.bebel_regular
import obtatec.composeapp.generated.resources.panton_blackcaps


// Toast with a colour-based icon; the last shown message and colour are kept
// so the exit animation still displays them after mostrar turns false.
@Composable
fun ToastLousm(
    mensaje: String,
    mostrar: Boolean,
    tipoColor: String = "verde",
    modifier: Modifier = Modifier
) {
    val ultimoMensaje = remember { mutableStateOf(mensaje) }
    val ultimoColor = remember { mutableStateOf(tipoColor) }

    // This state is written during composition, so the stored values update on every recomposition
    // that has mostrar set to true.
    if (mostrar) {
        ultimoMensaje.value = mensaje
        ultimoColor.value = tipoColor
    }

    // The match ignores case, so "Rojo" still maps to rojo, and any unlisted keyword such as
    // "azul" falls back to turquesa here and to the Info icon below.
    val colorActivo = when (ultimoColor.value.lowercase()) {
        "dorado" -> ColoresLousm.dorado
        "rojo"   -> ColoresLousm.rojo
        "verde"  -> ColoresLousm.verde
        else     -> ColoresLousm.turquesa
    }

    val iconoActivo = when (ultimoColor.value.lowercase()) {
        "dorado" -> Icons.Default.Warning
        "rojo"   -> Icons.Default.Error
        "verde"  -> Icons.Default.CheckCircle
        else     -> Icons.Default.Info
    }

    // This value comes from whichever provider of LocalTemaOscuro encloses this call, so the toast
    // follows that theme rather than the system setting.
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) {
        ColoresLousm.tarjetaOscuro
    } else {
        ColoresLousm.tarjetaClaro
    }
    val colorTextoToast = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val fontPantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val fontBebelBlack = FontFamily(Font(Res.font.bebel_black))
    val fontBebelBold = FontFamily(Font(Res.font.bebel_bold))
    val fontBebelRegular = FontFamily(Font(Res.font.bebel_regular))

    // The lambdas return the negative full height, so the banner enters from and leaves toward the
    // top. The 300 ms tween applies only to the fades; the slides use their default spec.
    AnimatedVisibility(
        visible = mostrar,
        modifier = modifier.fillMaxWidth(),
        enter = slideInVertically(initialOffsetY = { -it }) + fadeIn(
            animationSpec = tween(300)
        ),
        exit = slideOutVertically(targetOffsetY = { -it }) + fadeOut(
            animationSpec = tween(300)
        )
    ) {
        // Modifier order matters here. The first padding sits outside the rounded background as a
        // margin, and the second padding sits inside it around the content.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .background(colorFondo, shape = RoundedCornerShape(24.dp))
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, with a null description, so the Text carries the meaning for
            // accessibility.
            Icon(
                imageVector = iconoActivo,
                contentDescription = null,
                tint = colorActivo,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = ultimoMensaje.value,
                color = colorTextoToast,
                fontFamily = fontPantonBlackCaps,
                fontWeight = FontWeight.Black,
                fontSize = 14.sp
            )
        }
    }
}
