/*
 * Function value that returns colorDesdeHex applied to the given string.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.Color

val ColorDesdeHexEntrada5 = fun(item: String): Color = colorDesdeHex(item)
