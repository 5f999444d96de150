/*
 * Exercises LousmFirebase directly: writing and reading profiles, looking an account up by phone,
 * the admin's permission and motor flags as read back by the CRM configuration, and password
 * sign-in. Each test uses new emails, so the stub server's earlier data does not affect the
 * results.
 */
package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.initialize
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

// Contra el servidor local de stubs/ (bash stubs/start); cada prueba usa correos nuevos.
class LousmFirebaseTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    private fun correoNuevo() = "prueba-${System.nanoTime()}@lousm.test"

    @Test
    fun perfilGuardadoSeLeeYSeEncuentraPorTelefono() = runBlocking {
        val email = correoNuevo()
        // nanoTime keeps the phone unique, so the lookup by phone returns this account only.
        val telefono = "+58412${System.nanoTime() % 10_000_000}"
        LousmFirebase.guardarPerfilBasico(email = email, nombre = "Ana Pérez", telefono = telefono, negocio = "Tienda Ana")
        // The extra fields are merged into the basic profile, and obtenerPerfil returns both sets.
        // role reads as "user" even though the basic save did not pass it.
        LousmFirebase.actualizarCamposPerfil(email, mapOf("whatsappSend" to "ShareDirecto", "usarFirmaPaquete" to false))

        val perfil = LousmFirebase.obtenerPerfil(email)!!
        assertEquals("Ana Pérez", perfil.name)
        assertEquals(telefono, perfil.phone)
        assertEquals("Tienda Ana", perfil.businessName)
        assertEquals("ShareDirecto", perfil.whatsappSend)
        assertFalse(perfil.usarFirmaPaquete)
        assertEquals("user", perfil.role)
        assertEquals(email, LousmFirebase.obtenerEmailPorTelefono(telefono))
        // An email that has no profile gives null rather than an empty profile.
        assertNull(LousmFirebase.obtenerPerfil(correoNuevo()))
    }

    @Test
    fun permisosYMotoresDelAdminSeLeenEnLaConfiguracionCrm() = runBlocking {
        val email = correoNuevo()
        // The third map sets the permissions and the fourth sets the motor states. For example,
        // autobot becomes permisoAutoBot and automatizaciones becomes botActivo.
        val ok = LousmFirebase.guardarPerfilAdminCompleto(
            email, mapOf("name" to "Luis", "isCRM" to true),
            mapOf("autobot" to true, "difusiones" to false, "recordatorios" to true, "menus" to false, "ia" to true),
            mapOf("automatizaciones" to true, "difusiones" to true, "recordatorios" to false, "menus" to false, "ia" to false)
        )
        assertTrue(ok)
        // menus was saved as off and is turned on afterwards, so menusActivos is true while
        // permisoMenus stays false.
        LousmFirebase.actualizarEstadoMotorCrm(email, "menus", true)

        val config = LousmFirebase.obtenerConfiguracionCrm(email)
        assertTrue(config.permisoAutoBot && config.permisoRecordatorios && config.permisoIA)
        assertFalse(config.permisoDifusiones || config.permisoMenus)
        assertTrue(config.botActivo && config.difusionesActivas && config.menusActivos)
        assertFalse(config.recordatoriosActivos || config.iaActiva)
        assertTrue(LousmFirebase.obtenerPerfil(email)!!.isCRM)
    }

    @Test
    fun claveIncorrectaNoIniciaSesion() = runBlocking {
        val email = correoNuevo()
        // crearCuenta also signs the new account in, which is why a session exists before
        // cerrarSesion.
        assertTrue(LousmFirebase.crearCuenta(email, "clave-buena-1"))
        assertEquals(email, LousmFirebase.emailUsuarioActual)
        LousmFirebase.cerrarSesion()
        assertNull(LousmFirebase.emailUsuarioActual)

        // A wrong password opens no session and leaves no ID token, and the right password still
        // works afterwards.
        assertFalse(LousmFirebase.iniciarSesion(email, "clave-mala-1"))
        assertNull(LousmFirebase.emailUsuarioActual)
        assertNull(LousmFirebase.obtenerIdToken())

        assertTrue(LousmFirebase.iniciarSesion(email, "clave-buena-1"))
        assertEquals(email, LousmFirebase.emailUsuarioActual)
        LousmFirebase.cerrarSesion()
    }
}
