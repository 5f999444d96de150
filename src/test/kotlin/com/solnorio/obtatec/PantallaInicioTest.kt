/*
 * Checks the home dashboard against live backend calls. Profile fields are written with
 * LousmFirebase, then PerfilObserver runs until it finishes loading, and the Compose states it
 * filled are inspected. Module access is judged by moduloHabilitado from a flag plus a dd/MM/yyyy
 * expiry string, while the two validarPermisos functions either run the given action or raise the
 * modal. The rate test chains sincronizarTasas, the shared datos_sistema/config document and
 * cargarTasaInicial, and resets CacheMateriales.tasaCambio between steps so each call reads from
 * the backend.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.mutableStateOf
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.initialize
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.delay

// Tablero: permisos de módulos, tarjeta de admin y tasa, contra el servidor local de stubs/
class PantallaInicioTest {
    companion object {
        /**
         * Runs once when the test class is first initialised, so Firebase is set up before any
         * test touches LousmFirebase or Firebase.firestore.
         */
        init { iniciarFirebasePruebas() }
    }

    /**
     * nanoTime makes each address unique, so every test writes to a fresh profile and never sees
     * data left by an earlier run.
     */
    private fun correoNuevo() = "inicio-${System.nanoTime()}@lousm.test"

    // Los estados que PerfilObserver llena en el tablero
    private class Permisos {
        val userName = mutableStateOf("")
        val esAdmin = mutableStateOf(false)
        val isCertifier = mutableStateOf(false)
        val isCertifierExpired = mutableStateOf("")
        val isCRM = mutableStateOf(false)
        val isCRMExpired = mutableStateOf("")
        /**
         * Starts true so observar has something to wait on until PerfilObserver sets it false.
         */
        val cargando = mutableStateOf(true)
    }

    /**
     * Polls cargando every 50 ms and gives up after 10 s with a TimeoutCancellationException,
     * which fails the calling test.
     */
    private fun observar(email: String): Permisos = runBlocking {
        val p = Permisos()
        val job = launch(Dispatchers.IO) {
            PerfilObserver(email, p.userName, mutableStateOf(""), p.esAdmin, p.isCertifier, p.isCertifierExpired, p.isCRM, p.isCRMExpired, mutableStateOf(0.0), p.cargando)(this)
        }
        withTimeout(10_000) { while (p.cargando.value) delay(50) }
        // runBlocking waits for its children, so without this cancel observar would not return if
        // the observer keeps listening after loading.
        job.cancel()
        p
    }

    @Test
    fun moduloAbreConElPermisoVigenteYSeNiegaSinEl() {
        // Tomorrow, zero-padded as day/month/year, so the certifier permission is still valid on
        // whatever day the test runs.
        val manana = LocalDate.now().plusDays(1)
        val con = correoNuevo()
        val sin = correoNuevo()
        runBlocking {
            LousmFirebase.actualizarCamposPerfil(con, mapOf("name" to "Ana López", "isCertifier" to true,
                "isCertifierExpired" to "%02d/%02d/%d".format(manana.dayOfMonth, manana.monthValue, manana.year), "isCRM" to true, "isCRMExpired" to "01/01/2020"))
            LousmFirebase.actualizarCamposPerfil(sin, mapOf("name" to "Luis"))
        }
        val a = observar(con)
        // The stored name has two words but only the first is expected.
        assertEquals("Ana", a.userName.value)
        assertTrue(moduloHabilitado(a.isCertifier.value, a.isCertifierExpired.value))
        // Permiso activo pero vencido
        assertFalse(moduloHabilitado(a.isCRM.value, a.isCRMExpired.value))
        val b = observar(sin)
        assertFalse(moduloHabilitado(b.isCertifier.value, b.isCertifierExpired.value))
        assertFalse(moduloHabilitado(b.isCRM.value, b.isCRMExpired.value))
    }

    @Test
    fun tarjetaDeAdminSoloParaElRolAdmin() {
        val admin = correoNuevo()
        val usuario = correoNuevo()
        runBlocking {
            LousmFirebase.actualizarCamposPerfil(admin, mapOf("name" to "Jefa", "role" to "admin"))
            // Same role with a capital letter; the assertion below expects the check to be
            // case-sensitive.
            LousmFirebase.actualizarCamposPerfil(usuario, mapOf("name" to "Pepe", "role" to "Admin"))
        }
        assertTrue(observar(admin).esAdmin.value)
        assertFalse(observar(usuario).esAdmin.value)
    }

    @Test
    fun paquetesYLibreriaVencidosAbrenElModalEnVezDeLaAccion() = runBlocking {
        // Unconfined starts launched work on the current thread; the delays below give any later
        // suspension time to finish before the checks.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        val modal = mutableStateOf(false)
        var acciones = 0
        // An empty expiry string still lets the packages action run, as the count of 2 below
        // shows.
        validarPermisosMóduloPaquetes(scope, mutableStateOf(""), modal) { acciones++ }
        validarPermisosMóduloBookseller(scope, mutableStateOf("31/12/2999"), modal) { acciones++ }
        delay(300)
        assertEquals(2, acciones)
        assertFalse(modal.value)
        // A past date must open the modal and skip the action, leaving acciones at 2.
        validarPermisosMóduloPaquetes(scope, mutableStateOf("01/01/2020"), modal) { acciones++ }
        delay(300)
        assertTrue(modal.value)
        modal.value = false
        // Una fecha que no se puede leer no deja pasar
        validarPermisosMóduloBookseller(scope, mutableStateOf("pronto"), modal) { acciones++ }
        delay(300)
        assertTrue(modal.value)
        assertEquals(2, acciones)
    }

    @Test
    fun laTasaDelStubSePublicaPorElAdminYSeMuestraEnInicio() = runBlocking {
        val admin = correoNuevo()
        val usuario = correoNuevo()
        LousmFirebase.actualizarCamposPerfil(usuario, mapOf("name" to "Ana", "mostrarTasaInicio" to true, "tasaBCV" to true))
        // Seeds the shared rate with 1.0, so a later check can tell whether a non-admin call wrote
        // to it.
        Firebase.firestore.collection("datos_sistema").document("config").set(mapOf("tasa" to 1.0), merge = true)
        // Clears the cached rate so sincronizarTasas has to fetch it instead of reusing a value
        // from another test.
        CacheMateriales.tasaCambio = 0.0

        // Four fresh string states per call; the destructuring below keeps three and drops the
        // fourth.
        fun estados() = List(4) { mutableStateOf("") }
        suspend fun sincronizar(email: String, esAdmin: Boolean, tasaBcv: androidx.compose.runtime.MutableState<Double>, estado: androidx.compose.runtime.MutableState<String>) {
            val (input, usd, bs, _) = estados()
            sincronizarTasas(email, esAdmin, mutableStateOf(0.0), input, mutableStateOf(true), mutableStateOf(false),
                mutableStateOf(false), usd, bs, mutableStateOf(false), 0.0, tasaBcv, estado)
        }
        // Un usuario la consulta pero no la publica
        val tasaUsuario = mutableStateOf(0.0)
        val estadoUsuario = mutableStateOf("")
        sincronizar(usuario, false, tasaUsuario, estadoUsuario)
        // This test never writes 36.5, so the value comes from the rate source the call consults.
        assertEquals(36.5, tasaUsuario.value)
        assertEquals("Tasa consultada", estadoUsuario.value)
        assertEquals(1.0, Firebase.firestore.collection("datos_sistema").document("config").get().get<Double>("tasa"))

        // El admin la publica en datos_sistema/config
        val estadoAdmin = mutableStateOf("")
        sincronizar(admin, true, mutableStateOf(0.0), estadoAdmin)
        assertEquals("Tasa sincronizada", estadoAdmin.value)
        // Cleared again so that cargarTasaInicial reads the rate rather than the cached value.
        CacheMateriales.tasaCambio = 0.0

        val mostrar = mutableStateOf(false)
        val tasaActiva = mutableStateOf(0.0)
        cargarTasaInicial(usuario, mostrar, tasaActiva)
        assertTrue(mostrar.value)
        assertEquals(36.5, tasaActiva.value)

        // Con su tasa propia se muestra esa
        LousmFirebase.actualizarCamposPerfil(usuario, mapOf("tasaBCV" to false, "tasaPersonalizada" to 40.25))
        cargarTasaInicial(usuario, mostrar, tasaActiva)
        // With tasaBCV off, the personal rate replaces the consulted one.
        assertEquals(40.25, tasaActiva.value)
    }
}
