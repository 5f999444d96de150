package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

// Incrementa el disparador y devuelve el valor anterior
internal fun IncrementarTrigger(
    triggerEtiquetas: MutableState<Int>
): Int {
    // Example: with the trigger at 3, it becomes 4 and 3 is returned.
    val n = triggerEtiquetas.value
    triggerEtiquetas.value = n + 1
    return n
}
