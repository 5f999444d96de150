/*
 * A Compose login and registration screen keeps its form, loading and error state in remembered
 * variables and runs Firebase email authentication through a local function. Registration creates
 * the account, sets the display name, sends a verification email, writes a profile document keyed
 * by the user's uid and then signs out. Sign-in refreshes the user and calls onLoginExitoso only
 * for a verified email. Otherwise it signs out and sets mensajeError.
 */
package com.solnorio.obtatec

import android.widget.Toast
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun PantallaAuth(onLoginExitoso: () -> Unit) {
    val corporativo = Color(0xFF00695C)
    val corporativoMuyClaro = Color(0xFFE0F2F1)
    val text = MaterialTheme.colorScheme.onBackground
    val negro = MaterialTheme.colorScheme.background
    val grisTexto = MaterialTheme.colorScheme.onSurfaceVariant
    val context = LocalContext.current

    // --- ESTADOS ---
    var mostrarModalRegistro by remember { mutableStateOf(false) }
    var estaCargando by remember { mutableStateOf(false) }

    var nombre by remember { mutableStateOf("") }
    var telefono by remember { mutableStateOf("") }
    var negocio by remember { mutableStateOf("") }
    // rememberSaveable keeps this value across activity recreation, such as rotation, while the
    // plain remember fields above reset.
    var emailUsuario by rememberSaveable { mutableStateOf("") }

    // The list is rebuilt on every recomposition, but paisSeleccionado below keeps the entry it
    // captured on first composition.
    val listaPaises = listOf(
        Pais("Espa√±a (ES)", "+34", "üá™üá∏"),
        Pais("Colombia (CO)", "+57", "üá®üá¥"),
        Pais("M√©xico (MX)", "+52", "üá≤üáΩ"),
        Pais("Per√∫ (PE)", "+51", "üáµüá™"),
        Pais("Ec. (EC)", "+593", "üá™üá®")
    )
    var paisSeleccionado by remember { mutableStateOf(listaPaises[0]) }
    var mensajeError by remember { mutableStateOf("") }

    var mostrarAuthCorreo by remember { mutableStateOf(false) }
    var esRegistroCorreo by remember { mutableStateOf(false) }

    var inputEmail by rememberSaveable { mutableStateOf("") }
    var inputPassword by rememberSaveable { mutableStateOf("") }

    // Registro o inicio de sesión por correo; el acceso exige el email verificado.
    fun iniciarFirebase(esNuevo: Boolean) {
        // Only the email is checked here, and any other validation is left to Firebase.
        if (inputEmail.isEmpty()) { mensajeError = "EMAIL REQUERIDO"; return }
        estaCargando = true
        val auth = FirebaseAuth.getInstance()
        val firestore = FirebaseFirestore.getInstance()

        if (esNuevo) {
            auth.createUserWithEmailAndPassword(inputEmail, inputPassword).addOnSuccessListener { result ->
                val user = result.user
                val profile = UserProfileChangeRequest.Builder().setDisplayName(nombre).build()
                user?.updateProfile(profile)
                user?.sendEmailVerification()
                val uid = user?.uid ?: ""
                // Phone and business are merged into one field: telefono "600123456" with negocio
                // "Bar" is stored as "600123456 (Bar)".
                val usuario = hashMapOf("nombre" to nombre, "correo" to inputEmail, "telefono" to "$telefono ($negocio)")

                firestore.collection("usuarios").document(uid).set(usuario)
                    .addOnSuccessListener {
                        estaCargando = false
                        Toast.makeText(context, "RECIBIR√ÅS UN EMAIL DE ACTIVACI√ìN DE ACADEMIAPLUS", Toast.LENGTH_LONG).show()
                        // Signing out after registration means a new account cannot continue until
                        // it verifies its email and signs in again.
                        FirebaseAuth.getInstance().signOut()
                        mostrarAuthCorreo = false
                    }
            }.addOnFailureListener { estaCargando = false; mensajeError = it.message ?: "ERROR" }
        } else {
            auth.signInWithEmailAndPassword(inputEmail, inputPassword).addOnSuccessListener {
                val user = auth.currentUser
                // reload fetches fresh account data from the server, because the cached user may
                // still report an unverified email. The check runs on completion, whether the
                // reload succeeded or failed.
                user?.reload()?.addOnCompleteListener {
                    if (user?.isEmailVerified == true) {
                        onLoginExitoso()
                    } else {
                        estaCargando = false
                        mensajeError = "Comprueba tu email para activar tu cuenta"
                        // Signing out clears the unverified session so it does not persist.
                        FirebaseAuth.getInstance().signOut()
                    }
                }
            }.addOnFailureListener { estaCargando = false; mensajeError = it.message ?: "ERROR" }
        }
    }

}
