/*
 * Loads a picked file into Compose state: loadSelectedImage reads its bytes, stores that one array
 * as both imagenOriginalRespaldo and imagenVistaPrevia, then sets fondoRemovidoExitosamente to
 * false. The three setters only assign values.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile

fun setImagenOriginalRespaldo(imagenOriginalRespaldo: MutableState<ByteArray?>, bytes: ByteArray) {
    imagenOriginalRespaldo.value = bytes
}


fun setImagenVistaPrevia(imagenVistaPrevia: MutableState<ByteArray?>, bytes: ByteArray) {
    imagenVistaPrevia.value = bytes
}

fun setFondoRemovidoExitosamente(fondoRemovidoExitosamente: MutableState<Boolean>, value: Boolean) {
    fondoRemovidoExitosamente.value = value
}

suspend fun loadSelectedImage(
    file: PlatformFile,
    imagenOriginalRespaldo: MutableState<ByteArray?>,
    imagenVistaPrevia: MutableState<ByteArray?>,
    fondoRemovidoExitosamente: MutableState<Boolean>
) {
    // All state writes come after this read, so if it throws, the earlier image and flag stay
    // unchanged.
    val bytes = file.readBytes()
    setImagenOriginalRespaldo(imagenOriginalRespaldo, bytes)
    // Both states get the same array reference, not a copy.
    setImagenVistaPrevia(imagenVistaPrevia, bytes)
    // Cleared on every load, whatever the flag held for the previous image.
    setFondoRemovidoExitosamente(fondoRemovidoExitosamente, false)
}
