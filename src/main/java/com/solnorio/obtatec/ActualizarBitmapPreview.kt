/*
 * Stores the given bitmap in the preview state, replacing any previous image.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

suspend fun actualizarBitmapPreview(bitmap:ImageBitmap, bitmapPreview: MutableState<ImageBitmap?>){
    bitmapPreview.value = bitmap
}
