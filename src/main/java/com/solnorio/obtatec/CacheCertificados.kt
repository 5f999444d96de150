/*
 * Holds certificates, templates, logo data and user settings in the mutable fields of a single
 * object that lasts for the whole process, shared by every caller; nothing here ever resets them.
 */
package com.solnorio.obtatec

object CacheCertificados {
    var sincronizadoUnaVez = false
    var emailSincronizado = ""
    var certificados = listOf<com.solnorio.obtatec.CertificadoGenerado>()
    var listaPlantillas = listOf<com.solnorio.obtatec.TemplateCertificado>()
    var plantillaSeleccionadaObjeto: com.solnorio.obtatec.TemplateCertificado? = null
    var urlLogoUsuario = ""
    var logoLocalBase64: String = ""
    var userBusinessName = ""
    var userTemplateId = ""
    var incluirLogoEnCertificado = true
    var isCertifierExpired = ""
    var claveGmailUsuario = ""
    var materialesDisponibles = listOf<String>()
}
