/*
 * Turns off the isProductos module flag for the user with this email.
 */
package com.solnorio.obtatec.productos

import com.solnorio.obtatec.LousmFirebase

internal suspend fun desactivarModuloProductos(email: String) {
    LousmFirebase.desactivarModulo(email, "isProductos")
}
