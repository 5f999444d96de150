/*
 * Renders one card of an admin user list inside a lazy list. The item is picked by index from
 * items, and its level sets a single accent colour used by the border, role badge, divider,
 * counters and icons. The card shows the profile name, email and optional Android version on the
 * left, the role badge and level on the right, and below them the coin balance, the
 * assigned-materials count and one icon per enabled permission. Tapping the card runs a
 * ClickActualizarUsuario built from the shared coroutine scope and the three MutableState holders
 * given to the constructor, so it works on the same loading flag, selected CRM configuration and
 * selected user as its caller.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalMall
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_certificated
import obtatec.composeapp.generated.resources.ic_credits
import obtatec.composeapp.generated.resources.ic_lousm
import obtatec.composeapp.generated.resources.ic_whatsapp

/**
 * Item content for a lazy list, called from its item lambda with the item scope and an
 * index into items.
 */
internal class SeccionUsuariosAdminItem(
    private val items: List<UsuarioPerfilAdmin>,
    private val scopeUsuarios: kotlinx.coroutines.CoroutineScope,
    private val turquesa: androidx.compose.ui.graphics.Color,
    private val cargandoConfigCrm: androidx.compose.runtime.MutableState<Boolean>,
    private val configCrmSeleccionado: androidx.compose.runtime.MutableState<ConfiguracionCrm>,
    private val usuarioSeleccionado: androidx.compose.runtime.MutableState<UsuarioPerfilAdmin?>,
    private val colorTexto: androidx.compose.ui.graphics.Color,
    private val pantonBlackCaps: androidx.compose.ui.text.font.FontFamily
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie in 0 until items.size; any other value makes the list lookup throw
        // IndexOutOfBoundsException.
        val item = items[i]
        val esOscuro = LocalTemaOscuro.current
        // Whatever colour obtenerColorPorNivel gives for the level, Transparent is replaced by
        // turquesa, so every level-tinted element below still has a visible colour.
        val colorNivel = obtenerColorPorNivel(item.nivel)
        val colorNivelIconos = if (colorNivel == Color.Transparent) turquesa else colorNivel

        val bordeLinea = if (esOscuro) ColoresLousm.bordeOscuro else ColoresLousm.bordeClaro

        // Acción de clic memoizada
        val onUserClick = remember(scopeUsuarios, item) {
            // Keyed on the scope and the item, so a new handler is built only when one of them
            // changes. The three state holders are taken from the first build for each key pair.
            ClickActualizarUsuario(scopeUsuarios, item, cargandoConfigCrm, configCrmSeleccionado, usuarioSeleccionado)
        }

        // Modifier order matters: the 4dp outer padding comes before the card style, border and
        // clickable, so it stays an untouchable margin. The 16dp padding comes after clickable, so
        // the tap area and ripple cover the inner spacing too. The border repeats the 16dp corner
        // radius so it follows the card shape.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp)
                .estiloTarjeta(
                    radioEsquinas = 16.dp,
                    colorResalte = colorNivelIconos
                )
                .then(Modifier.border(1.dp, colorNivelIconos.copy(alpha = 0.25f), RoundedCornerShape(16.dp)))
                .clickable(onClick = onUserClick).padding(16.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // weight(1f) gives this column only the width that remains after the role column
                // is measured, so a long name or email shrinks here and the badge stays in place.
                Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                    // The name is upper-cased before the blank check, so an empty or
                    // whitespace-only name such as "  " still shows the placeholder.
                    Text(item.nombre.uppercase().ifBlank { "SIN NOMBRE DE PERFIL" }, color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                    Spacer(Modifier.height(2.dp))
                    Text(text = item.correo, color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp)
                    
                    //Mostrar versión de Android si está disponible
                    if (item.androidVersion.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        // The version gets a "v" prefix, so "14" is shown as "v14", in green
                        // whatever the level colour.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Android, null, modifier = Modifier.size(12.dp), tint = ColoresLousm.verde)
                            Spacer(Modifier.width(4.dp))
                            Text("v${item.androidVersion}", color = ColoresLousm.verde, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                
                // Columna para Rol y Nivel, con banda de color en el Rol
                Column(horizontalAlignment = Alignment.End) {
                    // Etiqueta de Rol con Fondo de Color
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(colorNivelIconos)
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        // The role text is always black, because it sits on a solid fill of the
                        // accent colour in both light and dark themes.
                        Text(
                            item.rol.uppercase(),
                            color = Color.Black,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = pantonBlackCaps
                        )
                    }
                    
                    Spacer(Modifier.height(6.dp))
                    
                    // Nivel debajo
                    Text("NIVEL ${item.nivel}", color = colorNivelIconos, fontSize = 12.sp, fontFamily = pantonBlackCaps)
                }
            }
            Spacer(Modifier.height(12.dp))
            // The divider is a 1dp box filled with the accent colour at half opacity, spanning the
            // full card width.
            Box(Modifier.fillMaxWidth().height(1.dp).background(colorNivelIconos.copy(alpha = 0.5f)))
            Spacer(Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(painter = painterResource(Res.drawable.ic_credits), contentDescription = "Lousm Coins", modifier = Modifier.size(16.dp), tint = colorNivelIconos)
                    Spacer(Modifier.width(6.dp))
                    // Only a trailing ".0" in the text is removed, so a value printed as "25.0"
                    // shows "25" while "25.5" stays as it is.
                    Text(text = item.lousmCoin.toString().removeSuffix(".0"), color = colorNivelIconos, fontSize = 13.sp, fontFamily = pantonBlackCaps)
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // This badge is always shown, even when accesos is empty, and displays how
                    // many entries accesos holds, for example "3" for three assigned materials.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(colorNivelIconos.copy(alpha = 0.15f))
                            .border(0.5.dp, colorNivelIconos.copy(alpha = 0.4f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.LocalMall, contentDescription = "Materiales Asignados", modifier = Modifier.size(13.dp), tint = colorNivelIconos)
                            Spacer(Modifier.width(4.dp))
                            Text("${item.accesos.size}", color = colorNivelIconos, fontSize = 11.sp, fontFamily = pantonBlackCaps)
                        }
                    }

                    // Each of the five flags adds its own icon on its own, so several can appear
                    // side by side, 8dp apart because of the parent Row's spacing.
                    if (item.isCertifier) Icon(painterResource(Res.drawable.ic_certificated), "Certificados", modifier = Modifier.size(18.dp), tint = colorNivelIconos)
                    if (item.isPacker) Icon(Icons.Default.Inventory, "Paquetes", modifier = Modifier.size(18.dp), tint = colorNivelIconos)
                    if (item.isBookseller) Icon(Icons.Default.AutoStories, "Biblioteca", modifier = Modifier.size(18.dp), tint = colorNivelIconos)
                    if (item.isCRM) Icon(painterResource(Res.drawable.ic_whatsapp), "CRM", modifier = Modifier.size(18.dp), tint = colorNivelIconos)
                    if (item.isProductos) Icon(painterResource(Res.drawable.ic_lousm), "Productos Lousm", modifier = Modifier.size(18.dp), tint = colorNivelIconos)
                    // "Ninguno" appears only when all five flags are false and accesos is empty.
                    // In that case it sits beside the badge, which then shows 0.
                    if (!item.isCertifier && !item.isPacker && !item.isBookseller && !item.isCRM && !item.isProductos && item.accesos.isEmpty()) {
                        Text("Ninguno", color = colorTexto.copy(alpha = 0.4f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
