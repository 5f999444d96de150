/*
 * Loads an existing package into the shared editor form state and opens the package modal, after
 * playing a click sound. It is a no-argument function type, so an instance can be passed straight
 * in as a callback. Each invoke copies title, price, type, category, both content texts and linked
 * materials into the form fields.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

class PaqueteEditarAccion(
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
    private val mostrarModalAltaPaquete: MutableState<Boolean>
) : () -> Unit {
    private fun editar() {        ReproductorSonidos.reproducirClick()
            paqueteEnEdicion.value = paquete
            nuevoPaqueteNombre.value = paquete.title
            // Whole prices are shown without decimals
            nuevoPaquetePrecio.value = if (paquete.precio % 1.0 == 0.0) paquete.precio.toInt().toString() else paquete.precio.toString()
            nuevoPaqueteTipo.value = paquete.tipo
            nuevoPaqueteCategoria.value = paquete.category
            nuevoPaqueteContenido.value = paquete.content
            nuevoPaqueteContenidoCompartir.value = paquete.contentCompartir
            // Each (title, link) pair becomes a MaterialItem with the title in its first two
            // fields, 0.0, the link, empty values for the rest and true last.
            cursosEtiquetados.value = paquete.linksVinculados.map { (titulo, link) -> MaterialItem(titulo, titulo, 0.0, link, "", "", emptyList(), "", true) }
            // Cover bytes and material search are cleared, and the modal is shown only after every
            // field is filled.
            nuevaPortadaBytesPaquete.value = null
            busquedaMaterial.value = ""
            mostrarModalAltaPaquete.value = true
        
    }

    override fun invoke() {
        editar()
    }
}
