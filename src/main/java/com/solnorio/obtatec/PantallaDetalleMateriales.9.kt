/*
 * Reusable Compose rows for a detail screen: an outlined action button for a shared row, plus
 * three editable fields for free text, yes/no values and a fixed list of options. Each field keeps
 * a local draft and an editing flag, and shows a label over either the current value or an editor.
 * Only when esAdmin is true does it show an edit/save icon pair. Pressing edit reloads the draft
 * from valorInicial, turns editing on and reports true through onEstadoEdicionCambia. Pressing
 * save hands the draft to onGuardar, turns editing off and reports false; there is no separate
 * cancel button.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Declared on RowScope so it can use Modifier.weight(1f), which is only available inside a Row.
 * Every BotonAccion in the same row takes an equal share of the width: three of them each get a
 * third. The icon, text and border all use the same color, so one argument sets the button's look.
 */
@Composable
fun RowScope.BotonAccion(
    icono: ImageVector,
    texto: String,
    color: Color,
    onClick: () -> Unit
) {

    OutlinedButton(

        onClick = onClick,

        modifier = Modifier.weight(1f),

        border = BorderStroke(
            1.dp,
            color
        ),

        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = color
        )

    ) {

        // The icon is decorative next to the text, so contentDescription is null and screen
        // readers read only texto.
        Icon(

            icono,

            contentDescription = null,

            tint = color,

            modifier = Modifier.size(18.dp)

        )

        Spacer(
            modifier = Modifier.width(6.dp)
        )

        Text(

            text = texto,
            color = color,
            fontSize = 11.sp

        )

    }

}


/**
 * Text field that shows valorInicial read-only and, for admins, switches to an OutlinedTextField
 * when the edit icon is pressed. The parent keeps the saved value and passes it back as
 * valorInicial; this composable only keeps the draft while editing. esMultilinea lets the editor
 * wrap lines instead of staying on one line. mostrarTarjeta = false drops the card background so
 * the row blends into its container.
 */
