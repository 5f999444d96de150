package com.solnorio.obtatec

/**
 * Extrae la URL de un texto, conservando sus parámetros
 * Ejemplo: "Texto basura https://www.noticias.example/gr/09/le-jurnat4df815b5.html?psist=10 🔥"
 * Resultado exacto: "https://www.noticias.example/gr/09/le-jurnat4df815b5.html?psist=10"
 */
private fun limpiarTextoUrl(texto: String): String {
    var textoLimpio = texto.trim()
    if (textoLimpio.contains("http://") || textoLimpio.contains("https://")) {
        val posicionInicio = if (textoLimpio.contains("https://")) {
            textoLimpio.indexOf("https://")
        } else {
            textoLimpio.indexOf("http://")
        }

        textoLimpio = textoLimpio.substring(posicionInicio).trim()
        // Cuts at the first whitespace, dropping trailing text such as emojis.
        textoLimpio = textoLimpio.split(Regex("\\s+")).firstOrNull() ?: textoLimpio
    }
    // Solo cortamos en los extremos caracteres extraños como asteriscos o comillas, pero dejamos los "?" intactos
    return textoLimpio.trim('"', '\'', '<', '>', '*', '_', '~', '`')
}

/**
 * Normaliza la ruta base de una URL para ignorar parámetros cambiantes al final
 * Ejemplo: "https://www.diario.example/deportes/futbol/articulo01234.html?utm_source=facebook"
 * Resultado: "diario.example/deportes/futbol/articulo01234.html"
 */
private fun normalizarRutaBase(url: String): String {
    return url.substringBefore("?") // Elimina "?id=...", "?v=..."
        .substringBefore("#")       // Elimina "#anclas"
        .removePrefix("https://")
        .removePrefix("http://")
        .removePrefix("www.")
        .trimEnd('/')
        .lowercase()
}
