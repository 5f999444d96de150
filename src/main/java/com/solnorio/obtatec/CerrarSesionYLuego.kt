/*
 * Suspends until LousmFirebase.cerrarSesion() returns and only then runs onLogout, so the callback
 * never runs before sign-out finishes.
 */
package com.solnorio.obtatec

// ==========================================
// HELPER: CERRAR SESIÓN
// ==========================================
internal suspend fun cerrarSesionYLuego(onLogout: () -> Unit) {
    LousmFirebase.cerrarSesion()
    onLogout()
}
