/*
 * Renders a prompt card announcing a new app version: a title, the version string, a message, an
 * update button and, for optional updates only, a postpone link, with a circular icon badge
 * overlapping the card's top edge. All changing content comes from MutableState holders owned by
 * the caller, and reading their values here makes the card recompose when they change. The button
 * passes the current updateUrl to the UriHandler. The postpone link sets mostrarModalUpdate to
 * false and leaves hiding the card to the caller. When updateEsObligatorio is true, this card
 * offers no way to dismiss it.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ==========================================
// COMPOSABLE: TARJETA DE NUEVA VERSIÓN
// ==========================================
@Composable
internal fun TarjetaActualizacion(
    turquesa: Color,
    colorTarjeta: Color,
    pantonBlackCaps: FontFamily,
    colorTexto: Color,
    colorFondoTexto: Color,
    colorBorde: Color,
    uriHandler: UriHandler,
    updateVersionNube: MutableState<String>,
    pantonLightCaps: FontFamily,
    updateEsObligatorio: MutableState<Boolean>,
    updateUrl: MutableState<String>,
    mostrarModalUpdate: MutableState<Boolean>
) {
    // The outer Box stacks the card and the badge. The card's 40dp top padding moves it down, so
    // the 80dp badge aligned TopCenter has its centre on the card's top edge and overlaps the card
    // by 40dp.
    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        // Modifier order matters here. The shadow comes before clip so clipping does not cut it
        // off, while background and border follow clip so they take the rounded shape. The last
        // padding is inner spacing, and its 48dp top is the badge's 40dp overlap plus 8dp, which
        // keeps the title clear of the icon.
        Column(
            modifier = Modifier
                .padding(top = 40.dp)
                .fillMaxWidth()
                .shadow(elevation = 16.dp, shape = RoundedCornerShape(20.dp), spotColor = turquesa.copy(alpha = 0.25f))
                .clip(RoundedCornerShape(20.dp))
                .background(colorTarjeta)
                .border(1.dp, turquesa.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                .padding(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "\u00a1NUEVA VERSI\u00d3N DISPONIBLE!",
                color = turquesa,
                fontSize = 17.sp,
                fontFamily = pantonBlackCaps,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Reads updateVersionNube.value during composition, so a new version string redraws
            // this line. An empty string leaves only the prefix.
            Text(
                "VERSI\u00d3N ${updateVersionNube.value}",
                color = colorTexto.copy(alpha = 0.7f),
                fontSize = 13.sp,
                fontFamily = pantonBlackCaps,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
            Spacer(modifier = Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(colorFondoTexto)
                    .border(1.dp, colorBorde, RoundedCornerShape(12.dp))
                    .padding(16.dp)
            ) {
                // updateEsObligatorio chooses the wording: true shows the mandatory-update message
                // and false shows the optional one.
                Text(
                    if (updateEsObligatorio.value)
                        "Esta es una actualizaci\u00f3n cr\u00edtica de seguridad y rendimiento. Para garantizar la estabilidad del sistema y continuar usando la aplicaci\u00f3n, es obligatorio actualizar ahora."
                    else
                        "Descarga la nueva actualizaci\u00f3n para disfrutar de las \u00faltimas funciones, mejoras de rendimiento y correcciones del sistema.",
                    color = colorTexto.copy(alpha = 0.85f),
                    fontSize = 12.sp,
                    fontFamily = pantonLightCaps,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .shadow(elevation = 6.dp, shape = RoundedCornerShape(14.dp), spotColor = turquesa.copy(alpha = 0.5f))
                    .clip(RoundedCornerShape(14.dp))
                    .background(turquesa)
                    .clickable {
                        // Any exception from openUri, for example a malformed link or no app to
                        // open it, is caught and only printed. The tap then does nothing visible
                        // and the card stays as it was.
                        try {
                            // The URL is read at click time rather than captured at composition,
                            // so the latest value of updateUrl is the one opened.
                            uriHandler.openUri(updateUrl.value)
                        } catch (e: Exception) {
                            println("Error abriendo link: ${e.message}")
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("ACTUALIZAR AHORA", color = Color.Black, fontSize = 13.sp, fontFamily = pantonBlackCaps)
            }
            // Solo las actualizaciones opcionales se pueden posponer
            if (!updateEsObligatorio.value) {
                Spacer(modifier = Modifier.height(12.dp))
                // clickable comes before padding, so the 8dp padding lies inside the touch area
                // and enlarges the target around the small text.
                Text(
                    "RECORDAR M\u00c1S TARDE",
                    modifier = Modifier.clickable { mostrarModalUpdate.value = false }.padding(8.dp),
                    color = colorTexto.copy(alpha = 0.5f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = pantonBlackCaps
                )
            }
        }
        // The badge is an 80dp circle filled with the card colour and padded by 6dp. This makes a
        // ring that separates the inner turquoise circle from the card's border where they
        // overlap.
        Box(
            modifier = Modifier
                .size(80.dp)
                .align(Alignment.TopCenter)
                .clip(CircleShape)
                .background(colorTarjeta)
                .padding(6.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape)
                    .background(turquesa)
                    .border(2.dp, turquesa.copy(alpha = 0.4f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The black tint on the turquoise fill matches the black text on the turquoise
                // update button.
                Icon(
                    Icons.Default.SystemUpdate,
                    contentDescription = "Actualizaci\u00f3n",
                    modifier = Modifier.size(36.dp),
                    tint = Color.Black
                )
            }
        }
    }
}
