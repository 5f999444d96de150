/*
 * Plays a click, then shares a local document through the native share call with a message that
 * names the file.
 */
package com.solnorio.obtatec.productos

import com.solnorio.obtatec.ArchivoCreacionLocal
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.compartirArchivoNativo

internal class CompartirDocumento(
    private val archivo: ArchivoCreacionLocal
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        compartirArchivoNativo(
            archivo.rutaAbsoluta,
            true,
            "Te comparto el documento: ${archivo.nombre}"
        )
    }
}
