/*
 * Checks that cerrarSesionCompleta, given the two Compose states that App passes in, signs out of
 * Firebase, empties the CacheCRM singleton and sends navigation back to the main screen and the
 * auth state. The companion initializer starts the shared test Firebase before any test in the
 * class runs.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.crm_whatsapp.CacheCRM
import com.solnorio.obtatec.crm_whatsapp.PlantillaCrm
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

// Cierre de sesión del perfil tal como lo une App: no deja el CRM de la cuenta anterior ni la pantalla del perfil
class CerrarSesionCompletaTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    @Test
    fun cerrarSesionVaciaElCrmYVuelveAlInicio() = runBlocking {
        // nanoTime makes the address unique, so crearCuenta never collides with an account left on
        // the stub server by an earlier run.
        val email = "salida-${System.nanoTime()}@lousm.test"
        assertTrue(LousmFirebase.crearCuenta(email, "clave123"))
        // Every cache field that is asserted later is filled first, so each assertion proves a
        // reset and not just a default value.
        CacheCRM.sincronizadoUnaVez = true
        CacheCRM.emailSincronizado = email
        CacheCRM.vistosPorMi["584140000000@s.whatsapp.net"] = "1"
        CacheCRM.plantillas = listOf(PlantillaCrm())
        val pantallaActual = mutableStateOf("perfil")
        val estadoSesion = mutableStateOf("principal")

        cerrarSesionCompleta(pantallaActual, estadoSesion)

        assertNull(LousmFirebase.emailUsuarioActual)
        assertFalse(CacheCRM.sincronizadoUnaVez)
        assertEquals("", CacheCRM.emailSincronizado)
        assertTrue(CacheCRM.vistosPorMi.isEmpty() && CacheCRM.plantillas.isEmpty())
        // Both states change: pantallaActual goes from "perfil" to "principal", and estadoSesion
        // goes from "principal" to "auth".
        assertEquals("principal", pantallaActual.value)
        assertEquals("auth", estadoSesion.value)
    }
}
