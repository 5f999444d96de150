/*
 * A Compose phone-number input that pairs a read-only country field, showing a tappable flag and
 * the dial code, with a number field that accepts only digits. The caller owns the country, code
 * and number values and gets edits back through the two callbacks. The composable itself holds
 * only whether the country dialog is open. Tapping the flag opens that dialog, and its list is
 * built by campoTelefonoLambda4Content, which receives the country callback and the dialog state.
 */
package com.solnorio.obtatec

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The fields show pais, codigoPais and telefono exactly as passed, so the caller must feed back
 * the values from onPaisChange and onTelefonoChange or nothing on screen changes. The same
 * modificadorBase is applied to both the Row and the country field.
 */
@SuppressLint("UnrememberedGetBackStackEntry")
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CampoTelefono(
    pais: String,
    codigoPais: String,
    telefono: String,
    onPaisChange: (String, String, String?) -> Unit,
    onTelefonoChange: (String) -> Unit,
    modificadorBase: Modifier
) {
    // remember keeps the open/closed flag across recompositions only. The flag click, dismissal,
    // the Close button and the list builder all share this one state object.
    val mostrarDialogoPaises = remember { mutableStateOf(false) }
    val pestanas = LocalThemeController.current
    // Picks gris_oscuro when permitirEntradaNombres() returns true and cian_logo_nombres
    // otherwise. This single color is reused for the title, the field texts, the dial code, the
    // placeholder at 40% alpha and the dialog texts.
    val colorTexto = colorResource(id = if (pestanas.permitirEntradaNombres()) R.color.gris_oscuro else R.color.cian_logo_nombres)

    Text(
        text = "☎ Número de teléfono",
        color = colorTexto,
        fontSize = 14.sp,
        style = estiloPantonLight,
        modifier = Modifier.padding(6.dp)
    )

    // The number field takes weight(1f), so it fills the width left after the country field. Any
    // edit containing a non-digit is dropped whole: pasting "600 123" is rejected because of the
    // space, while "600123" passes. An empty string passes because all() is true on empty input,
    // so clearing the field still works.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modificadorBase
    ) {
        // Because the field is read-only with an empty onValueChange, the country can only change
        // through the dialog. The flag image resource comes from
        // obtenerComponenteIzquierdo(codigoPais).
        OutlinedTextField(
            readOnly = true,
            value = pais,
            onValueChange = {},
            label = null,
            modifier = modificadorBase,
            leadingIcon = {
                Image(
                    painter = painterResource(id = obtenerComponenteIzquierdo(codigoPais)),
                    contentDescription = "Bandera de país",
                    // Bandera de tamaño fijo; al tocarla se abre el selector de país
                    modifier = Modifier
                        .size(44.dp)
                        .clickable { mostrarDialogoPaises.value = true }
                )
            },
            trailingIcon = {
                if (codigoPais.isNotEmpty() && codigoPais != "+3") {
                    // Exact string check: "+34" is shown, while "" or exactly "+3" shows no
                    // trailing text.
                    Text(
                        text = codigoPais,
                        color = colorTexto,
                        fontSize = 16.sp,
                        style = estiloPantonLight
                    )
                }
            },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = colorTexto,
                unfocusedTextColor = colorTexto,
                focusedLabelColor = colorTexto,
                unfocusedLabelColor = colorTexto
            )
        )

        // Campo de teléfono: solo acepta dígitos
        BasicTextField(
            value = telefono,
            onValueChange = { it: String -> if (it.all { c: Char -> c.isDigit() }) onTelefonoChange(it) },
            textStyle = TextStyle(
                color = colorTexto,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily(Font(R.font.pantone_regular))
            ),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (telefono.isEmpty()) {
                    // The hint appears only while telefono is empty. innerTextField() must still
                    // be called afterwards, or the typed text is never drawn.
                    Text(
                        text = "Número...",
                        color = colorTexto.copy(alpha = 0.4f),
                        fontSize = 14.sp,
                        style = estiloPantonLight
                    )
                }
                innerTextField()
            },
            modifier = Modifier
                .padding(horizontal = 6.dp, vertical = 16.dp)
                .weight(1f)
        )
    }

    // Cuadro de diálogo para seleccionar un país
    if (mostrarDialogoPaises.value) {
        // Shown while the flag is true. Tapping outside or pressing back, and the Close button,
        // both just reset the flag.
        AlertDialog(
            onDismissRequest = { mostrarDialogoPaises.value = false },
            text = {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Selecciona un país",
                        modifier = Modifier.padding(bottom = 16.dp),
                        color = colorTexto,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    LazyColumn {
                        // The rows are emitted into this LazyListScope by
                        // campoTelefonoLambda4Content, using onPaisChange, the dialog state and
                        // the shared text color.
                        campoTelefonoLambda4Content(onPaisChange, mostrarDialogoPaises, colorTexto, this)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { mostrarDialogoPaises.value = false }) {
                    Text(
                        text = "Cerrar",
                        color = colorTexto,
                        fontSize = 14.sp,
                    )
                }
            }
        )
    }
}
