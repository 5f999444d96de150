/*
 * Renders one lazy-list item for each group of CRM menus, with each group drawn as a vertical
 * column of fixed-width cards. Each card shows the menu's name, a count of branches and paths
 * derived from its node tree, and whether the menu is active or paused, with colours dimmed when
 * it is paused. Tapping a card plays a click sound and then passes the menu to the open callback,
 * while the trash icon passes the menu's id and the menu itself to the delete callback. The node
 * counts are cached with remember per menu node list, so they are only recomputed when that list
 * changes.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ColoresLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloTarjetaVertical

/**
 * Columnas del LazyRow de menús: una por cada grupo de [chunkedMenus].
 */
internal fun LazyListScope.columnasMenusCrm(
    chunkedMenus: List<List<MenuCrm>>,
    rojo: Color,
    onAbrirMenuCrm: (MenuCrm) -> Unit,
    colorBorde: Color,
    colorTexto: Color,
    font_panton_black_ccps: FontFamily,
    onDeleteMenu: (String, MenuCrm) -> Unit
) {
    // The item key joins the ids of a column's menus with underscores, so ids 3 and 7 give the key
    // "3_7", and a column gets a new key whenever its membership or order changes.
    items(
        count = chunkedMenus.size,
        key = { colIndex -> chunkedMenus[colIndex].joinToString("_") { it.id.toString() } }
    ) { colIndex ->
        // Renderizar menús de la columna
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Cards within a column are stacked with 12dp between them, in the order the group
            // lists them.
            for (menuCrm in chunkedMenus[colIndex]) {
                val isAdaptadorActivo = menuCrm.activo
                // An active menu is highlighted in the red passed in, and an inactive one falls
                // back to gray; this colour is reused for the highlight and the branch count text.
                val adaptadorColor = if (isAdaptadorActivo) rojo else Color.Gray
                // Keyed on menuCrm.nodos, so the filtering and counting below only run again when
                // the node list differs from the one seen on the previous composition.
                val (conteoRamificaciones, conteoCaminos) = remember(menuCrm.nodos) {
                    // Every node that has a parent counts as one branch, so the root and any other
                    // parentless nodes are excluded.
                    val nodosConPadre = menuCrm.nodos.filter { it.idPadre != null }
                    val totalRamificaciones = nodosConPadre.size
                    // Un camino por cada nodo hijo que no tiene hijos propios
                    val totalCaminos = if (menuCrm.nodos.isEmpty()) {
                        // A menu with no nodes reports zero paths.
                        0
                    } else if (nodosConPadre.isEmpty()) {
                        // Nodes exist but none has a parent, so only roots exist and the menu
                        // counts as a single path.
                        1
                    } else {
                        // Example: root A, children B and C, and D under C gives three nodes with
                        // a parent (B, C, D) and two paths (B and D), since C has a child. Each
                        // check scans the whole list, so the cost grows with the square of the
                        // node count.
                        nodosConPadre.count { parentNode ->
                            menuCrm.nodos.none { childNode -> childNode.idPadre == parentNode.idLocal }
                        }
                    }
                    // Returned as a pair so the destructuring above yields both counts from one
                    // cached computation.
                    totalRamificaciones to totalCaminos
                }

                // Padding is applied last, so the click area and the rounded border cover the
                // whole 220dp card and the 12dp only insets the content.
                Row(
                    modifier = Modifier
                        .width(220.dp)
                        .estiloTarjetaVertical(
                            radioEsquinas = 14.dp,
                            colorResalte = adaptadorColor,
                            habilitado = isAdaptadorActivo
                        )
                        .clickable {
                            // A failure to play the sound is swallowed so that opening the menu
                            // still happens.
                            try {
                                ReproductorSonidos.reproducirClick()
                            } catch (e: Exception) {
                            }
                            // Runs after the sound attempt on every tap, whether the menu is
                            // active or paused.
                            onAbrirMenuCrm(menuCrm)
                        }
                        .border(
                            1.dp,
                            if (isAdaptadorActivo) rojo.copy(alpha = 0.2f) else colorBorde,
                            RoundedCornerShape(14.dp)
                        )
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1f lets the info block take all width left over after the action
                    // icons, so those icons stay pinned to the card's right edge.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A 26dp circular badge that is tinted red at low alpha when the menu is
                        // active and gray when it is paused.
                        Box(
                            modifier = Modifier
                                .size(26.dp)
                                .clip(CircleShape)
                                .background(if (isAdaptadorActivo) rojo.copy(alpha = 0.15f) else Color.Gray.copy(alpha = 0.25f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Dashboard,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = if (isAdaptadorActivo) rojo else colorTexto.copy(alpha = 0.4f)
                            )
                        }
                        // Gap between the badge and the text column.
                        Spacer(Modifier.width(8.dp))
                        // Name, branch count and paths/status line stacked with 2dp spacers.
                        Column {
                            // The name stays on one line and is cut with an ellipsis, so long
                            // names cannot grow the card's height.
                            Text(
                                menuCrm.nombre,
                                color = if (isAdaptadorActivo) colorTexto else colorTexto.copy(
                                    alpha = 0.5f
                                ),
                                fontSize = 13.sp,
                                fontFamily = font_panton_black_ccps,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false,
                                maxLines = 1
                            )
                            // Small gap between the name and the branch count.
                            Spacer(Modifier.height(2.dp))
                            // Only a count of exactly 1 uses the singular word; 0 shows "0
                            // Ramificaciones".
                            Text(
                                text = "$conteoRamificaciones ${if (conteoRamificaciones == 1) "Ramificación" else "Ramificaciones"}",
                                color = adaptadorColor,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Small gap before the paths and status row.
                            Spacer(Modifier.height(2.dp))
                            // Icon and text spaced 4dp apart, vertically centred on each other.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // The share icon is 10dp and sits next to the paths line, and it
                                // is dimmed further when the menu is paused.
                                Icon(
                                    imageVector = Icons.Default.Share,
                                    contentDescription = "Caminos",
                                    modifier = Modifier.size(10.dp),
                                    tint = if (isAdaptadorActivo) colorTexto.copy(alpha = 0.55f) else colorTexto.copy(
                                        alpha = 0.3f
                                    )
                                )
                                // The paths count uses the same singular rule as the branch count
                                // and is followed by the status word, for example "2 caminos •
                                // Pausado".
                                Text(
                                    text = "$conteoCaminos ${if (conteoCaminos == 1) "camino" else "caminos"} • ${if (isAdaptadorActivo) "Activo" else "Pausado"}",
                                    color = if (isAdaptadorActivo) colorTexto.copy(alpha = 0.6f) else colorTexto.copy(
                                        alpha = 0.35f
                                    ),
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1
                                )
                            }
                        }
                    }
                    // Separates the weighted info block from the action icons.
                    Spacer(Modifier.width(8.dp))
                    // Holds only the delete icon. Its handler passes both the id and the menu and
                    // plays no click sound, unlike opening the card, and it stays enabled and is
                    // only dimmed when the menu is paused.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Botón eliminar flujo
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Eliminar",
                            modifier = Modifier
                                .size(18.dp)
                                .clickable { onDeleteMenu(menuCrm.id, menuCrm) },
                            tint = if (isAdaptadorActivo) ColoresLousm.rojo else ColoresLousm.rojo.copy(alpha = 0.5f)
                        )
                    }
                }
            }
        }
    }
}
