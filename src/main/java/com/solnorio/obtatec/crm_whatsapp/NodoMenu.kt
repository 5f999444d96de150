/*
 * Holds one serializable, immutable menu node: string id references (idPadre and the connector
 * ids), input-matching settings, reply text and media, tag lists, delay bounds kept as strings,
 * and a list of MensajeNodoMenu.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class NodoMenu(
    val idLocal: String = "",
    val idPadre: String? = null,
    @EncodeDefault val tipoEntrada: String = "palabra_clave",
    @EncodeDefault val condicion: String = "exacta",
    @EncodeDefault val tipoMenu: String = "menu_campos",
    @EncodeDefault val subtipoMenu: String = "Menu Inteligente",
    val valorEntrada: String = "",
    val texto: String = "",
    val urlMedia: String? = null,
    val tipoMedia: String? = null,
    val opcionesDinamicas: List<String> = emptyList(),
    val etiquetasAAsignar: List<String> = emptyList(),
    val etiquetasAEliminar: List<String> = emptyList(),
    val notificar: Boolean = false,
    val delayMin: String = "",
    val delayMax: String = "",
    val nombreRama: String = "",
    val idMenuConector: String? = null,
    val idRamaConector: String? = null,
    val idSecuenciaConector: String? = null,
    @EncodeDefault
    val mensajes: List<MensajeNodoMenu> = emptyList()
)
