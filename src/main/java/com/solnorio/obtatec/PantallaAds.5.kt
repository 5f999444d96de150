/*
 * Renders the campaign objective picker shown inside a modal: a scrollable column of six objective
 * cards built from a local list of title, description, icon and accent color. Only the card whose
 * title equals "Interacción" is enabled. The others are drawn faded, get a gray outline and a
 * "Próximamente" badge, and ignore taps. Tapping the enabled card runs the caller's create-ad
 * callback and then writes false to the modal-visibility state, which the caller owns and reads to
 * hide the modal.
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocalMall
import androidx.compose.material.icons.filled.PersonSearch
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The color parameters tint the objectives in list order. The modal state is only written, never
 * read, and only on a tap of the enabled card. pantonBlackCaps is used for titles and the badge.
 */
@Composable
internal fun PantallaCampanas(
    azul: Color,
    turquesa: Color,
    morado: Color,
    verde: Color,
    rojo: Color,
    colorTexto: Color,
    onCrearPublicidad: () -> Unit,
    mostrarModalObjetivos: MutableState<Boolean>,
    pantonBlackCaps: FontFamily
) {
    // Definimos explícitamente como List<Pair<Triple<Title, Desc, Icon>, Color>>
    val modalObjetivos: List<Pair<Triple<String, String, ImageVector>, Color>> = listOf(
        Triple(
            "Reconocimiento",
            "Muestra tus anuncios a las personas con más probabilidades de recordarlos.",
            Icons.Default.Equalizer
        ) to azul,
        Triple(
            "Tráfico",
            "Dirige a las personas a un destino web, evento o enlace.",
            Icons.Default.Groups
        ) to Color(0xFFFF9800),
        Triple(
            "Interacción",
            "Consigue más mensajes, reproducciones de video o interacción.",
            Icons.Default.Chat
        ) to turquesa,
        Triple(
            "Clientes Potenciales",
            "Genera clientes potenciales o registros para tu negocio.",
            Icons.Default.PersonSearch
        ) to morado,
        Triple(
            "Promoción App",
            "Encuentra nuevas personas para que instalen y usen tu app.",
            Icons.Default.Extension
        ) to verde,
        Triple(
            "Ventas",
            "Encuentra personas con altas probabilidades de compra.",
            Icons.Default.LocalMall
        ) to rojo
    )

    // With heightIn(max = 550.dp) plus verticalScroll, content taller than 550dp scrolls inside
    // the column instead of stretching the modal, while shorter content just wraps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 550.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Selecciona el objetivo principal de tu publicidad:",
            modifier = Modifier.padding(bottom = 8.dp),
            color = colorTexto.copy(0.7f),
            fontSize = 12.sp,
            style = estiloPantonLight
        )

        modalObjetivos.forEach { (datos, colorIcono) ->
            val (titulo, descripcion, icono) = datos
            // Enablement is an exact string comparison against the title. Renaming that entry's
            // title in the list would disable every card, and giving another entry this title
            // would enable it too.
            val habilitado = titulo == "Interacción"

            // Color de realce: el del objetivo o un gris suave si está deshabilitado
            val colorResalte = if (habilitado) colorIcono else colorTexto.copy(alpha = 0.15f)
            // This alpha applies to the whole card and multiplies with each child's own alpha. For
            // example, a disabled title drawn at 0.6 ends up at about 0.36 on screen.
            val alphaTarjeta = if (habilitado) 1f else 0.6f // Deshabilitado un poco más transparente

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(alphaTarjeta)
                    .estiloTarjeta(
                        16.dp,
                        colorResalte = colorResalte // Contorno con el color de realce
                    )
                    .clickable(enabled = habilitado) {
                        // The callback runs before the modal is closed, and both happen within the
                        // same click handler.
                        onCrearPublicidad()
                        // This is the only place the picker closes itself. Disabled cards leave
                        // the modal open because their clickable is turned off.
                        mostrarModalObjetivos.value = false
                    }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Contenedor de la imagen (Círculo)
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(colorResalte.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The circle behind this icon uses colorResalte.copy(alpha = 0.15f), which
                    // replaces the alpha rather than multiplying it. The disabled gray, already at
                    // 0.15, therefore stays at 0.15 and then drops to about 0.09 under the card's
                    // 0.6 alpha.
                    Icon(
                        imageVector = icono,
                        contentDescription = titulo,
                        modifier = Modifier.size(24.dp),
                        tint = if (habilitado) colorResalte else colorTexto.copy(alpha = 0.4f)
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // ✅ Columna con peso 1f para que el texto no se corte
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The title takes only the space it needs, and SpaceBetween pushes the
                        // badge, when present, to the row's right edge.
                        Text(
                            text = titulo,
                            color = if (habilitado) colorTexto else colorTexto.copy(alpha = 0.6f),
                            fontSize = 14.sp,
                            fontFamily = pantonBlackCaps
                        )
                        // Only disabled objectives show the badge, so the enabled card's title row
                        // holds just the title.
                        if (!habilitado) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(Color.Gray.copy(alpha = 0.2f))
                                    .padding(horizontal = 6.dp, vertical = 4.dp)
                            ) {
                                Text(
                                    "Próximamente",
                                    color = colorTexto.copy(alpha = 0.5f),
                                    fontSize = 9.sp,
                                    fontFamily = pantonBlackCaps
                                )
                            }
                        }
                    }
                    // This gap adds to nothing else, because the inner Column has no spacedBy
                    // arrangement of its own.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = descripcion,
                        color = colorTexto.copy(alpha = 0.5f),
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                        style = estiloPantonLight
                    )
                }
            }
        }
        // Because the outer column uses spacedBy(12.dp), this spacer leaves 12dp plus 8dp, 20dp in
        // total, below the last card, giving the end of the scroll some breathing room.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
