/*
 * Click handler that plays a click sound and stores the image list without the entry at index. An
 * index outside the list removes nothing.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal class QuitarImagen(
    private val imagenesBytes: MutableState<List<ByteArray>>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        guardarImagenes(
            imagenesBytes,
            leerImagenes(imagenesBytes).filterIndexed { i, _ -> i != index })
    }
}
