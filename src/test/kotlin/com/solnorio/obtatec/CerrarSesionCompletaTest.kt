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
        init {
            Firebase.initialize(
                context = Unit,
                options = FirebaseOptions(appId = "YOUR_APP_ID", apiKey = "YOUR_API_KEY", projectId = "YOUR_PROJECT_ID", storageBucket = "YOUR_STORAGE_BUCKET")
            )
            val home = System.getProperty("user.home")
            System.setProperty("user.home", Files.createTempDirectory("lousm-auth").toString())
            Firebase.auth
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun cerrarSesionVaciaElCrmYVuelveAlInicio() = runBlocking {
        val email = "salida-${System.nanoTime()}@lousm.test"
        assertTrue(LousmFirebase.crearCuenta(email, "clave123"))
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
        assertEquals("principal", pantallaActual.value)
        assertEquals("auth", estadoSesion.value)
    }
}
