/*
 * Draws the sequences section of a lazy list item: a header, a search bar with a button for a new
 * sequence, and then either an empty-result message or a horizontal row of template columns. The
 * search text lives in the caller's MutableState. Typing goes through actualizarBuscador, while
 * the clear icon resets the state directly. The list arrives already filtered and is only split
 * into groups of three here. Card events are turned into the caller's callbacks: an edited
 * template is swapped into the cloud list, and a delete falls back to the template's own id.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Quickreply
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.estiloPantonLight
import com.solnorio.obtatec.estiloTarjeta
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/*
 * Elemento de la lista izquierda: encabezado "SECUENCIAS", campo de búsqueda con
 * botón para limpiarlo y botón para crear una secuencia nueva, seguido de la fila
 * horizontal de plantillas agrupadas de tres en tres.
 */
@Composable
internal fun LazyItemScope.SeccionSecuencias(
    plantillasFiltradas: List<PlantillaCrm>,
    colorTexto: Color,
    colorDesdeHex: (String) -> Color,
    plantillasEnNube: List<PlantillaCrm>,
    onOpenSecuenciaBuilder: (PlantillaCrm?) -> Unit,
    colorBorde: Color,
    pantonBlackCaps: FontFamily,
    scope: CoroutineScope,
    emailUsuario: String,
    ktorClient: HttpClient,
    onUpdatePlantillas: (List<PlantillaCrm>) -> Unit,
    jsonParser: Json,
    onRequestDeletePlantilla: (String, PlantillaCrm) -> Unit,
    dorado: Color,
    buscadorPlantillasGestor: MutableState<String>
) {
    // The 16dp horizontal padding on this column matches the start and end content padding of the
    // LazyRow below, so the header, search bar and cards share one left edge.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Default.Quickreply,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = dorado
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "SECUENCIAS",
                color = colorTexto,
                fontSize = 12.sp,
                fontFamily = pantonBlackCaps
            )
        }
        // This 12dp gap separates the header row from the search bar.
        Spacer(Modifier.height(12.dp))

        // Barra de búsqueda
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the search field all the width left after the fixed 48dp add button
            // and the 12dp spacing between them.
            Row(
                modifier = Modifier.weight(1f).estiloTarjeta(50.dp, colorResalte = dorado)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = dorado
                )
                Spacer(Modifier.width(10.dp))
                // The field shows the shared state's value. Under BasicTextField's contract,
                // BuscadorSecuenciasContenido must place the inner field it receives, or the typed
                // text would not appear.
                BasicTextField(
                    value = buscadorPlantillasGestor.value,
                    onValueChange = { actualizarBuscador(buscadorPlantillasGestor, it) },
                    modifier = Modifier.weight(1f),
                    textStyle = estiloPantonLight.copy(
                        color = colorTexto,
                        fontSize = 14.sp
                    ),
                    cursorBrush = SolidColor(dorado),
                    decorationBox = { inner ->
                        BuscadorSecuenciasContenido(colorTexto, buscadorPlantillasGestor, inner)
                    }
                )
                // The clear icon shows only while there is text. Clicking it writes "" straight
                // into the state rather than going through actualizarBuscador, and the icon
                // disappears on the next recomposition.
                if (buscadorPlantillasGestor.value.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp).clickable { buscadorPlantillasGestor.value = "" },
                        tint = dorado.copy(alpha = 0.8f)
                    )
                }
            }

            Box(
                modifier = Modifier.size(48.dp).estiloTarjeta(14.dp, colorResalte = dorado)
                    .clickable {
                        // Any exception from the click sound is swallowed, so a sound failure
                        // never stops the builder from opening.
                        try { ReproductorSonidos.reproducirClick() } catch (_: Exception) {}
                        // Passing null instead of a template is how the builder is asked for a
                        // new, empty sequence.
                        onOpenSecuenciaBuilder(null)
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.Add, null, modifier = Modifier.size(26.dp), tint = dorado)
            }
        }
    }
    // This 16dp gap sits between the search bar and whichever comes next, the message or the card
    // row.
    Spacer(Modifier.height(16.dp))

    // An empty filtered list replaces the whole card row with a dimmed message. This happens
    // whether there are no templates at all or none match the search.
    if (plantillasFiltradas.isEmpty()) {
        Text(
            "No se encontraron plantillas.",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = colorTexto.copy(alpha = 0.4f),
            fontSize = 12.sp
        )
    } else {
        // chunked(3) splits the list into groups of at most three; for example, 7 templates give
        // groups of 3, 3 and 1, so 3 columns. remember is keyed on the list and compares it with
        // equals, so the groups are rebuilt only when the list's contents change.
        val chunkedPlantillas = remember(plantillasFiltradas) { plantillasFiltradas.chunked(3) }
        // The row has one item per group, with indices 0 to size − 1. The update lambda rebuilds
        // the cloud list, replacing the entry whose id equals the edited template's id and keeping
        // every other entry unchanged. The delete lambda uses the template's own id when the given
        // id is null.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Una columna de tarjetas por cada grupo de tres, con la primera plantilla como clave
            items(chunkedPlantillas.size, key = { idPlantillaColumna(chunkedPlantillas, it) }) { colIndex ->
                ColumnaListasIzquierda(
                    chunkedPlantillas, plantillasEnNube, onOpenSecuenciaBuilder,
                    colorBorde, colorDesdeHex, colorTexto, pantonBlackCaps,
                    scope, emailUsuario, ktorClient,
                    { tpl -> onUpdatePlantillas(plantillasEnNube.map { if (it.id == tpl.id) tpl else it }) },
                    jsonParser, { id, tpl -> onRequestDeletePlantilla(id ?: tpl.id, tpl) }, colIndex
                )
            }
        }
    }

    // This 24dp spacer closes the section, leaving space before the next list item.
    Spacer(Modifier.height(24.dp))
}
