/*
 * Reads the whole picked file into memory and publishes its bytes through the given state.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import io.github.vinceglb.filekit.core.PlatformFile

internal suspend fun cargarBytesPortada(
    file: PlatformFile,
    nuevaPortadaBytes: MutableState<ByteArray?>,
) {
    val bytes = file.readBytes()
    nuevaPortadaBytes.value = bytes
}
