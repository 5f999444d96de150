/*
 * Draws two rounded chips inside a flow row: one with the profile's first name, one with the phone
 * number and an eye icon. The caller owns telefonoVisibleLocal. Tapping the eye flips it, and
 * Compose then redraws the phone chip with either the raw number or the censurarTelefonoSeguro
 * result.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The colours and profile are read on each composition. The toggle state comes from outside, so a
 * parent can reset it.
 */
class NivelesEmprendedorFlowContent(
    private val colorFondo: Color,
    private val colorNivelCustom: Color,
    private val perfilUsuario: PerfilUsuario,
    private val colorTexto: Color,
    private val telefonoVisibleLocal: MutableState<Boolean>
) {
    /**
     * As an operator, an instance can be called like a function with a FlowRowScope.
     */
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        Row(
            modifier = Modifier
                .background(colorFondo, RoundedCornerShape(6.dp))
                .padding(horizontal = 7.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = colorNivelCustom
            )
            Spacer(modifier = Modifier.width(4.dp))
            // Splits on single spaces only. "Ana María" shows "Ana". A leading space or an empty
            // name gives "" as the first element, which is blank, so "Nombre" is shown.
            val primerNombre = perfilUsuario.name.split(" ")
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: "Nombre"
            Text(
                text = primerNombre,
                color = colorTexto,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            modifier = Modifier
                .background(colorFondo, RoundedCornerShape(6.dp))
                .padding(horizontal = 7.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Phone,
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = colorNivelCustom
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The blank check comes first, so an empty phone shows the placeholder whatever the
            // toggle says.
            val numero = when {
                perfilUsuario.phone.isBlank() -> "Teléfono"
                telefonoVisibleLocal.value -> perfilUsuario.phone
                else -> censurarTelefonoSeguro(perfilUsuario.phone)
            }
            Text(
                text = numero,
                color = colorTexto.copy(alpha = 0.8f),
                fontSize = 11.sp,
                style = estiloPantonLight
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The icon shows the action a tap will perform: VisibilityOff while the number is
            // shown, Visibility while it is hidden.
            Icon(
                imageVector = if (telefonoVisibleLocal.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                contentDescription = null,
                modifier = Modifier
                    .size(12.dp)
                    .clickable {
                        telefonoVisibleLocal.value = !telefonoVisibleLocal.value
                    },
                tint = colorTexto.copy(alpha = 0.4f)
            )
        }
    }
}
