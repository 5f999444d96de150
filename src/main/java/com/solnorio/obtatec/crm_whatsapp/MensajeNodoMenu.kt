package com.solnorio.obtatec.crm_whatsapp

import io.ktor.util.date.getTimeMillis
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Modelo para un nodo en el Creador de Menús.
 * @param idLocal Identificador local; por defecto la marca de tiempo y un número aleatorio.
 * @param texto Texto del mensaje o pregunta.
 * @param urlMedia URL del archivo multimedia.
 * @param tipoMedia Tipo del archivo multimedia.
 * @param opcionesDinamicas Lista de nombres de variables CRM.
 * @param delayMin Espera mínima.
 * @param delayMax Espera máxima.
 * @param subtipoMenu Subtipo del nodo, por defecto "Menu Inteligente".
 * @param idMenuConector ID de una secuencia de menú interno.
 * @param idSecuenciaConector ID de una secuencia masiva externa.
 */
@Serializable
data class MensajeNodoMenu(
    @EncodeDefault
    val idLocal: String = "${getTimeMillis()}_${(0..9999).random()}",
    @EncodeDefault
    val tipoMenu: String = "menu_campos",
    @EncodeDefault
    val subtipoMenu: String = "Menu Inteligente",
    @EncodeDefault
    val texto: String = "",
    val urlMedia: String? = null,
    val tipoMedia: String? = null,
    val opcionesDinamicas: List<String> = emptyList(),
    val delayMin: String = "",
    val delayMax: String = "",
    val idMenuConector: String? = null,
    val idSecuenciaConector: String? = null,
    val idRamaConector: String? = null
)
