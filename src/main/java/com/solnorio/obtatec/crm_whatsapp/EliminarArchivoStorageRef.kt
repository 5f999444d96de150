/*
 * Exposes eliminarArchivoStorage as a singleton suspend (String) -> Unit value that passes its
 * argument on unchanged.
 */
package com.solnorio.obtatec.crm_whatsapp

object EliminarArchivoStorageRef : suspend (String) -> Unit {
    override suspend fun invoke(p1: String) = eliminarArchivoStorage(p1)

}
