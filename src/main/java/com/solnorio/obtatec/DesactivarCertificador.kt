/*
 * Calls LousmFirebase.desactivarModulo with the given email and the "isCertifier" key, suspending
 * until it returns.
 */
package com.solnorio.obtatec

suspend fun desactivarCertificador(email: String) {
    LousmFirebase.desactivarModulo(email, "isCertifier")
}
