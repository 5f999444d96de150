package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex


/**
 * telefono is compared as given, so it must already begin with the prefix text stored in
 * ListaPaises, for example "+34…" rather than "0034…".
 */
fun obtenerMultiplicadorRegional(telefono: String): Double {
    // Busca el país cuyo prefijo coincide con el inicio del teléfono; gana el prefijo más largo,
    // así "+1868..." es Trinidad y Tobago y no Estados Unidos ("+1").
    val nacionalidad = ListaPaises.todos.filter { telefono.startsWith(it.prefijo) }.maxByOrNull { it.prefijo.length }

    // An empty string, a number without a listed prefix, or an empty country list all end here
    // with the neutral multiplier 1.0.
    if (nacionalidad == null) return 1.0

    // ZONA 1: Norte y Centroamérica
    val zona1Especial = listOf("+1", "+506", "+503", "+504", "+52", "+1")
    // ZONA 2: Europa
    val zona2Premium = listOf("+34")
    // ZONA 3: Sudamérica y otros con el costo estándar 1.0
    val zonaSudamerica = listOf("+58", "+54", "+591", "+55", "+56", "+57", "+593", "+595", "+51", "+598", "+1868", "+502")

    // Each list is checked for the whole matched prefix, not with startsWith, so "+1868" gets 1.0
    // while "+1" gets 1.7. Any matched prefix in none of the lists gets 1.4.
    return when (nacionalidad.prefijo) {
        in zona1Especial -> 1.7
        in zona2Premium -> 2.0    // Europa
        in zonaSudamerica -> 1.0  // Costo estándar
        else -> 1.4
    }
}

@Composable
fun LoaderLousm(
    mostrar: Boolean,
    texto: String? = null
) {

    // While mostrar is false nothing is shown. The content stays composed during the 220 ms
    // fade-out, and fades in over 250 ms.
    AnimatedVisibility(
        visible = mostrar,
        enter = fadeIn(
            animationSpec = tween(250)
        ),
        exit = fadeOut(
            animationSpec = tween(220)
        )
    ) {

        val temaOscuro = LocalTemaOscuro.current

        // The Box fills the available space and is dimmed to 70% black. The large zIndex draws it
        // above its siblings in the same parent.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Color.Black.copy(alpha = 0.7f)
                )
                .zIndex(9999f),

            contentAlignment = Alignment.Center

        ) {

            Card(
                shape = RoundedCornerShape(20.dp),

                colors = CardDefaults.cardColors(
                    containerColor =
                    if (temaOscuro)
                        Color(0xFF1E1E1E)
                    else
                        Color.White
                ),

                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp
                )
            ) {

                Column(

                    modifier = Modifier.padding(
                        horizontal = 24.dp,
                        vertical = 22.dp
                    ),

                    horizontalAlignment =
                        Alignment.CenterHorizontally,

                    verticalArrangement =
                        Arrangement.spacedBy(12.dp)

                ) {

                    // No progress value is passed, so the spinner runs without end.
                    CircularProgressIndicator(

                        color = Color(0xFF2196F3),

                        trackColor = Color(
                            0xFF2196F3
                        ).copy(alpha = 0.2f),

                        strokeWidth = 4.dp
                    )

                    // A null texto falls back to "Procesando...". The text colour is the opposite
                    // of the card colour so it stays readable in either theme.
                    Text(

                        text =
                            texto
                                ?: "Procesando...",

                        color =
                            if (temaOscuro)
                                Color.White
                            else
                                Color.Black,

                        fontSize = 14.sp,

                        fontWeight =
                            FontWeight.Medium
                    )
                }
            }
        }
    }
}
