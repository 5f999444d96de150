/*
 * A single-line text field for entering one benefit entry, with a popup catalogue that inserts
 * "$icon_" tokens into the text. The caller owns the text: each edit and each catalogue pick goes
 * out through onValorChange, and the field shows only what comes back as valor. Each new valor is
 * re-parsed with parsearBeneficio, and any icon it resolves is previewed at the left of the field.
 * Typing or tapping the "$" button opens the popup. Picking a tile appends its token and closes
 * the popup. The top-level colours are shared aliases, so several names resolve to the same value.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.*

val HeaderConfiguracion = Color(0xFF24283B)

/**
 * RegistroBackground and ColorFondoOscuro are bound to LoginBackground, and ColorBorde to
 * HeaderConfiguracion, so changing the source value changes every alias with it.
 */
val LoginBackground = Color(0xFF090910)
val RegistroBackground = LoginBackground
val ColorMorado = ColoresLousm.morado
val ColorTurquesa = ColoresLousm.turquesa
val ColorFondoOscuro = LoginBackground
val ColorCampoOscuro = Color(0xFF2C2C44)
val ColorTexto = Color(0xFFA9B1D6)
val ColorBorde = HeaderConfiguracion
val ColorRojoEliminar = ColoresLousm.rojo

/**
 * Holds a benefit's text and an optional icon from one of two sources; both icon fields may be
 * null, and the preview below checks the vector before the drawable.
 */
data class ItemBeneficioInfo(
    val texto: String,
    val iconoVector: ImageVector? = null,
    val iconoDrawable: DrawableResource? = null
)

/**
 * Stateless with respect to the text: without the caller passing the updated string back as valor,
 * neither typing nor catalogue picks would show up.
 */
