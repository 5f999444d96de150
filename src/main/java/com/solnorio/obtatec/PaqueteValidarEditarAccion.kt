/*
 * Puts the package edit action behind validarPermisosMóduloPaquetes. On invoke it builds a
 * PaqueteEditarAccion from the same package and form state, then passes it to that check together
 * with the coroutine scope and the expiry state. It adds no logic beyond forwarding these
 * references. So the constructor must get the same state holders the editor is meant to fill.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class PaqueteValidarEditarAccion(
    private val paquete: PaqueteItem,
    private val paqueteEnEdicion: MutableState<PaqueteItem?>,
    private val nuevoPaqueteNombre: MutableState<String>,
    private val nuevoPaquetePrecio: MutableState<String>,
    private val nuevoPaqueteTipo: MutableState<List<String>>,
    private val nuevoPaqueteCategoria: MutableState<String>,
    private val nuevoPaqueteContenido: MutableState<String>,
    private val nuevoPaqueteContenidoCompartir: MutableState<String>,
    private val cursosEtiquetados: MutableState<List<MaterialItem>>,
    private val nuevaPortadaBytesPaquete: MutableState<ByteArray?>,
    private val busquedaMaterial: MutableState<String>,
    private val mostrarModalAltaPaquete: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isPackerExpired: MutableState<String>,
    private val mostrarModalExpirado: MutableState<Boolean>
) : () -> Unit {
    // Opens the package editor only after the package module permission check
    private fun validar() {
        // A new PaqueteEditarAccion is built on each call, holding the state objects passed here.
        // Whether and when it runs is left to validarPermisosMóduloPaquetes.
        validarPermisosMóduloPaquetes(scope, isPackerExpired, mostrarModalExpirado, PaqueteEditarAccion(paquete, paqueteEnEdicion, nuevoPaqueteNombre, nuevoPaquetePrecio, nuevoPaqueteTipo, nuevoPaqueteCategoria, nuevoPaqueteContenido, nuevoPaqueteContenidoCompartir, cursosEtiquetados, nuevaPortadaBytesPaquete, busquedaMaterial, mostrarModalAltaPaquete))
    }

    override fun invoke() {
        validar()
    }
}
