/*
 * Renders the interactive menus block inside one item of a lazy list, using state and callbacks
 * owned by the caller. The search text lives in a caller-supplied MutableState, and both typing
 * and clearing go through onBuscadorChange. The menu list arrives already filtered, and this code
 * only splits it into columns. Opening and deleting are not handled here: the add button calls
 * onOpenMenuBuilder directly, and the per-menu callbacks are passed on to columnasMenusCrm.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta

// Draws one item of the interactive menus list: the header, the search field with its
// clear button, the permission-gated add or lock button, and either the menu rows in
// groups of 3 or the empty-list message.
@Composable
internal fun LazyItemScope.contenidoMenusItem(
    menusFiltrados: List<MenuCrm>,
    colorTexto: Color,
    rojo: Color,
    onOpenMenuBuilder: (MenuCrm?) -> Unit,
    colorBorde: Color,
    pantonBlackCaps: FontFamily,
    onRequestDeleteMenu: (String, MenuCrm) -> Unit,
    permisoMenus: Boolean,
    buscadorMenusGestor: MutableState<String>
) {
    // --- CABECERA CON BUSCADOR INTEGRADO Y FABRICA DE MENUS ---
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // The title row is a small red Dashboard icon followed by the uppercase caption in the
        // heavy caps font.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Dashboard, null, Modifier.size(16.dp), tint = rojo)
            Spacer(Modifier.width(8.dp))
            Text("MENÚS INTERACTIVOS", color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps)
        }
        Spacer(Modifier.height(12.dp))

        // Fusionamos el campo de busqueda y el boton + en la misma fila maestra
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Caja de Busqueda Flexible bordeada
            Row(Modifier.weight(1f).estiloTarjeta(50.dp, colorResalte = rojo).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Search, null, Modifier.size(20.dp), tint = rojo)
                Spacer(Modifier.width(10.dp))
                // The field shows the caller's state value and sends each edit through
                // onBuscadorChange instead of writing to the state itself. Its decoration comes
                // from buscadorMenusContainer, which gets the inner field to place.
                BasicTextField(value = buscadorMenusGestor.value, onValueChange = { onBuscadorChange(buscadorMenusGestor, it) }, modifier = Modifier.weight(1f), textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(rojo), decorationBox = { inner -> buscadorMenusContainer(colorTexto, buscadorMenusGestor, inner) })
                // The Close icon only appears while the text is not empty. Clicking it sends ""
                // through the same handler, so clearing takes the same path as typing.
                if (buscadorMenusGestor.value.isNotEmpty()) {
                    Icon(Icons.Default.Close, null, Modifier.size(20.dp).clickable { onBuscadorChange(buscadorMenusGestor, "") }, tint = rojo.copy(0.8f))
                }
            }

            // Boton de Agregar (+) con colores de permiso
            Box(Modifier.size(48.dp).estiloTarjeta(14.dp, colorResalte = if(permisoMenus) rojo else Color.Gray).clickable(enabled = permisoMenus) {
                // Because of clickable(enabled = permisoMenus), this handler only runs when
                // permission is granted. Without it the box keeps its gray highlight and ignores
                // taps.
                try { ReproductorSonidos.reproducirClick() } catch(e: Exception) {} // los fallos del sonido se ignoran
                // The add button passes null, not an existing MenuCrm, to the same callback that
                // the menu columns get as onAbrirMenuCrm.
                onOpenMenuBuilder(null)
            }, contentAlignment = Alignment.Center) {
                // Both icon and tint depend on the permission. With it, the icon is Add in red.
                // Without it, the icon is Lock in the text color at 40% alpha.
                Icon(if (permisoMenus) Icons.Default.Add else Icons.Default.Lock, null, Modifier.size(26.dp), tint = if (permisoMenus) rojo else colorTexto.copy(0.4f))
            }
        }
    }
    Spacer(modifier = Modifier.height(16.dp))

    // The check runs on the filtered list, so a search with no matches and a list with no menus
    // both show the same message.
    if (menusFiltrados.isEmpty()) {
        Text("No se encontraron menús interactivos.", modifier = Modifier.padding(horizontal = 16.dp), color = colorTexto.copy(alpha = 0.4f), fontSize = 12.sp)
    } else {
        // Dividimos los menús en paquetes de 3 elementos
        val chunkedMenus = remember(menusFiltrados) { menusFiltrados.chunked(3) }
        // The chunks are remembered with menusFiltrados as the key and are rebuilt only when that
        // list changes. For example, 7 menus become groups of 3, 3 and 1, which gives three
        // columns with the last one holding a single menu.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This runs in the LazyRow's list scope with the chunked groups, and the open and
            // delete callbacks are passed through unchanged.
            columnasMenusCrm(
                chunkedMenus = chunkedMenus,
                rojo = rojo,
                onAbrirMenuCrm = onOpenMenuBuilder,
                colorBorde = colorBorde,
                colorTexto = colorTexto,
                font_panton_black_ccps = pantonBlackCaps,
                onDeleteMenu = onRequestDeleteMenu
            )
        }
    }
    // The 24dp bottom gap follows both the empty message and the row of menus.
    Spacer(modifier = Modifier.height(24.dp))
}
