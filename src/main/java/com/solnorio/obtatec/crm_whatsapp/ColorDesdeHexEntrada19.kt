/*
 * Function value forwarding its hex string argument directly to colorDesdeHex.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color

val ColorDesdeHexEntrada19 = fun(itemSelectorEtiquetaCrm: String): Color = colorDesdeHex(itemSelectorEtiquetaCrm)
