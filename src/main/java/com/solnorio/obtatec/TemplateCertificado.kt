package com.solnorio.obtatec

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so it can be built without arguments. familia turns "diploma_azul"
 * into "DIPLOMA".
 */
@Serializable
data class TemplateCertificado(
    val id: String = "",
    val nombre: String = "",
    val idSlides: String = "",
    val previewUrl: String = "",
    val refColor: String = "#2898C8"
) {
    // Primer segmento del id en mayúsculas, o "GENERAL" si no hay ninguno
    val familia: String get() =
        id.split("_", " ", "-").firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }?.uppercase(Locale.ROOT) ?: "GENERAL"
}
