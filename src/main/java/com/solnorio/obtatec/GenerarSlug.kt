package com.solnorio.obtatec

import java.text.Normalizer

/**
 * Id de documento a partir de un nombre: sin acentos, en minúsculas y con guiones entre letras y
 * números, p. ej. "Curso de Excel (Básico)" → "curso-de-excel-basico". Un nombre sin letras ni
 * números da "".
 */
fun generarSlug(texto: String): String =
    Normalizer.normalize(texto, Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .lowercase()
        .replace(Regex("[^a-z0-9]+"), "-")
        .trim('-')
