package com.solnorio.obtatec

actual suspend fun desactivarCertificador(email: String) {
    // Delegates to the shared module routine with the "isCertifier" key.
    LousmFirebase.desactivarModulo(email, "isCertifier")
}
