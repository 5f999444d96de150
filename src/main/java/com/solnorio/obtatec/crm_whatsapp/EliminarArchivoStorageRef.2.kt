/*
 * Suspending wrapper that hands the path to eliminarArchivoStorage and returns its result.
 */
package com.solnorio.obtatec.crm_whatsapp

suspend fun EliminarArchivoStorageRef(path: String) = eliminarArchivoStorage(path)
