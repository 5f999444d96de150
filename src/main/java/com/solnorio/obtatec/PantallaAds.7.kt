/*
 * Renders a four-step wizard for creating an ad campaign aimed at WhatsApp messages, built from a
 * given advertising account and Meta token. Every form value lives in remembered Compose state at
 * the top of the function. pasoActual picks which step body is drawn, and the header back button
 * and the bottom Next button move it down or up by one. When the token is non-blank,
 * obtenerPaginas loads the page list once and its first entry becomes the selected page, which the
 * ad step displays and the publish button requires. Publishing runs publicarCampanaPublicidad on
 * an IO coroutine, handing it the current form values plus the loading and error states it reports
 * back through.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * cuenta supplies the profile WhatsApp number and the optional colour strings, tokenMeta keys the
 * page fetch and is forwarded to publishing, and onVolver is called by the back button on step 0
 * and is also handed to publicarCampanaPublicidad.
 */
@Composable
fun PantallaCrearPublicidad(
    cuenta: CuentaPublicitaria,
    tokenMeta: String,
    onVolver: () -> Unit,
) {
    // Index into pasos, from 0 to 3. The when below composes only the body for this index, and the
    // bottom bar swaps Next for the publish button once it equals pasos.lastIndex.
    var pasoActual       by remember { mutableStateOf(0) }
    // Labels for the stepper; their lastIndex (3) is the step on which the publish button appears.
    val pasos = listOf("Objetivo", "Audiencia", "Anuncio", "Publicar")

    var nombreCampana    by remember { mutableStateOf("") }
    // Kept as text. Its field accepts only all-digit edits, so it can become empty but never holds
    // signs or decimals. The review step shows "1" for an empty value, but the raw string is what
    // gets published.
    var presupuestoDiario by remember { mutableStateOf("10") }

    // Filled by the LaunchedEffect below. paginaSeleccionada starts null and stays null until a
    // fetch returns at least one page, and while it is null the publish button stays disabled.
    var paginasDisponibles  by remember { mutableStateOf<List<PaginaFacebook>>(emptyList()) }
    var paginaSeleccionada  by remember { mutableStateOf<PaginaFacebook?>(null) }
    var estaCargandoPaginas by remember { mutableStateOf(false) }
    var expandidoPaginas    by remember { mutableStateOf(false) }
    // Seeded from the account number, with an empty string when that is null. It is read only as
    // the second choice for the number displayed on step 0.
    var numeroPersonalizadoWa by remember { mutableStateOf(cuenta.whatsappNumber ?: "") }

    // Age bounds as strings of at most two digits each, starting at 18 and 65. They are shown on
    // the review step and forwarded to publishing as the typed strings.
    var edadMin by remember { mutableStateOf("18") }
    var edadMax by remember { mutableStateOf("65") }

    var nombreAnuncio     by remember { mutableStateOf("") }
    // Raw bytes of each picked image, in pick order. Index 0 is the first thumbnail in the top row
    // and the rest fill the grid below it. Every change assigns a new list so that Compose sees
    // the update.
    var imagenesBytes     by remember { mutableStateOf<List<ByteArray>>(emptyList()) }
    var textoPrincipal    by remember { mutableStateOf("") }
    var tituloAnuncio     by remember { mutableStateOf("") }
    var descripcionAnuncio by remember { mutableStateOf("") }
    var mensajeWhatsApp   by remember { mutableStateOf("") }
    var plantillaSeleccionada by remember { mutableStateOf("Promoción General") }

    // Held as state objects, not only as delegated vars, so the same instances can be passed to
    // publicarCampanaPublicidad. Its writes to them, such as clearing the flag or setting an
    // error, recompose this screen.
    val estadoPublicando = remember { mutableStateOf(false) }
    var estaPublicando by estadoPublicando
    val estadoMensajeError = remember { mutableStateOf("") }
    var mensajeError   by estadoMensajeError
    // Scope tied to this composition. The publish job launched from it is cancelled if the screen
    // leaves the composition.
    val scope = rememberCoroutineScope()

    // Keyed on tokenMeta, so it runs on the first composition and again whenever the token
    // changes. A blank token skips the fetch, which leaves the page list empty and the ad step
    // showing its loading text.
    LaunchedEffect(tokenMeta) {
        if (tokenMeta.isNotBlank()) {
            estaCargandoPaginas = true
            // The network call runs on the IO dispatcher. Any exception becomes the error text
            // above the bottom buttons instead of propagating, and the loading flag is cleared
            // after withContext returns in both cases.
            withContext(kotlinx.coroutines.Dispatchers.IO) {
                try {
                    val paginas = obtenerPaginas(tokenMeta)
                    paginasDisponibles = paginas
                    // The first page of the result is selected automatically, and an empty result
                    // leaves the selection null.
                    paginaSeleccionada = paginas.firstOrNull()
                } catch (e: Exception) { mensajeError = "Error cargando páginas: ${e.message}" }
            }
            estaCargandoPaginas = false
        }
    }

    val scrollVertical = rememberScrollState()
    val colorFondo     = Color(0xFF0D0D0D)
    // The optional colour string from the account is parsed with toColorInt. A null or unparseable
    // value falls back to a faint white for field backgrounds.
    val bgField        = cuenta.colorFondoCampos?.let { try { Color(it.toColorInt()) } catch (e: Exception) { null } }
        ?: Color.White.copy(alpha = 0.05f)
    // The same parsing applies to the text colour, which falls back to plain white.
    val colorTexto     = cuenta.colorTexto?.let { try { Color(it.toColorInt()) } catch (e: Exception) { null } }
        ?: Color.White

    // Three stacked regions: the header and stepper at the top, a weighted scrollable middle that
    // takes the remaining height, and the bottom action bar, which stays visible while the middle
    // scrolls.
    Column(modifier = Modifier.fillMaxSize().background(colorFondo)) {

        // ── Header ──
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.Black.copy(alpha = 0.4f))
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back goes one step down and leaves the screen through onVolver only from step 0.
            // Form values survive moving between steps because they are remembered at function
            // level and not inside each step.
            IconButton(onClick = {
                if (pasoActual > 0) pasoActual-- else onVolver()
            }) { Text("←", fontSize = 20.sp, color = colorTexto) }
            Spacer(Modifier.weight(1f))

        }

        // Receives the labels and the current index so it can mark progress.
        AdsStepper(labels = pasos, active = pasoActual)

        Column(
            modifier = Modifier.weight(1f).verticalScroll(scrollVertical)
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            // Only one branch composes at a time. Values entered on other steps stay in the state
            // above and reappear when the user returns to them.
            when (pasoActual) {

                // ── PASO 0: OBJETIVO ─────────────────────────────────────────
                0 -> {
                    AdsSectionTitle("Objetivo de la campaña")

                    // Objetivo fijo
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFF4A4A4A),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            // The objective is fixed text with no state behind it, and the review
                            // step repeats the same label.
                            Text("Objetivo:  Mensajes de WhatsApp",
                                color = colorTexto, fontWeight = FontWeight.Bold, fontSize = 15.sp,
                                modifier = Modifier.weight(1f))
                        }
                    }

                    AdsGap(24)
                    AdsSectionTitle("Nombre de la campaña")
                    AdsGap(8)

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(bgField)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("🖊", fontSize = 14.sp, color = Color.White.copy(alpha = 0.5f),
                            modifier = Modifier.padding(end = 8.dp))
                        // The hint and the field share one Box. The hint is drawn first,
                        // underneath the field, and only while the name is empty, so typing hides
                        // it.
                        Box(modifier = Modifier.weight(1f)) {
                            if (nombreCampana.isEmpty())
                                Text("Escribe el nombre de la Campaña", color = colorTexto.copy(alpha = 0.3f),
                                    fontSize = 14.sp)
                            BasicTextField(
                                value = nombreCampana,
                                onValueChange = { nombreCampana = it },
                                textStyle = LocalTextStyle.current.copy(color = colorTexto, fontSize = 14.sp),
                                cursorBrush = SolidColor(colorTexto),
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }

                    AdsGap(24)
                    AdsSectionTitle("Número de WhatsApp", badge = "REQUERIDO")
                    AdsGap(8)

                    // Digits-only copy of the profile number; for example "+12 345-67" becomes
                    // "1234567". If it is blank, the digits of the custom number are used, and if
                    // those are blank too, a fixed digit string is shown.
                    val numeroWa = cuenta.whatsappNumber.orEmpty().filter { it.isDigit() }
                    val numeroMostrado = numeroWa.ifBlank {
                        numeroPersonalizadoWa.filter { it.isDigit() }.ifBlank { "5930000000" }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(bgField).padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("💬", fontSize = 16.sp, modifier = Modifier.padding(end = 10.dp))
                        Column {
                            Text(numeroMostrado, color = colorTexto, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                            // The green note appears only when the number came from the profile
                            // and not from a fallback. The displayed number is for display only,
                            // while publishing receives the account itself.
                            if (numeroWa.isNotBlank())
                                Text("Tomado del perfil · se enviará en el anuncio",
                                    color = Color(0xFF25D366), fontSize = 11.sp)
                        }
                    }

                    AdsGap(24)
                    AdsSectionTitle("Presupuesto")
                    AdsGap(8)

                    Row(verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("USD $", color = colorTexto, fontSize = 14.sp)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(10.dp))
                                .background(bgField)
                                .padding(horizontal = 12.dp, vertical = 10.dp)
                        ) {
                            // An edit containing any non-digit is rejected, so pasting "12.5"
                            // keeps the old value. Deleting everything is accepted because all()
                            // is true on an empty string.
                            BasicTextField(
                                value = presupuestoDiario,
                                onValueChange = { if (it.all { c -> c.isDigit() }) presupuestoDiario = it },
                                textStyle = LocalTextStyle.current.copy(color = colorTexto, fontSize = 14.sp),
                                singleLine = true,
                                cursorBrush = SolidColor(colorTexto),
                                modifier = Modifier.width(60.dp)
                            )
                        }
                        Text("al día", color = colorTexto, fontSize = 14.sp)
                    }
                    // Advice only, and nothing on this screen enforces the minimum.
                    Text("Mínimo recomendado: USD 5",
                        color = colorTexto.copy(alpha = 0.5f), fontSize = 11.sp,
                        modifier = Modifier.padding(top = 4.dp))
                }

                // ── PASO 1: AUDIENCIA ────────────────────────────────────────
                1 -> {
                    AdsSectionTitle("👥  Audiencia")
                    AdsGap(16)

                    AdsSectionTitle("Ubicación")
                    AdsGap(8)
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(bgField).padding(horizontal = 14.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Location is fixed display text, and the review step reports the same
                        // country.
                        Text("🇪🇨  Ecuador (Toda la campaña)", color = colorTexto,
                            modifier = Modifier.weight(1f))
                        Text("▾", color = colorTexto.copy(alpha = 0.5f))
                    }
                    AdsGap(4)
                    Text("Toda la campaña",
                        color = colorTexto.copy(alpha = 0.4f), fontSize = 11.sp)

                    AdsGap(20)
                    AdsSectionTitle("Edad del público")
                    AdsGap(8)
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(bgField).padding(horizontal = 14.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each age field keeps an edit only if it is all digits and at most two
                        // characters long, so values range from empty to "99" and a third typed
                        // digit is ignored.
                        BasicTextField(value = edadMin,
                            onValueChange = { if (it.all { c -> c.isDigit() } && it.length <= 2) edadMin = it },
                            textStyle = LocalTextStyle.current.copy(color = colorTexto, fontSize = 14.sp),
                            cursorBrush = SolidColor(colorTexto), singleLine = true,
                            modifier = Modifier.width(40.dp))
                        Text(" – ", color = colorTexto)
                        BasicTextField(value = edadMax,
                            onValueChange = { if (it.all { c -> c.isDigit() } && it.length <= 2) edadMax = it },
                            textStyle = LocalTextStyle.current.copy(color = colorTexto, fontSize = 14.sp),
                            cursorBrush = SolidColor(colorTexto), singleLine = true,
                            modifier = Modifier.width(40.dp))
                    }

                    AdsGap(20)
                    AdsSectionTitle("Públicos personalizados")
                    AdsGap(6)
                    // Static row drawn at 40% of the field colour's alpha.
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                            .background(bgField.copy(alpha = 0.4f))
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Agregar públicos...", color = colorTexto.copy(alpha = 0.4f),
                            modifier = Modifier.weight(1f))
                        Text("▾", color = colorTexto.copy(alpha = 0.3f))
                    }

                    AdsGap(20)
                    AdsSectionTitle("Advantage+ de WhatsApp")
                    AdsGap(6)
                    Text(
                        "Al tener ya el número de teléfono, encendemos dos optimizaciones: " +
                        "'Presión Alta' (Meta te muestra gente con más probabilidad de contactarte) y " +
                        "'Ahorro de datos' (usuarios con bajo ancho de banda).",
                        color = colorTexto.copy(alpha = 0.6f), fontSize = 12.sp
                    )

                    AdsGap(20)
                    AdsSectionTitle("Plataformas")
                    AdsGap(6)

                    // The look of each platform chip comes from the fixed Boolean paired with its
                    // name. True gives the grey fill, a full-strength border and white text, and
                    // false gives the faint variants.
                    listOf("Desktop" to false, "Móviles" to true).forEach { (nombre, seleccionado) ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Surface(
                                shape = RoundedCornerShape(50),
                                color = if (seleccionado) Color(0xFF4A4A4A) else Color.White.copy(alpha = 0.05f),
                                border = androidx.compose.foundation.BorderStroke(
                                    1.dp,
                                    if (seleccionado) colorTexto else colorTexto.copy(alpha = 0.2f)
                                ),
                                modifier = Modifier.clickable { seleccionado }
                            ) { Text(nombre, color = if (seleccionado) Color.White else Color.White.copy(alpha = 0.5f),
                                fontSize = 13.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) }
                        }
                    }
                    AdsGap(16)
                }

                // ── PASO 2: ANUNCIO ──────────────────────────────────────────
                2 -> {


                    AdsSectionTitle("Página de Facebook que se usará en el anuncio")
                    AdsGap(8)

                    // Copied into a local val so that the null check below can smart-cast it for
                    // the rest of the block, which a delegated var does not allow.
                    val paginaActual = paginaSeleccionada

                    // A single pick returns at most 5 files, and the picker shows images only.
                    val pickerLauncher = rememberFilePickerLauncher(
                        type = PickerType.Image, mode = PickerMode.Multiple(5)
                    ) { archivos ->
                        archivos?.forEach { archivo ->
                            // Each image is appended to the current list by reassigning the state,
                            // so earlier picks are kept, until the list holds 5. A cancelled pick
                            // (null) adds nothing.
                            if (imagenesBytes.size < 5) imagenesBytes = imagenesBytes + archivo.file.readBytes()
                        }
                    }


                    // Shows the selected page's picture, or its initials when the picture URL is
                    // blank, with a small blue dot placed in the bottom-end corner of the 44 dp
                    // box.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color(0xFF1C1C1E))
                            .clickable { }
                            .padding(horizontal = 14.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // While no page is selected, because the fetch is pending, failed or
                        // returned nothing, the row shows only the loading text.
                        if (paginaActual != null) {
                            Box(modifier = Modifier.size(44.dp), contentAlignment = Alignment.BottomEnd) {
                                if (paginaActual.pictureUrl.isNotBlank()) {
                                    AsyncImage(
                                        model = paginaActual.pictureUrl,
                                        contentDescription = "Logo",
                                        modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)),
                                        contentScale = ContentScale.Crop
                                    )
                                } else {
                                    Box(
                                        modifier = Modifier.size(44.dp)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(Color(0xFF333333)),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A page named "tienda sol" shows "TI", and a
                                        // one-character name shows just that character.
                                        Text(paginaActual.nombre.take(2).uppercase(),
                                            color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                    }
                                }
                                Box(modifier = Modifier.size(14.dp).clip(RoundedCornerShape(50))
                                    .background(Color(0xFF1877F2)))
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(paginaActual.nombre, color = colorTexto,
                                modifier = Modifier.weight(1f), fontSize = 14.sp)
                        } else {
                            Text("Cargando página...", color = colorTexto.copy(alpha = 0.4f), modifier = Modifier.weight(1f))
                        }
                    }

                    AdsGap(4)
                    Text("⚠️  En tu negocio: nombre, imagen de Facebook y teléfono deben coincidir",
                        color = Color(0xFFFFC107).copy(alpha = 0.75f), fontSize = 11.sp)

                    AdsGap(12)
                    AdsSectionTitle("Imagen / Poster")
                    AdsGap(8)

                    // With no images the large upload card is shown. Once at least one image is
                    // picked, the thumbnail layout replaces it.
                    if (imagenesBytes.isEmpty()) {
                        // Fondo DARK + línea sutil
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0xFF0F0F0F))
                                .border(0.dp, Color.Transparent)
                                .drawBehind {
                                    // Línea morado/azul en el borde izquierdo
                                    drawLine(
                                        color = Color(0xFF7B5EF8),
                                        start = Offset(0f, 0f),
                                        end   = Offset(0f, size.height),
                                        strokeWidth = 4f,
                                        cap = StrokeCap.Round
                                    )
                                }
                                .padding(start = 20.dp, end = 20.dp, top = 32.dp, bottom = 24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Ícono circular
                            Box(
                                modifier = Modifier
                                    .size(64.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(Color(0xFF1A1A1A)),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("▲", color = Color(0xFF7B5EF8), fontSize = 24.sp, fontWeight = FontWeight.Bold)
                            }
                            Spacer(Modifier.height(20.dp))
                            Text("Subir Imagen",
                                color = Color.White,
                                fontWeight = FontWeight.Bold, fontSize = 20.sp)
                            Spacer(Modifier.height(8.dp))
                            // The five-image count stated here matches the cap enforced in the
                            // picker callback above.
                            Text("Añade 1–5 imágenes (mín. 600×600 px, ideal 1080×1080 cuadrada).",
                                color = Color.White.copy(alpha = 0.45f), fontSize = 12.sp, textAlign = TextAlign.Center)
                            Spacer(Modifier.height(24.dp))
                            // Opens the image picker. Its results arrive in the launcher callback,
                            // which appends them to imagenesBytes.
                            Button(
                                onClick = {
                                    pickerLauncher.launch()
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF7B5EF8),
                                    contentColor   = Color.White
                                ),
                                shape = RoundedCornerShape(50),
                                modifier = Modifier.height(48.dp).fillMaxWidth()
                            ) { Text("Subir imagen →", fontWeight = FontWeight.Bold, fontSize = 15.sp) }
                        }
                    } else {
                        // 1ª miniatura + grilla de las demás + agregar
                        val miniature = 96.dp // Tamaño fijo para miniaturas iguales a "Agregar"
                        val spacing = 8.dp
                        
                        // Every image after the first, laid out four per row beneath the top row.
                        val restantes = imagenesBytes.drop(1)
                        // dropCount is the number of empty cells that pad restantes up to a
                        // multiple of four, and filasCount is the resulting number of rows. With 4
                        // images there are 3 restantes, so dropCount = 6/4*4 - 3 = 1 and
                        // filasCount = (3+1+3)/4 = 1. With 5 images, 4 restantes give dropCount 0
                        // and one full row.
                        val dropCount = (restantes.size + 3) / 4 * 4 - restantes.size
                        val filasCount = (restantes.size + dropCount + 3) / 4

                        Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
                            // Fila superior: [miniatura 1] [botón Agregar]
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(spacing),
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                // Solo mostrar la miniatura si existe el primer elemento
                                if (imagenesBytes.isNotEmpty()) {
                                    Box(
                                        modifier = Modifier.size(miniature)
                                            .clip(RoundedCornerShape(10.dp))
                                            .background(Color(0xFFE0E0E0))
                                    ) {
                                        // Coil loads the thumbnail directly from the in-memory
                                        // bytes.
                                        AsyncImage(
                                            model   = imagenesBytes[0],
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxSize(),
                                            contentScale = ContentScale.Crop
                                        )
                                        Box(
                                            modifier = Modifier.align(Alignment.TopEnd)
                                                .padding(4.dp).size(18.dp)
                                                .clip(RoundedCornerShape(50))
                                                .background(Color.Black.copy(alpha = 0.7f))
                                                .clickable {
                                                    // Removal builds a new list and reassigns it.
                                                    // Mutating the current list in place would not
                                                    // change the reference held by the state, so nothing
                                                    // would recompose. Removing index 0 moves the second
                                                    // image into the top slot.
                                                    imagenesBytes = imagenesBytes.toMutableList().also { it.removeAt(0) }
                                                },
                                            contentAlignment = Alignment.Center
                                        ) { Text("×", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                                    }
                                }
                                // Botón Agregar imagen (dashed box): visible mientras haya menos de 5
                                if (imagenesBytes.size < 5) {
                                    Box(
                                        modifier = Modifier
                                            .size(miniature)
                                            .clip(RoundedCornerShape(10.dp))
                                            .dashedBorder(
                                                color = colorTexto.copy(alpha = 0.4f),
                                                strokeWidth = 1.5.dp,
                                                cornerRadius = 10.dp
                                            )
                                            .clickable {
                                                // Launches the same picker as the upload card, and
                                                // new picks are appended after the existing images.
                                                pickerLauncher.launch()
                                            },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text("+", color = colorTexto.copy(alpha = 0.4f),
                                            fontSize = 22.sp, fontWeight = FontWeight.Light)
                                    }
                                }
                                // Aviso formato/estado
                                Column(
                                    modifier = Modifier.weight(1f).padding(start = 4.dp),
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // Counter and remaining slots; for example, 3 images show
                                    // "3/5" and "+ 2 más". At 5 images the add box above
                                    // disappears and the "maximum reached" line replaces the
                                    // remaining count.
                                    Text("📁 ${imagenesBytes.size}/5",
                                        color = colorTexto.copy(alpha = 0.6f), fontSize = 11.sp)
                                    Text("JPG/PNG · Máx. 5 MB",
                                        color = colorTexto.copy(alpha = 0.35f), fontSize = 10.sp)
                                    Text("Ideal 1080×1080 px",
                                        color = Color(0xFF25D366).copy(alpha = 0.8f), fontSize = 10.sp, fontWeight = FontWeight.Medium)
                                    if (imagenesBytes.size < 5)
                                        Text("+ ${5 - imagenesBytes.size} más",
                                            color = colorTexto.copy(alpha = 0.35f), fontSize = 10.sp)
                                    else
                                        Text("✓ Máximo alcanzado",
                                            color = Color(0xFF25D366), fontSize = 10.sp)
                                }
                            }
                            // Resto de miniaturas (2ª en adelante), 4 por fila, mismo tamaño
                            if (imagenesBytes.size >= 2) {
                                Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
                                    // One Row per filasCount, each with exactly four cells, so
                                    // every row keeps the full four-thumbnail width even when
                                    // partly empty.
                                    repeat(filasCount) { fila ->
                                        Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                                            repeat(4) { col ->
                                                val restIdx = fila * 4 + col
                                                val imgIdx = restIdx + 1  // índice real en imagenesBytes
                                                // restIdx counts within restantes, and blank boxes
                                                // of the same size fill the cells beyond its end.
                                                if (restIdx < restantes.size) {
                                                    Box(
                                                        modifier = Modifier.size(miniature)
                                                            .clip(RoundedCornerShape(10.dp))
                                                            .background(Color(0xFFE0E0E0))
                                                    ) {
                                                        AsyncImage(
                                                            model   = restantes[restIdx],
                                                            contentDescription = null,
                                                            modifier = Modifier.fillMaxSize(),
                                                            contentScale = ContentScale.Crop
                                                        )
                                                        Box(
                                                            modifier = Modifier.align(Alignment.TopEnd)
                                                                .padding(4.dp).size(18.dp)
                                                                .clip(RoundedCornerShape(50))
                                                                .background(Color.Black.copy(alpha = 0.7f))
                                                                .clickable {
                                                                    // The close button removes from the full list, where
                                                                    // restantes[i] sits at index i + 1. For example, row
                                                                    // 0, column 2 shows restantes[2] and removes
                                                                    // imagenesBytes[3].
                                                                    imagenesBytes = imagenesBytes.toMutableList().also { it.removeAt(imgIdx) }
                                                                },
                                                            contentAlignment = Alignment.Center
                                                        ) { Text("×", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                                                    }
                                                } else {
                                                    // Celda vacía para unifcar el ancho visual de la fila
                                                    Box(modifier = Modifier.size(miniature))
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    AdsGap(20)

                    AdsGap(20)
                    AdsSectionTitle("Formato del mensaje")
                    AdsGap(8)

                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp)).background(bgField)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("🖊", fontSize = 13.sp,
                            modifier = Modifier.padding(end = 8.dp).then(
                                if (mensajeWhatsApp.isEmpty())
                                    Modifier.background(Color.Transparent) else Modifier
                            ))
                        // The hint sits in the decoration box before inner(), so it is drawn
                        // beneath the typed text and only while the message is empty.
                        BasicTextField(
                            value = mensajeWhatsApp,
                            onValueChange = { mensajeWhatsApp = it },
                            textStyle = LocalTextStyle.current.copy(color = colorTexto, fontSize = 14.sp),
                            cursorBrush = SolidColor(colorTexto),
                            modifier = Modifier.weight(1f),
                            decorationBox = { inner ->
                                if (mensajeWhatsApp.isEmpty())
                                    Text("Ej: ¡Hola! Quiero información sobre el servicio...",
                                        color = colorTexto.copy(alpha = 0.3f), fontSize = 13.sp)
                                inner()
                            }
                        )
                    }
                    Text("Texto principal que verá el usuario en el anuncio de Facebook.",
                        color = colorTexto.copy(alpha = 0.4f), fontSize = 11.sp,
                        modifier = Modifier.padding(top = 4.dp))

                    AdsGap(16)

                }

                // ── PASO 3: PUBLICAR ─────────────────────────────────────────
                3 -> {
                    AdsSectionTitle("Revisión final")
                    AdsGap(16)

                    // Read once into a local val for the null fallback in the summary below.
                    val paginaFinal = paginaSeleccionada

                    Column(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                            .background(bgField).padding(16.dp)
                    ) {
                        // Empty fields get display placeholders here only. The values passed to
                        // publicarCampanaPublicidad are unchanged.
                        listOf(
                            "Campaña"    to nombreCampana.ifEmpty { "(sin nombre)" },
                            "Objetivo"   to "Mensajes de WhatsApp",
                            "Página FB"  to (paginaFinal?.nombre ?: "(sin página)"),
                            "Presupuesto" to "USD $${presupuestoDiario.ifEmpty { "1" }}/día",
                            "Tipo anuncio" to AdsPlataformaMeta.TipoDestino.WHATSAPP.label,
                            "Edad objetivo" to "$edadMin–$edadMax años",
                            "Ubicación"  to "Ecuador",
                            "Texto"      to (mensajeWhatsApp.take(50).ifEmpty { "(sin texto)" }),
                        ).forEach { (label, valor) ->
                            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                // The label takes the remaining width and the value keeps its
                                // natural width at the right edge.
                                Text(label, color = colorTexto.copy(alpha = 0.5f),
                                    fontSize = 12.sp, modifier = Modifier.weight(1f))
                                Text(valor, color = colorTexto, fontSize = 12.sp)
                            }
                        }
                    }

                    AdsGap(12)
                    // Informational only. The objects it describes are created inside
                    // publicarCampanaPublicidad.
                    AdsInfoCard("⚠️", "Al publicar, se crearán 3 objetos en Facebook:",
                        "1. Campaña → 2. Conjunto de anuncios → 3. Anuncio (estado PAUSADO)\n" +
                                "Revisa en business.facebook.com antes de activar.",
                        colorTexto)

                }
            }
        }

        // ── Barra de navegación inferior ──
        Column(modifier = Modifier.fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.4f)).padding(16.dp)) {

            // Error si hay
            if (mensajeError.isNotEmpty()) {
                // Shows the error from the page fetch or from publishing. A new publish clears it
                // before it starts.
                Text(mensajeError, color = Color(0xFFFF6B6B), fontSize = 12.sp,
                    modifier = Modifier.padding(bottom = 8.dp))
            }

            // Next advances with no checks, so any step can be left with empty fields. The only
            // gating on this screen is the enabled condition of the publish button. Its handler
            // wraps each current value in a new mutableStateOf, so publishing works with the
            // values as they were at the tap. estadoPublicando and estadoMensajeError, however,
            // are the screen's own states.
            if (pasoActual < pasos.lastIndex) {
                // Botón siguiente
                Button(
                    onClick = { pasoActual++ },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4A4A4A))
                ) {
                    Text("Siguiente →", color = Color.White, fontWeight = FontWeight.Bold,
                        fontSize = 15.sp)
                }
            } else {
                // Botón publicar
                Button(
                    onClick = {
                        estaPublicando = true
                        mensajeError = ""
                        scope.launch(Dispatchers.IO) {
                            // Receives the current form values and the two states that let it clear
                            // the loading flag and report an error back into this screen's state.
                            // The message typed under "Formato del mensaje" is the main text, and
                            // the ad takes the campaign's name.
                            publicarCampanaPublicidad(
                                cuenta, tokenMeta, mutableStateOf(imagenesBytes), mutableStateOf(nombreCampana), mutableStateOf(presupuestoDiario),
                                mutableStateOf(paginaSeleccionada), mutableStateOf(edadMin), mutableStateOf(edadMax), mutableStateOf(mensajeWhatsApp), mutableStateOf(tituloAnuncio),
                                mutableStateOf(nombreCampana), onVolver,
                                estadoPublicando, estadoMensajeError
                            )
                        }
                    },
                    enabled = !estaPublicando && paginaSeleccionada != null && nombreCampana.isNotBlank(),
                    modifier = Modifier.fillMaxWidth().height(54.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF25D366),
                        disabledContainerColor = Color(0xFF25D366).copy(alpha = 0.4f)
                    )
                ) {
                    // The content becomes a spinner while estaPublicando is true. Because the
                    // button is disabled at the same time, another publish cannot start while the
                    // flag stays set.
                    if (estaPublicando) {
                        CircularProgressIndicator(color = Color.Black, modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Publicando en Facebook...", color = Color.Black, fontWeight = FontWeight.Bold)
                    } else {
                        Text("✅  Crear Campaña en Facebook Ads", color = Color.Black,
                            fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Shown only on the final step, beneath the publish button.
                AdsInfoCard("💡", "La campaña se crea en estado PAUSADO.",
                    "Actívala manualmente desde business.facebook.com cuando todo esté listo.",
                    colorTexto)
            }
        }
    }
}
