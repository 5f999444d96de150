package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import com.solnorio.obtatec.PantallaPendiente
import com.solnorio.obtatec.bd.CrmRepositorio

// PANTALLAS PENDIENTES (rama crm): se borran cuando las reales entran al build

@Composable
fun PantallaCRM(onVolver: () -> Unit, crmRepositorio: CrmRepositorio) = PantallaPendiente("CRM WhatsApp", onVolver)

// La real es privada en VistaGestorFlujos.7.kt: pasa a internal cuando ese archivo entra al build
@Composable
internal fun ModalSinAccesoContent(turquesa: Color, colorTexto: Color, pantonBlackCaps: FontFamily,
        mostrarModalSinAcceso: MutableState<Boolean>) {
    Column {
        Text("No tienes acceso", color = colorTexto, fontFamily = pantonBlackCaps)
        TextButton(onClick = { mostrarModalSinAcceso.value = false }) { Text("ENTENDIDO", color = turquesa) }
    }
}
