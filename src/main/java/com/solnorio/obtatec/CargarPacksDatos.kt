/*
 * Suspends while fetching the PackEmprendedorLousm map from LousmFirebase.obtenerPacksEmprendedor,
 * then returns it unchanged.
 */
package com.solnorio.obtatec

suspend fun cargarPacksDatos(): Map<String, PackEmprendedorLousm> {
    return LousmFirebase.obtenerPacksEmprendedor()
}
