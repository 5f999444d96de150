/*
 * Removes the menu with idElemento from the list, passes the result to the callback and caches it.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.coroutines.CoroutineScope

internal class MenusEliminarLambda(
    private val menusEnNube: List<MenuCrm>,
    private val onUpdateMenus: (List<MenuCrm>) -> Unit,
    private val idElemento: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val nuevaLista = menusEnNube.filter { it.id != idElemento }
        onUpdateMenus(nuevaLista)
        // The cache holds the same list the callback received.
        CacheCRM.menus = nuevaLista
    }
}
