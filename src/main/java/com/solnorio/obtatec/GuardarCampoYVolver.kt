/*
 * Saves the single profile field chosen by campoActivo. guardarCampoYVolver sets the saving flag
 * around guardarCampo and goes back only when it returns true. guardarCampo checks the matching
 * buffer and builds a one-entry map. It writes that map remotely and then merges it into the local
 * profile. Every failure it reports goes to errorInline, so the screen can show it next to the
 * field.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState

internal suspend fun guardarCampoYVolver(
    onVolver:      () -> Unit,
    guardando:     MutableState<Boolean>,
    campoActivo:   MutableState<CampoActivo>,
    bufferNombre:  MutableState<String>,
    perfil:        MutableState<PerfilUsuario?>,
    bufferNegocio: MutableState<String>,
    bufferTelNumero: MutableState<String>,
    bufferTelPais: MutableState<Pais>,
    errorInline:   MutableState<String?>,
    bufferClaveGmail: MutableState<String>
) {
    guardando.value = true
    val ok = guardarCampo(bufferNombre, perfil, bufferNegocio, bufferTelNumero, bufferTelPais, errorInline, bufferClaveGmail, campoActivo.value)
    guardando.value = false
    // On failure the editor stays open on the same field, keeping the error visible.
    if (ok) {
        campoActivo.value = CampoActivo.NINGUNO
        onVolver()
    }
}

// Guarda en el perfil el campo que se está editando. Nombre y teléfono no pueden quedar vacíos (el
// perfil los necesita para entrar) y el teléfono no puede ser de otra cuenta; el motivo queda en
// errorInline y devuelve false.
internal suspend fun guardarCampo(
    bufferNombre: MutableState<String>,
    perfil: MutableState<PerfilUsuario?>,
    bufferNegocio: MutableState<String>,
    bufferTelNumero: MutableState<String>,
    bufferTelPais: MutableState<Pais>,
    errorInline: MutableState<String?>,
    bufferClaveGmail: MutableState<String>,
    campoActivo: CampoActivo
): Boolean {
    val actual = perfil.value ?: return false
    // When the profile has no email, it uses the signed-in user's. If neither exists, it returns
    // false without setting any error text.
    val email = actual.email.ifBlank { LousmFirebase.emailUsuarioActual ?: return false }
    errorInline.value = null
    val campos: Map<String, Any> = when (campoActivo) {
        // Having no field to edit counts as success, so the caller simply goes back.
        CampoActivo.NINGUNO -> return true
        CampoActivo.NOMBRE -> {
            if (bufferNombre.value.isBlank()) { errorInline.value = "Escribe tu nombre"; return false }
            mapOf("name" to bufferNombre.value.trim())
        }
        CampoActivo.NEGOCIO -> mapOf("businessName" to bufferNegocio.value.trim())
        CampoActivo.CLAVE_GMAIL -> mapOf("claveAplicacionGmail" to bufferClaveGmail.value.trim())
        CampoActivo.TELEFONO -> {
            // Como en el registro: sin el 0 inicial y con el prefijo del país
            val numero = bufferTelNumero.value.trim().removePrefix("0")
            if (numero.isBlank()) { errorInline.value = "Escribe tu número"; return false }
            val telefono = bufferTelPais.value.prefijo + numero
            val dueno = LousmFirebase.obtenerEmailPorTelefono(telefono)
            // A number already owned by this same email passes, so saving your own number again
            // works.
            if (dueno != null && dueno != email) {
                errorInline.value = "Este número de teléfono ya está registrado con otra cuenta."
                return false
            }
            mapOf("phone" to telefono)
        }
    }
    return try {
        LousmFirebase.actualizarCamposPerfil(email, campos)
        // The map holds only the edited field's key. Every other field keeps its current value
        // through the ?: fallback.
        perfil.value = actual.copy(
            name = campos["name"] as? String ?: actual.name,
            businessName = campos["businessName"] as? String ?: actual.businessName,
            claveAplicacionGmail = campos["claveAplicacionGmail"] as? String ?: actual.claveAplicacionGmail,
            phone = campos["phone"] as? String ?: actual.phone
        )
        true
    } catch (e: Exception) {
        errorInline.value = "Error al guardar: ${e.message}"
        false
    }
}
