/*
 * Holds a serializable snapshot of server health, sessions, reconnect queue, active sequences and
 * recent events, mostly as preformatted display strings.
 */
package com.solnorio.obtatec

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, falling back to
 * "OFFLINE", zero counts, empty lists and "--" strings; each count is its own field, not derived
 * from its list.
 */
@Serializable
data class SystemStatusResponse(
    val status: String = "OFFLINE",
    val cpu: String = "0%",
    val ram: String = "0 MB",
    val heapUsed: String = "0 MB",
    val externalRam: String = "0 MB",
    val eventLoopLag: String = "0 ms",
    val pendingKeysCount: Int = 0,
    val vpsRamUsage: String = "--",
    val uptime: String = "--",
    val activeSessionsCount: Int = 0,
    val activeSessions: List<String> = emptyList(),
    val reconnectingCount: Int = 0,
    val reconnectingQueue: List<String> = emptyList(),
    val activeSequencesCount: Int = 0,
    val activeSequences: List<SecuenciaActivaDetalle> = emptyList(),
    val connectedSockets: Int = 0,
    val recentEvents: List<EventoTrazaServidor> = emptyList()
)
