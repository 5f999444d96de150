/*
 * Builds a compact icon-picker panel for Compose. The panel is a styled card with two tabs and a
 * scrolling grid. The tabs only write 0 or 1 into the caller's categoriaIconoSeleccionada state.
 * The grid always renders whatever catalogoActivo the caller passes, so switching catalogs relies
 * on the caller reading that state and passing a different list. Grid cells come from
 * campoTextoConAutocompletadoIconosItems, which receives the current value, the change callback
 * and the caller's mostrarMenuIconos state.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.DrawableResource

/**
 * Each catalog entry is a triple of a name, an optional vector icon and an optional drawable
 * resource. Both MutableState parameters are owned by the caller, which observes changes made
 * here.
 */
@Composable
private fun ContenidoCampoTextoIconos(
    colorTarjeta: Color,
    turquesa: Color,
    catalogoActivo: List<Triple<String, ImageVector?, DrawableResource?>>,
    valor: String,
    onValorChange: (String) -> Unit,
    categoriaIconoSeleccionada: MutableState<Int>,
    catalogoIconosMaterial: List<Triple<String, ImageVector?, DrawableResource?>>,
    colorTexto: Color,
    catalogoIconosDrawables: List<Triple<String, ImageVector?, DrawableResource?>>,
    mostrarMenuIconos: MutableState<Boolean>
) {
    // The modifier order matters. The shadow is drawn before clipping so it stays visible outside
    // the rounded shape. The border is drawn over the clipped background, and the padding is
    // applied last so it insets the content inside the border. The 240 dp height cap is what
    // bounds the lazy grid below.
    Box(
        modifier = Modifier
            .width(330.dp)
            .heightIn(max = 240.dp) // Altura máxima del panel
            .shadow(elevation = 12.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(colorTarjeta)
            .border(1.dp, turquesa.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
            .padding(10.dp)
    ) {
        Column(Modifier.fillMaxWidth()) {
            // PESTAÑAS MATERIAL / DRAWABLE
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The header row places this label at the start and the tab pair at the end,
                // because of SpaceBetween.
                Text("ICONOS", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = turquesa)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // This is the Material tab, index 0. When selected it gets a 20% turquoise
                    // fill, and clicking it sets the shared index to 0, which recomposes both
                    // tabs.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (categoriaIconoSeleccionada.value == 0) turquesa.copy(
                                    alpha = 0.2f
                                ) else Color.Transparent
                            )
                            .clickable {
                                categoriaIconoSeleccionada.value = 0
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // The count is the size of the full Material catalog, not of
                        // catalogoActivo. Unselected tab text is drawn at half opacity.
                        Text(
                            "Material (${catalogoIconosMaterial.size})",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (categoriaIconoSeleccionada.value == 0) turquesa else colorTexto.copy(
                                alpha = 0.5f
                            )
                        )
                    }
                    // This is the Apps tab, index 1, and it mirrors the Material tab. Its label
                    // counts the drawable catalog.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(
                                if (categoriaIconoSeleccionada.value == 1) turquesa.copy(
                                    alpha = 0.2f
                                ) else Color.Transparent
                            )
                            .clickable {
                                categoriaIconoSeleccionada.value = 1
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            "Apps (${catalogoIconosDrawables.size})",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            color = if (categoriaIconoSeleccionada.value == 1) turquesa else colorTexto.copy(
                                alpha = 0.5f
                            )
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // With weight(1f, fill = false) inside the height-capped column, the grid takes only
            // the height its rows need. Once the rows would pass the remaining space under the 240
            // dp cap, the grid stops growing and scrolls instead. The grid always has five equal
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = remember<LazyGridScope.() -> Unit>(catalogoActivo, turquesa, valor, onValorChange) {
                    {
                        // The item-building lambda is remembered and recreated only when
                        // catalogoActivo, turquesa, valor or onValorChange change. The
                        // mostrarMenuIconos state object is captured when the lambda is created.
                        campoTextoConAutocompletadoIconosItems(
                            catalogoActivo,
                            turquesa,
                            valor,
                            onValorChange,
                            mostrarMenuIconos
                        )
                    }
                }
            )
        }
    }
}
