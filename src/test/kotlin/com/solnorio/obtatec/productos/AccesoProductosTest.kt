/*
 * Tests, against the local stub server, how product permissions stored in a profile decide which
 * agenda engines may open. Each test seeds a new profile with perfilConProductos and loads it into
 * a Permisos holder through cargarPermisosProductos. It then passes the loaded values to
 * seleccionarMotorProducto, which returns whether the engine opened and reports each opening
 * through two callbacks.
 */
package com.solnorio.obtatec.productos

import com.solnorio.obtatec.iniciarFirebasePruebas
import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.productos.agendas.AgendaDocenteBachiller
import com.solnorio.obtatec.productos.agendas.AgendaDocenteInicial
import com.solnorio.obtatec.productos.agendas.AgendaDocentePrimaria
import com.solnorio.obtatec.productos.agendas.TipoAgenda
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.initialize
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

// Contra el servidor local de stubs/ (bash stubs/start): el perfil se siembra en user_profiles y los
// permisos se leen como los lee la pantalla de productos.
class AccesoProductosTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * Holds the same mutable states that cargarPermisosProductos fills, so the assertions read
     * exactly what the loader wrote. cargando starts true, so reading false after cargar shows the
     * load finished.
     */
    private class Permisos {
        val esAdmin = mutableStateOf(false)
        val isProductos = mutableStateOf(false)
        val isProductosExpired = mutableStateOf("")
        val accesoProductos = mutableStateOf<Map<String, Boolean>>(emptyMap())
        val cargando = mutableStateOf(true)
        suspend fun cargar(email: String) = cargarPermisosProductos(email, esAdmin, isProductos, isProductosExpired, accesoProductos, cargando)
    }

    /**
     * The nanoTime suffix gives each call its own email, so profiles from earlier runs never mix
     * in. The access map grants agendaDocente1 and explicitly denies agendaDocente2, and vence is
     * stored as isProductosExpired.
     */
    private suspend fun perfilConProductos(vence: String): String {
        val email = "productos-${System.nanoTime()}@lousm.test"
        LousmFirebase.actualizarCamposPerfil(email, mapOf(
            "name" to "Ana", "role" to "user", "isProductos" to true, "isProductosExpired" to vence,
            "accesoProductos" to mapOf("agendaDocente1" to true, "agendaDocente2" to false)
        ))
        return email
    }

    @Test
    fun nivelConcedidoAbreYElNoConcedidoSeRechaza() = runBlocking {
        // An empty expiry is the case where the module is expected to stay active; apply runs the
        // suspend cargar inside runBlocking.
        val permisos = Permisos().apply { cargar(perfilConProductos(vence = "")) }
        assertFalse(permisos.cargando.value)

        val abiertos = mutableListOf<TipoAgenda>()
        val motores = mutableListOf<String>()
        // abrir feeds the loaded flags to the selector together with two collecting callbacks: the
        // first receives the engine's String id and the second its TipoAgenda.
        fun abrir(motor: com.solnorio.obtatec.productos.agendas.MotorAgenda<*>) = seleccionarMotorProducto(
            motor, permisos.esAdmin.value, permisos.isProductos.value, permisos.accesoProductos.value,
            { motores += it }, { abiertos += it }
        )
        assertTrue(abrir(AgendaDocentePrimaria()))
        assertFalse(abrir(AgendaDocenteBachiller()))
        // Inicial no está en el catálogo: no hay clave que la conceda a quien no es admin.
        assertFalse(abrir(AgendaDocenteInicial()))
        // Only the granted engine reached the callbacks; refused engines add nothing to either
        // list.
        assertEquals(listOf(TipoAgenda.DOCENTE_PRIMARIA), abiertos)
        assertEquals(listOf("agenda_docente_primaria"), motores)
    }

    @Test
    fun moduloVencidoSeDesactivaYNoAbre() = runBlocking {
        // 86,400,000 ms is one day, so this formats yesterday in dd/MM/yyyy, the same shape the
        // profile stores.
        val ayer = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86_400_000L))
        val email = perfilConProductos(vence = ayer)
        val permisos = Permisos().apply { cargar(email) }

        assertFalse(permisos.isProductos.value)
        // Reading the profile back shows the loader also wrote isProductos = false to the stored
        // profile, not only to the local state.
        assertFalse(LousmFirebase.obtenerPerfil(email)!!.isProductos)
        // esAdmin is passed as false, so only isProductos and the access map decide. With the
        // module off, even the granted key does not open Primaria.
        assertFalse(seleccionarMotorProducto(AgendaDocentePrimaria(), false, permisos.isProductos.value, permisos.accesoProductos.value, {}, {}))
    }
}
