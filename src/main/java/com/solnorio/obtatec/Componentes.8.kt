/*
 * Shows a full-screen warning dialog with a title, subtitle, formatted body, a "don't show again"
 * checkbox and two buttons, and holds the text helpers it draws with. ModalAdvertenciaLousm picks
 * each color from ColoresLousm by the dark flag in LocalTemaOscuro. It draws the title through
 * TextoConLousm, which swaps every "Lousm" for the logo, and builds the body through
 * formatearTextoAdvertencia. The checkbox state lives only inside the dialog and leaves it solely
 * through onContinuar. obtenerColorEspecifico is a separate helper that maps a string to one of
 * fifteen fixed colors.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Icon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_lousm
import obtatec.composeapp.generated.resources.panton_blackcaps


/**
 * The caller owns visibility: this function never changes mostrar, so after onDismiss or
 * onContinuar the caller must set it to false itself to hide the dialog.
 */
@Composable
fun ModalAdvertenciaLousm(
    mostrar: Boolean,
    onDismiss: () -> Unit,
    onContinuar: (noVolverAMostrar: Boolean) -> Unit,
    titulo: String,
    subtitulo: String,
    textoLargo: String,
    iconoDrawable: DrawableResource? = Res.drawable.ic_lousm
) {
    // Returning before any remember drops the checkbox state from composition whenever the dialog
    // is hidden, so a later showing starts from a new slot.
    if (!mostrar) return

    val esOscuro = LocalTemaOscuro.current
    // Only turquoise is shared by both themes; every other color switches with the dark flag read
    // above.
    val colorTarjeta = if (esOscuro) ColoresLousm.tarjetaOscuro else ColoresLousm.tarjetaClaro
    val colorFondoTexto = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val colorBorde = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro
    val colorTurquesa = ColoresLousm.turquesa
    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    var casillaMarcada by remember { mutableStateOf(false) }

    // With the early return above, this effect only ever starts with mostrar true, each time the
    // dialog enters composition, and it sets the box back to unchecked.
    LaunchedEffect(mostrar) {
        if (mostrar) casillaMarcada = false
    }

    // Turning off the platform width lets the dark backdrop below cover the whole window. Because
    // outside taps are ignored, onDismiss is reached only through a back press or the Cancelar
    // button.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false)) {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
            // Modifier order matters here. The first 24.dp padding is the margin from the window
            // edge, the background and border are drawn on what remains, and the second 24.dp
            // padding insets the content inside the card.
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp).background(colorTarjeta, RoundedCornerShape(24.dp)).border(1.dp, colorTurquesa.copy(alpha = 0.5f), RoundedCornerShape(24.dp)).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // With a null iconoDrawable both the image and its spacer are skipped, so the
                // title moves to the top of the card.
                iconoDrawable?.let {
                    Image(painter = painterResource(it), contentDescription = null, modifier = Modifier.size(64.dp))
                    Spacer(modifier = Modifier.height(16.dp))
                }
                TextoConLousm(text = titulo, iconSize = 32.dp, color = colorTurquesa, textAlign = TextAlign.Center, fontFamily = pantonBlackCaps)
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = subtitulo, color = colorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Spacer(modifier = Modifier.height(16.dp))

                Box(modifier = Modifier.background(colorFondoTexto, RoundedCornerShape(12.dp)).border(1.dp, colorBorde, RoundedCornerShape(12.dp)).padding(16.dp)) {
                    val fontBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
                    Text(
                        text = remember(textoLargo, colorTexto, colorTurquesa) {
                            // Keyed on the text and both colors, the body is parsed again only
                            // when one of them changes, for example on a theme switch. The font
                            // family is not a key.
                            formatearTextoAdvertencia(
                                original = textoLargo,
                                colorBase = colorTexto,
                                colorResalte = colorTurquesa,
                                estiloLight = SpanStyle(
                                    fontWeight = FontWeight.Light
                                ),
                                fontBlack = fontBlackCaps
                            )
                        },
                        color = colorTexto,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                // A tap anywhere on the row, label included, flips the same state the Checkbox
                // writes, so both paths stay in step.
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { casillaMarcada = !casillaMarcada }.padding(vertical = 8.dp)) {
                    Checkbox(checked = casillaMarcada, onCheckedChange = { casillaMarcada = it }, colors = CheckboxDefaults.colors(checkedColor = colorTurquesa, uncheckedColor = colorTexto.copy(alpha = 0.5f), checkmarkColor = colorTarjeta))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "No volver a mostrar este mensaje", color = colorTexto, fontSize = 13.sp)
                }

                Spacer(modifier = Modifier.height(16.dp))
                // Both buttons take equal weight, so each gets half the row less the 12.dp gap.
                // The Continuar background turns translucent turquoise while the box is checked.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The tap calls onContinuar whether or not the box is checked, and hands it the
                    // box's state so the caller can stop showing the warning.
                    Box(modifier = Modifier.weight(1f).height(50.dp).background(if(casillaMarcada) colorTurquesa.copy(alpha=0.5f) else colorBorde, RoundedCornerShape(12.dp)).clickable { onContinuar(casillaMarcada) }, contentAlignment = Alignment.Center) {
                        Text("Continuar", fontWeight = FontWeight.Bold, color = colorTarjeta, fontFamily = pantonBlackCaps)
                    }

                    // Cancelar only calls onDismiss and the box state is dropped, so a checked box
                    // counts only when Continuar is pressed.
                    Box(modifier = Modifier.weight(1f).height(50.dp).background(Color.Transparent, RoundedCornerShape(12.dp)).border(1.dp, colorTurquesa.copy(alpha = 0.5f), RoundedCornerShape(12.dp)).clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                        Text("Cancelar", fontWeight = FontWeight.Bold, color = colorTurquesa, fontFamily = pantonBlackCaps)
                    }
                }
            }
        }
    }
}