@Composable
fun CampoDetalleEditable(
    etiqueta: String,
    valorInicial: String,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    esMultilinea: Boolean = false,
    mostrarTarjeta: Boolean = true,
    centrarEtiqueta: Boolean = false,
    leadingIcon: (@Composable () -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit = {},
    onGuardar: (String) -> Unit,
    vistaPersonalizada: (@Composable () -> Unit)? = null
) {

    // Local to this composable and not keyed on any argument, so it survives recomposition but
    // resets if the field leaves the composition.
    var editando by remember {
        mutableStateOf(false)
    }

    // Draft text; it also drives the read-only display, so what is shown is the last draft, not
    // valorInicial directly.
    var valorEditado by remember {
        mutableStateOf(valorInicial)
    }

    // Cargar de nuevo si cambia el original
    LaunchedEffect(valorInicial) {

        // Runs whenever the parent passes a different valorInicial, even in the middle of an edit,
        // so the draft is overwritten and any unsaved typing is lost. The effect runs after
        // composition, so the new value shows on the following frame.
        valorEditado = valorInicial

    }


    Row(

        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (mostrarTarjeta) colorTarjeta else Color.Transparent),

        verticalAlignment = Alignment.CenterVertically

    ) {

        // With no icon, the Column starts at the row's edge with only its own 12.dp padding.
        if (leadingIcon != null) {

            Box(
                modifier = Modifier.padding(start = 12.dp)
            ) {

                leadingIcon()

            }

        }

        // weight(1f) gives the label and value all width not used by the leading icon and the
        // admin buttons, so long values wrap instead of pushing the buttons off screen.
        Column(

            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = 12.dp,
                    vertical = 10.dp
                )

        ) {

            Text(

                text = etiqueta,
                color = dorado,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = if (centrarEtiqueta) TextAlign.Center else TextAlign.Start,
                modifier = Modifier.fillMaxWidth()

            )

            Spacer(modifier = Modifier.height(4.dp))


            // Editing takes priority over vistaPersonalizada; a custom view is shown only while
            // not editing, and then it replaces the plain text.
            if (editando) {

                // Every keystroke goes only to the draft; nothing reaches the parent until the
                // save icon is pressed.
                OutlinedTextField(

                    value = valorEditado,

                    onValueChange = {

                        valorEditado = it

                    },

                    singleLine = !esMultilinea,

                    shape = RoundedCornerShape(8.dp),

                    colors =
                        OutlinedTextFieldDefaults.colors(

                            focusedTextColor = colorTexto,
                            unfocusedTextColor = colorTexto,

                            cursorColor = dorado,

                            focusedBorderColor = dorado,
                            unfocusedBorderColor = colorBorde,

                            focusedContainerColor = Color(0xFF0E0E0E),
                            unfocusedContainerColor = Color(0xFF0E0E0E)

                        ),

                    modifier =
                        Modifier.fillMaxWidth()

                )

            } else if (vistaPersonalizada != null) {

                vistaPersonalizada()

            } else {

                // An empty value shows "—" so the row never looks blank: "" displays as "—", while
                // "abc" displays as is.
                Text(

                    text = valorEditado.ifEmpty { "—" },
                    color = colorTexto,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold

                )

            }

        }


        // Non-admins never see the buttons, so editando can never turn true and the field stays
        // read-only for them.
        if (esAdmin) {

            Row(

                modifier =

                    Modifier.padding(

                        end = 6.dp

                    ),

                horizontalArrangement =

                    Arrangement.spacedBy(4.dp)

            ) {

                // BOTÓN EDITAR
                if (!editando) {

                    // Before editing starts, the draft is reset to valorInicial so that a draft
                    // left from an earlier save does not become the starting text.
                    IconButton(

                        onClick = {
                            try {
                                // Wrapped in try so that an exception from the sound call cannot
                                // stop the field from entering edit mode.
                                ReproductorSonidos.reproducirEdicion()
                            } catch (e: Exception) {
                                // Un fallo del sonido no impide editar
                            }
                            valorEditado = valorInicial
                            editando = true
                            onEstadoEdicionCambia(true)
                        }

                    ) {

                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Editar",
                            modifier = Modifier.size(18.dp),
                            tint = dorado
                        )

                    }

                }

                // BOTÓN GUARDAR
                if (editando) {

                    // onGuardar gets the draft before editing ends. If the parent does not then
                    // change valorInicial, the draft stays on screen as the shown value.
                    IconButton(

                        onClick = {
                            try {
                                // As with the edit button, a sound failure is caught so saving
                                // still goes ahead.
                                ReproductorSonidos.reproducirEdicion()
                            } catch (e: Exception) {
                                // Un fallo del sonido no impide guardar
                            }
                            onGuardar(valorEditado)
                            editando = false
                            onEstadoEdicionCambia(false)
                        }

                    ) {

                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Guardar",
                            modifier = Modifier.size(20.dp),
                            tint = dorado
                        )
                    }

                }

            }

        }

    }

}


/**
 * Yes/no version of CampoDetalleEditable with the same edit, save and reload rules. In edit mode
 * it shows a Switch instead of a text field. It has no multiline or label-centering options.
 */
