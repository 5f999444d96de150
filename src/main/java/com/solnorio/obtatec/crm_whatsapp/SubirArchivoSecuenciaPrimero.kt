/*
 * Exposes subirArchivoSecuenciaStorage as a singleton suspend function value that passes the bytes
 * and three strings on in order and returns its String result.
 */
package com.solnorio.obtatec.crm_whatsapp

object SubirArchivoSecuenciaPrimero : suspend (ByteArray, String, String, String) -> String {
    override suspend fun invoke(p1: ByteArray, p2: String, p3: String, p4: String) =
        subirArchivoSecuenciaStorage(
            p1,
            p2,
            p3,
            p4
        )

}
