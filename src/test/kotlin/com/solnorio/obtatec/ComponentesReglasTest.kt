/*
 * Covers pure helpers that need no server: the bundled UI sounds, comparing Drive and ordinary
 * links, parsing icon markers in benefit text, highlighting in warning text, and choosing a price
 * multiplier from a phone prefix.
 */
package com.solnorio.obtatec

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import java.io.BufferedInputStream
import javax.sound.sampled.AudioSystem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ComponentesReglasTest {

    @Test
    fun losSonidosDeReproductorSonidosSonTonosCortosDistintos() {
        // Como ReproductorSonidos: desde la raíz del classpath; sin el archivo solo sonaría el pitido
        val duraciones = listOf("click.wav", "swoosh.wav", "pop.wav", "noti.wav").map { nombre ->
            AudioSystem.getAudioInputStream(BufferedInputStream(javaClass.classLoader.getResourceAsStream(nombre)!!)).use { it.frameLength / it.format.frameRate }
        }
        assertTrue(duraciones.all { it < 0.5f }, duraciones.toString())
        // Four distinct durations means no two of the four files have the same length.
        assertEquals(4, duraciones.toSet().size)
    }

    @Test
    fun enlacesDeDriveSeComparanPorIdentificador() {
        val id = "1AbCdEfGhIjKlMnOpQrStUvWxYz012345"
        // Typographic quotes and a trailing period are stripped, and the file/d form and the
        // open?id= form match when their file id is the same.
        assertTrue(sonEnlacesEquivalentes("“https://drive.google.com/file/d/$id/view?usp=sharing”.", "https://drive.google.com/open?id=$id"))
        assertFalse(sonEnlacesEquivalentes("https://drive.google.com/file/d/$id/view", "https://drive.google.com/file/d/${id.reversed()}/view"))
        // Scheme, www, letter case, a trailing slash, the query and the fragment are all ignored,
        // but a different path still differs. A blank input never matches anything.
        assertTrue(sonEnlacesEquivalentes("http://www.cursos.example/Modulo-1/?utm_source=wa#inicio", "https://cursos.example/modulo-1"))
        assertFalse(sonEnlacesEquivalentes("https://cursos.example/modulo-1", "https://cursos.example/modulo-2"))
        assertFalse(sonEnlacesEquivalentes("   ", "https://cursos.example/modulo-1"))
    }

    @Test
    fun beneficioConMarcaDeIconoSeparaIconoYTexto() {
        // Outer spaces are trimmed. A $icon_d_ marker selects a Material default icon by name, and
        // $icon_ic_ selects a drawable, so exactly one of the two icon fields is set.
        val material = parsearBeneficio("  \$icon_d_Check Soporte 24h ")
        assertEquals("Soporte 24h", material.texto)
        assertEquals(Icons.Default.Check, material.iconoVector)
        assertNull(material.iconoDrawable)

        val drawable = parsearBeneficio("\$icon_ic_WhatsApp Grupo VIP")
        assertEquals("Grupo VIP", drawable.texto)
        assertNotNull(drawable.iconoDrawable)
        assertNull(drawable.iconoVector)

        // Una marca que no está al inicio no se interpreta.
        val plano = parsearBeneficio("Acceso \$icon_d_Check total")
        assertEquals("Acceso \$icon_d_Check total", plano.texto)
        assertNull(plano.iconoVector)
    }

    @Test
    fun advertenciaResaltaMarcadoresDeListaYNegritas() {
        val resalte = Color.Cyan
        val negra = FontFamily.Monospace
        val texto = formatearTextoAdvertencia(
            original = "Lee esto:\n1. Paso **uno** listo\n- dos 3. no",
            colorBase = Color.White,
            colorResalte = resalte,
            estiloLight = SpanStyle(),
            fontBlack = negra
        )
        // The ** pairs disappear from the text, while the list markers stay in it.
        assertEquals("Lee esto:\n1. Paso uno listo\n- dos 3. no", texto.text)
        // Highlighted ranges are found by the highlight color, and bold ranges by the given font
        // family without that color.
        val resaltados = texto.spanStyles.filter { it.item.color == resalte }.map { texto.text.substring(it.start, it.end) }
        // Solo los marcadores al inicio de línea: el "3." del medio queda como texto normal.
        assertEquals(listOf("1. ", "- "), resaltados)
        val negritas = texto.spanStyles.filter { it.item.fontFamily == negra && it.item.color != resalte }.map { texto.text.substring(it.start, it.end) }
        assertEquals(listOf("uno"), negritas)
    }

    @Test
    fun multiplicadorRegionalUsaElPrefijoMasLargo() {
        // Both numbers start with +1 but give 1.0 and 1.7, so a longer matching prefix overrides a
        // shorter one. +34 gives 2.0, and a number without + falls back to 1.0.
        assertEquals(1.0, obtenerMultiplicadorRegional("+18685551234"))
        assertEquals(1.7, obtenerMultiplicadorRegional("+13055551234"))
        assertEquals(2.0, obtenerMultiplicadorRegional("+34600111222"))
        assertEquals(1.0, obtenerMultiplicadorRegional("04121234567"))
    }
}
