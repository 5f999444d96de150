/*
 * Reads a picked file's bytes and appends them to a Compose state list.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile

private suspend fun addPickedImageBytes(
    file: PlatformFile,
    imagenesBytes: MutableState<List<ByteArray>>,
) {
    val bytes = file.readBytes()
    // Assigning a new list lets Compose see the change.
    imagenesBytes.value = imagenesBytes.value + bytes
}
