/*
 * Clears the toast message after a 3500 ms coroutine delay.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

suspend fun limpiarMensajeToast(mensajeToastCompra: MutableState<String>) { kotlinx.coroutines.delay(3500); mensajeToastCompra.value = "" }
