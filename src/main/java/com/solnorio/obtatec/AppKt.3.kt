/*
 * Renders the "new version available" panel and the full-screen themed background that app screens
 * are drawn on. NuevaVersionContent owns no state: it reads two MutableState holders supplied by
 * the caller, showing a download button while descargandoActualizacion is false and a progress bar
 * with a percentage while it is true. Tapping the button passes the caller's scope, both holders
 * and the update info to iniciarDescargaActualizacion. Compose recomposes the panel whenever
 * either holder changes value. SuperficieApp picks the background colour from the esOscuro flag
 * and draws the given content inside it.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.Font
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.panton_blackcaps

// Content of the "new version available" panel: shows the version and notes,
// then either the download progress or the button that starts the download.
@Composable
internal fun NuevaVersionContent(
    info: InfoActualizacionRemota,
    scope: CoroutineScope,
    descargandoActualizacion: MutableState<Boolean>,
    progresoDescargaActualizacion: MutableState<Float>
) {
    // The theme comes from the LocalTemaOscuro composition local, so every text here follows the
    // enclosing theme, white on dark and black on light.
    val isOscuro = LocalTemaOscuro.current
    val colorTexto = if (isOscuro) Color.White else Color.Black

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top, // ACOMODADO HACIA ARRIBA
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(Icons.Default.Cloud, null, modifier = Modifier.size(48.dp), tint = ColoresLousm.turquesa)
        Spacer(Modifier.height(12.dp))
        Text(
            "Nueva versión ${info.version} lista",
            color = colorTexto,
            fontSize = 16.sp,
            fontFamily = FontFamily(Font(Res.font.panton_blackcaps))
        )
        Spacer(Modifier.height(6.dp))

        // ifBlank replaces empty or whitespace-only notes with the fallback text, so the line
        // never renders empty.
        val notas = info.notas.ifBlank { "Mejoras de rendimiento y correcciones del sistema." }
        Text(
            text = notas,
            color = colorTexto.copy(alpha = 0.7f),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(20.dp))

        // Reading .value here subscribes this composable to the flag, so flipping it swaps the
        // button for the progress display on the next recomposition.
        if (descargandoActualizacion.value) {
            // The lambda form of progress lets the indicator read the latest value itself each
            // time it is drawn.
            LinearProgressIndicator(
                progress = { progresoDescargaActualizacion.value },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                color = ColoresLousm.turquesa
            )
            Spacer(Modifier.height(8.dp))
            // toInt truncates rather than rounds, so a progress of 0.456 gives 45.6 and shows
            // "45%".
            Text(
                "Descargando: ${(progresoDescargaActualizacion.value * 100).toInt()}%",
                color = ColoresLousm.turquesa,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            BotonGlow(
                "DESCARGAR E INSTALAR",
                {
                    // The panel does not change either state holder itself; any update to the flag
                    // or the progress comes from outside this composable.
                    iniciarDescargaActualizacion(scope, descargandoActualizacion, info, progresoDescargaActualizacion)
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

// Full-screen surface that hosts the app screens, with the background matching the theme.
@Composable
private fun SuperficieApp(
    esOscuro: Boolean,
    contenido: @Composable () -> Unit
) {
    // The background colour comes only from the esOscuro parameter, not from LocalTemaOscuro.
    val colorFondoBase = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = colorFondoBase
    ) {
        contenido()
    }
}
