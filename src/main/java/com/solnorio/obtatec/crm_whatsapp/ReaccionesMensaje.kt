/*
 * Holds the user's and the contact's reaction, and lista omits missing ones.
 */
package com.solnorio.obtatec.crm_whatsapp

data class ReaccionesMensaje(
    val mia: String? = null,
    val delContacto: String? = null
) {
    val lista: List<String> get() = listOfNotNull(mia, delContacto)
}
