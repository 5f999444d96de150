/*
 * Draws the reminders group for a lazy list item: a header, a search field with an add button
 * beside it, and then either a message for no results or a horizontal row of reminder cards. The
 * search text lives in the shared buscadorRecordatoriosGestor state, and the field's typing and
 * its clear icon both write through actualizarBuscador. The list is shown as
 * recordatoriosFiltrados arrives and is never filtered here. permisoRecordatorios controls the add
 * button's colour, icon and whether it accepts taps.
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
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

/**
 * The LazyItemScope receiver means this is called from inside a lazy list item, and the cards are
 * handed on to recordatoriosLazyRow.
 */
@Composable
internal fun LazyItemScope.contenidoListasIzquierdaItem(recordatoriosFiltrados: List<RecordatorioCrm>, colorTexto: Color, permisoRecordatorios: Boolean, colorDesdeHex: (String)-> Color, onOpenRecordatorioBuilder: (RecordatorioCrm?)-> Unit, pantonBlackCaps: FontFamily, onRequestDeleteRecordatorio: (String, RecordatorioCrm)-> Unit, morado: Color, buscadorRecordatoriosGestor: MutableState<String>) {
    // ✅ GRUPO RECORDATORIOS
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Timer, null, Modifier.size(16.dp), tint = morado)
            Spacer(Modifier.width(8.dp)); Text("RECORDATORIOS", color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps)
        }
        Spacer(Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
// ✅ BUSCADOR EN LA IZQUIERDA
            Row(modifier = Modifier.weight(1f).estiloTarjeta(50.dp, colorResalte = morado).padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Search, null, Modifier.size(20.dp), tint = morado)
                Spacer(Modifier.width(10.dp))

                // The field reads the state and writes through actualizarBuscador, so
                // its text lives in buscadorRecordatoriosGestor.
                val buscador = buscadorRecordatoriosGestor.value

                // decorationBox shows the placeholder only while the local snapshot buscador is
                // empty, and it calls inner() in both cases so the typed text still renders.
                BasicTextField(
                    value = buscador,
                    onValueChange = { actualizarBuscador(buscadorRecordatoriosGestor, it) },
                    modifier = Modifier.weight(1f),
                    textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp),
                    cursorBrush = SolidColor(morado),
                    decorationBox = { inner -> if (buscador.isEmpty()) Text("Buscar recordatorio...", color = colorTexto.copy(alpha = 0.6f), fontSize = 14.sp, style = estiloPantonLight); inner() }
                )

                // The clear icon appears only while the state holds text, and it clears by writing
                // an empty string through actualizarBuscador, the same path that typing uses.
                if (buscadorRecordatoriosGestor.value.isNotEmpty()) {
                    Icon(Icons.Default.Close, null, Modifier.size(20.dp).clickable { actualizarBuscador(buscadorRecordatoriosGestor, "") }, tint = morado.copy(alpha = 0.8f))
                }
            }
// ✅ BOTÓN A LA DERECHA
            val bgRec = if (permisoRecordatorios) morado else Color.Gray
            // With permisoRecordatorios false, clickable is disabled and taps do nothing. Any
            // exception from the click sound is caught and dropped so that
            // onOpenRecordatorioBuilder still runs, and it is passed null rather than an existing
            // RecordatorioCrm.
            Box(modifier = Modifier.size(48.dp).estiloTarjeta(14.dp, colorResalte = bgRec).clickable(enabled = permisoRecordatorios) { try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}; onOpenRecordatorioBuilder(null) }, contentAlignment = Alignment.Center) {
                // Without permission, the icon switches from Add to Lock and its tint drops to
                // colorTexto at 0.4 alpha, which matches the Gray outline from bgRec.
                Icon(if (permisoRecordatorios) Icons.Default.Add else Icons.Default.Lock, null, Modifier.size(26.dp), tint = if (permisoRecordatorios) morado else colorTexto.copy(alpha = 0.4f))
            }
        }
    }
    Spacer(Modifier.height(16.dp))
    // An empty list shows a dimmed message instead of the LazyRow. The 24dp spacer after the
    // if/else follows either branch, so the group's bottom spacing is the same in both cases.
    if (recordatoriosFiltrados.isEmpty()) { Text("No se encontraron recordatorios.", modifier = Modifier.padding(horizontal = 16.dp), color = colorTexto.copy(alpha = 0.4f), fontSize = 12.sp) } else {
        // The row's contentPadding adds 8dp on top and 18dp at the bottom around the cards, on top
        // of the 16dp spacer above it.
        LazyRow(modifier = Modifier.fillMaxWidth(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 18.dp, top = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Passes this LazyRow's scope so recordatoriosLazyRow adds its cards as items of this
            // row.
            recordatoriosLazyRow(recordatoriosFiltrados, permisoRecordatorios, onOpenRecordatorioBuilder, colorDesdeHex, onRequestDeleteRecordatorio, colorTexto, pantonBlackCaps, this)
        }
    }; Spacer(Modifier.height(24.dp))
}
