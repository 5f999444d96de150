package com.solnorio.obtatec

import androidx.compose.ui.graphics.Color
import com.solnorio.obtatec.crm_whatsapp.colorDesdeHex

/**
 * Color de un tipo de material guardado como "#RRGGBB" o "#AARRGGBB"; un valor ilegible da gris
 * (la misma lectura que colorDesdeHex de las etiquetas del CRM).
 */
fun parsearColorHex(hex: String): Color = colorDesdeHex(hex)
