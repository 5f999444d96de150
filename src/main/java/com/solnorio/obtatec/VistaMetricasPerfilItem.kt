/*
 * Draws one ranked row for a material metric inside a lazy list item. The class is built with the
 * current page's items, the offset of that page, colors, a font and two shared MutableState
 * holders, and invoking it with an index draws that item's row. The row reads filtroOrdenActivo on
 * every call to switch between category mode and the normal mode. It passes metricaAEliminar,
 * together with the row's metric, to ConfirmarEliminarMetrica for the delete icon's click.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * indiceInicio must equal the number of items shown before this page, or the printed ranks shift.
 */
class VistaMetricasPerfilItem(
    private val items: List<MetricaMaterial>,
    private val indiceInicio: Int,
    private val dorado: Color,
    private val colorTarjeta: Color,
    private val colorBorde: Color,
    private val filtroOrdenActivo: MutableState<String>,
    private val colorTexto: Color,
    private val pantonBlackCaps: FontFamily,
    private val metricaAEliminar: MutableState<MetricaMaterial?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, indice: Int) {
        val metrica = items[indice]
        val indiceEnPagina = indice
        // Position in the full ranking, counting the items of earlier pages
        val puestoReal = indiceInicio + indiceEnPagina + 1
        // With indiceInicio 0 and indice 0 the rank is 1, so only the first row of the first page
        // gets the gold styling. With indiceInicio 20 and indice 0 the rank is 21.
        val esElPrimero = puestoReal == 1

        // This is an exact string match, so any other text, even with a different accent or case,
        // falls back to the normal mode.
        val esFiltroCategoria = filtroOrdenActivo.value == "Por Categoría"

        // The clip comes before the background so the fill keeps the rounded corners. The border
        // uses the same 14dp shape.
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(if (esElPrimero) dorado.copy(alpha = 0.08f) else colorTarjeta)
                .border(
                    width = if (esElPrimero) 1.5.dp else 0.5.dp,
                    color = if (esElPrimero) dorado else colorBorde,
                    shape = RoundedCornerShape(14.dp)
                ).padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed 38dp width keeps the colored bar in line across rows whether the rank
            // reads "#1" or "#100".
            Text(
                text = "#${puestoReal}",
                color = if (esElPrimero) dorado else colorTexto.copy(alpha = 0.6f),
                fontSize = 16.sp,
                fontFamily = pantonBlackCaps,
                modifier = Modifier.width(38.dp)
            )

            // The bar uses the metric's colorCard, which is also the color of the total count on
            // the right.
            Box(
                modifier = Modifier.width(5.dp).height(32.dp).clip(RoundedCornerShape(100.dp)).background(metrica.colorCard)
            )

            Spacer(Modifier.width(12.dp))

            // weight(1f) lets this column take all remaining width, which pushes the count column
            // to the row's end.
            Column(
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) pushes the delete icon to the right edge, and maxLines 1 keeps
                    // long titles to a single line.
                    Text(
                        text = metrica.titulo.uppercase(),
                        fontSize = 13.sp,
                        fontFamily = pantonBlackCaps,
                        color = colorTexto,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )

                    // The delete icon appears only outside category mode.
                    if (!esFiltroCategoria) {
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Borrar historial",
                            tint = colorTexto.copy(alpha = 0.3f),
                            modifier = Modifier.size(16.dp).clickable(onClick = ConfirmarEliminarMetrica(metrica, metricaAEliminar))
                        )
                    }
                }

                Text(
                    text = if (esFiltroCategoria) {
                        metrica.categoria

                    } else {
                        "${metrica.categoria} • $${metrica.precio}"
                    },
                    fontSize = 11.sp,
                    style = estiloPantonLight,
                    color = colorTexto.copy(alpha = 0.5f)
                )
            }

            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.Top) {
                Text(
                    text = metrica.cantidadTotal.toString(),
                    fontSize = 18.sp,
                    fontFamily = pantonBlackCaps,
                    color = metrica.colorCard
                )
                Text(
                    text = if (esFiltroCategoria) "envíos tot." else if (esElPrimero) "🏆 TOP" else "envíos",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (esElPrimero) dorado else colorTexto.copy(alpha = 0.4f)
                )
            }
        }
    }
}
