/*
 * Records the app version for one email, then syncs through the shared ktorClient; the second call
 * starts only after the first returns.
 */
package com.solnorio.obtatec

import kotlinx.coroutines.CoroutineScope

class SincronizarAlInicio(
    private val email: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LousmFirebase.actualizarVersionApp(email, "1.0.39")
        LousmUrlExternos.sincronizarConFirestore(ktorClient)
    }
}
