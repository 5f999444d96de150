/*
 * Strips the background from the backed-up original photo, which must already be non-null.
 */
package com.solnorio.obtatec

suspend fun quitarFondoIA(imagenOriginalRespaldo: androidx.compose.runtime.MutableState<ByteArray?>): ByteArray? {
    val fotoOriginal = imagenOriginalRespaldo.value!!
    val imagenRecortada = quitarFondoImagenIA(fotoOriginal)
    return imagenRecortada
}
