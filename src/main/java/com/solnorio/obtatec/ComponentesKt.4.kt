/*
 * Supplies modal helpers: a semantics extension that tags a node as a button, read and write
 * wrappers for a pressed flag held in a MutableState, and a composable modal body. The body stacks
 * an optional centered title above caller-supplied content inside a full-width padded column.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Marca el botón con el rol de botón para accesibilidad
private fun SemanticsPropertyReceiver.rolBotonTrueWin() {
    // Setting the role lets accessibility services announce the node as a button.
    role = Role.Button
}

/**
 * Reading value during composition subscribes the caller to later changes.
 */
private fun leerIsPressed(isPressed: MutableState<Boolean>): Boolean = isPressed.value

internal fun escribirIsPressed(isPressed: MutableState<Boolean>, valor: Boolean) {
    // Assigning value notifies every reader of this state, prompting recomposition.
    isPressed.value = valor
}

// Cuerpo del modal: título centrado opcional seguido del contenido
@Composable
internal fun CustomModalCuerpo(
    titulo: String,
    colorTextoModal: Color,
    pantonBlackCaps: FontFamily,
    contenido: @Composable () -> Unit
) {
    // The 24.dp padding applies on all four sides, and each child is centered horizontally.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A blank title such as "" or "   " skips both the text and its spacer, so the content
        // starts directly under the padding.
        if (titulo.isNotBlank()) {
            Text(
                text = titulo,
                color = colorTextoModal,
                fontSize = 18.sp,
                fontFamily = pantonBlackCaps,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(16.dp))
        }

        // Contenido dinámico
        contenido()
    }
}