@Composable
fun CampoBooleanoEditable(
    etiqueta: String,
    valorInicial: Boolean,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    mostrarTarjeta: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null,
    onEstadoEdicionCambia: (Boolean) -> Unit = {},
    onGuardar: (Boolean) -> Unit,
    vistaPersonalizada: (@Composable () -> Unit)? = null
) {

    // Not keyed on arguments; remains false until an admin presses edit.
    var editando by remember { mutableStateOf(false) }

    var valorEditado by remember { mutableStateOf(valorInicial) }

    // When the parent's value changes, the draft is replaced even during an edit, as in the text
    // field.
    LaunchedEffect(valorInicial) {
        valorEditado = valorInicial
    }



    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(if (mostrarTarjeta) colorTarjeta else Color.Transparent),

        verticalAlignment = Alignment.CenterVertically
    ) {

        if (leadingIcon != null) {

            Box(
                modifier = Modifier.padding(start = 12.dp)
            ) {

                leadingIcon()

            }

        }

        Column(

            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = 12.dp,
                    vertical = 10.dp
                )

        ) {

            Text(

                text = etiqueta,
                color = dorado,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold

            )

            Spacer(modifier = Modifier.height(4.dp))



            // Toggling the Switch changes only the draft; onGuardar sees it only when the check
            // icon is pressed.
            if (editando) {

                Switch(

                    checked = valorEditado,

                    onCheckedChange = {

                        valorEditado = it

                    },

                    colors =
                        SwitchDefaults.colors(

                            checkedTrackColor = dorado,

                            uncheckedBorderColor = colorBorde

                        )

                )


            } else if (vistaPersonalizada != null) {

                vistaPersonalizada()

            } else {

                // Shows the draft rather than valorInicial, so after a save it shows the chosen
                // value even before the parent updates.
                Text(

                    text =
                        if (valorEditado)

                            "Sí"

                        else

                            "No",

                    color = colorTexto,

                    fontSize = 13.sp,

                    fontWeight = FontWeight.SemiBold

                )

            }

        }



        // Without admin rights no buttons are composed, so the Switch is never shown.
        if (esAdmin) {

            Row(

                modifier =
                    Modifier.padding(end = 6.dp),

                horizontalArrangement =
                    Arrangement.spacedBy(4.dp)

            ) {


                if (!editando) {

                    // Resets the draft to the saved value first, then enters edit mode and
                    // notifies the parent.
                    IconButton(
                        onClick = {
                            valorEditado = valorInicial
                            editando = true
                            onEstadoEdicionCambia(true)
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Editar",
                            modifier = Modifier.size(18.dp),
                            tint = dorado
                        )
                    }
                }


                if (editando) {

                    // Order matters: the value is passed on first, then edit mode is left and the
                    // parent is told editing ended.
                    IconButton(
                        onClick = {
                            onGuardar(valorEditado)
                            editando = false
                            onEstadoEdicionCambia(false)
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Guardar",
                            modifier = Modifier.size(20.dp),
                            tint = dorado
                        )
                    }
                }

            }

        }

    }

}


/**
 * Field whose stored value is a key from opciones, shown by its matching label and changed in edit
 * mode through a drop-down menu. Each pair in opciones is (stored key, visible label). Unlike the
 * other fields it always draws the card background and takes no leading icon or custom view.
 */
