/*
 * Adds one to the shared triggerEtiquetas counter so anything reading that state sees a change.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

class IncrementarTriggerEtiquetas(private val triggerEtiquetas: MutableState<Int>) {
	suspend operator fun invoke() {
		triggerEtiquetas.value = triggerEtiquetas.value + 1
	}
}
