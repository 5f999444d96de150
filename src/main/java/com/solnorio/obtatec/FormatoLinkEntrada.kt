/*
 * Formats one linked entry as a bold name line above its URL, so ("Guía", "u") becomes
 * "*Guía*\nu".
 */
package com.solnorio.obtatec

object FormatoLinkEntrada : (Map.Entry<String, String>) -> CharSequence {
    override fun invoke(entry: Map.Entry<String, String>): CharSequence {
        val nombre = entry.key
        val link = entry.value
        return "*$nombre*\n$link"
    }
}
