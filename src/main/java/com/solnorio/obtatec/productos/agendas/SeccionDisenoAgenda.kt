/*
 * Builds the hand-made design controls of the agenda: a carousel of cover backgrounds, option rows
 * for frame, doodle pattern, title font, sheet size and orientation, and a color picker. The
 * controls hold no design of their own. Each choice builds a new EstadoAgendaBase through
 * actualizarEstiloBase and passes it to onEstadoActualizado, and the caller's updated state drives
 * the next composition. The color picker maps each DestinoColorPersonalizado to one hex field of
 * the state. colorPersonalizado reads that field and conColorPersonalizado writes it. These two
 * and etiquetaDestinoColor are else-less whens over the enum, so a new destination must be added
 * to all three.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos

// Colores de la paleta del diseño a mano (los de la marca y los neutros de las plantillas).
private val paletaDisenoAgenda = listOf(
    "#12A19A", "#F8A72B", "#0F172A", "#1E88E5", "#E91E63", "#8E24AA",
    "#00A84C", "#C70A0A", "#1E293B", "#64748B", "#FFFFFF", "#000000"
)

// Diseño a mano de la agenda: fondo de portada, marco, patrón, fuente de títulos, colores y hoja.
// Cada elección devuelve una copia del estado por actualizarEstiloBase.
@Composable
fun SeccionDisenoAgenda(
    estado: EstadoAgendaBase,
    colorTexto: Color, colorTarjeta: Color, colorBorde: Color, colorTema: Color,
    pantonBlackCaps: FontFamily,
    onEstadoActualizado: (EstadoAgendaBase) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Fondos de portada: una miniatura por TipoFondoPortada
        TituloDiseno("FONDO DE PORTADA", colorTema, pantonBlackCaps)
        // The reference canvas for the cover thumbnails is recomputed only when the sheet size or
        // orientation changes.
        val lienzoRef = remember(estado.tamanoHoja, estado.orientacion) { obtenerDimensionLienzo(estado.tamanoHoja, estado.orientacion) }
        val subtituloMuestra = when (estado) {
            is EstadoAgendaBase.Primaria -> estado.nivelGrado
            is EstadoAgendaBase.Bachiller -> estado.nivelGrado
            is EstadoAgendaBase.Inicial -> estado.nivelGrado
        }
        // La portada propia está activa mientras no hay imagen ni dibujos de plantilla.
        val portadaPropia = estado.imagenFondoBase64.isNullOrBlank() && estado.draw1Path.isNullOrBlank()
        // PlantillaCarruselItem returns an item builder. The LazyRow calls it once per background
        // index, passing its item scope.
        val fondos = TipoFondoPortada.entries
        val tarjetaFondo = PlantillaCarruselItem(
            fondos, portadaPropia, estado, onEstadoActualizado,
            colorTema, colorTarjeta, colorBorde, colorTexto, pantonBlackCaps, lienzoRef, subtituloMuestra
        )
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(fondos.size) { index -> tarjetaFondo(this, index) }
        }

        // Each selector changes only the named style field through actualizarEstiloBase and hands
        // the copy up. The highlight follows whatever value the returned state holds.
        SelectorOpcionesDiseno("MARCO DE LAS HOJAS", TipoMarcoAgenda.entries, estado.tipoMarco, { it.titulo }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            onEstadoActualizado(estado.actualizarEstiloBase(tipoMarco = it))
        }
        SelectorOpcionesDiseno("PATRÓN DE DOODLES", TipoPatronDoodle.entries, estado.tipoPatron, { it.titulo }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            onEstadoActualizado(estado.actualizarEstiloBase(tipoPatron = it))
        }
        SelectorOpcionesDiseno("FUENTE DE TÍTULOS", FuenteTituloAgenda.entries, estado.fuenteTitulos, { it.titulo }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            onEstadoActualizado(estado.actualizarEstiloBase(fuenteTitulos = it))
        }
        SelectorOpcionesDiseno("TAMAÑO DE HOJA", TamanoHoja.entries, estado.tamanoHoja, { it.titulo }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            onEstadoActualizado(estado.actualizarEstiloBase(tamanoHoja = it))
        }
        SelectorOpcionesDiseno("ORIENTACIÓN", OrientacionHoja.entries, estado.orientacion, { it.titulo }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            onEstadoActualizado(estado.actualizarEstiloBase(orientacion = it))
        }

        // Colores: se elige el destino y luego el color de la paleta o su código hexadecimal.
        var destino by remember { mutableStateOf(DestinoColorPersonalizado.TEMA_PRIMARIO) }
        // The chosen destination is local UI state and is not stored in the agenda. It starts on
        // the primary theme color each time this section enters composition.
        SelectorOpcionesDiseno("COLORES", DestinoColorPersonalizado.entries, destino, { etiquetaDestinoColor(it) }, colorTexto, colorBorde, colorTema, pantonBlackCaps) {
            destino = it
        }
        val colorActual = estado.colorPersonalizado(destino)
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A swatch is marked as chosen when its code matches the destination's current color,
            // ignoring case.
            paletaDisenoAgenda.forEach { hex ->
                val elegido = hex.equals(colorActual, ignoreCase = true)
                // The six hex digits are parsed as a number, and an opaque alpha is ORed in. For
                // example, #12A19A becomes 0x12A19A, and then 0xFF12A19A.
                Box(
                    modifier = Modifier.size(26.dp).clip(CircleShape)
                        .background(Color(0xFF000000 or hex.removePrefix("#").toLong(16)))
                        .border(if (elegido) 2.5.dp else 1.dp, if (elegido) colorTema else colorBorde, CircleShape)
                        .clickable {
                            ReproductorSonidos.reproducirClick()
                            // A swatch click writes the palette code as is, already uppercase.
                            onEstadoActualizado(estado.conColorPersonalizado(destino, hex))
                        }
                )
            }
        }
        // El campo guarda lo escrito; solo un código completo llega al estado (los renderizadores leen #RRGGBB).
        var textoHex by remember(destino, colorActual) { mutableStateOf(colorActual) }
        // The text is remembered per destination and current color, so it resets whenever either
        // changes. Only a full #RRGGBB code, matched against the whole text, reaches the state,
        // and it is stored uppercased. Typing "#12a19a" stores "#12A19A", and the field then shows
        // that value. A partial code like "#12A1" stays only in the field.
        InputPremiumAgenda(
            label = "Color ${etiquetaDestinoColor(destino)} (#RRGGBB)",
            valor = textoHex,
            onValorCambiado = { texto ->
                textoHex = texto
                if (Regex("#[0-9A-Fa-f]{6}").matches(texto)) onEstadoActualizado(estado.conColorPersonalizado(destino, texto.uppercase()))
            },
            placeholder = "#12A19A",
            colorTema = colorTema, colorTexto = colorTexto, pantonBlackCaps = pantonBlackCaps
        )
    }
}

@Composable
private fun TituloDiseno(titulo: String, colorTema: Color, pantonBlackCaps: FontFamily) {
    Text(titulo, color = colorTema, fontSize = 10.sp, fontFamily = pantonBlackCaps, letterSpacing = 0.5.sp)
}

// Fila de opciones de un enum del diseño; la opción vigente va resaltada con el color del tema.
@Composable
private fun <T> SelectorOpcionesDiseno(
    titulo: String,
    opciones: List<T>,
    seleccionada: T,
    etiqueta: (T) -> String,
    colorTexto: Color, colorBorde: Color, colorTema: Color,
    pantonBlackCaps: FontFamily,
    onSeleccion: (T) -> Unit
) {
    // All options sit in one horizontally scrolling row below the title.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        TituloDiseno(titulo, colorTema, pantonBlackCaps)
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            opciones.forEach { opcion ->
                val sel = opcion == seleccionada
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (sel) colorTema.copy(0.15f) else Color.Transparent)
                        .border(1.dp, if (sel) colorTema else colorBorde, RoundedCornerShape(8.dp))
                        .clickable { ReproductorSonidos.reproducirClick(); onSeleccion(opcion) }
                        .padding(horizontal = 10.dp, vertical = 7.dp)
                ) {
                    // Labels are shown uppercased, whatever case etiqueta returns.
                    Text(etiqueta(opcion).uppercase(), color = if (sel) colorTema else colorTexto.copy(0.7f), fontSize = 9.sp, fontFamily = pantonBlackCaps)
                }
            }
        }
    }
}

/**
 * These are the display names for the color destinations, used in the selector and in the hex
 * field label.
 */
