/*
 * Routes the app's top-level screens by writing string keys such as "principal", "perfil" or
 * "materiales" into a shared MutableState<String> that callers observe. The screen composables
 * wire each callback to one of these keys, while the profile destination and the theme mode live
 * in their own state holders. Theme changes are also saved to Settings. The update download runs
 * in a coroutine, with a flag marking it as in progress.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun identidadEnteraInicio(it: Int) = it

private fun identidadEnteraFin(it: Int) = it

/**
 * Integer division truncates toward zero, so 10 gives -2 and -10 gives 2.
 */
private fun negarYDividirInicio(it: Int) = -it / 4

private fun negarYDividirFin(it: Int) = -it / 4

internal fun iniciarDescargaActualizacion(
    scope: CoroutineScope,
    descargandoActualizacion: MutableState<Boolean>,
    info: InfoActualizacionRemota,
    progresoDescargaActualizacion: MutableState<Float>
) {
    // Set before launching so the download state shows at once. Cleared when the download ends,
    // whether it succeeds or fails.
    descargandoActualizacion.value = true
    scope.launch {
        try {
            descargarActualizacion(info, progresoDescargaActualizacion)
        } catch (e: Exception) {
            // Exceptions are printed and not rethrown, so the caller gets no error, but the
            // finally block still clears the flag.
            e.printStackTrace()
        } finally {
            descargandoActualizacion.value = false
        }
    }
}

private fun onModoTemaSeleccionado(
    settings: Settings,
    modoTemaActual: MutableState<ModoTema>,
    nuevoModo: ModoTema
) {
    modoTemaActual.value = nuevoModo
    // Saved under "modo_tema" as the enum constant's name, so renaming a constant changes the
    // stored value.
    settings.putString("modo_tema", nuevoModo.name)
}

private fun onDestinoPerfilSeleccionado(
    destinoPerfil: MutableState<String>,
    pantallaActual: MutableState<String>,
    destino: String
) {
    // Set before switching screens so the profile screen reads the new destination when it
    // composes.
    destinoPerfil.value = destino
    pantallaActual.value = "perfil"
}

@Composable
internal fun pantallaPerfilConRetroceso(
    pantallaActual: MutableState<String>,
    destinoPerfil: MutableState<String>
) {
    // The back gesture and the screen's own return action both lead to the same "principal" key.
    ManejadorRetroceso(onBack = { pantallaActual.value = "principal" })
    PerfilTemplate(
        destinoInicial = destinoPerfil.value,
        onRegresar = { pantallaActual.value = "principal" }
    )
}

@Composable
internal fun pantallaMaterialesConRetroceso(pantallaActual: MutableState<String>) {
    ManejadorRetroceso(onBack = { pantallaActual.value = "principal" })
    // Going to "perfil" from here leaves destinoPerfil unchanged, so the profile opens at the last
    // destination chosen.
    PantallaMateriales(
        onRegresar = { pantallaActual.value = "principal" },
        onIrAlPerfil = { pantallaActual.value = "perfil" }
    )
}

@Composable
internal fun contenidoPantallaPrincipal(
    scope: CoroutineScope,
    settings: Settings,
    modoTemaActual: MutableState<ModoTema>,
    pantallaActual: MutableState<String>,
    estadoSesion: MutableState<Boolean?>,
    destinoPerfil: MutableState<String>
) {
    PantallaPrincipal(
        modoActual = modoTemaActual.value,
        onNavegarPerfilAdmin = {
            scope.launch {
                // The session check runs at tap time and sends the user to the admin profile or to
                // the admin login screen.
                verificarSesion(
                    onAutenticado = { pantallaActual.value = "perfil_admin" },
                    onNoAutenticado = { pantallaActual.value = "login_admin" }
                )
            }
        },
        onModoChange = { onModoTemaSeleccionado(settings, modoTemaActual, it) },
        onNavegarMateriales = { pantallaActual.value = "materiales" },
        onNavegarMiPerfil = { onDestinoPerfilSeleccionado(destinoPerfil, pantallaActual, it) },
        onNavegarAdmin = { pantallaActual.value = "admin_panel" },
        onNavegarCertificados = { pantallaActual.value = "certificados" },
        onNavegarCRM = { pantallaActual.value = "crm_whatsapp" },
        onNavegarAnuncios = { pantallaActual.value = "anuncios" },
        onNavegarProductos = { pantallaActual.value = "productos" }
    )
}
