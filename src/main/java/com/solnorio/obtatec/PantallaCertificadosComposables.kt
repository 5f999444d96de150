/*
 * Supplies fixed-style Material icons and one icon-plus-label row. Every function takes no
 * parameters, so size, tint and text are set inside, and changing them means editing the function
 * itself. Red marks delete and cancel, green marks WhatsApp and white marks close.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_whatsapp

@Composable
internal fun EliminarIconoCertificados() {
    // The icon is 22 dp like WhatsAppIconoCertificados, and contentDescription gives screen
    // readers its spoken label.
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Eliminar",
        modifier = Modifier.size(22.dp),
        tint = Color(0xFFE53935)
    )
}

@Composable
internal fun WhatsAppIconoCertificados() {
    // painterResource loads the bundled ic_whatsapp drawable, and the green tint recolors it over
    // the drawable's own colors.
    Icon(
        painter = painterResource(Res.drawable.ic_whatsapp),
        contentDescription = "WhatsApp",
        modifier = Modifier.size(22.dp),
        tint = Color(0xFF25D366)
    )
}

@Composable
internal fun CancelarIconoCertificados() {
    // There is no size modifier, so Icon falls back to its Material default of 24 dp rather than
    // 22 dp.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cancelar",
        tint = Color(0xFFE53935)
    )
}

@Composable
internal fun WhatsAppIconoCertificadosPequeno() {
    // This matches WhatsAppIconoCertificados except for its 20 dp size instead of 22 dp.
    Icon(
        painter = painterResource(Res.drawable.ic_whatsapp),
        contentDescription = "WhatsApp",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF25D366)
    )
}

@Composable
internal fun CerrarIconoCertificados() {
    // It shows the same Icons.Default.Close as CancelarIconoCertificados, but tinted white instead
    // of red.
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Cerrar",
        tint = Color.White
    )
}

@Composable
fun EliminarCertificadoFila() {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color(0xFFE53935)
        )
        // This leaves a 10 dp gap between the 16 dp icon and the label.
        Spacer(Modifier.width(10.dp))
        Text(
            text = "Eliminar Certificado",
            color = Color(0xFFE53935),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
