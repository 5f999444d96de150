package com.solnorio.obtatec

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Turns the link edit mode on or off and seeds the two draft fields from the current link values.
 *
 * @param editandoEnlace Whether the edit fields are visible.
 * @param materialActual Material whose links are being edited.
 * @param nuevoEnlace Draft app link.
 * @param nuevoEnlaceDemo Draft demo link.
 */
internal fun toggleEdicionEnlace(
    editandoEnlace: MutableState<Boolean>,
    materialActual: MutableState<MaterialItem>,
    nuevoEnlace: MutableState<String>,
    nuevoEnlaceDemo: MutableState<String>
) {
    // Flipping first means the draft fields below are seeded only when the panel opens. Closing it
    // leaves the drafts untouched.
    editandoEnlace.value = !editandoEnlace.value
    // Each time the panel opens, any draft left from an earlier session is replaced with the saved
    // values.
    if (editandoEnlace.value) {
        nuevoEnlace.value = materialActual.value.link
        nuevoEnlaceDemo.value = materialActual.value.linkDemo
    }
}

/** Overwrites the draft app link as the user types. */
internal fun actualizarNuevoEnlace(nuevoEnlace: MutableState<String>, enlace: String) {
    nuevoEnlace.value = enlace
}

/** Shows the "Paste new link..." hint over the draft app link field while it is empty. */
@Composable
internal fun HintPegarNuevoEnlace(
    colorTexto: Color,
    nuevoEnlace: MutableState<String>,
    inner: @Composable () -> Unit
) {
    // The hint is emitted before inner, so the field draws after it. inner is always called, so
    // the field stays present whether or not the hint shows.
    if (nuevoEnlace.value.isEmpty()) {
        Text("Pegar nuevo enlace...", color = colorTexto.copy(alpha = 0.4f), fontSize = 14.sp)
    }
    inner()
}

/** Overwrites the draft demo link as the user types. */
internal fun actualizarNuevoEnlaceDemo(nuevoEnlaceDemo: MutableState<String>, enlace: String) {
    nuevoEnlaceDemo.value = enlace
}

/** Shows the "Paste DEMO link..." hint over the draft demo link field while it is empty. */
@Composable
internal fun HintPegarEnlaceDemo(
    colorTexto: Color,
    nuevoEnlaceDemo: MutableState<String>,
    inner: @Composable () -> Unit
) {
    if (nuevoEnlaceDemo.value.isEmpty()) {
        Text("Pegar enlace DEMO...", color = colorTexto.copy(alpha = 0.4f), fontSize = 14.sp)
    }
    inner()
}

/**
 * Persists the edited app and demo links in the background.
 *
 * @param estaCargando Loading indicator flag for the in-flight save.
 * @param onMaterialEditado Callback with the updated material.
 * @param materialActual Material whose links are being saved.
 * @param nuevoEnlace Draft app link.
 * @param nuevoEnlaceDemo Draft demo link.
 * @param editandoEnlace Edit panel visibility flag.
 */
internal fun guardarCambiosMaterial(
    scope: kotlinx.coroutines.CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    nuevoEnlace: MutableState<String>,
    nuevoEnlaceDemo: MutableState<String>,
    editandoEnlace: MutableState<Boolean>
) {
    // The flag is raised on the calling thread before the coroutine starts, so the indicator shows
    // even before the save begins.
    estaCargando.value = true
    scope.launch {
        guardarEnlaces(
            onMaterialEditado = onMaterialEditado,
            materialActual = materialActual,
            nuevoEnlace = nuevoEnlace,
            nuevoEnlaceDemo = nuevoEnlaceDemo,
            editandoEnlace = editandoEnlace,
            estaCargando = estaCargando
        )
    }
}

/** Renders the save (check) icon. */
@Composable
internal fun IconoGuardar(turquesa: Color) {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Guardar",
        modifier = Modifier.size(18.dp),
        tint = turquesa
    )
}

/** Registers (or unregisters) a field that is currently being edited. */
internal fun cambiarCamposEnEdicion(camposEnEdicion: MutableState<Int>, activo: Boolean) {
    // The count has no lower bound, so every call with true must be paired with one with false. An
    // unpaired false drives it below zero.
    if (activo) camposEnEdicion.value++ else camposEnEdicion.value--
}

/**
 * Persists an edited text value of the material.
 *
 * @param scope Coroutine scope that runs the save.
 * @param estaCargando Loading indicator flag for the in-flight save.
 * @param onMaterialEditado Callback with the updated material.
 * @param materialActual Material being edited.
 * @param enlace Edited value.
 */
