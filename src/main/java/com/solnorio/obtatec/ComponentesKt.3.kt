package com.solnorio.obtatec

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import kotlin.math.cos
import kotlin.math.sin

// Construye un contorno cerrado y suave alrededor de "centro": cada variación escala el radio de
// un vértice y los vértices se unen con curvas cuadráticas entre sus puntos medios.
internal fun crearPathLavaBlob(centro: Offset, radioBase: Float, variaciones: FloatArray): Path {
    val path = Path()
    // An empty array fails at vertices[0], so at least one variation is required.
    val totalPuntos = variaciones.size
    val pasoAngulo = (2 * kotlin.math.PI / totalPuntos).toFloat()

    val vertices = variaciones.mapIndexed { i, v ->
        val r = radioBase * v
        val a = i * pasoAngulo
        Offset(centro.x + r * cos(a), centro.y + r * sin(a))
    }

    val primerPuntoMedioX = (vertices[0].x + vertices.last().x) / 2f
    val primerPuntoMedioY = (vertices[0].y + vertices.last().y) / 2f
    path.moveTo(primerPuntoMedioX, primerPuntoMedioY)

    for (i in 0 until totalPuntos) {
        val actual = vertices[i]
        // Wrapping to vertex 0 makes the last curve end exactly on the start point, so the outline
        // closes without a seam.
        val siguiente = vertices[(i + 1) % totalPuntos]
        val puntoMedioX = (actual.x + siguiente.x) / 2f
        val puntoMedioY = (actual.y + siguiente.y) / 2f
        // Each vertex is only a control point, so the curve bends toward it without passing
        // through it. This keeps the shape rounded.
        path.quadraticBezierTo(actual.x, actual.y, puntoMedioX, puntoMedioY)
    }
    path.close()
    return path
}

// Compara un enlace de usuario con un enlace de referencia. Si ambos contienen un identificador
// de Google Drive (archivo o carpeta) se comparan esos identificadores; si no, se compara la ruta
// base sin esquema, parámetros de consulta ni fragmentos.
fun sonEnlacesEquivalentes(linkUsuario: String, linkOriginal: String): Boolean {
    fun limpiarTextoUrl(valor: String): String {
        return valor
            .trim()
            .trim('"', '\'', '“', '”', '‘', '’', '(', ')', '[', ']', '{', '}', '<', '>')
            .replace(Regex("[),.;:!?]+$"), "")
            .ifBlank { valor.trim() }
    }

    fun normalizarRutaBase(url: String): String {
        val sinEspacios = url.trim()
        val sinFragmento = sinEspacios.substringBefore('#')
        val sinQuery = sinFragmento.substringBefore('?')
        val sinEsquema = sinQuery
            .replace("http://", "", ignoreCase = true)
            .replace("https://", "", ignoreCase = true)
            .removePrefix("www.")

        return sinEsquema
            .replace("{/}", "")
            .trimEnd('/')
            .lowercase()
    }

    val url1 = limpiarTextoUrl(linkUsuario)
    val url2 = limpiarTextoUrl(linkOriginal)

    if (url1.isBlank() || url2.isBlank()) return false
    if (url1.equals(url2, ignoreCase = true)) return true

    // A link of the form /d/ID/view and one with ?id=ID match when the IDs are equal. IDs shorter
    // than 20 characters are ignored.
    val regexIdGoogle = Regex("""(?:/d/|/folders/|[?&]id=)([a-zA-Z0-9_-]{20,})""")
    val id1 = regexIdGoogle.find(url1)?.groupValues?.get(1)
    val id2 = regexIdGoogle.find(url2)?.groupValues?.get(1)
    // When only one link has an ID, the paths are compared instead.
    if (id1 != null && id2 != null) return id1 == id2

    val base1 = normalizarRutaBase(url1)
    val base2 = normalizarRutaBase(url2)
    // This stops two links that normalize to an empty string from counting as equal.
    return base1.isNotBlank() && base1 == base2
}
