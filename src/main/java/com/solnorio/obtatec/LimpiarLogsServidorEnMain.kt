/*
 * Clears the server logs remotely, then empties the local list on Main; if the remote call throws,
 * the list is kept.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun limpiarLogsServidorEnMain(
    logsServidor: androidx.compose.runtime.MutableState<List<LogServidorLousm>>
) {
    LousmFirebase.limpiarLogsServidor()
    withContext(Dispatchers.Main) {
        vaciarLogsServidor(logsServidor)
    }
}
