/*
 * Gives a text body the same long-press and selection-tap behaviour as PointerTapHandler, and also
 * opens links. When no selection is active, a tap is mapped through the layout held in
 * textLayoutResult to a character offset. The first "URL" annotation of textoAnotado at that
 * offset is then opened with uriHandler. While textLayoutResult is null, taps outside selection
 * mode do nothing.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/**
 * textoAnotado has to be the same string that produced the layout in textLayoutResult; otherwise
 * the character offset lands on the wrong annotation or on none.
 */
internal class PointerTextTapHandler(
    private val haptic: HapticFeedback,
    private val onSelectionToggle: (MensajeCrm) -> Unit,
    private val mensaje: MensajeCrm,
    private val tapOffset: MutableState<Offset>,
    private val currentEstaSeleccionado: State<Boolean>,
    private val mostrarMenuReacciones: MutableState<Boolean>,
    private val currentHaySeleccion: State<Boolean>,
    private val textLayoutResult: MutableState<TextLayoutResult?>,
    private val textoAnotado: AnnotatedString,
    private val uriHandler: UriHandler
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { offset ->
                handleLongPress(
                    haptic,
                    onSelectionToggle,
                    mensaje,
                    tapOffset,
                    currentEstaSeleccionado,
                    mostrarMenuReacciones,
                    offset
                )
            },
            onTap = { offset ->
                handleTextTap(
                    onSelectionToggle,
                    mensaje,
                    currentHaySeleccion,
                    mostrarMenuReacciones,
                    textLayoutResult,
                    textoAnotado,
                    uriHandler,
                    offset
                )
            }
        )
    }

    private fun handleLongPress(
        haptic: HapticFeedback,
        onSelectionToggle: (MensajeCrm) -> Unit,
        mensaje: MensajeCrm,
        tapOffset: MutableState<Offset>,
        currentEstaSeleccionado: State<Boolean>,
        mostrarMenuReacciones: MutableState<Boolean>,
        offset: Offset
    ) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        tapOffset.value = offset
        // An already selected message is not toggled off by a long press; the menu still opens.
        if (!currentEstaSeleccionado.value) {
            onSelectionToggle(mensaje)
        }
        mostrarMenuReacciones.value = true
    }

    private fun handleTextTap(
        onSelectionToggle: (MensajeCrm) -> Unit,
        mensaje: MensajeCrm,
        currentHaySeleccion: State<Boolean>,
        mostrarMenuReacciones: MutableState<Boolean>,
        textLayoutResult: MutableState<TextLayoutResult?>,
        textoAnotado: AnnotatedString,
        uriHandler: UriHandler,
        offset: Offset
    ) {
        // Selection mode takes priority: while any message is selected, tapping a link toggles
        // selection instead of opening the link.
        if (currentHaySeleccion.value) {
            onSelectionToggle(mensaje)
            mostrarMenuReacciones.value = false
        } else {
            // The layout is read at tap time, so it reflects the latest layout stored. If none has
            // been stored yet, the tap is dropped.
            val layoutResult = textLayoutResult.value
            if (layoutResult != null) {
                // getOffsetForPosition returns the character nearest the tap point, so a tap past
                // the end of a line resolves to a nearby character.
                val position = layoutResult.getOffsetForPosition(offset)
                // The range [position, position] selects annotations that cover that character;
                // when several overlap, only the first is used.
                val annotation = textoAnotado.getStringAnnotations("URL", position, position).firstOrNull()
                
                if (annotation != null) {
                    // Any exception from openUri, such as a link no app can handle, is discarded,
                    // so the tap has no visible effect.
                    try { uriHandler.openUri(annotation.item) } catch (e: Exception) {}
                }
            }
        }
    }
}
