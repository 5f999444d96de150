/*
 * Audio recorder contract: start with a callback, stop to get bytes or null, or cancel.
 */
package com.solnorio.obtatec.crm_whatsapp

interface GrabadorAudioCRM {
    fun iniciarGrabacion(onStart: () -> Unit)
    fun detenerGrabacion(): ByteArray?
    fun cancelarGrabacion()
}
