/*
 * Adds a new certificate to the user's locally stored list and, for any email other than
 * local_user, also passes its fields to LousmFirebase under the local id.
 */
package com.solnorio.obtatec

suspend fun emitirYGuardarCertificadoPdfLocal(
    email: String,
    gestorArchivos: GestorArchivosLocales,
    nuevoCert: CertificadoGenerado,
    idLocal: String
) {
    val actualesLocales = GestorBaseDatosLocalCertificados.cargarCertificadosLocales(email, gestorArchivos)
    // The new certificate goes first, ahead of those already stored, and the whole list is written
    // back.
    val listaLocalNueva = listOf(nuevoCert) + actualesLocales
    GestorBaseDatosLocalCertificados.guardarListaCertificadosLocales(email, listaLocalNueva, gestorArchivos)

    // For the literal local_user, the save stops after the local write.
    if (email != "local_user") {
        val mapaDatos = mapOf(
            "nombrecliente" to nuevoCert.nombrecliente,
            "cedula" to nuevoCert.cedula,
            "curso" to nuevoCert.curso,
            "correo" to nuevoCert.correo,
            "telefono" to nuevoCert.telefono,
            "fecha" to nuevoCert.fecha,
            "pdfUrl" to nuevoCert.pdfUrl,
            "esLocal" to true,
            "timestamp" to nuevoCert.timestamp,
            "colorPrimarioHex" to nuevoCert.colorPrimarioHex,
            "colorOscuroHex" to nuevoCert.colorOscuroHex,
            "estiloFormas" to nuevoCert.estiloFormas
        )
        // esLocal is always sent as true from here.
        LousmFirebase.guardarCertificadoGenerado(email, idLocal, mapaDatos)
    }
}
