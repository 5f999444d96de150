package com.solnorio.obtatec.productos

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solnorio.obtatec.ColoresLousm
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_whatsapp

@Composable
private fun IconoWhatsapp() {
    // Tint repaints every opaque pixel of the drawable in this one color; the 0xFF alpha byte
    // keeps it fully opaque.
    Icon(
        painter = painterResource(Res.drawable.ic_whatsapp),
        contentDescription = "Enviar por WhatsApp",
        modifier = Modifier.size(19.dp),
        tint = Color(0xFF25D366)
    )
}

@Composable
private fun IconoBorrar() {
    // Screen readers announce contentDescription; the red is drawn at 70% alpha rather than full
    // strength.
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Borrar",
        modifier = Modifier.size(18.dp),
        tint = ColoresLousm.rojo.copy(alpha = 0.70f)
    )
}
