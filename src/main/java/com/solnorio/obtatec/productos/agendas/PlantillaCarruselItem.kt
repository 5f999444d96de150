/*
 * Renders one thumbnail card in a carousel of cover backgrounds for an agenda, as the item content
 * of a lazy list. PlantillaCarruselItem is called with an item index, looks up that background
 * type, builds a thumbnail design config from the current state's colours and title font, and
 * draws a sample cover through AgendasManager.construirPortada and PrevisualizadorLienzoCanonico.
 * A click on the card and a click on the preview's page carousel both reach the same remembered
 * AccionSeleccionarFondo. That action passes the captured state, the background type and its
 * default text colour to accionSeleccionarFondoCarrusel.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Implements the composable (LazyItemScope, Int) -> Unit type, so an instance can be handed
 * straight to a lazy list as item content. Every colour, font, canvas and the state are fixed at
 * construction, so a changed estado shows up only through a new instance.
 */
internal class PlantillaCarruselItem(
    private val items: List<TipoFondoPortada>,
    private val esPortadaPersonalizableActiva: Boolean,
    private val estado: EstadoAgendaBase,
    private val onActualizarEstilo: (EstadoAgendaBase) -> Unit,
    private val colorTema: Color,
    private val colorTarjeta: Color,
    private val colorBorde: Color,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily,
    private val lienzoRef: DimensionLienzo,
    private val subtituloMuestra: String,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the caller must declare exactly items.size entries.
        val tipoFondo = items[index]
        // When the personalizable cover is inactive, no card is highlighted, even if this type
        // matches the state's background.
        val seleccionado = esPortadaPersonalizableActiva && estado.tipoFondoPortada == tipoFondo
        // The CIRCULOS_BURBUJAS background gets the dark "#1E293B" text colour and every other
        // type gets "#FFFFFF". This value is used in the preview and again when the background is
        // applied.
        val colorTextoPortadaDefault = if (tipoFondo == TipoFondoPortada.CIRCULOS_BURBUJAS) "#1E293B" else "#FFFFFF"
        // The keys are the state fields read in the block. colorTextoPortadaDefault follows from
        // tipoFondo, so keying on tipoFondo covers it. Other estado fields do not rebuild the
        // config.
        val cfgMiniatura = remember(tipoFondo, estado.colorTemaHex, estado.colorSecundarioHex, estado.colorTerciarioHex, estado.fuenteTitulos) {
            ConfigDisenoAgenda(
                colorPrimarioHex = estado.colorTemaHex,
                colorSecundarioHex = estado.colorSecundarioHex,
                colorTerciarioHex = estado.colorTerciarioHex,
                colorTextoPortadaHex = colorTextoPortadaDefault,
                tipoFondoPortada = tipoFondo,
                fuenteTitulos = estado.fuenteTitulos,
            )
        }
        // Keyed on the whole estado, so a new state instance produces a new action, and with it
        // new click wrappers. A click therefore never applies a stale state.
        val accionSeleccionarFondo =
            remember(onActualizarEstilo, estado, colorTextoPortadaDefault, tipoFondo) {
                AccionSeleccionarFondo(
                    onActualizarEstilo = onActualizarEstilo,
                    estado = estado,
                    colorTextoPortadaDefault = colorTextoPortadaDefault,
                    tipoFondo = tipoFondo,
                )
            }
        // Remembered on the action, so clickable receives the same lambda object until the action
        // itself changes.
        val seleccionarFondoClick = remember(accionSeleccionarFondo) { SeleccionarFondoClick(accionSeleccionarFondo) }
        // Selected cards get a 12% alpha theme tint and a 2dp theme-coloured border. Unselected
        // cards get the card colour and a 1dp border in colorBorde.
        Column(
            modifier = Modifier
                .width(84.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (seleccionado) colorTema.copy(alpha = 0.12f) else colorTarjeta)
                .border(if (seleccionado) 2.dp else 1.dp, if (seleccionado) colorTema else colorBorde, RoundedCornerShape(10.dp))
                .clickable(onClick = seleccionarFondoClick)
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.72289157f)
                    .clip(RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The sample cover is rebuilt only when the config or the canvas changes. It uses
                // a fixed title and school year, the given subtitle, and an empty teacher and
                // institution.
                val paginaPortada = remember(cfgMiniatura, lienzoRef) {
                    AgendasManager.construirPortada(
                        lienzo = lienzoRef,
                        cfg = cfgMiniatura,
                        titulo = "AGENDA DOCENTE",
                        subtituloNivel = subtituloMuestra,
                        docente = "",
                        institucion = "",
                        anioEscolar = "2026-2027",
                    )
                }
                // Shows a single page at index 0. The viewer click does nothing, while the
                // page-carousel click selects this background, so a tap on the preview acts like a
                // tap on the card.
                PrevisualizadorLienzoCanonico(
                    paginas = listOf(paginaPortada),
                    lienzo = lienzoRef,
                    indiceSeleccionado = 0,
                    colorFondo = colorTexto,
                    onClickVisor = {},
                    onClickCarruselPaginas = remember(accionSeleccionarFondo) { AccionPrevisualizarFondo(accionSeleccionarFondo) },
                )
                // A 15dp circular badge with a white rim, drawn over the preview's top-left
                // corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(3.dp)
                        .size(15.dp)
                        .clip(CircleShape)
                        .background(colorTema)
                        .border(0.7.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "P",
                        color = Color.White,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = pantonBlackCaps,
                    )
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
            // The background's title is uppercased and held to one line with an ellipsis. It takes
            // the theme colour when selected.
            Text(
                text = tipoFondo.titulo.uppercase(),
                color = if (seleccionado) colorTema else colorTexto,
                fontSize = 7.5.sp,
                fontFamily = pantonBlackCaps,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Holds values captured when it was remembered, so each invocation applies this card's background
 * to that captured state.
 */
private class AccionSeleccionarFondo(
    private val onActualizarEstilo: (EstadoAgendaBase) -> Unit,
    private val estado: EstadoAgendaBase,
    private val colorTextoPortadaDefault: String,
    private val tipoFondo: TipoFondoPortada,
) : (() -> Unit) {

    override fun invoke() {
        // Works on the estado captured when this action was remembered, not on cfgMiniatura: the
        // chosen background is applied with its default text colour (accionSeleccionarFondoCarrusel).
        accionSeleccionarFondoCarrusel(onActualizarEstilo, estado, colorTextoPortadaDefault, tipoFondo)()
    }
}

/**
 * Wraps the shared action as the card's click handler.
 */
private class SeleccionarFondoClick(
    private val accionSeleccionarFondo: AccionSeleccionarFondo,
) : (() -> Unit) {

    override fun invoke() {
        accionSeleccionarFondo()
    }
}

// La miniatura no navega entre páginas: la acción de cambio de página se ignora.
private class LambdaSinEfecto : (Int) -> Unit {

    override fun invoke(indice: Int) = Unit

    companion object {
        val INSTANCIA = LambdaSinEfecto()
    }
}

/**
 * Wraps the same action for the preview's page-carousel click, so both entry points have the same
 * effect.
 */
private class AccionPrevisualizarFondo(
    private val accionSeleccionarFondo: AccionSeleccionarFondo,
) : (() -> Unit) {

    override fun invoke() {
        accionSeleccionarFondo()
    }
}
