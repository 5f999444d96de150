/*
 * Builds one HTML string for an email body from a message and three sets of attachments. Every
 * piece of text, including link targets, goes through the private escaper before it is wrapped in
 * tags, and newlines become <br> only after escaping so those tags survive.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem

/**
 * "&" is replaced first so the entities added by the later replacements are not escaped again: "<"
 * ends as "&lt;", not "&amp;lt;".
 */
private fun escaparHtml(texto: String): String =
    texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/**
 * Arma el cuerpo HTML del correo: el mensaje (cada salto de línea pasa a <br>) y, debajo, un
 * bloque de enlaces por cada material, paquete y archivo de Drive adjunto. Un grupo vacío no se
 * muestra.
 */
fun construirPlantillaCorreoHtml(
    mensaje: String,
    materiales: Set<MaterialItem>,
    paquetes: Set<PaqueteItem>,
    archivosDrive: Set<DriveItem>
): String {
    val sb = StringBuilder()
    sb.append("<div style=\"font-family:Arial,sans-serif;font-size:14px;color:#222222;\">")
    // Example: "a<b\nc" is escaped to "a&lt;b\nc" and then becomes "a&lt;b<br>c".
    sb.append("<p>").append(escaparHtml(mensaje).replace("\n", "<br>")).append("</p>")

    if (materiales.isNotEmpty()) {
        sb.append("<h3 style=\"color:#12A19A;\">Materiales</h3><ul>")
        materiales.forEach { m ->
            sb.append("<li><a href=\"").append(escaparHtml(m.link)).append("\">")
                .append(escaparHtml(m.title)).append("</a></li>")
        }
        sb.append("</ul>")
    }

    if (paquetes.isNotEmpty()) {
        sb.append("<h3 style=\"color:#8E24AA;\">Paquetes</h3>")
        paquetes.forEach { p ->
            sb.append("<p><b>").append(escaparHtml(p.title)).append("</b><br>")
                .append(escaparHtml(p.content).replace("\n", "<br>")).append("</p><ul>")
            // Each linked entry is destructured as (nombre, link). A package with no links still
            // writes an empty <ul></ul> under its title.
            p.linksVinculados.forEach { (nombre, link) ->
                sb.append("<li><a href=\"").append(escaparHtml(link)).append("\">")
                    .append(escaparHtml(nombre)).append("</a></li>")
            }
            sb.append("</ul>")
        }
    }

    if (archivosDrive.isNotEmpty()) {
        sb.append("<h3 style=\"color:#F8A72B;\">Archivos</h3><ul>")
        archivosDrive.forEach { d ->
            sb.append("<li><a href=\"").append(escaparHtml(d.webViewLink)).append("\">")
                .append(escaparHtml(d.name)).append("</a></li>")
        }
        sb.append("</ul>")
    }

    sb.append("</div>")
    return sb.toString()
}
