/*
 * Handles taps and long presses on a message bubble for selection mode. A long press always gives
 * haptic feedback, stores the press position in tapOffset and selects the message if it is not yet
 * selected. It then opens the reactions menu. A plain tap acts only while currentHaySeleccion is
 * true: it toggles this message and closes the menu. Outside selection mode, taps are ignored.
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

internal class PointerTapHandler(
    private val haptic: HapticFeedback,
    private val onSelectionToggle: (MensajeCrm) -> Unit,
    private val mensaje: MensajeCrm,
    private val tapOffset: MutableState<Offset>,
    private val currentEstaSeleccionado: State<Boolean>,
    private val mostrarMenuReacciones: MutableState<Boolean>,
    private val currentHaySeleccion: State<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onLongPress = { offset ->
                handleLongPress(haptic, onSelectionToggle, mensaje, tapOffset, currentEstaSeleccionado, mostrarMenuReacciones, offset)
            },
            onTap = { offset ->
                handleTap(onSelectionToggle, mensaje, currentHaySeleccion, mostrarMenuReacciones, offset)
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
        it: Offset
    ) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The press position is stored before the menu flag is set, so it is already in place when
        // mostrarMenuReacciones becomes true.
        tapOffset.value = it
        // A long press never deselects: an already selected message stays selected and only
        // reopens the menu.
        if (!currentEstaSeleccionado.value) {
            onSelectionToggle(mensaje)
        }
        mostrarMenuReacciones.value = true
    }

    private fun handleTap(
        onSelectionToggle: (MensajeCrm) -> Unit,
        mensaje: MensajeCrm,
        currentHaySeleccion: State<Boolean>,
        mostrarMenuReacciones: MutableState<Boolean>,
        it: Offset
    ) {
        // The offset parameter is unused, and outside selection mode a tap changes nothing.
        if (currentHaySeleccion.value) {
            onSelectionToggle(mensaje)
            mostrarMenuReacciones.value = false
        }
    }
}
