package com.solnorio.obtatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource

@Composable
private fun campoTelefonoLousmLabel(textoLabel: String) {
    // The explicit fontWeight overrides the weight carried by the Panton style, so the label
    // renders bold.
    Text(
        text = textoLabel,
        fontWeight = FontWeight.Bold,
        style = estiloPantonLight
    )
}

@Composable
private fun campoTelefonoLousmTarjeta(
    colorTarjeta: Color,
    colorTexto: Color,
    onPaisChange: (Pais) -> Unit,
    mostrarDialogoPaises: MutableState<Boolean>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp), // Padding externo
        contentAlignment = Alignment.Center
    ) {
        // widthIn followed by fillMaxWidth caps the card at 380dp, so it fills narrow screens but
        // stops growing on wide ones. Height is 70% of the Box's height after its 24dp padding; an
        // 800dp box gives 0.7 × 752 ≈ 526dp.
        Surface(
            modifier = Modifier
                .widthIn(max = 380.dp) // Ancho máximo tarjeta
                .fillMaxWidth()
                .fillMaxHeight(0.7f), // Altura ocupa el 70%
            shape = RoundedCornerShape(16.dp), // Bordes redondeados
            color = colorTarjeta
        ) {
            campoTelefonoLousmContenido(colorTexto, onPaisChange, mostrarDialogoPaises)
        }
    }
}

/**
 * Selector de país de CampoTelefonoLousm: la tarjeta con la lista de países. Elegir uno llama a
 * onPaisSeleccionado, y quien llama cierra el diálogo allí.
 */
@Composable
fun DialogoSeleccionPais(
    colorTarjeta: Color,
    colorTexto: Color,
    onPaisSeleccionado: (Pais) -> Unit
) {
    // Cada fila cierra con este estado; el diálogo lo cierra quien llama dentro de onPaisSeleccionado.
    val mostrarDialogoPaises = remember { mutableStateOf(true) }
    campoTelefonoLousmTarjeta(colorTarjeta, colorTexto, onPaisSeleccionado, mostrarDialogoPaises)
}

// Contenido de la tarjeta: título y la lista desplazable de países.
@Composable
private fun campoTelefonoLousmContenido(
    colorTexto: Color,
    onPaisChange: (Pais) -> Unit,
    mostrarDialogoPaises: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(vertical = 16.dp)) {
        Text(
            text = "Selecciona un país",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = colorTexto,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        LazyColumn {
            campoTelefonoItems(onPaisChange, mostrarDialogoPaises, colorTexto)
        }
    }
}

@Composable
private fun campoTelefonoLousmSeleccion(
    mostrarDialogoPaises: MutableState<Boolean>,
    paisSeleccionado: Pais,
    colorTexto: Color
) {
    // clickable comes before padding, so the 8dp side padding is also tappable. A tap only sets
    // the dialog flag to true; whoever owns the state must reset it.
    Row(
        modifier = Modifier
            .clickable { mostrarDialogoPaises.value = true }
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(paisSeleccionado.bandera), // Recursos Compose
            contentDescription = "Bandera",
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = paisSeleccionado.prefijo,
            color = colorTexto,
            fontWeight = FontWeight.Bold
        )
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "País",
            tint = colorTexto
        )
    }
}

// Lectura y escritura del estado de la casilla del modal de advertencia
private fun modalAdvertenciaLousmGetCasilla(casillaMarcada: MutableState<Boolean>): Boolean = casillaMarcada.value
/**
 * Writing a MutableState recomposes every composable that reads it.
 */
private fun modalAdvertenciaLousmSetCasilla(casillaMarcada: MutableState<Boolean>, valor: Boolean) {
    casillaMarcada.value = valor
}
