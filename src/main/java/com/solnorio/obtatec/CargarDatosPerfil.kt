/*
 * Copies a loaded profile record and CRM settings into Compose state holders so the edit buffers
 * start from stored values. With a profile, it builds a PerfilUsuario, publishes it and seeds each
 * edit buffer; without one, it only sets an error message. The CRM level, the subscriptions and
 * the pack list are set either way, and the loading flags are cleared last.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal fun cargarDatosPerfil(
    pLousm: PerfilLousm?, configCrm: ConfiguracionCrm, suscripcionesDB: Map<String, SuscripcionLousm>,
    mapasPacks: Map<String, PackEmprendedorLousm>,
    perfil: MutableState<PerfilUsuario?>, bufferNombre: MutableState<String>, bufferNegocio: MutableState<String>,
    bufferWhatsappSend: MutableState<String>, bufferCustomMessage: MutableState<String>,
    bufferFirmaPaquete: MutableState<String>, bufferClaveGmail: MutableState<String>,
    bufferUsarFirmaMaterial: MutableState<Boolean>, bufferUsarFirmaPaquete: MutableState<Boolean>,
    bufferTelPais: MutableState<Pais>, bufferTelNumero: MutableState<String>, mensajeError: MutableState<String?>,
    nivelCrmActivo: MutableState<Int>, mapaSuscripcionesGeneral: MutableState<Map<String, SuscripcionLousm>>,
    listaPacksEmprendedor: MutableState<List<PackEmprendedorLousm>?>, cargandoPacksEmprendedor: MutableState<Boolean>,
    estaCargando: MutableState<Boolean>
) {
    if (pLousm != null) {
        val p = PerfilUsuario(pLousm.name, pLousm.email, pLousm.phone, pLousm.businessName, pLousm.role, pLousm.level, pLousm.whatsappSend, pLousm.customMessage, pLousm.usarFirmaMaterial, pLousm.firmaPaquete, pLousm.usarFirmaPaquete, pLousm.claveAplicacionGmail, pLousm.photoUrl, pLousm.isCRM, pLousm.isCRMExpired, pLousm.isCertifier, pLousm.isCertifierExpired, pLousm.isPacker, pLousm.isPackerExpired, pLousm.isBookseller, pLousm.isProductos, pLousm.isProductosExpired, pLousm.lousmCoin, pLousm.descuentos, pLousm.accesoProductos)
        perfil.value = p
        bufferNombre.value = p.name
        bufferNegocio.value = p.businessName
        bufferWhatsappSend.value = p.whatsappSend
        bufferCustomMessage.value = p.customMessage
        bufferFirmaPaquete.value = p.firmaPaquete
        bufferClaveGmail.value = p.claveAplicacionGmail
        bufferUsarFirmaMaterial.value = p.usarFirmaMaterial
        bufferUsarFirmaPaquete.value = p.usarFirmaPaquete
        val pais = ListaPaises.todos.find { cand -> p.phone.startsWith(cand.prefijo) }
        // With no match, the previously selected country is kept and the whole phone goes into the
        // number buffer.
        bufferTelPais.value = pais ?: bufferTelPais.value
        bufferTelNumero.value = if (pais != null) p.phone.removePrefix(pais.prefijo) else p.phone
    } else mensajeError.value = "No se encontró el perfil."

    // Difusiones outranks AutoBot: both permissions give 2, AutoBot alone gives 1, and neither
    // gives 0.
    nivelCrmActivo.value = if(configCrm.permisoDifusiones) 2 else if(configCrm.permisoAutoBot) 1 else 0
    mapaSuscripcionesGeneral.value = suscripcionesDB

    // Los administradores también ven los packs inactivos
    val esAdmin = pLousm?.role?.lowercase() == "admin"
    // sortedBy is stable, so packs with equal order keep map iteration order.
    val filtrados = mapasPacks.values.filter { it.active || esAdmin }.sortedBy { it.order }
    // The flags clear even without a profile, so loading ends and mensajeError can show.
    listaPacksEmprendedor.value = filtrados; cargandoPacksEmprendedor.value = false; estaCargando.value = false
}
