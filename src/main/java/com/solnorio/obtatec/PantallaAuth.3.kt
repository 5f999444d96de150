/*
 * Keeps the login form's fields, loading flag, error text and selected country as remembered
 * Compose state, so the values survive recomposition. The setter and change-handler functions only
 * write into these holders. onLoginClick clears the error, raises the loading flag and, in a
 * coroutine, calls onLoginExitoso when name, business and email are all non-blank, or otherwise
 * opens the registration modal. The loading flag is lowered again in a finally block.
 */
package com.solnorio.obtatec

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch

@Composable
fun PantallaAuth(onLoginExitoso: () -> Unit) {
    // ── Estados ────────────────────────────────────────────────────
    val nombre = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    // Delegated with by, so the plain assignment in onLoginClick writes the state directly and
    // triggers recomposition.
    var mostrarModalRegistro by remember { mutableStateOf(false) }
    val negocio = remember { mutableStateOf("") }
    val emailUsuario = remember { mutableStateOf("") }
    val estaCargando = remember { mutableStateOf(false) }
    val mensajeError = remember { mutableStateOf("") }

    // Starts on the first entry of PAISES.
    val paisSeleccionado = remember { mutableStateOf(PAISES[0]) }

    val pantonLightCaps = FontFamily(Font(R.font.pantom, FontWeight.Light))
    val scope = rememberCoroutineScope()

    fun setNombre(valor: String) {
        nombre.value = valor
    }

    fun setTelefono(valor: String) {
        telefono.value = valor
    }

    fun setPais(pais: Pais) {
        paisSeleccionado.value = pais
    }

    fun setMensajeError(valor: String) {
        mensajeError.value = valor
    }

    fun setCargando(valor: Boolean) {
        estaCargando.value = valor
    }

    fun onNombreChange(it: String) {
        setNombre(it)
    }

    fun onTelefonoChange(it: String) {
        setTelefono(it)
    }

    fun onPaisChange(it: Pais) {
        setPais(it)
    }

    fun onLoginClick() {
        setCargando(true)
        setMensajeError("")
        // The coroutine runs in the scope tied to this composition, so it is cancelled if the
        // screen leaves composition.
        scope.launch {
            try {
                // Sin datos completos se abre el registro
                if (nombre.value.isNotBlank() && negocio.value.isNotBlank() && emailUsuario.value.isNotBlank()) {
                    onLoginExitoso()
                } else {
                    mostrarModalRegistro = true
                }
            } finally {
                // Inside finally, so the loading flag drops even if onLoginExitoso throws.
                setCargando(false)
            }
        }
    }

    @Composable
    fun nombreLabel() {
        Text(
            text = "Nombre completo *",
            fontWeight = FontWeight.Bold,
            fontFamily = pantonLightCaps
        )
    }

}
