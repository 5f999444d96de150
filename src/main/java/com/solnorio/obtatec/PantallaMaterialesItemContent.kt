/*
 * Draws one catalog card for the material at a given position in a lazy list: its cover image,
 * title, category, prices and types, plus a row of action buttons. All state stays with the
 * caller. The card reads selection, access, preference and processing values from parameters and
 * reports every change back through the setter lambdas, so taps only request changes and never
 * hold state locally. The cover bitmap is the one exception: it is kept in remembered state keyed
 * on the image URL and filled by a launched effect. Access rules decide which of the info, edit,
 * email, share and WhatsApp buttons appear.
 */
package com.solnorio.obtatec

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Brands
import compose.icons.fontawesomeicons.brands.WhatsappSquare

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs inside a LazyItemScope, so it is meant to be called from a lazy list's item block. The
 * setters work on whole values, for example a new selection set or the full list of mail
 * attachments, rather than on single changes.
 */
@Composable
fun LazyItemScope.PantallaMaterialesItemContent(
    items: List<MaterialItem>,
    index: Int,
    modoSeleccion: Boolean,
    seleccionados: Set<String>,
    setSeleccionados: (Set<String>) -> Unit,
    esAdmin: Boolean,
    misAccesos: Set<String>,
    gestorArchivos: GestorArchivosLocales,
    colorFondo: Color,
    colorTexto: Color,
    dorado: Color,
    pantonBlackCaps: FontFamily,
    categoriasDisponibles: List<CategoriaMaterial>,
    descuentoCatalogo: Double,
    mostrarTasaCatalogo: Boolean,
    tasaCambio: Double,
    tiposDisponibles: List<String>,
    scope: CoroutineScope,
    compartidorBase64: (String, String) -> Unit,
    uriHandler: UriHandler,
    clipboardManager: ClipboardManager,
    claveGmailUsuario: String,
    setMostrarAlertaSinClaveCorreo: (Boolean) -> Unit,
    setMaterialesAdjuntosCorreo: (List<String>) -> Unit,
    setMostrarModalCorreoCatalogo: (Boolean) -> Unit,
    procesandoEnvioImagen: Boolean,
    setProcesandoEnvioImagen: (Boolean) -> Unit,
    prefUsarFirmaMaterial: Boolean,
    prefCustomMessage: String,
    prefWhatsappSend: String,
    setMaterialEnDetalle: (MaterialItem?) -> Unit
) {
    // index must be valid for items, or this line throws before anything is drawn.
    val material = items[index]
    val estaSeleccionado = seleccionados.contains(material.id)
    // Full access comes from being an admin or from the material's id being in misAccesos. It
    // gates the email, share and WhatsApp buttons below.
    val tieneAccesoCompleto = esAdmin || misAccesos.contains(material.id)

    // --- Animación de escala al ser seleccionado ---
    val escalaTarjeta by animateFloatAsState(
        targetValue = if (estaSeleccionado) 1.02f else 1f,
        animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing)
    )

    // --- Carga de la portada del material ---
    val bitmapPreview = remember(material.imagenUrl) { mutableStateOf<ImageBitmap?>(null) }
    val falloImagen = remember(material.imagenUrl) { mutableStateOf(false) }

    // Restarts whenever the URL changes, and Compose cancels the previous load. The two state
    // holders are passed in so the loader can publish either a bitmap or a failure flag.
    LaunchedEffect(material.imagenUrl) {
        cargarImagenSiHayUrl(material, gestorArchivos, bitmapPreview, falloImagen)
    }

    // Modifier order matters here. The first padding is an outer margin outside the scaled,
    // clickable card. The last padding(16.dp) is inner spacing, and it sits inside the clickable
    // area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp)
            .scale(escalaTarjeta) // <--- Aplicación de la escala
            .estiloTarjeta(14.dp)
            .then(if (estaSeleccionado) Modifier.background(ColoresLousm.turquesa.copy(alpha = 0.45f)) else Modifier)
            .combinedClickable(
                onClick = {
                    if (modoSeleccion) {
                        // En modo selección, al tocar se conmuta selección.
                        if (estaSeleccionado) {
                            // Sets are immutable here. Minus and plus build new sets that are
                            // handed to the caller, who must store them for the highlight to
                            // change.
                            setSeleccionados(seleccionados - material.id)
                        } else {
                            setSeleccionados(seleccionados + material.id)
                        }
                    } else {
                        // Outside selection mode, a plain tap opens the detail view instead of
                        // selecting.
                        setMaterialEnDetalle(material)
                    }
                },
                onLongClick = {
                    if (!modoSeleccion) {
                        // A long press only adds this id to the selection. Whether that turns on
                        // modoSeleccion is left to the caller.
                        setSeleccionados(seleccionados + material.id)
                    }
                }
            )
            .padding(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {

            // With a blank URL no thumbnail box is drawn, and the title gets three lines instead
            // of two.
            if (material.imagenUrl.isNotBlank()) {
                Box(modifier = Modifier.size(70.dp).aspectRatio(1f).clip(RoundedCornerShape(10.dp)).background(colorFondo), contentAlignment = Alignment.Center) {
                    val bitmap = bitmapPreview.value
                    // Shows the bitmap if one is loaded, a faint image icon if loading failed, and
                    // otherwise a spinner.
                    if (bitmap != null) {
                        Image(bitmap = bitmap, contentDescription = "Portada", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else if (falloImagen.value) {
                        Icon(Icons.Default.Image, null, tint = colorTexto.copy(alpha = 0.2f), modifier = Modifier.size(24.dp))
                    } else {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = dorado)
                    }
                }
            }

            Column(modifier = Modifier.weight(1f)) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                        Text(text = material.title, color = colorTexto, fontSize = 15.sp, fontFamily = pantonBlackCaps, maxLines = if (material.imagenUrl.isNotBlank()) 2 else 3, overflow = TextOverflow.Ellipsis)
                        Spacer(modifier = Modifier.height(4.dp))
                        // Matches category ids after trimming both sides. If nothing matches, the
                        // raw category string is shown.
                        val nombreCategoriaVisible = categoriasDisponibles.find { it.id.trim() == material.category.trim() }?.nombre ?: material.category
                        Text(text = nombreCategoriaVisible, color = colorTexto.copy(alpha = 0.7f), fontSize = 12.sp, style = estiloPantonLight)
                    }

                    Column(horizontalAlignment = Alignment.End) {
                        // Multiplies by the fraction left after the discount and rounds to cents
                        // with rint. For example, a price of 19.99 with a discount of 0.1 gives
                        // 17.991, then 1799.1, which rounds to 1799 and becomes 17.99.
                        val precioFinal = remember(material.price, descuentoCatalogo) { (Math.rint(material.price * (1.0 - descuentoCatalogo) * 100.0) / 100.0) }
                        if (descuentoCatalogo > 0.0) {
                            // The struck-through original price appears only for a positive
                            // discount.
                            Text("$${material.price}", color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp, textDecoration = TextDecoration.LineThrough)
                        }
                        Text("$$precioFinal", color = colorTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        // The Bs amount uses the discounted price. For example, 17.99 at a rate of
                        // 36.0 passes 647.64 to formatearPrecioBs.
                        if (mostrarTasaCatalogo && tasaCambio > 0.0) {
                            Text("${formatearPrecioBs(precioFinal * tasaCambio)} Bs.", color = dorado, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // --- Tipos y acciones del material ---
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {

            LazyRow(
                modifier = Modifier.weight(1f).padding(end = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tipos del material, sin espacios alrededor y sin entradas vacías
                val listaDisplay = material.type.map { it.trim() }.filter { it.isNotBlank() }

                // No keys are given, so a type that appears twice in material.type is drawn twice.
                items(listaDisplay) { tipoIndividual ->
                    val cat = tiposDisponibles.find { it.equals(tipoIndividual, ignoreCase = true) }
                    // The type is matched case-insensitively, so the label uses the spelling from
                    // tiposDisponibles. A type with no icon of its name gets the mail icon.
                    val tipoIcono = resolverMaterialIcon(cat ?: tipoIndividual) ?: Icons.Default.Email

                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Icon(imageVector = tipoIcono, contentDescription = null, modifier = Modifier.size(14.dp), tint = ColoresLousm.turquesaBrillante)
                        Text(text = cat ?: tipoIndividual, style = TextStyle(fontFamily = pantonBlackCaps, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp))
                    }
                }
            }

            // While the card is selected, the whole action row is hidden, leaving only the types
            // visible.
            if (!estaSeleccionado) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { setMaterialEnDetalle(material) }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Info, "Ver detalles", tint = colorTexto.copy(alpha = 0.5f), modifier = Modifier.size(18.dp))
                    }

                    if (esAdmin) {
                        // The admin edit button opens the same detail view as the info button.
                        // Only its icon differs.
                        IconButton(onClick = { setMaterialEnDetalle(material) }, modifier = Modifier.size(32.dp)) {
                            AdjuntoIconDetalle(tipo = material.type, color = ColoresLousm.turquesa, esEditar = true)
                        }
                    }

                    if (tieneAccesoCompleto) {
                        IconButton(onClick = {
                            if (claveGmailUsuario.isBlank()) {
                                setMostrarAlertaSinClaveCorreo(true)
                            } else {
                                // The mail modal receives just this one material's id as its
                                // attachment list.
                                setMaterialesAdjuntosCorreo(listOf(material.id))
                                setMostrarModalCorreoCatalogo(true)
                            }
                        }, modifier = Modifier.size(32.dp)) {
                            Icon(Icons.Default.Email, "Enviar Correo", tint = dorado, modifier = Modifier.size(18.dp))
                        }
                    }

                    // Sharing needs non-blank content. The icon is blue when there is an image to
                    // share and red when the content will be opened as a link.
                    if (tieneAccesoCompleto && material.content.isNotBlank()) {
                        val tieneImagen = material.imagenUrl.isNotBlank()
                        val colorBotonCompartir = if (tieneImagen) Color(0xFF1E88E5) else Color(0xFFE53935)

                        IconButton(
                            onClick = {
                                if (tieneImagen && !procesandoEnvioImagen) {
                                    scope.launch {
                                        // compartidorBase64 is a plain, non-suspending lambda. The
                                        // flag is therefore set true for the length of that call
                                        // and cleared right after it returns.
                                        setProcesandoEnvioImagen(true)
                                        compartidorBase64(material.title, material.imagenUrl)
                                        setProcesandoEnvioImagen(false)
                                    }
                                } else if (!tieneImagen) {
                                    // The content string is handed to the UriHandler as is, so it
                                    // must be a URI the platform can open.
                                    uriHandler.openUri(material.content)
                                }
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            Icon(Icons.Default.Share, "Compartir Imagen", tint = colorBotonCompartir, modifier = Modifier.size(18.dp))
                        }
                    }

                    if (tieneAccesoCompleto) {
                        IconButton(onClick = {
                            val mensaje = if (prefUsarFirmaMaterial) "${material.title}\n\n${prefCustomMessage}\n${material.content}" else "${material.title}\n${material.content}"
                            scope.launch {
                                // This uses the same processing flag that the share button checks.
                                // While it is true, that button ignores image shares.
                                setProcesandoEnvioImagen(true)
                                clipboardManager.setText(AnnotatedString(mensaje))
                                // The text is always copied to the clipboard. The WhatsApp link is
                                // opened only when the preference is anything other than "Copiar".
                                if (prefWhatsappSend != "Copiar") {
                                    uriHandler.openUri("https://wa.me/")
                                }
                                setProcesandoEnvioImagen(false)
                            }
                        }, modifier = Modifier.size(32.dp)) {
                            Icon(FontAwesomeIcons.Brands.WhatsappSquare, "WhatsApp", tint = Color(0xFF25D366), modifier = Modifier.size(18.dp))
                        }
                    }
                }
            }
        }
    }
}