internal fun etiquetaDestinoColor(destino: DestinoColorPersonalizado): String = when (destino) {
    DestinoColorPersonalizado.TEMA_PRIMARIO -> "Tema principal"
    DestinoColorPersonalizado.TEMA_SECUNDARIO -> "Tema secundario"
    DestinoColorPersonalizado.TEMA_TERCIARIO -> "Tema terciario"
    DestinoColorPersonalizado.TEXTO_PRINCIPAL -> "Texto principal"
    DestinoColorPersonalizado.TEXTO_SECUNDARIO -> "Texto secundario"
    DestinoColorPersonalizado.TEXTO_PORTADA -> "Texto de portada"
    DestinoColorPersonalizado.DOODLE_PRIMARIO -> "Doodle 1"
    DestinoColorPersonalizado.DOODLE_SECUNDARIO -> "Doodle 2"
}

/**
 * This returns the state's current hex for the destination. The picker uses it to mark the chosen
 * swatch and to fill the hex field.
 */
internal fun EstadoAgendaBase.colorPersonalizado(destino: DestinoColorPersonalizado): String = when (destino) {
    DestinoColorPersonalizado.TEMA_PRIMARIO -> colorTemaHex
    DestinoColorPersonalizado.TEMA_SECUNDARIO -> colorSecundarioHex
    DestinoColorPersonalizado.TEMA_TERCIARIO -> colorTerciarioHex
    DestinoColorPersonalizado.TEXTO_PRINCIPAL -> colorTextoPrincipalHex
    DestinoColorPersonalizado.TEXTO_SECUNDARIO -> colorTextoSecundarioHex
    DestinoColorPersonalizado.TEXTO_PORTADA -> colorTextoPortadaHex
    DestinoColorPersonalizado.DOODLE_PRIMARIO -> colorDraw1Hex
    DestinoColorPersonalizado.DOODLE_SECUNDARIO -> colorDraw2Hex
}

