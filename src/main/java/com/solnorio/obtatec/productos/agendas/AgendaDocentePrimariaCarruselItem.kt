/*
 * Draws one card of a carousel of agenda templates; the object holds the shared list, state and
 * colors and is invoked once per index from a lazy list. Each call looks up the item's id in
 * CacheCarruselPlantillas. Until a definition is found, the card shows a spinner and the id as its
 * label. Once found, it draws a cover thumbnail and selects the template on tap through
 * AccionSeleccionarPlantilla, which hands a state transform to onActualizarEstilo.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Elemento del carrusel de plantillas: muestra la miniatura de la portada y el nombre de la plantilla;
 * al pulsarlo aplica la plantilla mediante onActualizarEstilo.
 */
class AgendaDocentePrimariaCarruselItem(
    private val items: List<ItemPlantillaSimple>,
    private val esPortadaPersonalizableActiva: Boolean,
    private val estado: EstadoAgendaBase,
    private val onActualizarEstilo: (EstadoAgendaBase.() -> EstadoAgendaBase) -> Unit,
    private val colorTema: Color,
    private val colorTarjeta: Color,
    private val colorBorde: Color,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily,
    private val lienzoRef: DimensionLienzo,
    private val subtituloMuestra: String
) {
    /**
     * The index must lie within items, otherwise the list lookup throws.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null result means this template is not in the cache yet, which drives the spinner, the
        // disabled click and the id-based label below.
        val plantillaDef = CacheCarruselPlantillas.plantillasCargadas[item.id]

        // Highlighting needs the personalizable cover to be off and three fields to match the
        // template config: background image, draw1Path, and the theme color against
        // colorPrimarioHex. For example, if only the theme color is changed afterwards, the card
        // is no longer highlighted.
        val seleccionado = !esPortadaPersonalizableActiva && plantillaDef != null &&
                estado.imagenFondoBase64 == plantillaDef.config.imagenFondoBase64 &&
                estado.draw1Path == plantillaDef.config.draw1Path &&
                estado.colorTemaHex == plantillaDef.config.colorPrimarioHex

        // Keyed on estado too, so a new action holding the latest state is built after every state
        // change instead of keeping an old snapshot.
        val accionSeleccionarPlantilla = remember(plantillaDef, onActualizarEstilo, estado) {
            AccionSeleccionarPlantilla(plantillaDef, onActualizarEstilo, estado)
        }

        Column(
            modifier = Modifier
                .width(84.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (seleccionado) colorTema.copy(alpha = 0.12f) else colorTarjeta)
                .border(if (seleccionado) 2.dp else 1.dp, if (seleccionado) colorTema else colorBorde, RoundedCornerShape(10.dp))
                .clickable(enabled = plantillaDef != null, onClick = { accionSeleccionarPlantilla() })
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Fixed width-to-height ratio. The 84 dp card minus 6 dp padding on each side leaves
            // 72 dp, so the thumbnail is about 99.6 dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(0.72289156626f)
                    .clip(RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                if (plantillaDef != null) {
                    // The cover is rebuilt only when plantillaDef, tituloDocumento, nombreDocente,
                    // institucion or anioEscolar change.
                    val paginaPortadaMiniatura = remember(plantillaDef, estado.tituloDocumento, estado.nombreDocente, estado.institucion, estado.anioEscolar) {
                        AgendasManager.construirPortada(lienzoRef, plantillaDef.config, estado.tituloDocumento, subtituloMuestra, estado.nombreDocente, estado.institucion, estado.anioEscolar)
                    }
                    // The preview's page click also selects the template, so tapping the thumbnail
                    // acts like tapping the card, while onClickVisor does nothing.
                    PrevisualizadorLienzoCanonico(
                        paginas = listOf(paginaPortadaMiniatura),
                        lienzo = lienzoRef,
                        colorFondo = colorTexto,
                        onClickVisor = {},
                        onClickCarruselPaginas = { accionSeleccionarPlantilla() },
                        indiceSeleccionado = 0
                    )
                } else {
                    // Stays until the cache holds a definition for this id.
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = colorTema, strokeWidth = 2.dp)
                }
            }
            Spacer(Modifier.height(5.dp))
            // Before loading, the label falls back to the id with underscores turned into spaces
            // and upper-cased, so mi_plantilla becomes MI PLANTILLA, cut to one ellipsized line.
            Text(
                text = plantillaDef?.nombre ?: item.id.replace("_", " ").uppercase(),
                color = if (seleccionado) colorTema else colorTexto,
                fontSize = 7.5.sp,
                fontFamily = pantonBlackCaps,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
