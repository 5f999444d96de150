package com.solnorio.obtatec.productos

import androidx.compose.runtime.Composable
import com.solnorio.obtatec.PantallaPendiente

// PANTALLA PENDIENTE (rama de productos): se borra cuando la real entra al build
@Composable
fun PantallaProductos(onVolver: () -> Unit, onSeleccionarMotor: (String) -> Unit) = PantallaPendiente("Productos", onVolver)