@Composable
fun CampoOpcionesEditable(
    etiqueta: String,
    valorInicial: String,
    opciones: List<Pair<String, String>>,
    esAdmin: Boolean,
    colorTexto: Color,
    colorBorde: Color,
    colorTarjeta: Color,
    dorado: Color,
    onEstadoEdicionCambia: (Boolean) -> Unit = {},
    onGuardar: (String) -> Unit
) {

    // Whether the row is in edit mode; only the admin buttons change it.
    var editando by remember { mutableStateOf(false) }

    // Holds the key, not the label.
    var valorEditado by remember { mutableStateOf(valorInicial) }

    LaunchedEffect(valorInicial) {
        valorEditado = valorInicial
    }

    // Open state of the drop-down, separate from editando; closing the menu does not end editing.
    var menuExpandido by remember { mutableStateOf(false) }

    // Label lookup for the current draft key: with opciones [("a","Alfa"),("b","Beta")] a draft of
    // "b" shows "Beta". A key not in the list, such as "z", is shown as is. If a key appears
    // twice, the first pair wins.
    val textoOpcion =
        opciones
            .firstOrNull {

                it.first == valorEditado

            }
            ?.second
            ?: valorEditado

    // Unlike the other two fields, the background is always colorTarjeta.
    Row(

        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(colorTarjeta),

        verticalAlignment = Alignment.CenterVertically

    ) {


        Column(

            modifier = Modifier
                .weight(1f)
                .padding(
                    horizontal = 12.dp,
                    vertical = 10.dp
                )

        ) {

            Text(

                text = etiqueta,
                color = dorado,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold

            )


            Spacer(modifier = Modifier.height(4.dp))

            // When not editing, only the label text is shown, with no custom view option.
            if (editando) {

                // The Box lets the click overlay and the menu share the text field's bounds.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {

                    // The field only displays the label; readOnly and the no-op onValueChange make
                    // the drop-down the sole way to change the value.
                    OutlinedTextField(

                        value = textoOpcion,

                        // Solo se cambia desde el menú desplegable
                        onValueChange = {},

                        readOnly = true,

                        singleLine = true,

                        shape = RoundedCornerShape(8.dp),

                        trailingIcon = {

                            Icon(

                                imageVector =
                                    Icons.Default.ArrowDropDown,

                                contentDescription = null,

                                tint = dorado

                            )

                        },

                        colors =
                            OutlinedTextFieldDefaults.colors(

                                focusedTextColor = colorTexto,

                                unfocusedTextColor = colorTexto,

                                cursorColor = dorado,

                                focusedBorderColor = dorado,

                                unfocusedBorderColor = colorBorde,

                                focusedContainerColor =
                                    Color(0xFF0E0E0E),

                                unfocusedContainerColor =
                                    Color(0xFF0E0E0E)

                            ),

                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clickable {

                                    // This check is redundant inside the editing branch, but it
                                    // keeps a tap from opening the menu if the field is ever shown
                                    // outside edit mode.
                                    if (editando) {
                                        menuExpandido = true
                                    }

                                }

                    )


                    // Drawn after the text field and sized to it, so it sits on top and receives
                    // taps anywhere over the field, opening the menu.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable { menuExpandido = true }
                    )

                    // Tapping outside the menu closes it without changing the draft.
                    DropdownMenu(

                        expanded =
                            menuExpandido,

                        onDismissRequest = {

                            menuExpandido =
                                false

                        }

                    ) {

                        // Items appear in list order, each showing its label and storing its key.
                        opciones.forEach { opcion ->

                            DropdownMenuItem(

                                text = {

                                    Text(
                                        text = opcion.second,
                                        color = colorTexto
                                    )

                                },

                                onClick = {

                                    ReproductorSonidos.reproducirEdicion()
                                    valorEditado = opcion.first
                                    menuExpandido = false

                                }

                            )

                        }

                    }

                }


            } else {

                // Read-only display uses the label, or the raw key when there is no match.
                Text(

                    text = textoOpcion,
                    color = colorTexto,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold

                )

            }

        }



        // Only admins get the edit and save buttons.
        if (esAdmin) {

            Row(

                modifier =
                    Modifier.padding(end = 6.dp),

                horizontalArrangement =
                    Arrangement.spacedBy(4.dp)

            ) {


                if (!editando) {

                    // The draft is reset to the saved key so an earlier unsaved choice does not
                    // carry over.
                    IconButton(
                        onClick = {
                            ReproductorSonidos.reproducirEdicion()
                            valorEditado = valorInicial
                            editando = true
                            onEstadoEdicionCambia(true)
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = "Editar",
                            modifier = Modifier.size(18.dp),
                            tint = dorado
                        )
                    }
                }


                if (editando) {

                    // Sends the selected key, not its label, to onGuardar, then leaves edit mode.
                    // The menu state is left as is, but it is only composed while editing.
                    IconButton(
                        onClick = {
                            ReproductorSonidos.reproducirEdicion()
                            onGuardar(valorEditado)
                            editando = false
                            onEstadoEdicionCambia(false)
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Guardar",
                            modifier = Modifier.size(20.dp),
                            tint = dorado
                        )
                    }
                }

            }

        }
    }
}
