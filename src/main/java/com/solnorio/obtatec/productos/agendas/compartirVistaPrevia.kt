/*
 * Hands a saved file path to the native share helper, limited to WhatsApp, with a fixed Spanish
 * preview message.
 */
package com.solnorio.obtatec.productos.agendas

import com.solnorio.obtatec.compartirArchivoNativo

internal fun compartirVistaPrevia(rutaAbsoluta: String) {
    compartirArchivoNativo(
        rutaAbsoluta = rutaAbsoluta,
        soloWhatsApp = true,
        texto = "📄 Hola, aquí tienes la *Vista Previa* de tu Agenda Docente.\n\n_Nota: Esta es una muestra protegida para revisión._"
    )
}
