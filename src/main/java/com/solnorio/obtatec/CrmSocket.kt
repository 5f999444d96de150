/*
 * Manages one Socket.IO connection to a CRM backend. conectar removes any earlier socket, builds a
 * new one and registers listeners that pass the first argument of each server event to a callback
 * as a string. It then connects, and on connect it emits "autenticar" with uid and email. The emit
 * methods use whichever socket conectar last created.
 */
package com.solnorio.obtatec

import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

class CrmSocket(val url: String) {
    /**
     * Null until conectar runs, and while null every emit is skipped.
     */
    private var socket: Socket? = null

    fun conectar(
        uid: String,
        email: String,
        onConectado: () -> Unit,
        onEstado: (String) -> Unit,
        onQr: (String) -> Unit,
        onNuevoMensaje: (String) -> Unit,
        onPairingCode: (String) -> Unit,
        onPairingError: (String) -> Unit
    ) {
        // Clears the previous socket's connection and listeners so repeated calls do not stack
        // handlers.
        desconectar()
        val opts = IO.Options().apply {
            reconnection = true
            // forceNew gives each call its own manager instead of reusing one cached for the same
            // url.
            forceNew = true
        }
        socket = IO.socket(url, opts)

        // Runs on every connect, including automatic reconnects, so authentication is resent each
        // time.
        socket?.on(Socket.EVENT_CONNECT) {
            onConectado()
            val authData = JSONObject().apply {
                put("uid", uid)
                put("email", email)
            }
            socket?.emit("autenticar", authData)
        }

        // Events that arrive without arguments are ignored.
        socket?.on("estado-conexion") { args -> args.getOrNull(0)?.let { onEstado(it.toString()) } }
        socket?.on("qr-update") { args -> args.getOrNull(0)?.let { onQr(it.toString()) } }
        socket?.on("nuevo-mensaje") { args -> if (args.isNotEmpty()) onNuevoMensaje(args[0].toString()) }
        
        // ESCUCHAR EL CÓDIGO DESDE EL BACKEND
        socket?.on("pairing-code") { args -> if (args.isNotEmpty()) onPairingCode(args[0].toString()) }
        socket?.on("pairing-code-error") { args -> if (args.isNotEmpty()) onPairingError(args[0].toString()) }

        socket?.connect()
    }

    fun desconectar() {
        socket?.disconnect()
        // off() with no arguments drops every listener registered on this socket.
        socket?.off()
    }

    fun emitirPresencia(numero: String, estado: String, email: String) {
        val data = JSONObject().apply {
            put("numero", numero)
            put("estado", estado)
            put("email", email)
        }
        socket?.emit("crm-presencia", data)
    }

    // EMITIR EVENTO PARA SOLICITAR CÓDIGO
    fun solicitarCodigoVinculacion(email: String, telefono: String) {
        try {
            val data = JSONObject().apply {
                put("email", email)
                put("phone", telefono)
            }
            socket?.emit("request-pairing-code", data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
