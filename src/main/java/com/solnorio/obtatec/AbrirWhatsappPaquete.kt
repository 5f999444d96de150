/*
 * Builds a prefilled WhatsApp chat link for buying a pack and opens it. Because the class is a
 * no-argument function, an instance can be passed directly as a click callback.
 */
package com.solnorio.obtatec

import androidx.compose.ui.platform.UriHandler
import io.ktor.http.encodeURLParameter

internal class AbrirWhatsappPaquete(
    private val tieneDescuento: Boolean,
    private val nivelUsuarioInt: Long,
    private val pack: PackEmprendedorLousm,
    private val precioFinal: Int,
    private val perfilUsuario: PerfilUsuario,
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() {
        val textoUpgrade =
            if (tieneDescuento) " (Aplicando descuento por Upgrade desde Nivel $nivelUsuarioInt)"
            else ""
        // The doubled dollar sign writes a literal $ before the price, so 50 shows as *$50*. The
        // asterisks make that text bold in WhatsApp.
        val mensaje =
            "¡Hola! Estoy interesado en adquirir el paquete *${pack.titulo.uppercase()}* (Nivel ${pack.nivel}) por un valor de *$${precioFinal}*$textoUpgrade para mi cuenta (${perfilUsuario.email})."
        val url = "https://api.whatsapp.com/send?phone=15550100000&text=${mensaje.encodeURLParameter()}"
        try {
            uriHandler.openUri(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
