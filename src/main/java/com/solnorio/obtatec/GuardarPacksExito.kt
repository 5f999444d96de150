/*
 * Returns the Boolean that LousmFirebase.guardarPacksEmprendedor reports for saving the map.
 */
package com.solnorio.obtatec

// ─── FUNCIÓN GLOBAL: GuardarPacksExito ───
suspend fun guardarPacksExito(nuevoMapa: Map<String, PackEmprendedorLousm>): Boolean {
    return LousmFirebase.guardarPacksEmprendedor(nuevoMapa)
}
