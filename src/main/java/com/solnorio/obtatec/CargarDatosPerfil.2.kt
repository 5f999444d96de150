/*
 * Fetches a user's profile data in the caller's coroutine context and then applies it to Compose
 * state on the main dispatcher, by handing everything to an overload that takes the
 * already-fetched values. The four fetches run one after another, and each finishes before the
 * next starts. Only the final main-dispatcher step touches the MutableState parameters.
 */
package com.solnorio.obtatec

/**
 * Loads profile, CRM config, subscriptions and packs, then passes them all to
 * the non-suspend cargarDatosPerfil. If any fetch throws, the exception propagates and no state below is
 * written.
 */
suspend fun cargarDatosPerfil(
    email: String,
    perfil: androidx.compose.runtime.MutableState<PerfilUsuario?>,
    bufferNombre: androidx.compose.runtime.MutableState<String>,
    bufferNegocio: androidx.compose.runtime.MutableState<String>,
    bufferWhatsappSend: androidx.compose.runtime.MutableState<String>,
    bufferCustomMessage: androidx.compose.runtime.MutableState<String>,
    bufferFirmaPaquete: androidx.compose.runtime.MutableState<String>,
    bufferClaveGmail: androidx.compose.runtime.MutableState<String>,
    bufferUsarFirmaMaterial: androidx.compose.runtime.MutableState<Boolean>,
    bufferUsarFirmaPaquete: androidx.compose.runtime.MutableState<Boolean>,
    bufferTelPais: androidx.compose.runtime.MutableState<Pais>,
    bufferTelNumero: androidx.compose.runtime.MutableState<String>,
    mensajeError: androidx.compose.runtime.MutableState<String?>,
    nivelCrmActivo: androidx.compose.runtime.MutableState<Int>,
    mapaSuscripcionesGeneral: androidx.compose.runtime.MutableState<Map<String, SuscripcionLousm>>,
    listaPacksEmprendedor: androidx.compose.runtime.MutableState<List<PackEmprendedorLousm>?>,
    cargandoPacksEmprendedor: androidx.compose.runtime.MutableState<Boolean>,
    estaCargando: androidx.compose.runtime.MutableState<Boolean>
) {
    // A null profile is not treated as a failure here; it is forwarded as-is to the overload.
    val pLousm: PerfilLousm? = LousmFirebase.obtenerPerfil(email)
    val configCrm: ConfiguracionCrm = LousmFirebase.obtenerConfiguracionCrm(email)
    // Unlike the two calls above, this call and the next take no email, so their results do not
    // depend on the user.
    val suscripcionesDB = LousmFirebase.obtenerSuscripcionesAdmin()
    val mapasPacks = LousmFirebase.obtenerPacksEmprendedor()

    // The state writes run on the main dispatcher, so composition sees them from the UI thread,
    // and this function returns only after they complete.
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
        // This resolves to the non-suspend overload by its pLousm, configCrm, suscripcionesDB and
        // mapasPacks parameters, so it is not a recursive call.
        cargarDatosPerfil(
            pLousm = pLousm,
            configCrm = configCrm,
            suscripcionesDB = suscripcionesDB,
            mapasPacks = mapasPacks,
            perfil = perfil,
            bufferNombre = bufferNombre,
            bufferNegocio = bufferNegocio,
            bufferWhatsappSend = bufferWhatsappSend,
            bufferCustomMessage = bufferCustomMessage,
            bufferFirmaPaquete = bufferFirmaPaquete,
            bufferClaveGmail = bufferClaveGmail,
            bufferUsarFirmaMaterial = bufferUsarFirmaMaterial,
            bufferUsarFirmaPaquete = bufferUsarFirmaPaquete,
            bufferTelPais = bufferTelPais,
            bufferTelNumero = bufferTelNumero,
            mensajeError = mensajeError,
            nivelCrmActivo = nivelCrmActivo,
            mapaSuscripcionesGeneral = mapaSuscripcionesGeneral,
            listaPacksEmprendedor = listaPacksEmprendedor,
            cargandoPacksEmprendedor = cargandoPacksEmprendedor,
            estaCargando = estaCargando
        )
    }
}
