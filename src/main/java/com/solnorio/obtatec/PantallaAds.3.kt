/*
 * Builds the rows and search-field decoration for a screen that lists advertising accounts, and
 * wraps that screen's state behind read and write helpers. The caller owns every piece of state as
 * a `MutableState` and passes it in, so a write through any `escribir…` helper makes composables
 * that read the same state recompose. Typed search text flows through `onTextoBuscadorChange` into
 * `textoBuscador`, which `campoTextoBuscador` reads to decide whether to show the placeholder.
 * Tapping a row in `cuentasLazyItems` stores that account as the selection. Choosing a sort option
 * updates the in-memory order, saves it in `Settings` and closes the organize modal, in that
 * order.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings

/**
 * Text-change callback for the search field: it replaces the whole query with the new text as
 * given, with no trimming or case change.
 */
private fun onTextoBuscadorChange(
    textoBuscador: MutableState<String>,
    texto: String
) {
    escribirTextoBuscador(textoBuscador, texto)
}

// Decoration of the search field: placeholder while the text is empty, then the field itself.
@Composable
private fun campoTextoBuscador(
    colorTexto: Color,
    textoBuscador: MutableState<String>,
    innerTextField: @Composable () -> Unit
) {
    // The placeholder shows only while the query is exactly empty, so a single space already hides
    // it.
    if (leerTextoBuscador(textoBuscador).isEmpty()) {
        Text(
            text = "Buscar cuenta o ID...",
            color = colorTexto.copy(alpha = 0.4f),
            fontSize = 14.sp,
            style = estiloPantonLight
        )
    }
    // This runs whether or not the placeholder was drawn, because the decoration must always emit
    // the real field or there is nothing to type into.
    innerTextField()
}

/**
 * Takes the `LazyListScope` as a parameter rather than as a receiver, so it is called from inside
 * a lazy list's content lambda. It adds one row per account in `cuentasFiltradas`, in the list's
 * order, and any filtering or sorting must happen beforehand.
 */
