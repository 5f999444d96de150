package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// --- FUNCIÓN DE FORMATO WHATSAPP ---
fun renderizarFormatoWhatsApp(original: String, colorBase: Color): AnnotatedString {
    return buildAnnotatedString {
        var lastIndex = 0
        // Once a code block matches, marks inside it stay literal. Quotes match only at a line
        // start because of (?m), and stop at the line end; bold, italic and strike need at least
        // one character and cannot cross a newline.
        val regex = Regex("(?m)^>\\s?(.*)|```([\\s\\S]*?)```|\\*([^\\*\\n]+)\\*|_([^_\\n]+)_|~([^~\\n]+)~")
        regex.findAll(original).forEach { r ->
            withStyle(SpanStyle(color = colorBase)) { append(original.substring(lastIndex, r.range.first)) }
            val blockQuote = r.groups[1]?.value
            val codeBlock = r.groups[2]?.value
            val bold = r.groups[3]?.value
            val italic = r.groups[4]?.value
            val strike = r.groups[5]?.value
            when {
                blockQuote != null -> withStyle(SpanStyle(color = colorBase.copy(alpha = 0.7f), fontStyle = FontStyle.Italic, background = colorBase.copy(alpha = 0.1f))) {
                    // The quoted text is rendered again, so bold or strike inside a quote still
                    // applies on top of the quote style.
                    append("┃ "); append(renderizarFormatoWhatsApp(blockQuote, colorBase))
                }
                codeBlock != null -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = Color.Black.copy(alpha = 0.3f))) { append(codeBlock) }
                bold != null -> withStyle(SpanStyle(color = colorBase, fontWeight = FontWeight.Bold)) { append(bold) }
                italic != null -> withStyle(SpanStyle(color = colorBase, fontStyle = FontStyle.Italic)) { append(italic) }
                strike != null -> withStyle(SpanStyle(color = colorBase.copy(alpha = 0.5f), textDecoration = TextDecoration.LineThrough)) { append(strike) }
            }
            // range.last is inclusive, so +1 resumes right after the match. For "*hola* x" the
            // match is 0..5, and the tail " x" starts at 6.
            lastIndex = r.range.last + 1
        }
        // Text after the last match keeps the base color. With no match at all, this is the whole
        // string.
        if (lastIndex < original.length) withStyle(SpanStyle(color = colorBase)) { append(original.substring(lastIndex)) }
    }
}

@Composable
fun DesbloqueoMaterialLousmCoin(
    mostrarModalConfirmacion: Boolean,
    onSetMostrarModalConfirmacion: (Boolean) -> Unit,
    material: MaterialItem,
    costoFinal: Double,
    saldoActual: Double,
    emailUsuario: String,
    misAccesos: List<String>,
    ktorClient: HttpClient,
    onDesbloqueoExitoso: (List<String>) -> Unit,
    onMostrarToast: (String, String) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Desbloquear en un hilo de IO
    val onDesbloquear: () -> Unit = remember(scope, misAccesos, material, emailUsuario, ktorClient, onDesbloqueoExitoso, onMostrarToast) { {
        scope.launch(Dispatchers.IO) {
            desbloqueoMaterialLousmCoinActualizarAccesos(misAccesos, material, emailUsuario, ktorClient, onDesbloqueoExitoso, onMostrarToast)
        }
    }}

    CompraLousmCoin(
        mostrarModalConfirmacion = mostrarModalConfirmacion,
        onSetMostrarModalConfirmacion = onSetMostrarModalConfirmacion,
        costo = costoFinal,
        costoOriginal = material.price,
        saldoActual = saldoActual,
        tituloArticulo = material.title,
        emailUsuario = emailUsuario,
        ktorClient = ktorClient,
        onCompraExitosa = onDesbloquear,
        onMostrarToast = onMostrarToast
    )
}
