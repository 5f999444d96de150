package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Reads the current value of every edit state once and builds three maps from them: profile data,
 * CRM permissions and CRM engines. It sends them to LousmFirebase.guardarPerfilAdminCompleto under
 * the user's email and returns that call's Boolean unchanged. LousmCoin text that does not parse
 * as a number is saved as 0.0.
 */
suspend fun guardarPerfilBD(
    usuario: UsuarioPerfilAdmin,
    editTelNumero: MutableState<String>,
    editTelPais: MutableState<Pais>,
    editAccesoProductos: MutableState<Map<String, Boolean>>,
    editNombre: MutableState<String>,
    editNegocio: MutableState<String>,
    editRol: MutableState<String>,
    editNivel: MutableState<String>,
    editIsCertifier: MutableState<Boolean>,
    editIsBookseller: MutableState<Boolean>,
    editIsPacker: MutableState<Boolean>,
    editIsCRM: MutableState<Boolean>,
    editIsProductos: MutableState<Boolean>,
    editAccesos: MutableState<List<String>>,
    editIsCertifierExpired: MutableState<String>,
    editIsPackerExpired: MutableState<String>,
    editIsCRMExpired: MutableState<String>,
    editIsProductosExpired: MutableState<String>,
    editLousmCoin: MutableState<String>,
    editDescuentos: MutableState<Map<String, Double>>,
    editPermisoAutoBot: MutableState<Boolean>,
    editPermisoDifusiones: MutableState<Boolean>,
    editPermisoRecordatorios: MutableState<Boolean>,
    editPermisoMenus: MutableState<Boolean>,
    editPermisoIA: MutableState<Boolean>,
    editAutoBotActivo: MutableState<Boolean>,
    editDifusionesActivas: MutableState<Boolean>,
    editRecordatoriosActivos: MutableState<Boolean>,
    editMenusActivos: MutableState<Boolean>,
    editIaActiva: MutableState<Boolean>
): Boolean {
    var numeroLimpio = editTelNumero.value
    // Quita un 0 inicial del número antes de añadir el prefijo del país
    if (numeroLimpio.startsWith("0")) {
        // Only one zero is dropped, so "00123" becomes "0123".
        numeroLimpio = numeroLimpio.drop(1)
    }

    // A blank number is stored as an empty string rather than the country prefix on its own.
    val telefonoFinal = if (numeroLimpio.isNotBlank()) {
        // For example, prefix "+52" with input "0551234" gives "+52551234".
        editTelPais.value.prefijo + numeroLimpio
    } else {
        ""
    }

    // Acceso por producto del catálogo; los que no están marcados quedan en false
    val mapaCandadosProductos = CatalogoProductosOriginalesLousm.associate {
        // Only product ids in the catalog are written, so any extra keys in editAccesoProductos
        // are discarded. If the catalog repeats an idPermiso, associate keeps the last entry.
        it.idPermiso to (editAccesoProductos.value[it.idPermiso] ?: false)
    }

    // trim() en los textos para no guardar espacios al inicio/final en Firebase
    val datosPerfil = mapOf(
        "name" to editNombre.value.trim(),
        "businessName" to editNegocio.value.trim(),
        "phone" to telefonoFinal,
        "role" to editRol.value.trim(),
        "level" to editNivel.value.trim(),
        "isCertifier" to editIsCertifier.value,
        "isBookseller" to editIsBookseller.value,
        "isPacker" to editIsPacker.value,
        "isCRM" to editIsCRM.value,
        "isProductos" to editIsProductos.value,
        "accesos" to editAccesos.value,

        // Si el permiso está desactivado, la fecha de vencimiento se guarda en blanco
        "isCertifierExpired" to if (editIsCertifier.value) editIsCertifierExpired.value.trim() else "",
        "isPackerExpired" to if (editIsPacker.value) editIsPackerExpired.value.trim() else "",
        "isCRMExpired" to if (editIsCRM.value) editIsCRMExpired.value.trim() else "",
        "isProductosExpired" to if (editIsProductos.value) editIsProductosExpired.value.trim() else "",

        "lousmCoin" to (editLousmCoin.value.toDoubleOrNull() ?: 0.0),
        "descuentos" to editDescuentos.value,
        "accesoProductos" to mapaCandadosProductos
    )

    // These flags are the permissions granted to the account. Motor activation is stored
    // separately in the map below.
    val permisosCrm = mapOf(
        "autobot" to editPermisoAutoBot.value,
        "difusiones" to editPermisoDifusiones.value,
        "recordatorios" to editPermisoRecordatorios.value,
        "menus" to editPermisoMenus.value,
        "ia" to editPermisoIA.value
    )

    // This map names the AutoBot entry "automatizaciones", while the permissions map uses
    // "autobot" for the same feature. Keep both keys as they are wherever they are read.
    val motoresCrm = mapOf(
        "automatizaciones" to editAutoBotActivo.value,
        "difusiones" to editDifusionesActivas.value,
        "recordatorios" to editRecordatoriosActivos.value,
        "menus" to editMenusActivos.value,
        "ia" to editIaActiva.value
    )

    // All state values are read before this suspending call, so edits made while the save is
    // running are not included in this write.
    return LousmFirebase.guardarPerfilAdminCompleto(usuario.correo, datosPerfil, permisosCrm, motoresCrm)
}
