package com.solnorio.obtatec

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SortByAlpha
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.compose.resources.Font
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_meta
import obtatec.composeapp.generated.resources.panton_blackcaps

// This file holds the ad-accounts screen of the Meta section: it keeps its state, loads the
// accounts from the Graph API, filters and sorts them, and lays out the sign-in, search and list views.
@Composable
fun PantallaAds(
    onVolver: () -> Unit,
    onIniciarLoginMeta: () -> Unit,
    onCerrarSesionMeta: () -> Unit,
    tokenMeta: String?
) {
    val esOscuro = LocalTemaOscuro.current
    val colorFondo = if (esOscuro) ColoresLousm.fondoOscuro else ColoresLousm.fondoClaro
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    val turquesa = ColoresLousm.turquesa
    val azul = ColoresLousm.azul

    val pantonBlackCaps = FontFamily(Font(Res.font.panton_blackcaps))
    val isConectadoAMeta = tokenMeta != null

    var cuentaSeleccionada by remember { mutableStateOf<CuentaPublicitaria?>(null) }
    var creandoPublicidad by remember { mutableStateOf(false) }

    // Back closes the innermost view first. While creating an ad it returns to the campaigns
    // screen and keeps the selected account. Otherwise it drops the selected account and returns
    // to the list.
    if (creandoPublicidad) {
        ManejadorRetroceso { creandoPublicidad = false }
    } else if (cuentaSeleccionada != null) {
        ManejadorRetroceso { cuentaSeleccionada = null }
    }

    val settings = remember { Settings() }

    // Estado persistente del orden (A-Z por defecto)
    var ordenFiltro by remember { mutableStateOf(settings.getString("filtro_orden_ads", "A-Z")) }
    var cuentasPublicitarias by remember { mutableStateOf<List<CuentaPublicitaria>>(emptyList()) }
    var estaCargando by remember { mutableStateOf(false) }
    var mensajeError by remember { mutableStateOf<String?>(null) }
    var textoBuscador by remember { mutableStateOf("") }
    var mostrarModalOrganizar by remember { mutableStateOf(false) }

    // This reruns whenever the token changes. A null token leaves the current list untouched,
    // which is why logging out clears the list by hand.
    LaunchedEffect(tokenMeta) {
        if (tokenMeta != null) {
            // The finally block always clears the loading flag, whether the request succeeds,
            // lacks data or throws. A new load clears the previous load's error.
            estaCargando = true
            mensajeError = null
            val cliente = HttpClient()
            try {
                val response = cliente.get("https://graph.facebook.com/v26.0/me/adaccounts") {
                    parameter("fields", "name,account_id,account_status,currency,balance,amount_spent")
                    parameter("access_token", tokenMeta)
                }
                val respuesta = response.bodyAsText()
                cliente.close()
                // If the body is not a JSON object, the parse or the object cast throws. That ends
                // in the "Error de conexión." catch, not in the missing-"data" branch.
                val root = Json { ignoreUnknownKeys = true }.parseToJsonElement(respuesta).jsonObject
                // A response without "data", such as an error object, shows the no-accounts
                // message. An empty "data" array instead yields an empty list and the generic
                // empty text.
                if (root.containsKey("data")) {
                    val dataArray = root["data"]?.jsonArray
                    cuentasPublicitarias = dataArray?.map { item ->
                        val obj = item.jsonObject
                        // Amounts are read as strings and treated as hundredths, so "12345"
                        // becomes 123.45. A missing or unparseable value becomes 0.0 rather than
                        // failing the whole list.
                        val gasto = obj["amount_spent"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0
                        val saldo = obj["balance"]?.jsonPrimitive?.content?.toDoubleOrNull() ?: 0.0
                        // Missing fields get placeholders: "Sin ID", "Sin nombre", "USD" and
                        // status 0. Status 0 falls into the "ALERTA" branch when the card is
                        // drawn.
                        CuentaPublicitaria(
                            obj["account_id"]?.jsonPrimitive?.content ?: "Sin ID",
                            obj["name"]?.jsonPrimitive?.content ?: "Sin nombre",
                            obj["currency"]?.jsonPrimitive?.content ?: "USD",
                            obj["account_status"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                            gasto / 100,
                            saldo / 100
                        )
                    } ?: emptyList()
                } else { mensajeError = "No se encontraron cuentas vinculadas." }
            } catch (e: kotlinx.coroutines.CancellationException) { throw e
            } catch (e: Exception) { mensajeError = "Error de conexión." } finally { cliente.close(); estaCargando = false }
        }
    }

    // This is recomputed only when the list, the query or the sort option changes, not on every
    // recomposition.
    val cuentasFiltradas = remember(cuentasPublicitarias, textoBuscador, ordenFiltro) {
        val listaBase = if (textoBuscador.isBlank()) cuentasPublicitarias
        else {
            // The query is lowercased and trimmed and matched against the lowercased name. For
            // example, "  Tienda " matches "Mi TIENDA". The ID is compared as stored, without case
            // folding.
            val par = textoBuscador.lowercase().trim()
            cuentasPublicitarias.filter {
                it.nombre.lowercase().contains(par) || it.id.contains(par)
            }
        }

        // APLICACIÓN DE LAS 6 LÓGICAS DE ORDEN
        when(ordenFiltro) {
            "A-Z" -> listaBase.sortedBy { it.nombre.lowercase() }
            "Z-A" -> listaBase.sortedByDescending { it.nombre.lowercase() }
            "Mayor Deuda" -> listaBase.sortedByDescending { it.saldoPendiente }
            "Menor Deuda" -> listaBase.sortedBy { it.saldoPendiente }
            "Estado Activo" -> listaBase.sortedWith(compareBy({ if(it.estadoCodigo == 1) 0 else 1 }, { it.nombre.lowercase() }))
            "Estado Cerrado/Alerta" -> listaBase.sortedWith(compareBy<CuentaPublicitaria> { if(it.estadoCodigo != 1) 0 else 1 }.thenByDescending { it.saldoPendiente })
            else -> listaBase
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorFondo)
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.TopStart
    ) {
        // The creation screen needs both flags. The `!!` relies on the token being present
        // whenever an account is selected, since accounts can only be picked from the list shown
        // while connected.
        if (creandoPublicidad && cuentaSeleccionada != null) {
            PantallaCrearPublicidad(
                cuentaSeleccionada!!,
                tokenMeta!!
            ) { creandoPublicidad = false }
        } else if (cuentaSeleccionada != null) {
            PantallaCampanas(
                cuentaSeleccionada!!,
                tokenMeta!!,
                { cuentaSeleccionada = null },
                { creandoPublicidad = true }
            )
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.ArrowBackIosNew, "Volver", modifier = Modifier.size(28.dp).clickable { ReproductorSonidos.reproducirClick(); onVolver() }, tint = colorTexto)
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("META ADS", color = colorTexto, fontSize = 22.sp, fontFamily = pantonBlackCaps)
                        Text("Gestión de Cuentas", color = turquesa, fontSize = 12.sp, style = estiloPantonLight)
                    }
                    if (isConectadoAMeta) {
                        // The accounts are emptied here because the effect does nothing for a null
                        // token. Without this, the old accounts would still be in state after the
                        // next login until the new request finishes.
                        Icon(Icons.Filled.Logout, "Cerrar sesión", modifier = Modifier.size(28.dp).clickable { ReproductorSonidos.reproducirClick(); onCerrarSesionMeta(); cuentasPublicitarias = emptyList() }, tint = Color.Red.copy(alpha = 0.8f))
                    }
                }

                if (!isConectadoAMeta) {
                    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Box(modifier = Modifier.size(100.dp).clip(CircleShape).background(azul.copy(alpha = 0.1f)), contentAlignment = Alignment.Center) {
                            Icon(painterResource(Res.drawable.ic_meta), null, modifier = Modifier.size(50.dp), tint = azul)
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                        Text("VINCULA TU CUENTA PUBLICITARIA", color = colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps, textAlign = TextAlign.Center)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("Para gestionar tus campañas, necesitas iniciar sesión.", color = colorTexto.copy(alpha = 0.7f), fontSize = 13.sp, textAlign = TextAlign.Center, style = estiloPantonLight)
                        Spacer(modifier = Modifier.height(32.dp))
                        Box(modifier = Modifier.fillMaxWidth().height(55.dp).clip(RoundedCornerShape(12.dp)).background(azul).clickable { ReproductorSonidos.reproducirClick(); onIniciarLoginMeta() }, contentAlignment = Alignment.Center) {
                            Text("CONTINUAR CON FACEBOOK", color = Color.White, fontSize = 13.sp, fontFamily = pantonBlackCaps)
                        }
                    }
                } else {
                    // BUSCADOR + BOTÓN ORGANIZAR
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp).estiloTarjeta(50.dp).padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.Search, "Buscar", modifier = Modifier.size(20.dp), tint = turquesa)
                        Spacer(modifier = Modifier.width(10.dp))
                        BasicTextField(
                            value = textoBuscador, onValueChange = { textoBuscador = it },
                            modifier = Modifier.weight(1f), textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp), cursorBrush = SolidColor(turquesa), singleLine = true,
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // The placeholder sits under the inner field and appears only
                                    // while the query is empty.
                                    if (textoBuscador.isEmpty()) Text("Buscar cuenta...", style = estiloPantonLight.copy(color = colorTexto.copy(alpha = 0.5f), fontSize = 14.sp))
                                    innerTextField()
                                }
                            }
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The clear button appears only while there is text, so the sort icon
                            // moves left when it shows.
                            if (textoBuscador.isNotEmpty()) {
                                Spacer(Modifier.width(8.dp))
                                Icon(Icons.Filled.Close, "Borrar", modifier = Modifier.size(20.dp).clip(CircleShape).clickable { ReproductorSonidos.reproducirClick(); textoBuscador = "" }, tint = colorTexto.copy(alpha = 0.5f))
                            }
                            Spacer(modifier = Modifier.width(12.dp))
                            Icon(Icons.Filled.SortByAlpha, "Organizar", modifier = Modifier.size(20.dp).clip(CircleShape).clickable { ReproductorSonidos.reproducirClick(); mostrarModalOrganizar = true }, tint = turquesa)
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Loading takes precedence over an error, and an error over an empty result.
                    if (estaCargando) {
                        Column(modifier = Modifier.fillMaxWidth().padding(top = 50.dp), horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(color = turquesa); Spacer(Modifier.height(16.dp)); Text("Sincronizando con Meta...", color = colorTexto, style = estiloPantonLight) }
                    } else if (mensajeError != null) {
                        Column(modifier = Modifier.fillMaxWidth().padding(top = 50.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text(mensajeError!!, color = Color.Red, style = estiloPantonLight) }
                    } else if (cuentasFiltradas.isEmpty()) {
                        // This text covers both an account with no ad accounts and a query that
                        // matches nothing.
                        Column(modifier = Modifier.fillMaxWidth().padding(top = 50.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text("No se encontraron cuentas.", color = colorTexto.copy(alpha = 0.5f), style = estiloPantonLight) }
                    } else {
                        // The extra 120 dp at the bottom lets the last card scroll well above the
                        // screen edge.
                        LazyColumn(contentPadding = PaddingValues(24.dp, 0.dp, 24.dp, 120.dp)) {
                            items(cuentasFiltradas) { cuenta ->
                                val cS = when(cuenta.estadoCodigo) { 1 -> Color(0xFF2ECC71); 2 -> Color(0xFFE74C3C); else -> Color(0xFFF1C40F) }
                                val tE = when(cuenta.estadoCodigo) { 1 -> "ACTIVA"; 2 -> "DESHABILITADA"; else -> "ALERTA" }

                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp).clickable { ReproductorSonidos.reproducirClick(); cuentaSeleccionada = cuenta }.estiloTarjeta().padding(16.dp)
                                ) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(painterResource(Res.drawable.ic_meta), null, modifier = Modifier.size(22.dp), tint = ColoresLousm.azul)
                                        Spacer(Modifier.width(14.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(cuenta.nombre.uppercase(), color = colorTexto, fontSize = 12.sp, fontFamily = pantonBlackCaps, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                            Text("ID: ${cuenta.id}", color = turquesa, fontSize = 10.sp, style = estiloPantonLight)
                                        }
                                        Box(modifier = Modifier.background(if (LocalTemaOscuro.current) Color.White.copy(alpha = 0.05f) else Color.Black.copy(alpha = 0.05f), RoundedCornerShape(6.dp)).padding(horizontal = 8.dp, vertical = 4.dp)) {
                                            Text(cuenta.moneda, color = colorTexto, fontSize = 9.sp, fontFamily = pantonBlackCaps)
                                        }
                                    }
                                    Spacer(Modifier.height(12.dp))
                                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
                                        Column {
                                            Text("DEUDA PENDIENTE", color = colorTexto.copy(alpha = 0.5f), fontSize = 9.sp)
                                            // The balance is printed with Double's default
                                            // formatting, so 12340 hundredths shows as "123.4".
                                            // Any positive balance is shown in red.
                                            Text("${cuenta.saldoPendiente} ${cuenta.moneda}", color = if(cuenta.saldoPendiente > 0) Color(0xFFE74C3C) else colorTexto, fontSize = 16.sp, fontFamily = pantonBlackCaps)
                                        }
                                        Box(modifier = Modifier.background(cS.copy(alpha = 0.1f), RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                                            Text(tE, color = cS, fontSize = 8.sp, fontFamily = pantonBlackCaps)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    if (mostrarModalOrganizar) {
        // The modal lives outside the main Box, so it can open over whichever view is active. Both
        // dismissing it and "LISTO" close it.
        CustomModal(true, { mostrarModalOrganizar = false }, "ORGANIZAR CUENTAS") {
            OrganizarCuentasContenido(settings, ordenFiltro, { ordenFiltro = it }, { mostrarModalOrganizar = false }, turquesa, colorTexto)
        }
    }
}

@Composable
private fun OrganizarCuentasContenido(
    settings: Settings,
    ordenFiltro: String,
    onOrdenChange: (String) -> Unit,
    onCerrar: () -> Unit,
    turquesa: Color,
    colorTexto: Color
) {
    // These strings must match the branches of the sort `when` exactly, and they are the values
    // stored under "filtro_orden_ads". Renaming one silently falls back to API order for anyone
    // who had it saved.
    val opcionesDeOrden = listOf("A-Z", "Z-A", "Mayor Deuda", "Menor Deuda", "Estado Activo", "Estado Cerrado/Alerta")

    Column(modifier = Modifier.padding(horizontal = 24.dp)) {
        opcionesDeOrden.forEach { opcion ->
            val seleccionado = ordenFiltro == opcion

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 10.dp)
                    .clickable {
                        ReproductorSonidos.reproducirClick()
                        onOrdenChange(opcion)
                        // The choice is applied and persisted immediately, under the same key read
                        // when the screen starts. The row and the radio button do the same thing,
                        // so either tap works.
                        settings.putString("filtro_orden_ads", opcion)
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(
                    selected = seleccionado,
                    onClick = {
                        ReproductorSonidos.reproducirClick()
                        onOrdenChange(opcion)
                        settings.putString("filtro_orden_ads", opcion)
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = turquesa,
                        unselectedColor = turquesa.copy(alpha = 0.6f)
                    )
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = opcion.uppercase(),
                    color = colorTexto,
                    fontSize = 13.sp,
                    fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Normal,
                    style = estiloPantonLight
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))
        // "LISTO" only closes the modal, because the selection was already applied and saved on
        // tap.
        Box(
            modifier = Modifier.fillMaxWidth().height(50.dp).clip(RoundedCornerShape(12.dp))
                .background(turquesa).clickable { onCerrar() },
            contentAlignment = Alignment.Center
        ) {
            Text("LISTO", color = Color.White, fontSize = 13.sp, fontFamily = FontFamily(Font(Res.font.panton_blackcaps)))
        }
    }
}
