/*
 * Plays a click sound, then opens the local document at its absolute path, as a no-argument
 * callback.
 */
package com.solnorio.obtatec.productos

import com.solnorio.obtatec.ArchivoCreacionLocal
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.abrirDocumentoNativo

internal class AbrirDocumento(
    private val archivo: ArchivoCreacionLocal
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        abrirDocumentoNativo(archivo.rutaAbsoluta)
    }
}