private fun cuentasLazyItems(
    cuentasFiltradas: List<CuentaPublicitaria>,
    cuentaSeleccionada: MutableState<CuentaPublicitaria?>,
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    turquesa: Color,
    lazyColumn: LazyListScope
) {
    // No key is given, so each row's identity follows its position in the list.
    lazyColumn.items(cuentasFiltradas) { cuenta ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .clickable { escribirCuentaSeleccionada(cuentaSeleccionada, cuenta) }
                .border(1.dp, Color(0xFFEEEEEE), shape = androidx.compose.ui.graphics.RectangleShape)
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            // Matching is exact and case-sensitive. Any string not listed here falls to `else` and
            // is shown as verified. For example, `"PAUSED"` would not match `"paused"`.
            when (cuenta.estadoPago) {
                "PENDING_BILLING_INFO" -> {
                    // No color is set here, unlike most titles, so it comes from
                    // `estiloPantonBold` or from the surrounding default.
                    Text(
                        text = "Configura tu cuenta para empezar la publicidad",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "ID Logistics: ${cuenta.id}",
                        color = colorTexto,
                        fontSize = 12.sp,
                        style = estiloPantonLight
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // This line has no click handler of its own, so tapping it just selects the
                    // row like any other part of it.
                    Text(
                        text = "IMPORTAR DATOS AHORA",
                        fontWeight = FontWeight.Bold,
                        fontSize = 12.sp,
                        color = Color.Blue,
                        style = estiloPantonBold
                    )
                }

                "paused" -> {
                    // A null `categoria` is shown as `"N/A"`, and the same fallback is used in
                    // every branch that prints the category.
                    Text(
                        text = "Categoría: ${cuenta.categoria ?: "N/A"}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: EN REVISIÓN ⌛",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Color(0xFFFBC02D),
                        fontFamily = pantonBlackCaps
                    )
                }

                "cosmo" -> {
                    // Shows `proname` when it is non-null and otherwise falls back to the account
                    // `id`.
                    Text(
                        text = "ID Logistics: ${cuenta.proname ?: cuenta.id}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: CREATIVOS INCOMPLETOS ⚠️",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Color.Red,
                        fontFamily = pantonBlackCaps
                    )
                }

                "saldo_agotado" -> {
                    Text(
                        text = "ID Logistics: ${cuenta.id}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: SALDO AGOTADO ⚠️",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Color.Red,
                        fontFamily = pantonBlackCaps
                    )
                }

                "dormant" -> {
                    // This branch and `"noname"` share the same title styling (16sp ExtraBold) and
                    // differ only in the status text.
                    Text(
                        text = "Categoría: ${cuenta.categoria ?: "N/A"}",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: INACTIVA ⚠️",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Color(0xFFD32F2F),
                        fontFamily = pantonBlackCaps
                    )
                }

                "noname" -> {
                    Text(
                        text = "Categoría: ${cuenta.categoria ?: "N/A"}",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: INCOMPLETO ⚠️",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Color(0xFFD32F2F),
                        fontFamily = pantonBlackCaps
                    )
                }

                "background" -> {
                    // This is the only branch besides the pending one that shows both category and
                    // ID, so its row is three lines tall.
                    Text(
                        text = "Categoría: ${cuenta.categoria ?: "N/A"}",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "ID Logistics: ${cuenta.id}",
                        color = colorTexto,
                        fontSize = 12.sp,
                        style = estiloPantonLight
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = "ESTADO: ARCHIVADA ✅",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = turquesa,
                        fontFamily = pantonBlackCaps
                    )
                }

                else -> {
                    // This is the default for every unlisted status, drawn with the same title
                    // style as `"dormant"`.
                    Text(
                        text = "Categoría: ${cuenta.categoria ?: "N/A"}",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp,
                        color = colorTexto,
                        style = estiloPantonBold
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // It uses 11sp, one size smaller than the other status lines.
                    Text(
                        text = "ESTADO: VERIFICADA ✅",
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 11.sp,
                        color = turquesa,
                        fontFamily = pantonBlackCaps
                    )
                }
            }
        }
    }
}

/**
 * Handles picking a sort option. The steps are: play a click sound, set the order state, save it,
 * then close the modal.
 */
private fun seleccionarOrden(
    opcion: String,
    settings: Settings,
    ordenFiltro: MutableState<String>,
    mostrarModalOrganizar: MutableState<Boolean>
) {
    // Any exception from the sound player is swallowed, so a failed sound never stops the order
    // change below.
    try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
    escribirOrdenFiltro(ordenFiltro, opcion)
    // Saves the choice under the key `"filtro_orden_ads"`, so any later read of that key returns
    // the last option picked.
    settings.putString("filtro_orden_ads", opcion)
    // The modal is closed last, after both the in-memory state and the stored value hold the new
    // option.
    escribirMostrarModalOrganizar(mostrarModalOrganizar, false)
}

/**
 * Performs the same four steps as `seleccionarOrden`, with the same key and state.
 */
private fun seleccionarOrdenAnidado(
    opcion: String,
    settings: Settings,
    ordenFiltro: MutableState<String>,
    mostrarModalOrganizar: MutableState<Boolean>
) {
    try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
    escribirOrdenFiltro(ordenFiltro, opcion)
    settings.putString("filtro_orden_ads", opcion)
    escribirMostrarModalOrganizar(mostrarModalOrganizar, false)
}

/**
 * Returns the current selection, or null when no account is selected.
 */
private fun leerCuentaSeleccionada(cuentaSeleccionada: MutableState<CuentaPublicitaria?>): CuentaPublicitaria? {
    return cuentaSeleccionada.value
}

/**
 * Unlike the other helpers here this one is public, so code outside this file can set the
 * selection. Passing null clears it.
 */
fun escribirCuentaSeleccionada(
    cuentaSeleccionada: MutableState<CuentaPublicitaria?>,
    publicitaria: CuentaPublicitaria?
) {
    cuentaSeleccionada.value = publicitaria
}

/**
 * Reads the flag through `.value`, so a composable calling this during composition recomposes when
 * the flag changes.
 */
private fun leerCreandoPublicidad(creandoPublicidad: MutableState<Boolean>): Boolean {
    return creandoPublicidad.value
}

private fun escribirCreandoPublicidad(
    creandoPublicidad: MutableState<Boolean>,
    value: Boolean
) {
    creandoPublicidad.value = value
}

/**
 * Returns the current sort option, the same string the sort handlers write and save.
 */
private fun leerOrdenFiltro(ordenFiltro: MutableState<String>): String {
    return ordenFiltro.value
}

private fun escribirOrdenFiltro(
    ordenFiltro: MutableState<String>,
    value: String
) {
    ordenFiltro.value = value
}

/**
 * Returns the full account list held in state, before any search filtering.
 */
private fun leerCuentasPublicitarias(cuentasPublicitarias: MutableState<List<CuentaPublicitaria>>): List<CuentaPublicitaria> {
    return cuentasPublicitarias.value
}

/**
 * Replaces the whole list at once. Items are not merged or appended.
 */
private fun escribirCuentasPublicitarias(
    cuentasPublicitarias: MutableState<List<CuentaPublicitaria>>,
    list: List<CuentaPublicitaria>
) {
    cuentasPublicitarias.value = list
}

private fun leerEstaCargando(estaCargando: MutableState<Boolean>): Boolean {
    return estaCargando.value
}

/**
 * Sets the loading flag that composables reading it react to.
 */
private fun escribirEstaCargando(
    estaCargando: MutableState<Boolean>,
    value: Boolean
) {
    estaCargando.value = value
}

private fun leerMensajeError(mensajeError: MutableState<String>): String {
    return mensajeError.value
}

/**
 * Stores the message as given, and an empty string is a valid value.
 */
private fun escribirMensajeError(
    mensajeError: MutableState<String>,
    value: String
) {
    mensajeError.value = value
}

private fun leerTextoBuscador(textoBuscador: MutableState<String>): String {
    return textoBuscador.value
}

/**
 * Used by `onTextoBuscadorChange`, and it is the only writer of the query in this file.
 */
private fun escribirTextoBuscador(
    textoBuscador: MutableState<String>,
    value: String
) {
    textoBuscador.value = value
}

private fun leerMostrarModalOrganizar(mostrarModalOrganizar: MutableState<Boolean>): Boolean {
    return mostrarModalOrganizar.value
}

/**
 * `seleccionarOrden` and `seleccionarOrdenAnidado` call this with false to close the organize
 * modal.
 */
private fun escribirMostrarModalOrganizar(
    mostrarModalOrganizar: MutableState<Boolean>,
    value: Boolean
) {
    mostrarModalOrganizar.value = value
}
