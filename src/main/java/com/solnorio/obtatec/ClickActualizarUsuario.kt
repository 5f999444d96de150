/*
 * Click handler that plays a click sound, then launches in the supplied scope to reload one user's
 * profile and CRM configuration. The loading flag is raised before the fetch and lowered only
 * after the configuration and then the selected user have been written. When no profile is
 * returned, the clicked user is selected unchanged, while the fetched configuration is still
 * stored.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClickActualizarUsuario(
    private val scopeUsuarios: CoroutineScope,
    private val usuario: UsuarioPerfilAdmin,
    private val cargandoConfigCrm: MutableState<Boolean>,
    private val configCrmSeleccionado: MutableState<ConfiguracionCrm>,
    private val usuarioSeleccionado: MutableState<UsuarioPerfilAdmin?>
) : () -> Unit {
    override fun invoke() {
        ReproductorSonidos.reproducirClick()
        scopeUsuarios.launch {
            cargandoConfigCrm.value = true
            // Both lookups use the clicked user's correo and run one after another on the IO
            // dispatcher. The pair comes back to the launching scope's dispatcher before any state
            // is written.
            val (perfilFresco, config) = withContext(Dispatchers.IO) {
                val p = LousmFirebase.obtenerPerfil(usuario.correo)
                val c = LousmFirebase.obtenerConfiguracionCrm(usuario.correo)
                p to c
            }

            // The copy overwrites only fields taken from the profile, so correo and any other
            // field keep the clicked user's values.
            val usuarioActualizado = perfilFresco?.let { p ->
                usuario.copy(
                    nombre = p.name,
                    rol = p.role,
                    nivel = p.level,
                    isCertifier = p.isCertifier,
                    isPacker = p.isPacker,
                    isBookseller = p.isBookseller,
                    isCRM = p.isCRM,
                    isProductos = p.isProductos,
                    isCertifierExpired = p.isCertifierExpired,
                    isPackerExpired = p.isPackerExpired,
                    isCRMExpired = p.isCRMExpired,
                    isProductosExpired = p.isProductosExpired,
                    lousmCoin = p.lousmCoin,
                    descuentos = p.descuentos,
                    accesoProductos = p.accesoProductos,
                    accesos = p.accesos
                )
            } ?: usuario

            configCrmSeleccionado.value = config
            usuarioSeleccionado.value = usuarioActualizado
            cargandoConfigCrm.value = false
        }
    }
}
