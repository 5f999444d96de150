/*
 * Replaces the observed log list with an empty one, so Compose readers of this state see no logs.
 */
package com.solnorio.obtatec

// ─── FUNCIÓN GLOBAL: VaciarLogsServidor ───
suspend fun vaciarLogsServidor(logsServidor: androidx.compose.runtime.MutableState<List<LogServidorLousm>>) {
    logsServidor.value = emptyList()
}
