/*
 * Publishes the new menu list to the callback and to CacheCRM.menus, resets the saving flag, and
 * only then calls onCerrar.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState

internal class GuardarMenusYCerrar(private val onUpdateMenus: (List<MenuCrm>) -> Unit, private val nuevaLista: List<MenuCrm>, private val onCerrar: () -> Unit, private val guardando: MutableState<Boolean>) {
    operator fun invoke() {
        onUpdateMenus(nuevaLista)
        CacheCRM.menus = nuevaLista
        guardando.value = false
        onCerrar()
    }
}
