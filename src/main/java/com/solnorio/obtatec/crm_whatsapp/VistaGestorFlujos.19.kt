/*
 * Draws the top item of the automation list: a title row, a search field with a create button
 * beside it, and a three-way "who sends" filter. It keeps no state of its own. The search text and
 * the filter value live in the two MutableState objects passed in, so each keystroke or tap writes
 * straight into them and the caller applies them. The create button works only when permisoAutoBot
 * is true, and it calls onOpenAutoBuilder with null.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta

// --- LISTA IZQUIERDA EDITOR AUTOMATIZACIÓN (CRM WHATSAPP) ---
// Cabecera de automatización: buscador, botón para crear automatización y filtro por quién envía.
@Composable
internal fun LazyItemScope.ContenidoListasIzquierdaItem(
    colorTarjeta: Color, turquesa: Color, colorTexto: Color, pantonBlackCaps: FontFamily,
    permisoAutoBot: Boolean, onOpenAutoBuilder: (AutomatizacionCrm?) -> Unit,
    buscadorAutosGestor: MutableState<String>, filtroAutoGestor: MutableState<String>) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.SmartToy, null, tint = turquesa, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(8.dp))
            Text("AUTOMATIZACIÓN", color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps)
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the search card all the row width left after the fixed 48dp button
            // and the 12dp gap, so it shrinks or grows with the screen.
            Row(Modifier.weight(1f).estiloTarjeta(50.dp).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Search, null, tint = turquesa, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(10.dp))
                // The field is controlled: it shows buscadorAutosGestor.value and writes each edit
                // back to it, so anything that resets that state elsewhere also empties the field.
                BasicTextField(
                    value = buscadorAutosGestor.value, onValueChange = { buscadorAutosGestor.value = it },
                    modifier = Modifier.weight(1f),
                    textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp),
                    cursorBrush = SolidColor(turquesa),
                    decorationBox = { innerTextField ->
                        Box(contentAlignment = Alignment.CenterStart) {
                            // The placeholder sits under innerTextField in the same Box and is
                            // drawn only while the text is empty, so it disappears with the first
                            // character typed.
                            if (buscadorAutosGestor.value.isEmpty()) Text("Buscar...", color = colorTexto.copy(alpha = 0.5f), fontSize = 14.sp, fontFamily = estiloPantonLight.fontFamily)
                            innerTextField()
                        }
                    })
                // The clear icon shows only while there is text. Tapping it sets the state to "",
                // which hides the icon again and brings the placeholder back on the next
                // recomposition.
                if (buscadorAutosGestor.value.isNotEmpty()) {
                    Icon(Icons.Default.Close, null, tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(20.dp).clip(CircleShape).clickable { buscadorAutosGestor.value = "" })
                }
            }
            // The highlight colour, clickable(enabled = …) and the Add/Lock icon all read the same
            // permisoAutoBot flag. Without permission the box turns gray, shows a lock and ignores
            // taps entirely, so neither the sound nor the callback runs.
            Box(Modifier.size(48.dp).estiloTarjeta(14.dp, colorResalte = if (permisoAutoBot) turquesa else Color.Gray).clickable(enabled = permisoAutoBot) {
                // Un fallo del sonido no impide abrir el editor
                try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
                // The callback takes an AutomatizacionCrm?, and this button always passes null, so
                // no existing automation is handed to the builder.
                onOpenAutoBuilder(null)
            }, contentAlignment = Alignment.Center) {
                Icon(if (permisoAutoBot) Icons.Default.Add else Icons.Default.Lock, null, tint = if (permisoAutoBot) turquesa else colorTexto.copy(alpha = 0.4f), modifier = Modifier.size(26.dp))
            }
        }
        Spacer(Modifier.height(12.dp))
        // Toggle filtro "Quién envía" — píldora
        Row(
            Modifier.fillMaxWidth()
                .shadow(elevation = 8.dp, shape = RoundedCornerShape(50.dp), ambientColor = Color.Black, spotColor = Color.Black.copy(alpha = 0.1f))
                .clip(RoundedCornerShape(50.dp))
                .background(color = colorTarjeta)
                .padding(4.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            // The first value of each triple is the exact string stored in filtroAutoGestor. If
            // the state holds any other string, no segment matches and all three are drawn
            // inactive.
            listOf(Triple("ambos", "Cualquiera", Icons.Default.Group),
                Triple("cliente", "El Cliente", Icons.Default.Person),
                Triple("yo", "Por Mí", Icons.Default.SupportAgent)
            ).forEach { (valor, etiqueta, icono) ->
                val activo = filtroAutoGestor.value == valor
                // Each segment has weight(1f), so the three split the pill's width equally. clip
                // comes before background, so the turquoise fill takes the rounded shape.
                // clickable comes before padding, so the padded area can be tapped too.
                Row(
                    Modifier.weight(1f).clip(RoundedCornerShape(50.dp))
                        .background(if (activo) turquesa else Color.Transparent)
                        .clickable { filtroAutoGestor.value = valor }
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The active segment uses black on the turquoise fill. Inactive ones use the
                    // text colour at 60% alpha, the same tint as the label below.
                    Icon(icono, null, tint = if (activo) Color.Black else colorTexto.copy(alpha = 0.6f), modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(etiqueta, color = if (activo) Color.Black else colorTexto.copy(alpha = 0.6f), fontSize = 10.sp, fontFamily = pantonBlackCaps)
                }
            }
        }
    }

}
