/*
 * Holds the certificate module's data as one immutable value: generated certificates, templates,
 * materials and branding settings.
 */
package com.solnorio.obtatec

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class DatosModuloCertificados(
    val certificados: List<CertificadoGenerado> = emptyList(),
    val plantillas: List<TemplateCertificado> = emptyList(),
    val materiales: List<String> = emptyList(),
    val logoUrl: String = "",
    val businessName: String = "",
    val templateId: String = "",
    val incluirLogo: Boolean = true,
    val isCertifierExpired: String = "",
    val claveGmail: String = "",
)
