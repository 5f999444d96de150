/*
 * Holds every editable value of one certificate design as read-only fields: texts, hex color
 * strings, template and text option, and visibility flags; being a data class, changes come
 * through copy().
 */
package com.solnorio.obtatec

/**
 * Defaults describe a starting design: the cedula begins with the V- prefix, student, course and
 * date are blank, and the template is POLIGONOS_3D.
 */
data class EstadoDisenoCertificado(
    val tituloCertificado: String = "CERTIFICADO",
    val subtituloCertificado: String = "DE PARTICIPACIÓN",
    val textoPresentacion: String = "ESTE CERTIFICADO ES PRESENTADO PARA",
    val nombreEstudiante: String = "",
    val cedulaEstudiante: String = "V-",
    val nombreCurso: String = "",
    val emprendimiento: String = "",
    val fechaEmision: String = "",
    val modalidadCurso: String = "asincrónica",
    val colorPrimarioHex: String = "#2898C8",
    val colorOscuroHex: String = "#0F1E2B",
    val estiloPlantilla: EstiloPlantillaCertificado = EstiloPlantillaCertificado.POLIGONOS_3D,
    val opcionTexto: OpcionTextoCertificado = OpcionTextoCertificado.OPCION_1,
    val mostrarMallaFondo: Boolean = true,
    val mostrarLineaNombre: Boolean = true,
    val incluirLogo: Boolean = false,
    val incluirCedula: Boolean = true,
    val incluirFirma: Boolean = false,
    val firmaVectorSvg: String = "",
    val logoBase64: String? = null
)
