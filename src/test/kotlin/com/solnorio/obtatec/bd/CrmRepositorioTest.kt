/*
 * Checks CrmRepositorio on a local database for each test. Each test builds a repository under a
 * new temporary home, opens an account with inicializarUsuario and reads back what it saved.
 * Stored rows belong to the account that was open when they were saved, so switching accounts
 * hides them until the first account is opened again.
 */
package com.solnorio.obtatec.bd

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CrmRepositorioTest {
    private fun repositorioTemporal(): CrmRepositorio {
        // user.home is replaced before the driver and repository are created, so each test starts
        // from an empty directory.
        System.setProperty("user.home", Files.createTempDirectory("crm").toString())
        return CrmRepositorio(DriverFactory()).apply { inicializarUsuario("ana@correo.com") }
    }

    @Test
    fun guardaYLeeMensajesContactosYEtiquetas() {
        val repo = repositorioTemporal()
        repo.guardarContacto("584121234567", "Luis")
        repo.guardarMensaje("m1", "584121234567", "Hola", "2026-12-01T10:00:00", false, null, null)
        repo.guardarMensaje("m2", "584121234567", "Buenas", "2026-12-01T10:01:00", true, null, null, replyToId = "m1")
        repo.guardarEtiqueta("e1", "Clientes", "#12A19A")
        repo.guardarEtiqueta("e2", "Pagado", "#C70A0A")
        repo.limpiarYVincularEtiquetasChat("584121234567", listOf("e1"))

        assertEquals("Luis", repo.obtenerContactoSync("584121234567")?.nombre)
        assertEquals(listOf("Hola", "Buenas"), repo.obtenerMensajesDeChatSync("584121234567").map { it.texto })
        // The replyToId given only on m2 survives the round trip, and messages come back in the
        // order they were saved.
        assertEquals("m1", repo.obtenerMensajesDeChatSync("584121234567").last().replyToId)
        assertEquals(listOf("Clientes"), repo.obtenerEtiquetasDeChatSync("584121234567").map { it.nombre })
    }

    @Test
    fun losDatosDeOtraCuentaNoSeMezclanYElBorradoInforma() {
        val repo = repositorioTemporal()
        repo.guardarMensaje("m1", "5841", "De Ana", "2026-12-01T10:00:00", true, null, null)
        repo.inicializarUsuario("otra@correo.com")
        assertTrue(repo.obtenerMensajesDeChatSync("5841").isEmpty())
        assertNull(repo.obtenerUltimaHoraSync())
        // Deleting from the wrong account finds nothing and reports false.
        assertFalse(repo.eliminarMensajePorId("m1"))

        repo.inicializarUsuario("ana@correo.com")
        assertTrue(repo.eliminarMensajePorId("m1"))
        assertTrue(repo.obtenerMensajesDeChatSync("5841").isEmpty())
    }
}
