/*
 * Calls LousmFirebase.desactivarModulo with the given email and the "isCRM" key, suspending until
 * it returns.
 */
package com.solnorio.obtatec

suspend fun desactivarCrm(email: String) {
    LousmFirebase.desactivarModulo(email, "isCRM")
}
