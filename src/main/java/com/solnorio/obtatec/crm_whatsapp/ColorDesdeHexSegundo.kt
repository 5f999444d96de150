/*
 * A second singleton wrapping colorDesdeHex, with the same body as ColorDesdeHexPrimero.
 */
package com.solnorio.obtatec.crm_whatsapp

object ColorDesdeHexSegundo : (String) -> androidx.compose.ui.graphics.Color {
    override fun invoke(p1: String) = colorDesdeHex(p1)

}
