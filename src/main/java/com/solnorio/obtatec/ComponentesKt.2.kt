/*
 * Renders a phone number input whose country prefix and flag sit in front of the digits, with a
 * country picker dialog opened by tapping them. The selected country and the number are both owned
 * by the caller and come back only through onPaisChange and onTelefonoChange, so the field is
 * fully controlled. The only local state is whether the picker dialog is open. Colors follow the
 * dark or light theme read from LocalTemaOscuro, and sinBordes chooses between a bare row layout
 * and an OutlinedTextField; both layouts strip non-digits from what is typed before passing it up.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.jetbrains.compose.resources.painterResource


// Phone number field with a country prefix picker, drawn either outlined or without borders.
@Composable
fun CampoTelefonoLousm(
    telefono: String,
    onTelefonoChange: (String) -> Unit,
    paisSeleccionado: Pais,
    onPaisChange: (Pais) -> Unit,
    colorFoco: Color = ColoresLousm.turquesa,
    sinBordes: Boolean = false,
    modifierTextField: Modifier = Modifier.fillMaxWidth(),
    textoLabel: String? = "Número de Teléfono *"
) {
    // Read from the composition local, so a theme switch recomposes this field and swaps every
    // derived color below.
    val esOscuro = LocalTemaOscuro.current
    val colorTexto = if (esOscuro) ColoresLousm.textoOscuro else ColoresLousm.textoClaro
    // colorTarjeta and colorBorde are used in different places: the card color goes only to the
    // picker dialog, and the border color goes only to the outlined variant.
    val colorTarjeta = if (esOscuro) Color(0xFF141414) else Color(0xFFF5F5F5)
    val colorBorde = if (esOscuro) Color(0xFF2A2A2A) else Color(0xFFE0E0E0)
    // Kept with remember, so the open or closed state survives recompositions but is lost if the
    // field leaves the composition.
    var mostrarDialogoPaises by remember { mutableStateOf(false) }

    // The dialog is part of the composition only while the flag is true, so closing it just means
    // setting the flag back to false.
    if (mostrarDialogoPaises) {
        // Turning off usePlatformDefaultWidth stops the platform from capping the dialog's width,
        // so the picker content sets its own size.
        Dialog(
            onDismissRequest = { mostrarDialogoPaises = false },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // On a pick, the caller is told first and then the dialog closes; until the caller
            // passes a new paisSeleccionado, the old flag and prefix stay on screen.
            DialogoSeleccionPais(
                colorTarjeta = colorTarjeta,
                colorTexto = colorTexto,
                onPaisSeleccionado = { pais ->
                    onPaisChange(pais)
                    mostrarDialogoPaises = false
                }
            )
        }
    }

    // The borderless variant builds its own row and has no label, so textoLabel has no effect
    // here.
    if (sinBordes) {
        Row(
            modifier = modifierTextField.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This whole group is the tap target that opens the picker, not just the arrow icon.
            Row(
                modifier = Modifier
                    .clickable { mostrarDialogoPaises = true }
                    .padding(end = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(paisSeleccionado.bandera),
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
            // A thin divider drawn at 20 percent of the text color, placed between the prefix
            // group and the number.
            Box(
                Modifier
                    .width(1.dp)
                    .height(20.dp)
                    .background(colorTexto.copy(alpha = 0.2f))
            )
            Spacer(Modifier.width(12.dp))
            // Typing "+34 600-123" calls onTelefonoChange with "34600123": the plus sign, spaces
            // and dashes are all dropped, because the prefix is shown apart from the number.
            // remember keyed on the callback keeps the same lambda until the caller passes a
            // different callback.
            BasicTextField(
                value = telefono,
                onValueChange = remember(onTelefonoChange) {
                    { valor: String -> onTelefonoChange(valor.filter { it.isDigit() }) }
                },
                modifier = Modifier.weight(1f),
                textStyle = estiloPantonLight.copy(color = colorTexto, fontSize = 14.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                cursorBrush = SolidColor(colorFoco),
                decorationBox = { innerTextField ->
                    Box {
                        // The placeholder appears only while the number is empty, and
                        // innerTextField is drawn after it, so the cursor sits on top of the hint.
                        if (telefono.isEmpty()) {
                            Text(
                                text = "Número de Teléfono",
                                color = colorTexto.copy(alpha = 0.5f)
                            )
                        }
                        innerTextField()
                    }
                }
            )
        }
    } else {
        // Same digit filter and picker trigger as the borderless branch, with label and border
        // colors added; a null textoLabel leaves the label slot empty.
        OutlinedTextField(
            value = telefono,
            onValueChange = remember(onTelefonoChange) {
                { valor: String -> onTelefonoChange(valor.filter { it.isDigit() }) }
            },
            modifier = modifierTextField,
            label = {
                val labelTexto = textoLabel
                if (labelTexto != null) Text(text = labelTexto)
            },
            leadingIcon = {
                Row(
                    modifier = Modifier.clickable { mostrarDialogoPaises = true },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(paisSeleccionado.bandera),
                        contentDescription = "Bandera",
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = paisSeleccionado.prefijo,
                        color = colorTexto,
                        fontWeight = FontWeight.Bold
                    )
                    // This content description differs from the borderless variant's "País" text,
                    // so screen readers announce the two layouts differently.
                    Icon(
                        imageVector = Icons.Default.ArrowDropDown,
                        contentDescription = "Seleccionar país",
                        tint = colorTexto
                    )
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colorTexto,
                unfocusedTextColor = colorTexto,
                cursorColor = colorFoco,
                focusedBorderColor = colorFoco,
                unfocusedBorderColor = colorBorde,
                focusedLabelColor = colorFoco,
                unfocusedLabelColor = colorTexto.copy(alpha = 0.5f),
            ),
        )
    }
}