/**
 * Texto en el que cada "Lousm" (sin importar mayúsculas) se dibuja como el logo ic_lousm, del
 * tamaño iconSize y del mismo color que el texto.
 */
@Composable
fun TextoConLousm(
    text: String,
    iconSize: Dp,
    color: Color,
    textAlign: TextAlign,
    fontFamily: FontFamily
) {
    // Placeholder sizes are in sp, so the Dp size is converted through the current density to keep
    // the logo at iconSize on screen whatever the font scale.
    val tamanoLogo = with(LocalDensity.current) { iconSize.toSp() }
    val textoConLogo = buildAnnotatedString {
        // The logo goes before every part but the first, which places one logo at each match. For
        // example, "Hola Lousm!" splits into "Hola " and "!", giving "Hola ", logo, "!". Text with
        // no match gives one part and no logo. "LOUSM" is the alternate text used where the inline
        // content is not drawn.
        text.split(Regex("(?i)lousm")).forEachIndexed { i, parte ->
            if (i > 0) appendInlineContent("logoLousm", "LOUSM")
            append(parte)
        }
    }
    // The map key must equal the id passed to appendInlineContent. The icon fills the placeholder
    // square and takes the text color as its tint.
    val logo = mapOf(
        "logoLousm" to InlineTextContent(Placeholder(tamanoLogo, tamanoLogo, PlaceholderVerticalAlign.Center)) {
            Icon(painterResource(Res.drawable.ic_lousm), contentDescription = "Lousm", tint = color, modifier = Modifier.fillMaxSize())
        }
    )
    Text(text = textoConLogo, color = color, textAlign = textAlign, fontFamily = fontFamily, inlineContent = logo)
}

/**
 * At a line start, a number with a dot or a bullet or dash followed by whitespace becomes a
 * highlighted marker. **text** becomes fontBlack text without the asterisks, and the rest gets
 * estiloLight in the base color. For example, "1. Lee **esto** ya" gives "1. " highlighted, "Lee "
 * light, "esto" black and " ya" light.
 */
fun formatearTextoAdvertencia(
    original: String,
    colorBase: Color,
    colorResalte: Color,
    estiloLight: SpanStyle,
    fontBlack: FontFamily
): AnnotatedString {
    val builder = AnnotatedString.Builder()
    var currentIndex = 0

    // Regex:
    // 1. ^(\d+\.)   -> Números al inicio de línea
    // 2. |[•\-]     -> Punto o Guion al inicio de línea
    // 3. |\*\*([^\*]+)\*\* -> Texto entre dobles asteriscos (negritas)
    val regex = Regex("""(?m)^(\d+\.|[•\-])\s|\*\*([^\*]+)\*\*""")

    // findAll yields non-overlapping matches from left to right, so currentIndex never passes the
    // next match start. The substring before a match is empty when two matches touch.
    regex.findAll(original).forEach { matchResult ->
        // 1. Texto normal antes del match
        builder.withStyle(estiloLight.copy(color = colorBase)) {
            append(original.substring(currentIndex, matchResult.range.first))
        }

        // Procesar según el tipo de coincidencia
        val matchStr = matchResult.groups[1]?.value // Para números o puntos/guiones
        val boldText = matchResult.groups[2]?.value // Para el contenido entre **

        when {
            matchStr != null -> {
                builder.withStyle(
                    SpanStyle(color = colorResalte, fontFamily = fontBlack)
                ){
                    // The whitespace the pattern consumed after the marker is replaced by one
                    // space, so "2.\t" and "2. " both render as "2. ".
                    append(matchStr + " ")
                }
            }
            boldText != null -> {
                builder.withStyle(
                    SpanStyle(
                        color = colorBase,
                        fontFamily = fontBlack,)
                ) {
                    // Only the inner group is appended, so the asterisks are dropped. The content
                    // must hold at least one non-asterisk, so "****" does not match and stays as
                    // light text.
                    append(boldText)
                }
            }
        }

        // range.last is inclusive, so adding one moves the cursor just past the match.
        currentIndex = matchResult.range.last + 1
    }

    // Resto del texto
    if (currentIndex < original.length) {
        // Emits the tail after the last match, or the whole string when nothing matched. An empty
        // original appends nothing and returns empty text.
        builder.withStyle(estiloLight.copy(color = colorBase)) {
            append(original.substring(currentIndex))
        }
    }
    return builder.toAnnotatedString()
}

/**
 * Equal strings always get the same color, because the choice depends only on hashCode.
 */
fun obtenerColorEspecifico(texto: String): Color {
    val paleta = listOf(
        Color(0xFF1E88E5), // Azul
        Color(0xFF43A047), // Verde
        Color(0xFF8E24AA), // Púrpura
        Color(0xFFF4511E), // Naranja intenso
        Color(0xFF00ACC1), // Cian
        Color(0xFFD81B60), // Rosa
        Color(0xFFFDD835), // Amarillo
        Color(0xFF5E35B1), // Morado intenso
        Color(0xFF03DAC5), // Turquesa
        Color(0xFFFFB300), // Ámbar
        Color(0xFFE53935), // Rojo
        Color(0xFF3949AB), // Índigo
        Color(0xFF00897B), // Verde azulado
        Color(0xFFF06292), // Rosa claro
        Color(0xFF8D6E63)  // Marrón
    )
    // The remainder of a negative hash lies between -14 and 14, and abs folds it into the range 0
    // to 14. Because abs runs after the modulo, it never sees Int.MIN_VALUE. For example, "a"
    // hashes to 97, and 97 % 15 = 7 picks 0xFF5E35B1.
    val indice = Math.abs(texto.hashCode() % paleta.size)
    return paleta[indice]
}
