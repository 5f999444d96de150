package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

/**
 * Registra un nuevo usuario guardando su teléfono, nombre y negocio en Firebase.
 * Verifica que el número no pertenezca a otra cuenta, cierra el modal de registro,
 * apaga la ruedita y avisa del login exitoso.
 */
suspend fun registrarTelefonoYEntrar(
    onLoginExitoso: () -> Unit,
    telefono: MutableState<String>,
    paisSeleccionado: MutableState<Pais>,
    emailUsuario: MutableState<String>,
    mensajeError: MutableState<String>,
    estaCargando: MutableState<Boolean>,
    nombre: MutableState<String>,
    negocio: MutableState<String>,
    mostrarModalRegistro: MutableState<Boolean>
) {
    // 1. Limpiar el número (quitamos el 0 inicial si existe)
    val numeroLimpio = if (telefono.value.startsWith("0")) telefono.value.drop(1) else telefono.value
    // Only one leading 0 is dropped: with prefijo "+1", "0987" becomes "+1987" but "00987" becomes
    // "+10987".
    val telefonoFormateado = paisSeleccionado.value.prefijo + numeroLimpio

    try {
        // 2. SEGURIDAD: Evitar duplicados (Verifica si el número te pertenece a ti o a alguien más)
        val dueñoOriginal = LousmFirebase.obtenerEmailPorTelefono(telefonoFormateado)

        // Si el número ya tiene dueño y no eres tú, lanzamos el error
        if (dueñoOriginal != null && dueñoOriginal != emailUsuario.value.ifBlank { LousmFirebase.emailUsuarioActual }) {
            // The owner is compared with emailUsuario, or with the session email when emailUsuario
            // is blank.
            mensajeError.value = "Este número de teléfono ya está registrado con otra cuenta."
            estaCargando.value = false
            return // Detenemos el proceso aquí
        }

        // 3. GUARDADO DE PERFIL
        // Si emailUsuario está en blanco, usamos el correo de la sesión actual de Firebase.
        val idDocumento = emailUsuario.value.ifBlank { LousmFirebase.emailUsuarioActual ?: throw Exception("Correo no detectado") }

        // With no email available, the exception above skips saving and goes to the catch, leaving
        // the modal open.
        LousmFirebase.guardarPerfilBasico(
            email = idDocumento,
            nombre = nombre.value,
            telefono = telefonoFormateado,
            negocio = negocio.value
        )

                // 4. Cerramos todo
                mostrarModalRegistro.value = false
                estaCargando.value = false

        // 5. Avisamos del login exitoso a través de la función inyectada (onLoginExitoso)
                onLoginExitoso()

    } catch (e: Exception) {
        mensajeError.value = "Error al guardar: ${e.message}"
        println("Error guardando perfil: ${e.message}")
        estaCargando.value = false
    }
}
