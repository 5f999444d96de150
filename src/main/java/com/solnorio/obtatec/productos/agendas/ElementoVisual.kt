/*
 * Models the drawable elements of a page as a sealed hierarchy of immutable data classes, each
 * holding its own position and size plus the style fields its kind needs. Because the base is
 * sealed, a when over an ElementoVisual can cover all seven kinds without an else branch. Every
 * subclass overrides bloqueado with its own constructor default: Rectangulo, BloqueTexto and
 * Imagen start unlocked, and the other four start locked.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.ui.text.style.TextAlign

sealed class ElementoVisual {
    abstract val x: Float
    abstract val y: Float
    abstract val ancho: Float
    abstract val alto: Float
    open val bloqueado: Boolean = false

    /**
     * The border is off by default, with colorBordeHex null and grosorBordePt 0.
     */
    data class Rectangulo(
        override val x: Float, override val y: Float, override val ancho: Float, override val alto: Float,
        val colorHex: String,
        val radioEsquinaPt: Float = 0f,
        val colorBordeHex: String? = null,
        val grosorBordePt: Float = 0f,
        val opacidad: Float = 1f,
        val esPunteado: Boolean = false,
        override val bloqueado: Boolean = false
    ) : ElementoVisual()

    data class BloqueTexto(
        override val x: Float, override val y: Float, override val ancho: Float, override val alto: Float,
        val texto: String,
        val tamanioPt: Float,
        val colorHex: String,
        val esNegrita: Boolean = false,
        val alineacion: TextAlign = TextAlign.Left,
        val fuente: String = "Roboto",
        val rotacionDeg: Float = 0f,
        override val bloqueado: Boolean = false
    ) : ElementoVisual()

    /**
     * Width and height default to 12 by 14.9, so only x, y and colorHex must be given.
     */
    data class IconoLousm(
        override val x: Float, override val y: Float,
        override val ancho: Float = 12f, override val alto: Float = 14.9f,
        val colorHex: String,
        val opacidad: Float = 0.35f,
        override val bloqueado: Boolean = true
    ) : ElementoVisual()

    data class Elipse(
        override val x: Float, override val y: Float, override val ancho: Float, override val alto: Float,
        val colorHex: String, val opacidad: Float = 1f,
        override val bloqueado: Boolean = true
    ) : ElementoVisual()

    data class Imagen(
        override val x: Float, override val y: Float, override val ancho: Float, override val alto: Float,
        val base64: String,
        val rotacionDeg: Float = 0f,
        override val bloqueado: Boolean = false
    ) : ElementoVisual()

    /**
     * pathData is paired with a viewW by viewH box, 1000 by 1000 unless given, which is separate
     * from ancho and alto.
     */
    data class DoodleVector(
        override val x: Float, override val y: Float, override val ancho: Float, override val alto: Float,
        val pathData: String, val viewW: Int = 1000, val viewH: Int = 1000, val colorHex: String,
        val opacidad: Float = 0.25f, val rotacionDeg: Float = 0f,
        override val bloqueado: Boolean = true
    ) : ElementoVisual()

    /**
     * Position defaults to 0, 0, so only ancho and alto are required; both texts and the 0.65
     * opacity have defaults.
     */
    data class MarcaAguaLousm(
        override val x: Float = 0f, override val y: Float = 0f, override val ancho: Float, override val alto: Float,
        val textoPrincipal: String = "LOUSM",
        val textoSecundario: String = "VISTA PREVIA • PROHIBIDA SU IMPRESIÓN",
        val opacidad: Float = 0.65f,
        override val bloqueado: Boolean = true
    ) : ElementoVisual()
}
