/*
 * Helpers for a campaign list screen, built around Compose MutableState holders passed in by the
 * caller rather than owned here. Thin get and set wrappers read or write each holder, and the
 * click handlers use the setters to change the screen's state. Two small composables draw the
 * search field's placeholder and a red close icon, and a LazyList extension renders one row per
 * filtered campaign. The sort handler saves the chosen option both in state and in Settings, and
 * the delete handler turns on loading before handing the remote delete to an IO coroutine.
 */
package com.solnorio.obtatec

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Each wrapper below reads or writes one MutableState's value, so any composable that reads that
 * state recomposes after a write.
 */
private fun getMostrarModalObjetivos(mostrarModalObjetivos: MutableState<Boolean>) = mostrarModalObjetivos.value

private fun setMostrarModalObjetivos(mostrarModalObjetivos: MutableState<Boolean>, value: Boolean) {
    mostrarModalObjetivos.value = value
}

private fun getOrdenFiltroCampanas(ordenFiltroCampanas: MutableState<String>) = ordenFiltroCampanas.value

private fun setOrdenFiltroCampanas(ordenFiltroCampanas: MutableState<String>, value: String) {
    ordenFiltroCampanas.value = value
}

private fun getTextoBuscadorCampanas(textoBuscadorCampanas: MutableState<String>) = textoBuscadorCampanas.value

private fun setTextoBuscadorCampanas(textoBuscadorCampanas: MutableState<String>, value: String) {
    textoBuscadorCampanas.value = value
}

private fun getMostrarModalOrganizarCampanas(mostrarModalOrganizarCampanas: MutableState<Boolean>) = mostrarModalOrganizarCampanas.value

private fun setMostrarModalOrganizarCampanas(mostrarModalOrganizarCampanas: MutableState<Boolean>, value: Boolean) {
    mostrarModalOrganizarCampanas.value = value
}

fun getCampanas(campanas: MutableState<List<CampanaMeta>>) = campanas.value

fun setCampanas(campanas: MutableState<List<CampanaMeta>>, value: List<CampanaMeta>) {
    campanas.value = value
}

private fun getEstaCargando(estaCargando: MutableState<Boolean>) = estaCargando.value

fun setEstaCargando(estaCargando: MutableState<Boolean>, value: Boolean) {
    estaCargando.value = value
}

private fun getMensajeError(mensajeError: MutableState<String>) = mensajeError.value

fun setMensajeError(mensajeError: MutableState<String>, value: String) {
    mensajeError.value = value
}

private fun getCampanaABorrar(campanaABorrar: MutableState<CampanaMeta?>) = campanaABorrar.value

fun setCampanaABorrar(campanaABorrar: MutableState<CampanaMeta?>, value: CampanaMeta?) {
    campanaABorrar.value = value
}

// Placeholder text is shown only while the search field is empty
@Composable
private fun campanaBuscadorField(colorTexto: Color, textoBuscadorCampanas: MutableState<String>, innerTextField: @Composable () -> Unit) {
            // The placeholder reuses the text colour at 40% alpha so it looks dimmer than typed
            // input, and it is drawn before innerTextField.
            if (getTextoBuscadorCampanas(textoBuscadorCampanas).isEmpty()) Text("Buscar campaña...", color = colorTexto.copy(0.4f), fontSize = 13.sp, style = estiloPantonLight)
            innerTextField()
        }

@Composable
private fun campanaCerrarIcon(rojo: Color) {
                            Icon(Icons.Default.Close, "Cerrar", tint = rojo)
                        }

/**
 * The campaign id is the key for each list row, so rows are tracked by identity rather than by
 * position when the filtered list changes.
 */
private fun campanaKey(campana: CampanaMeta): Any? = campana.id

private fun LazyListScope.campanasItems(
    campanasFiltradas: List<CampanaMeta>,
    verde: Color,
    colorTexto: Color,
    rojo: Color,
    dorado: Color,
    colorFondo: Color,
    pantonBlackCaps: FontFamily,
    turquesa: Color,
    campanaABorrar: MutableState<CampanaMeta?>
) {
                items(
                    campanasFiltradas,
                    key = { campana -> campanaKey(campana)!! }
                ) { campana ->
                    campanaItem(campana, verde, colorTexto, rojo, dorado, colorFondo, pantonBlackCaps, turquesa, campanaABorrar)
                }
            }

private fun campanaOrdenOnClick(
    opcion: String,
    settings: Settings,
    ordenFiltroCampanas: MutableState<String>,
    mostrarModalOrganizarCampanas: MutableState<Boolean>
) {
                                    // A failure to play the click sound is caught and ignored, so
                                    // the sort option is still applied.
                                    try { ReproductorSonidos.reproducirClick() } catch (e: Exception) {}
                                    // The option is set in memory first, then stored under
                                    // "filtro_orden_campanas" so it can be read back later, and
                                    // only then is the sort modal closed.
                                    setOrdenFiltroCampanas(ordenFiltroCampanas, opcion); settings.putString("filtro_orden_campanas", opcion); setMostrarModalOrganizarCampanas(mostrarModalOrganizarCampanas, false)
                                }

private fun campanaBorrarOnClick(
    scope: CoroutineScope,
    estaCargando: MutableState<Boolean>,
    campanaTarget: CampanaMeta,
    tokenMeta: String,
    campanas: MutableState<List<CampanaMeta>>,
    campanaABorrar: MutableState<CampanaMeta?>,
    mensajeError: MutableState<String>
) {
                        // Loading is turned on synchronously, before the coroutine starts, so the
                        // UI can show it right away.
                        setEstaCargando(estaCargando, true)
                        // The remote delete runs on the IO dispatcher, off the main thread, and
                        // gets the state holders so it can update the list, loading and error
                        // itself.
                        scope.launch(Dispatchers.IO) {
                            borrarCampanaRemota(campanaTarget, tokenMeta, campanas, campanaABorrar, estaCargando, mensajeError)
                        }
                    }

private fun campanaCrearOnClick(onCrearPublicidad: () -> Unit, mostrarModalObjetivos: MutableState<Boolean>) {
                            ReproductorSonidos.reproducirClick()
                            // The objectives modal is closed before the caller's create callback
                            // runs.
                            setMostrarModalObjetivos(mostrarModalObjetivos, false)
                            onCrearPublicidad()
                        }
