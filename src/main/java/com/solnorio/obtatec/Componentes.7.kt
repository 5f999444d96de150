/*
 * Shows a themed modal dialog with a title, content supplied by the caller and a close button, but
 * only while the caller's flag is true. The caller owns visibility: the back button, a tap outside
 * and the close button all call onDismiss, which must set the flag to false for the dialog to go
 * away. Background, text and border colors are chosen on each composition from the dark-theme
 * value.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps


@Composable
fun CustomModal(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    titulo: String,
    contenido: @Composable () -> Unit
) {
    // When mostrar is false nothing is composed, so the Dialog leaves the composition and closes;
    // nothing inside this function can hide the modal by itself.
    if (!mostrar) return

    // Read from the composition, so a change of theme recomposes the modal with the matching
    // colors.
    val esOscuro = LocalTemaOscuro.current

    val colorFondoModal = if (esOscuro) ColoresLousm.fondoOscuro else Color.White
    val colorTextoModal = if (esOscuro) ColoresLousm.textoOscuro else Color.Black
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro

    // Cargamos la fuente una sola vez por cada render del modal
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))

    // usePlatformDefaultWidth = false lets the card's own modifiers set its width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        // The Box fills the dialog window and gives taps around the card an empty click handler.
        Box(
            Modifier
                .fillMaxSize()
                .clickable { /* No cerrar al clicar fuera */ },
            Alignment.Center
        ) {
            // Padding is applied before the fraction, so in a 400 dp window the width becomes (400
            // − 32) × 0.9 ≈ 331 dp.
            Card(
                modifier = Modifier.padding(16.dp).fillMaxWidth(0.9f),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = colorFondoModal),
                border = BorderStroke(2.dp, colorBorde)
            ) {
                Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = titulo,
                        fontSize = 24.sp,
                        fontFamily = pantonBlackCaps,
                        color = colorTextoModal,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )

                    // Aquí se inyecta el contenido del modal
                    contenido()

                    // Reuses onDismiss, so the close button, the back button and an outside tap
                    // all close the modal the same way.
                    TextButton(onClick = onDismiss) {
                        Text("CERRAR", fontFamily = pantonBlackCaps, fontSize = 16.sp, color = Color.Red)
                    }
                }
            }
        }
    }
}