internal fun guardarEnlaceMaterial(
    scope: kotlinx.coroutines.CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    enlace: String
) {
    // The flag is raised before launch, so the loading state is visible before the background save
    // runs.
    estaCargando.value = true
    scope.launch {
        guardarCategoria(
            category = enlace,
            onMaterialEditado = onMaterialEditado,
            materialActual = materialActual,
            estaCargando = estaCargando
        )
    }
}

/** Registers (or unregisters) a field that is currently being edited. */
internal fun cambiarCamposEnEdicionAlterno(camposEnEdicion: MutableState<Int>, activo: Boolean) {
    // This follows the same pairing rule as cambiarCamposEnEdicion: one false per earlier true, or
    // the count drifts negative.
    if (activo) camposEnEdicion.value++ else camposEnEdicion.value--
}

/**
 * Persists a new boolean setting of the material.
 *
 * @param scope Coroutine scope that runs the save.
 * @param estaCargando Loading indicator flag for the in-flight save.
 * @param onMaterialEditado Callback with the updated material.
 * @param materialActual Material being edited.
 * @param valor New value selected by the user.
 */
internal fun guardarEstadoMaterial(
    scope: kotlinx.coroutines.CoroutineScope,
    estaCargando: MutableState<Boolean>,
    onMaterialEditado: (MaterialItem) -> Unit,
    materialActual: MutableState<MaterialItem>,
    valor: Boolean
) {
    // The flag is raised before launch, so the loading state is visible before the background save
    // runs.
    estaCargando.value = true
    scope.launch {
        actualizarDisponibilidadMaterial(
            disponible = valor,
            onMaterialEditado = onMaterialEditado,
            materialActual = materialActual,
            estaCargando = estaCargando
        )
    }
}

/** Updates the user-search text and opens the suggestion dropdown once two chars are typed. */
internal fun cambiarBusquedaUsuario(
    busquedaUsuario: MutableState<String>,
    expandirDropdownUsuarios: MutableState<Boolean>,
    texto: String
) {
    busquedaUsuario.value = texto
    // The dropdown opens from two characters on. For example, "a" keeps it closed and "ab" opens
    // it. Deleting back to one character or to empty closes it again.
    expandirDropdownUsuarios.value = texto.length >= 2
}

/** Shows the "Add user by email..." hint over the user-search field while it is empty. */
@Composable
internal fun HintAnadirUsuario(
    colorTexto: Color,
    busquedaUsuario: MutableState<String>,
    inner: @Composable () -> Unit
) {
    if (busquedaUsuario.value.isEmpty()) {
        Text("Añadir usuario por correo...", color = colorTexto.copy(alpha = 0.4f), fontSize = 13.sp)
    }
    inner()
}

/**
 * Grants a selected user access to the material and runs the update on the IO dispatcher.
 *
 * @param scope Coroutine scope used for the IO update.
 * @param busquedaUsuario Search text.
 * @param expandirDropdownUsuarios Dropdown visibility flag.
 * @param usuariosConAcceso Optimistic list of users with access.
 * @param materialActual Material whose access is being granted.
 * @param usr Selected user profile.
 */
internal fun agregarUsuarioAcceso(
    scope: kotlinx.coroutines.CoroutineScope,
    busquedaUsuario: MutableState<String>,
    expandirDropdownUsuarios: MutableState<Boolean>,
    usuariosConAcceso: MutableState<List<String>>,
    materialActual: MutableState<MaterialItem>,
    usr: UsuarioPerfilAdmin
) {
    // Any exception from the click sound is swallowed, so a sound failure never stops the grant.
    try { com.solnorio.obtatec.ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
    // The search is cleared and the dropdown closed before the grant, so the same result is not
    // offered again while the sync runs.
    busquedaUsuario.value = ""
    expandirDropdownUsuarios.value = false
    // The email is appended without checking whether it is already present. The list is updated
    // before the sync starts, and nothing in this function rolls it back.
    usuariosConAcceso.value = usuariosConAcceso.value + usr.correo
    // The sync runs on Dispatchers.IO, so its blocking work stays off the main thread.
    scope.launch(Dispatchers.IO) {
        actualizarAccesosUsuario(usr, materialActual)
    }
}

/** Renders the plain-text email label of a user search result. */
@Composable
internal fun CorreoUsuario(usr: UsuarioPerfilAdmin, colorTexto: Color) {
    Text(usr.correo, color = colorTexto, fontSize = 13.sp)
}

/** Shows the empty-state message of the user search dropdown. */
@Composable
internal fun SinCoincidencias(colorTexto: Color) {
    Text("No hay coincidencias", color = colorTexto.copy(alpha = 0.5f))
}