/**
 * Each destination rewrites exactly one style field through actualizarEstiloBase and leaves the
 * other fields untouched.
 */
internal fun EstadoAgendaBase.conColorPersonalizado(destino: DestinoColorPersonalizado, hex: String): EstadoAgendaBase = when (destino) {
    DestinoColorPersonalizado.TEMA_PRIMARIO -> actualizarEstiloBase(colorTemaHex = hex)
    DestinoColorPersonalizado.TEMA_SECUNDARIO -> actualizarEstiloBase(colorSecundarioHex = hex)
    DestinoColorPersonalizado.TEMA_TERCIARIO -> actualizarEstiloBase(colorTerciarioHex = hex)
    DestinoColorPersonalizado.TEXTO_PRINCIPAL -> actualizarEstiloBase(colorTextoPrincipalHex = hex)
    DestinoColorPersonalizado.TEXTO_SECUNDARIO -> actualizarEstiloBase(colorTextoSecundarioHex = hex)
    DestinoColorPersonalizado.TEXTO_PORTADA -> actualizarEstiloBase(colorTextoPortadaHex = hex)
    DestinoColorPersonalizado.DOODLE_PRIMARIO -> actualizarEstiloBase(colorDraw1Hex = hex)
    DestinoColorPersonalizado.DOODLE_SECUNDARIO -> actualizarEstiloBase(colorDraw2Hex = hex)
}
