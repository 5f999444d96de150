/*
 * Turns a horizontal drag on a chat message into a swipe-to-reply gesture. Each drag delta is
 * added to the caller-owned swipeOffset state. When the drag ends, an offset past swipeThreshold
 * fires haptic feedback and then onSwipeToReply with the message. The offset returns to zero when
 * the drag ends or is cancelled.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PointerSwipeHandler(
    private val swipeThreshold: Float,
    private val haptic: HapticFeedback,
    private val onSwipeToReply: (MensajeCrm) -> Unit,
    private val mensaje: MensajeCrm,
    private val swipeOffset: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Cancelling resets the offset without checking the threshold, so an interrupted drag
        // never replies.
        detectHorizontalDragGestures(
            onHorizontalDrag = { change, dragAmount ->
                handleHorizontalDrag(swipeOffset, change, dragAmount)
            },
            onDragEnd = {
                handleSwipeEnd(swipeThreshold, haptic, onSwipeToReply, mensaje, swipeOffset)
            },
            onDragCancel = { swipeOffset.value = 0f }
        )
    }

    private fun handleHorizontalDrag(
        swipeOffset: MutableState<Float>,
        change: PointerInputChange,
        dragAmount: Float
    ) {
        // A delta is applied only if the running offset stays above zero, so the offset never goes
        // below zero. At offset 10, a delta of -15 is ignored, while a delta of -5 brings it to 5.
        if (swipeOffset.value + dragAmount > 0) {
            swipeOffset.value += dragAmount
            // The event is consumed only when the offset actually moved.
            change.consume()
        }
    }

    private fun handleSwipeEnd(
        swipeThreshold: Float,
        haptic: HapticFeedback,
        onSwipeToReply: (MensajeCrm) -> Unit,
        mensaje: MensajeCrm,
        swipeOffset: MutableState<Float>
    ) {
        // The comparison is strict, so an offset exactly equal to swipeThreshold does not reply.
        if (swipeOffset.value > swipeThreshold) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onSwipeToReply(mensaje)
        }
        // The reset runs whether or not the reply fired, so the next gesture starts from zero.
        swipeOffset.value = 0f
    }
}
