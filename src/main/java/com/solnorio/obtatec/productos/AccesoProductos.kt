package com.solnorio.obtatec.productos

import com.solnorio.obtatec.moduloVencido
import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.CatalogoProductosOriginalesLousm
import com.solnorio.obtatec.ReproductorSonidos
import com.solnorio.obtatec.obtenerFechaActualFormatada
import com.solnorio.obtatec.productos.agendas.MotorAgenda
import com.solnorio.obtatec.productos.agendas.TipoAgenda

/**
 * Un motor de agenda se abre con el rol admin, o con el módulo isProductos activo y la clave de
 * accesoProductos de su producto (idPermiso del catálogo) en true. Un motor sin entrada en el
 * catálogo no tiene clave que conceder, así que solo lo abre un admin.
 */
internal fun tieneAccesoProducto(
    idMotor: String,
    esAdmin: Boolean,
    isProductos: Boolean,
    accesoProductos: Map<String, Boolean>
): Boolean {
    if (esAdmin) return true
    if (!isProductos) return false
    val idPermiso = CatalogoProductosOriginalesLousm.firstOrNull { it.idMotor == idMotor }?.idPermiso ?: return false
    return accesoProductos[idPermiso] == true
}

/**
 * Permisos de productos del usuario: los del perfil (cargarPerfilPermisos) y, si el módulo ya
 * venció, se desactiva en el perfil (desactivarModuloProductos) y deja de contar.
 */
internal suspend fun cargarPermisosProductos(
    email: String,
    esAdmin: MutableState<Boolean>,
    isProductos: MutableState<Boolean>,
    isProductosExpired: MutableState<String>,
    accesoProductos: MutableState<Map<String, Boolean>>,
    cargandoPermisos: MutableState<Boolean>
) {
    cargarPerfilPermisos(email, esAdmin, isProductos, isProductosExpired, accesoProductos, cargandoPermisos)
    if (isProductos.value && moduloVencido(isProductosExpired.value)) {
        desactivarModuloProductos(email)
        isProductos.value = false
    }
}

/**
 * Acción de la tarjeta de un motor: con acceso abre el editor (App recibe el id del motor o su
 * TipoAgenda, según la forma en que llama a PantallaProductos) y devuelve true; sin acceso no
 * abre nada y devuelve false.
 */
internal fun seleccionarMotorProducto(
    motor: MotorAgenda<*>,
    esAdmin: Boolean,
    isProductos: Boolean,
    accesoProductos: Map<String, Boolean>,
    onSeleccionarMotor: (String) -> Unit,
    onAbrirEditor: (TipoAgenda) -> Unit
): Boolean {
    if (!tieneAccesoProducto(motor.idMotor, esAdmin, isProductos, accesoProductos)) return false
    ReproductorSonidos.reproducirClick()
    onSeleccionarMotor(motor.idMotor)
    onAbrirEditor(motor.tipo)
    return true
}
