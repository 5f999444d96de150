/*
 * Fetches server logs, passing 25 to the fetch, then on the Main dispatcher stores the list and
 * clears the loading flag together.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refrescarLogs(
    logsServidor: MutableState<List<LogServidorLousm>>,
    cargandoLogs: MutableState<Boolean>
) {
    val lista = LousmFirebase.obtenerLogsServidor(25)
    withContext(Dispatchers.Main) {
        logsServidor.value = lista
        cargandoLogs.value = false
    }
}
