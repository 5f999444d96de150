/*
 * Stores a picked cover's bytes and extension in two shared Compose states; run writes the bytes
 * first, then the extension, replacing earlier values.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal class PantallaMaterialesPaqueteCoverSaver(private val bytes: ByteArray, private val ext: String, private val nuevaPortadaBytesPaquete: MutableState<ByteArray?>, private val nuevaPortadaExtPaquete: MutableState<String>) { fun run() { nuevaPortadaBytesPaquete.value = bytes; nuevaPortadaExtPaquete.value = ext } }
