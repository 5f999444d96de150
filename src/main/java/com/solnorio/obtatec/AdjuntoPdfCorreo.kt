/*
 * Holds an email PDF attachment as a file name paired with its raw bytes.
 */
package com.solnorio.obtatec

data class AdjuntoPdfCorreo(val nombreArchivo: String, val bytesPdf: ByteArray)
