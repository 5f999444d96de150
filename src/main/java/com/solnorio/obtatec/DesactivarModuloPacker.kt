/*
 * Delegates to LousmFirebase.desactivarModulo with the isPacker flag for the given email.
 */
package com.solnorio.obtatec

suspend fun desactivarModuloPacker(email: String) {
    LousmFirebase.desactivarModulo(email, "isPacker")
}
