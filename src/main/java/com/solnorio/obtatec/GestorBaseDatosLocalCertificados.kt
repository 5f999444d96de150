package com.solnorio.obtatec

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object GestorBaseDatosLocalCertificados {

    private val jsonFormat = Json {
        // Unknown keys in a stored file are skipped, so the load does not fail and return an empty
        // list.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Index file name derived from the email, with anything non-alphanumeric replaced by '_'
    private fun nombreArchivoIndice(email: String): String {
        val limpio = email.replace(Regex("[^a-zA-Z0-9]"), "_").ifBlank { "default" }
        return "certificados_locales_${limpio}.json"
    }

    // Returns an empty list when the file is missing or cannot be read/parsed
    suspend fun cargarCertificadosLocales(
        email: String,
        gestor: GestorArchivosLocales
    ): List<CertificadoGenerado> {
        return try {
            val nombreArchivo = nombreArchivoIndice(email)
            val bytes = gestor.cargarArchivoBytes(nombreArchivo) ?: return emptyList()
            val jsonTexto = bytes.decodeToString()
            jsonFormat.decodeFromString<List<CertificadoGenerado>>(jsonTexto)
        } catch (e: Exception) {
            emptyList()
        }
    }

    // Returns false on any error while serializing or writing
    suspend fun guardarListaCertificadosLocales(
        email: String,
        lista: List<CertificadoGenerado>,
        gestor: GestorArchivosLocales
    ): Boolean {
        return try {
            val nombreArchivo = nombreArchivoIndice(email)
            val jsonTexto = jsonFormat.encodeToString(lista)
            val bytes = jsonTexto.encodeToByteArray()
            gestor.guardarArchivo(nombreArchivo, bytes)
        } catch (e: Exception) {
            false
        }
    }

    // Builds a PDF file name that does not clash with an existing file, appending _2, _3, ... if needed
    fun generarNombrePdfUnico(
        nombreCliente: String,
        curso: String,
        gestor: GestorArchivosLocales
    ): String {
        val nombreLimpio = nombreCliente
            .trim()
            .replace(Regex("[^a-zA-Z0-9áéíóúÁÉÍÓÚñÑ]"), "_")
            .replace(Regex("_+"), "_")
            .trim('_')
            .ifBlank { "Estudiante" }

        val cursoLimpio = curso
            .trim()
            .take(18)
            .replace(Regex("[^a-zA-Z0-9áéíóúÁÉÍÓÚñÑ]"), "_")
            .replace(Regex("_+"), "_")
            .trim('_')
            .ifBlank { "Curso" }

        val base = "Certificado_${nombreLimpio}_${cursoLimpio}"
        var intento = "${base}.pdf"
        var contador = 2

        // If "Certificado_Ana_Python.pdf" and "Certificado_Ana_Python_2.pdf" exist, this returns
        // "Certificado_Ana_Python_3.pdf".
        while (gestor.archivoExiste(intento)) {
            intento = "${base}_$contador.pdf"
            contador++
        }
        return intento
    }
}
