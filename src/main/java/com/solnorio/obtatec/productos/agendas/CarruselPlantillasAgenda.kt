/*
 * Shows the cloud design templates held in CacheCarruselPlantillas as a horizontal row of cards
 * built by AgendaDocentePrimariaCarruselItem. Each card can apply its style to the agenda state
 * passed in.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Carrusel de plantillas de diseño en la nube, en el orden de su campo order; cada tarjeta aplica
// su estilo al estado de la agenda.
@Composable
fun CarruselPlantillasAgenda(
    estado: EstadoAgendaBase,
    colorTema: Color,
    colorTarjeta: Color,
    colorBorde: Color,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    onEstadoActualizado: (EstadoAgendaBase) -> Unit
) {
    val items = CacheCarruselPlantillas.listaSimple.sortedWith(PlantillaOrderComparator<ItemPlantillaSimple>())
    // With nothing listed and no load running, the whole block is hidden. While loading, the
    // header and a spinner show even if the list is still empty.
    if (items.isEmpty() && !CacheCarruselPlantillas.cargandoLista) return

    // The canvas size is recomputed only when the sheet size or orientation changes.
    val lienzoRef = remember(estado.tamanoHoja, estado.orientacion) { obtenerDimensionLienzo(estado.tamanoHoja, estado.orientacion) }
    // Every EstadoAgendaBase subtype has a nivelGrado, which serves as the sample subtitle; the
    // when must cover each subtype.
    val subtituloMuestra = when (estado) {
        is EstadoAgendaBase.Primaria -> estado.nivelGrado
        is EstadoAgendaBase.Bachiller -> estado.nivelGrado
        is EstadoAgendaBase.Inicial -> estado.nivelGrado
    }
    // The card factory passes in a change function, which is applied to the current estado before
    // the result goes to onEstadoActualizado.
    val tarjeta = AgendaDocentePrimariaCarruselItem(
        items, false, estado,
        { cambio -> onEstadoActualizado(estado.cambio()) },
        colorTema, colorTarjeta, colorBorde, colorTexto, pantonBlackCaps, lienzoRef, subtituloMuestra
    )

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("PLANTILLAS DE DISEÑO", color = colorTema, fontSize = 10.sp, fontFamily = pantonBlackCaps, letterSpacing = 0.5.sp)
        if (CacheCarruselPlantillas.cargandoLista) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), color = colorTema, strokeWidth = 2.dp)
        }
        LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cards are keyed by template id, so ids must be unique; each item calls the same
            // factory with its scope and index.
            items(items.size, key = { items[it].id }) { index -> tarjeta(this, index) }
        }
    }
}
