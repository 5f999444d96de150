/*
 * Reads a picked file's bytes, tags the file as mp4 or jpg by its name, and stores both through
 * the cover saver on the main dispatcher.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import io.github.vinceglb.filekit.core.PlatformFile

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * For example, clip.MOV gives mp4, while photo.png or a file with no name gives jpg; cancellation
 * propagates, and other errors are printed and leave both states unchanged.
 */
internal class PantallaMaterialesPaqueteMediaPicker(private val file: PlatformFile, private val nuevaPortadaBytesPaquete: MutableState<ByteArray?>, private val nuevaPortadaExtPaquete: MutableState<String>) { suspend fun run() { try { val bytes = file.readBytes(); val name = file.name ?: "media.jpg"; val isVideo = name.endsWith(".mp4", ignoreCase = true) || name.endsWith(".mov", ignoreCase = true); val ext = if (isVideo) "mp4" else "jpg"; withContext(Dispatchers.Main) { PantallaMaterialesPaqueteCoverSaver(bytes, ext, nuevaPortadaBytesPaquete, nuevaPortadaExtPaquete).run() } } catch (e: CancellationException) { throw e } catch (e: Exception) { e.printStackTrace() } } }
