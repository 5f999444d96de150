/*
 * Merges locally stored certificates with remotely loaded ones, resolves the business name, stores
 * the results in CacheCertificados and then publishes them to Compose states. Local records load
 * first; the remote module and profile are fetched only when email is not "local_user", and a
 * failed module load falls back to an empty DatosModuloCertificados. Apart from the certificate
 * list and the sync flag, cache fields change only when the new value is non-empty, so earlier
 * cached values survive an empty or failed fetch.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import com.russhwolf.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sincronizarCertificados(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    settings: Settings,
    certificadosState: MutableState<List<CertificadoGenerado>>,
    materialesDisponiblesState: MutableState<List<String>>,
    urlLogoUsuarioState: MutableState<String>,
    userBusinessNameState: MutableState<String>,
    inputEmprendimientoState: MutableState<String>,
    isCertifierExpiredState: MutableState<String>,
    claveGmailUsuarioState: MutableState<String>
) {
    //  PRIORIDAD 1: Cargar certificados LOCALES primero (SIEMPRE)
    val localesGuardados = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos).map { cert ->
        val nombrePdf = cert.pdfUrl.substringAfterLast("/").substringAfterLast("\\")
        // Only names ending in ".pdf" (any case) are re-resolved: "C:\docs\a.PDF" yields "a.PDF",
        // which is passed to obtenerRutaAbsoluta; any other value keeps its stored pdfUrl.
        val rutaActualizada = if (nombrePdf.endsWith(".pdf", true)) gestorArchivos.obtenerRutaAbsoluta(nombrePdf) else cert.pdfUrl
        cert.copy(
            pdfUrl = rutaActualizada,
            esLocal = true
        )
    }

    //  PRIORIDAD 2: Cargar remotos (histórico)
    val datosRemotos = try {
        if (email == "local_user") DatosModuloCertificados()
        else LousmFirebase.cargarModuloCertificados(email)
    } catch (e: Exception) {
        DatosModuloCertificados()
    }

    //  Unir: locales primero, luego remotos que no estén ya en local
    val idsLocales = localesGuardados.map { it.id }.toSet()
    // When ids match, the local copy wins, and the merged list is ordered newest first by
    // timestamp.
    val remotosHistoricos = datosRemotos.certificados.filter { it.id !in idsLocales }
    val listaHibrida = (localesGuardados + remotosHistoricos).sortedByDescending { it.timestamp }

    //  Leer perfil de NUBE.
    val perfilDirecto =
        if (email == "local_user") null else LousmFirebase.obtenerPerfil(email)

    // The remote module name comes first and the profile name second; "Mi negocio" in any case
    // becomes empty, so it never overrides a real name.
    val businessNameDB = datosRemotos.businessName
        .trim()
        .ifBlank { perfilDirecto?.businessName?.trim().orEmpty() }
        .takeUnless { it.equals("Mi negocio", ignoreCase = true) }
        .orEmpty()

    val empGuardado = settings.getString("cert_business_name", "")
        .trim()
        .takeUnless { it.equals("Mi negocio", ignoreCase = true) }
        .orEmpty()

    // The order is remote name (which is also saved to settings), then the saved setting, then
    // whatever the cache already holds.
    val empFinal = when {
        businessNameDB.isNotBlank() -> {
            settings.putString("cert_business_name", businessNameDB)
            businessNameDB
        }
        empGuardado.isNotBlank() -> empGuardado
        else -> CacheCertificados.userBusinessName
    }

    // Actualizar cache
    CacheCertificados.certificados = listaHibrida
    if (datosRemotos.materiales.isNotEmpty()) CacheCertificados.materialesDisponibles = datosRemotos.materiales
    if (datosRemotos.logoUrl.isNotBlank()) CacheCertificados.urlLogoUsuario = datosRemotos.logoUrl
    if (empFinal.isNotBlank()) CacheCertificados.userBusinessName = empFinal
    if (datosRemotos.isCertifierExpired.isNotBlank()) CacheCertificados.isCertifierExpired = datosRemotos.isCertifierExpired
    if (datosRemotos.claveGmail.isNotBlank()) CacheCertificados.claveGmailUsuario = datosRemotos.claveGmail
    CacheCertificados.sincronizadoUnaVez = true

    // State writes run on the main dispatcher, whatever dispatcher the caller uses.
    withContext(Dispatchers.Main) {
        certificadosState.value = listaHibrida  // SIEMPRE publicar lo que hay
        materialesDisponiblesState.value = CacheCertificados.materialesDisponibles
        urlLogoUsuarioState.value = CacheCertificados.urlLogoUsuario
        if (empFinal.isNotBlank()) {
            userBusinessNameState.value = empFinal
            inputEmprendimientoState.value = empFinal
        }
        if (inputEmprendimientoState.value.isBlank() && empFinal.isNotBlank()) {
            inputEmprendimientoState.value = empFinal
        }
        // These values come from the cache, so they may be left over from an earlier sync.
        isCertifierExpiredState.value = CacheCertificados.isCertifierExpired
        claveGmailUsuarioState.value = CacheCertificados.claveGmailUsuario
    }
}
