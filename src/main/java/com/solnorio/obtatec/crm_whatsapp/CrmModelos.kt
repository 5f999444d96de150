/*
 * Lets a menu node be read and written as a list of messages while keeping its own flat message
 * fields in step. obtenerMensajesEfectivos returns the stored list, or wraps the flat fields into
 * one message when that list is empty. sincronizarConUltimoMensaje stores a new list and copies
 * its last message back into the flat fields.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.ui.graphics.painter.Painter

/**
 * Cache global de miniaturas.
 */
val CacheMiniaturasGlobal = CacheMemoriaKMP<String, Painter>(100)

/**
 * Obtiene la lista de mensajes efectivos que debe enviar el nodo.
 */
fun NodoMenu.obtenerMensajesEfectivos(): List<MensajeNodoMenu> {
    // A non-empty list wins, and the node's flat fields are then ignored.
    if (mensajes.isNotEmpty()) return mensajes
    // Otherwise the flat fields become one message whose id is the node id plus "_msg_0", so node
    // "n1" gives "n1_msg_0".
    return listOf(
        MensajeNodoMenu(
            idLocal = idLocal + "_msg_0",
            tipoMenu = tipoMenu,
            subtipoMenu = subtipoMenu,
            texto = texto,
            urlMedia = urlMedia,
            tipoMedia = tipoMedia,
            opcionesDinamicas = opcionesDinamicas,
            delayMin = delayMin,
            delayMax = delayMax,
            idMenuConector = idMenuConector,
            idRamaConector = idRamaConector,
            idSecuenciaConector = idSecuenciaConector
        )
    )
}

/**
 * Sincroniza el nodo con los datos del último mensaje de la lista.
 */
fun NodoMenu.sincronizarConUltimoMensaje(nuevaLista: List<MensajeNodoMenu>): NodoMenu {
    // An empty list is replaced by one default MensajeNodoMenu, so last() below cannot throw and
    // the node always keeps at least one message.
    val listaSegura = nuevaLista.ifEmpty { listOf(MensajeNodoMenu()) }
    val ultimo = listaSegura.last()
    // Options survive only for "menu_opciones", and menu and branch connector ids only for
    // "menu_conector"; other types clear them, while idSecuenciaConector is copied for every type.
    return copy(
        tipoMenu = ultimo.tipoMenu,
        subtipoMenu = ultimo.subtipoMenu,
        texto = ultimo.texto,
        urlMedia = ultimo.urlMedia,
        tipoMedia = ultimo.tipoMedia,
        opcionesDinamicas = if (ultimo.tipoMenu == "menu_opciones") ultimo.opcionesDinamicas else emptyList(),
        delayMin = ultimo.delayMin,
        delayMax = ultimo.delayMax,
        idMenuConector = if (ultimo.tipoMenu == "menu_conector") ultimo.idMenuConector else null,
        idRamaConector = if (ultimo.tipoMenu == "menu_conector") ultimo.idRamaConector else null,
        idSecuenciaConector = ultimo.idSecuenciaConector,
        mensajes = listaSegura
    )
}
