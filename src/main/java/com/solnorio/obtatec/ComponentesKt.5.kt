package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.painterResource

/**
 * Full-screen dimmed overlay that centers the modal. A tap outside the modal calls onDismiss, and
 * the body is drawn by CustomModalCuerpo.
 */
@Composable
private fun customModalBox(
    onDismiss: () -> Unit,
    colorBorde: Color,
    colorFondoModal: Color,
    titulo: String,
    colorTextoModal: Color,
    pantonBlackCaps: FontFamily,
    contenido: @Composable (() -> Unit)
) {
    // Capa oscura: tocar fuera del modal lo cierra, sin efecto visual
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onDismiss() },
        contentAlignment = Alignment.Center
    ) {
        // The border below uses the same 20dp radius, so the outline follows the clipped corners.
        val modalShape = RoundedCornerShape(20.dp)
        // Width comes before padding, so a 480dp slot shows a 440dp card with 20dp of margin on
        // each side. On a screen narrower than 480dp the width is clamped to the screen, and the
        // margin still keeps the card off the edges.
        Surface(
            modifier = Modifier
                .width(480.dp)
                .padding(horizontal = 20.dp)
                .border(1.dp, colorBorde, RoundedCornerShape(20.dp))
                // Evita que los toques dentro del modal lleguen a la capa de fondo
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { },
            shape = modalShape,
            color = colorFondoModal,
            shadowElevation = 16.dp
        ) {
            // Title, fonts and the caller's content are all drawn by CustomModalCuerpo inside the
            // card.
            CustomModalCuerpo(
                titulo = titulo,
                colorTextoModal = colorTextoModal,
                pantonBlackCaps = pantonBlackCaps,
                contenido = contenido
            )
        }
    }
}

/**
 * Extends LazyListScope, so it is called inside a lazy list's content block. The dialog flag is
 * only ever set to false here, never to true.
 */
internal fun LazyListScope.campoTelefonoItems(
    onPaisChange: (Pais) -> Unit,
    mostrarDialogoPaises: MutableState<Boolean>,
    colorTexto: Color
) {
    items(ListaPaises.todos) { pais ->
        campoTelefonoPaisItem(
            pais = pais,
            onSelected = onPaisChange,
            onDismiss = { mostrarDialogoPaises.value = false },
            colorTexto = colorTexto
        )
    }
}

// Fila de un país: bandera, nombre y prefijo. Tocarla elige el país y cierra el selector.
@Composable
private fun campoTelefonoPaisItem(
    pais: Pais,
    onSelected: (Pais) -> Unit,
    onDismiss: () -> Unit,
    colorTexto: Color
) {
    // Clickable comes before padding, so the 16dp and 12dp margins are tappable too. Selection
    // runs before dismissal.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onSelected(pais); onDismiss() }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The country name doubles as the flag's accessibility description.
        Image(
            painter = painterResource(pais.bandera),
            contentDescription = pais.nombre,
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1f takes the width left after the 24dp flag and 12dp spacer, which pushes the
        // prefix to the right edge.
        Text(text = pais.nombre, color = colorTexto, modifier = Modifier.weight(1f))
        // The prefix is drawn at 60% of the text colour's alpha so it reads as secondary to the
        // name.
        Text(text = pais.prefijo, color = colorTexto.copy(alpha = 0.6f), fontWeight = FontWeight.Bold)
    }
}
