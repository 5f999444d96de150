/*
 * Composable pieces and click handlers for a material's detail screen, all reading and writing
 * state passed in as MutableState holders. The composables draw the current material's title,
 * category name, type chips and prices, each reading the material through leerMaterialActual. The
 * handlers open or copy links, choose between opening the link, confirming a purchase or showing a
 * timed low-funds notice, keep a count of fields being edited, and hand an edited price to
 * actualizarPrecioMaterial in a coroutine. State changes go through the set helpers rather than
 * direct assignment.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Tiempo que el aviso de compra queda en pantalla, como los demás avisos de compra
internal const val DELAY_LIMPIAR_TOAST_MS = 3500L

@Composable
internal fun TituloMaterial(
    colorTexto: Color,
    pantonBlackCaps: FontFamily,
    materialActual: MutableState<MaterialItem>
) {
    Text(
        text = leerMaterialActual(materialActual).title,
        modifier = Modifier.fillMaxWidth(),
        color = colorTexto,
        fontSize = 22.sp,
        fontFamily = pantonBlackCaps,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3
    )
}

@Composable
internal fun NombreCategoria(
    categoriasDisponibles: List<CategoriaMaterial>,
    colorTexto: Color,
    materialActual: MutableState<MaterialItem>
) {
    // Both ids are trimmed before comparing, so a category stored as " libros " still matches an
    // entry whose id is "libros".
    val categoriaRaw = categoriasDisponibles.firstOrNull {
        it.id.trim() == leerMaterialActual(materialActual).category.trim()
    }
    // With no match, including an empty category list, the raw category id from the material is
    // shown instead of a name.
    val nombreCategoria = categoriaRaw?.nombre ?: leerMaterialActual(materialActual).category

    Text(
        text = nombreCategoria,
        modifier = Modifier.fillMaxWidth(),
        color = colorTexto.copy(alpha = 0.7f),
        fontSize = 13.sp,
        style = estiloPantonLight
    )
}

@Composable
internal fun TiposMaterial(
    colorTexto: Color,
    materialActual: MutableState<MaterialItem>,
    tiposDisponibles: List<*>,
    pantonBlackCaps: FontFamily
) {
    @Suppress("UNCHECKED_CAST")
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The list arrives untyped and is cast to List<TipoMaterial> before being passed to
        // chipsTipos.
        chipsTipos(materialActual, tiposDisponibles as List<TipoMaterial>, colorTexto, pantonBlackCaps)
    }
}

@Composable
internal fun PreciosMaterial(
    descuentoCatalogo: Double,
    colorTexto: Color,
    precioFinal: Double,
    turquesa: Color,
    mostrarTasaCatalogo: Boolean,
    tasaCambio: Double,
    materialActual: MutableState<MaterialItem>
) {
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
        // The original price is struck through only when a catalog discount applies; otherwise
        // just the final price appears.
        if (descuentoCatalogo > 0) {
            Text(
                text = "$${leerMaterialActual(materialActual).price}",
                color = colorTexto.copy(alpha = 0.5f),
                fontSize = 14.sp,
                textDecoration = TextDecoration.LineThrough
            )
            Spacer(modifier = Modifier.width(6.dp))
        }
        // The first dollar sign is literal and the second starts the template, so a precioFinal of
        // 12.5 shows as "$12.5".
        Text(text = "$$precioFinal", color = turquesa, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Both conditions are needed: with a rate of 0 the line is hidden even if the toggle is
        // on; for example, precioFinal 10.0 at rate 36.5 passes 365.0 to formatearPrecioBs.
        if (mostrarTasaCatalogo && tasaCambio > 0.0) {
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "${formatearPrecioBs(precioFinal * tasaCambio)} Bs.",
                color = colorTexto.copy(alpha = 0.6f),
                fontSize = 12.sp
            )
        }
    }
}

internal fun onComprarClick(
    tieneAccesoCompleto: Boolean,
    uriHandler: UriHandler,
    precioFinal: Double,
    saldoLousmCoin: Double,
    scope: CoroutineScope,
    materialActual: MutableState<MaterialItem>,
    mostrarModalCompra: MutableState<Boolean>,
    mensajeToastCompra: MutableState<String>,
    colorToastCompra: MutableState<String>
) {
    // Full access opens the material link directly; otherwise a balance at least equal to the
    // price opens the purchase modal, so a balance of 20.0 against a price of 20.0 still counts as
    // enough.
    if (tieneAccesoCompleto) {
        try { uriHandler.openUri(leerMaterialActual(materialActual).link) } catch (_: Exception) {}
    } else if (saldoLousmCoin >= precioFinal) {
        setMostrarModalCompra(mostrarModalCompra, true)
    } else {
        // Doubles print with a decimal, so a balance of 20 and a price of 25 read as "Tienes 20.0
        // y requieres 25.0."
        setMensajeToastCompra(mensajeToastCompra, "Fondos insuficientes. Tienes $saldoLousmCoin y requieres $precioFinal.")
        setColorToastCompra(colorToastCompra, "rojo")
        // Only the message is cleared after the delay; the colour keeps "rojo" until something
        // else sets it.
        scope.launch {
            delay(DELAY_LIMPIAR_TOAST_MS)
            setMensajeToastCompra(mensajeToastCompra, "")
        }
    }
}

internal fun onCopiarDemoClick(
    haptic: HapticFeedback,
    clipboardManager: ClipboardManager,
    materialActual: MutableState<MaterialItem>
) {
    // A blank demo link makes the click do nothing: no vibration, no copy and no sound.
    if (leerMaterialActual(materialActual).linkDemo.isNotBlank()) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        clipboardManager.setText(AnnotatedString(leerMaterialActual(materialActual).linkDemo))
        // A failure in the sound call is ignored, so the copy already done is not undone.
        try { ReproductorSonidos.reproducirTransicion() } catch (_: Exception) {}
    }
}

internal fun onAbrirDemoClick(
    uriHandler: UriHandler,
    materialActual: MutableState<MaterialItem>
) {
    // Like the copy action, opening is skipped for a blank demo link, and an exception from
    // openUri is swallowed.
    if (leerMaterialActual(materialActual).linkDemo.isNotBlank()) {
        try { uriHandler.openUri(leerMaterialActual(materialActual).linkDemo) } catch (_: Exception) {}
    }
}

// Lleva la cuenta de cuántos campos están abiertos en edición a la vez.
internal fun alternarCampoEnEdicion(camposEnEdicion: MutableState<Int>, activo: Boolean) {
    // Each true call adds one and each false call subtracts one, so calls must come in matching
    // pairs for the count to return to zero.
    if (activo) setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) + 1)
    else setCamposEnEdicion(camposEnEdicion, leerCamposEnEdicion(camposEnEdicion) - 1)
}

// Un precio que no se puede leer como número se guarda como 0.0.
internal fun onPrecioEditado(
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    scope: CoroutineScope,
    estaCargando: MutableState<Boolean>,
    precio: String
) {
    val nuevoPrecio = precio.toDoubleOrNull() ?: 0.0
    // The loading flag is set before the coroutine starts, and the same state holder is passed on
    // to actualizarPrecioMaterial.
    setEstaCargando(estaCargando, true)
    scope.launch {
        actualizarPrecioMaterial(nuevoPrecio, onMaterialEditado, materialActual, estaCargando)
    }
}