@Composable
fun CampoTextoConAutocompletadoIconos(
    valor: String,
    onValorChange: (String) -> Unit,
    placeholder: String,
    colorTexto: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    turquesa: Color
) {
    /**
     * Opened by any text edit or the "$" button; closed by dismissing the popup or picking a tile.
     */
    var mostrarMenuIconos by remember { mutableStateOf(false) }
    /**
     * This state lives outside the Popup, so the last chosen tab is still selected when the menu
     * is opened again.
     */
    var categoriaIconoSeleccionada by remember { mutableStateOf(0) } // 0 = Material, 1 = Drawables/PNG
    
    /**
     * Keyed on valor, so parsing runs again only when the text changes, not on every recomposition
     * such as opening the menu or switching tabs.
     */
    val itemInterpretado = remember(valor) { parsearBeneficio(valor) }
    
    val catalogoIconosMaterial = remember {
        // Each token here must name an icon parsearBeneficio resolves, including the trailing space.
        // The space separates the marker from whatever is typed after it. "$icon_d_Video"
        // deliberately maps to PlayCircle in both places.
        listOf(
            Triple("\$icon_d_Check ", Icons.Default.Check, null as DrawableResource?),
            Triple("\$icon_d_Star ", Icons.Default.Star, null as DrawableResource?),
            Triple("\$icon_d_Email ", Icons.Default.Email, null as DrawableResource?),
            Triple("\$icon_d_SmartToy ", Icons.Default.SmartToy, null as DrawableResource?),
            Triple("\$icon_d_Chat ", Icons.Default.Chat, null as DrawableResource?),
            Triple("\$icon_d_Send ", Icons.Default.Send, null as DrawableResource?),
            Triple("\$icon_d_Quickreply ", Icons.Default.Quickreply, null as DrawableResource?),
            Triple("\$icon_d_Timer ", Icons.Default.Timer, null as DrawableResource?),
            Triple("\$icon_d_Dashboard ", Icons.Default.Dashboard, null as DrawableResource?),
            Triple("\$icon_d_Inventory ", Icons.Default.Inventory, null as DrawableResource?),
            Triple("\$icon_d_AutoStories ", Icons.Default.AutoStories, null as DrawableResource?),
            Triple("\$icon_d_LocalMall ", Icons.Default.LocalMall, null as DrawableResource?),
            Triple("\$icon_d_Security ", Icons.Default.Security, null as DrawableResource?),
            Triple("\$icon_d_FlashOn ", Icons.Default.FlashOn, null as DrawableResource?),
            Triple("\$icon_d_Share ", Icons.Default.Share, null as DrawableResource?),
            Triple("\$icon_d_SupportAgent ", Icons.Default.SupportAgent, null as DrawableResource?),
            Triple("\$icon_d_Cloud ", Icons.Default.Cloud, null as DrawableResource?),
            Triple("\$icon_d_Lock ", Icons.Default.Lock, null as DrawableResource?),
            Triple("\$icon_d_Person ", Icons.Default.Person, null as DrawableResource?),
            Triple("\$icon_d_Group ", Icons.Default.Group, null as DrawableResource?),
            Triple("\$icon_d_Phone ", Icons.Default.Phone, null as DrawableResource?),
            Triple("\$icon_d_Image ", Icons.Default.Image, null as DrawableResource?),
            Triple("\$icon_d_Video ", Icons.Default.PlayCircle, null as DrawableResource?),
            Triple("\$icon_d_Mic ", Icons.Default.Mic, null as DrawableResource?),
            Triple("\$icon_d_Percent ", Icons.Default.Percent, null as DrawableResource?),
            Triple("\$icon_d_Headphones ", Icons.Default.Headphones, null as DrawableResource?),
            Triple("\$icon_d_Pdf ", Icons.Default.PictureAsPdf, null as DrawableResource?),
            Triple("\$icon_d_Info ", Icons.Default.Info, null as DrawableResource?),
            Triple("\$icon_d_Notificacion ", Icons.Default.NotificationsActive, null as DrawableResource?),
            Triple("\$icon_d_Style ", Icons.Default.Style, null as DrawableResource?),
            Triple("\$icon_d_Loop ", Icons.Default.Loop, null as DrawableResource?),
            Triple("\$icon_d_Link ", Icons.Default.Link, null as DrawableResource?),
            Triple("\$icon_d_Palette ", Icons.Default.Palette, null as DrawableResource?)
        )
    }
    
    /**
     * Tokens here use the ic_ prefix and carry only a drawable resource (the vector slot is null);
     * the tile and preview code pick whichever of the two slots is non-null.
     */
    val catalogoIconosDrawables = remember {
        listOf(
            Triple("\$icon_ic_whatsapp ", null as ImageVector?, Res.drawable.ic_whatsapp),
            Triple("\$icon_ic_certificated ", null as ImageVector?, Res.drawable.ic_certificated),
            Triple("\$icon_ic_credits ", null as ImageVector?, Res.drawable.ic_credits),
            Triple("\$icon_ic_gemini ", null as ImageVector?, Res.drawable.ic_gemini),
            Triple("\$icon_ic_claude ", null as ImageVector?, Res.drawable.ic_claude),
            Triple("\$icon_ic_gpt ", null as ImageVector?, Res.drawable.ic_gpt),
            Triple("\$icon_ic_grok ", null as ImageVector?, Res.drawable.ic_grok),
            Triple("\$icon_ic_deepseek ", null as ImageVector?, Res.drawable.ic_deepseek),
            Triple("\$icon_ic_idcard ", null as ImageVector?, Res.drawable.ic_idcard)
        )
    }

    /**
     * Recomputed on each recomposition, so a tab click swaps the grid's contents immediately; any
     * value other than 0 selects the drawable catalogue.
     */
    val catalogoActivo = if (categoriaIconoSeleccionada == 0) catalogoIconosMaterial else catalogoIconosDrawables

    /**
     * Outer box is the anchor for the Popup, so the popup's TopStart alignment and offset are
     * measured from this box's top-left corner.
     */
    Box(modifier = Modifier.fillMaxWidth()) {
        // Fila contenedora con el Input y el botón auxiliar a la derecha
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(colorTarjeta)
                .border(1.dp, colorBorde, RoundedCornerShape(10.dp))
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Mostramos previsualización del ícono si es válido en tiempo real
            if (itemInterpretado.iconoVector != null || itemInterpretado.iconoDrawable != null) {
                // Shown only when the parsed text resolved an icon, so plain text without a known
                // token takes no space here.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(turquesa.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // If a parse result ever had both fields set, the vector wins and the drawable
                    // is ignored.
                    if (itemInterpretado.iconoVector != null) {
                        Icon(itemInterpretado.iconoVector, null, modifier = Modifier.size(16.dp), tint = turquesa)
                    } else if (itemInterpretado.iconoDrawable != null) {
                        Icon(painterResource(itemInterpretado.iconoDrawable), null, modifier = Modifier.size(16.dp), tint = turquesa)
                    }
                }
                Spacer(Modifier.width(8.dp))
            }

            // Every edit, deletions included, also sets mostrarMenuIconos, so the catalogue pops
            // up while the user types.
            BasicTextField(
                value = valor,
                onValueChange = { onValorChange(it); mostrarMenuIconos = true },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = colorTexto, fontSize = 12.sp),
                singleLine = true,
                decorationBox = { innerTextField ->
                    if (valor.isEmpty()) {
                        // Drawn only while valor is empty; innerTextField is still called
                        // afterwards so the cursor stays visible over the placeholder.
                        Text(placeholder, color = colorTexto.copy(alpha = 0.5f), fontSize = 12.sp)
                    }
                    innerTextField()
                },
                cursorBrush = SolidColor(turquesa)
            )

            // Botón despliegue Catalogo iconos ($icon_)
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(turquesa.copy(alpha = 0.15f))
                    .clickable(enabled = !mostrarMenuIconos) { mostrarMenuIconos = !mostrarMenuIconos },
                contentAlignment = Alignment.Center
            ) {
                // The enclosing box's click is enabled only while the menu is closed, so the
                // toggle there can only open it; closing happens through onDismissRequest or a
                // tile pick.
                Text("$", color = turquesa, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Popup is composed only while the flag is true, so its contents are rebuilt from scratch
        // each time it opens.
        if (mostrarMenuIconos) {
            // IntOffset is in pixels, not dp: the popup is shifted 250 px up from the anchor's
            // top-left so it appears above the field, and the visible distance therefore varies
            // with screen density.
            Popup(
                alignment = Alignment.TopStart,
                offset = IntOffset(0, -250),
                onDismissRequest = { mostrarMenuIconos = false }
            ) {
                // Padding comes before width, so it sits outside the card: the card itself is
                // 260dp wide and 240dp tall.
                Card(
                    colors = CardDefaults.cardColors(containerColor = colorTarjeta),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    modifier = Modifier
                        .padding(vertical = 4.dp, horizontal = 6.dp)
                        .width(260.dp)
                        .height(240.dp)
                ) {
                    // The 10dp padding leaves 240dp of width for the tab row and the grid.
                    Column(modifier = Modifier.padding(10.dp).fillMaxSize()) {
                        // Selectores de Categoría de iconos Material Symbols vs Iconos Originales (.png/.svg)
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Index i is the value written to categoriaIconoSeleccionada, so the 0
                            // and 1 labels here must stay in step with the catalogoActivo choice
                            // above; a third catalogue needs both changed.
                            repeat(2) { i ->
                                val isSel = categoriaIconoSeleccionada == i
                                // The unselected background comes from obtenerColorTarjeta()
                                // rather than the colorTarjeta parameter, so it can differ from
                                // the card behind it.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(if (isSel) turquesa.copy(alpha = 0.2f) else obtenerColorTarjeta())
                                        .clickable { categoriaIconoSeleccionada = i }
                                        .padding(6.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = if(i==0) "Material" else "PNGs/Assets",
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                        color = if (isSel) turquesa else colorTexto
                                    )
                                }
                            }
                        }

                        // Grilla elástica de iconos
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(44.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            contentPadding = PaddingValues(vertical = 4.dp)
                        ) {
                            // Adaptive(44.dp) with 4dp spacing fits (240 + 4) / (44 + 4) = 5
                            // columns in 240dp, each (240 - 4*4) / 5 = 44.8dp wide around a 38dp
                            // tile; tokens are the item keys, so they must stay unique within a
                            // catalogue.
                            items(catalogoActivo, key = { it.first }) { iconInfo ->
                                Box(
                                    modifier = Modifier
                                        .size(38.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(HeaderConfiguracion)
                                        .border(1.dp, turquesa.copy(alpha = 0.4f), RoundedCornerShape(6.dp))
                                        .clickable {
                                            // The token always goes at the end of the text, not at
                                            // the cursor: "Soporte " plus "$icon_d_Check " becomes
                                            // "Soporte $icon_d_Check ".
                                            onValorChange(valor + iconInfo.first)
                                            // Closing here means one tap inserts exactly one
                                            // token; the next token needs the menu reopened.
                                            mostrarMenuIconos = false
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Reads the vector and drawable slots of the Triple; a
                                    // catalogue entry with neither set would give an empty tile
                                    // that still appends its token when tapped.
                                    val vector = iconInfo.second
                                    val drawable = iconInfo.third
                                    if (vector != null) {
                                        Icon(vector, null, modifier = Modifier.size(18.dp), tint = Color.White)
                                    } else if (drawable != null) {
                                        // The white tint is also applied to drawable resources, so
                                        // their original colours are replaced by a single-colour
                                        // silhouette, as with the turquoise preview above.
                                        Icon(painterResource(drawable), null, modifier = Modifier.size(18.dp), tint = Color.White)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
