/*
 * Publishes a loaded preview by writing the bitmap and its absolute path into two Compose states,
 * so their observers recompose together.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

internal fun actualizarBitmapPreviewLocal(
    bitmap: ImageBitmap,
    rutaAbsoluta: String,
    bitmapPreviewLocalDelegate: MutableState<ImageBitmap?>,
    rutaPreviewLocalDelegate: MutableState<String?>
) {
    bitmapPreviewLocalDelegate.value = bitmap
    rutaPreviewLocalDelegate.value = rutaAbsoluta
}
