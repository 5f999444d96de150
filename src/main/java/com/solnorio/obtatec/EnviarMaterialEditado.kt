/*
 * Hands the edited material to the given callback, passing it through unchanged.
 */
package com.solnorio.obtatec

internal fun enviarMaterialEditado(onMaterialEditado: (MaterialItem) -> Unit, matModificado: MaterialItem) {
    onMaterialEditado(matModificado)
}
