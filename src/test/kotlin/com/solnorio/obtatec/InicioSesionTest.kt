/*
 * Drives sign-in and sign-up the way the auth screen does: the email form, the profile check after
 * login, phone registration, the desktop Google flow through a local port, and the update check
 * and download. Formulario holds the screen's states and records the email passed to the success
 * callback. navegadorGoogle plays the browser by connecting to the app's local listener. Each test
 * creates its own account and signs out where a later step needs no session.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.mutableStateOf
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

// Inicio de sesión, registro y actualizaciones contra el servidor local de stubs/ (bash stubs/start)
class InicioSesionTest {
    companion object {
        init { iniciarFirebasePruebas() }
    }

    /**
     * telefonoNuevo appends up to seven digits from nanoTime with no zero padding, so a number can
     * have fewer than ten digits.
     */
    private fun correoNuevo() = "shell-${System.nanoTime()}@lousm.test"
    private fun telefonoNuevo() = "412${System.nanoTime() % 10_000_000}"

    // Los estados del formulario de PantallaAuth
    private class Formulario(email: String, clave: String, registro: Boolean) {
        val inputEmail = mutableStateOf(email)
        val inputPassword = mutableStateOf(clave)
        val esRegistroCorreo = mutableStateOf(registro)
        val mensajeError = mutableStateOf("")
        val estaCargando = mutableStateOf(true)
        var correoEntrado: String? = null
        suspend fun enviar() = iniciarSesionCorreo({ correoEntrado = it }, esRegistroCorreo, inputEmail, inputPassword, mensajeError, estaCargando)
    }

    @Test
    fun registroCreaLaCuentaYGuardaElPerfilConElPrefijoDelPais() = runBlocking {
        val email = correoNuevo()
        // The email is given with spaces, and the callback must receive it trimmed.
        val alta = Formulario(" $email ", "clave123", registro = true)
        alta.enviar()
        assertEquals(email, alta.correoEntrado)

        // Sin perfil: se abre el modal de registro en vez de entrar
        val cargando = mutableStateOf(true)
        val modal = mutableStateOf(false)
        var entro = false
        // The account has no profile yet, so the registration modal opens instead of entering the
        // app.
        verificarPerfilLogin(email, { entro = true }, cargando, modal)
        assertTrue(modal.value)
        assertFalse(entro)

        val numero = telefonoNuevo()
        val venezuela = ListaPaises.todos.first { it.nombre == "Venezuela" }
        // The number is typed with a leading 0 and Venezuela is selected. The saved phone is +58
        // followed by the digits without that 0, and the phone lookup at the end finds the
        // account.
        registrarTelefonoYEntrar(
            { entro = true }, mutableStateOf("0$numero"), mutableStateOf(venezuela), mutableStateOf(email),
            mutableStateOf(""), cargando, mutableStateOf("Ana Prueba"), mutableStateOf("Tienda"), modal
        )
        assertTrue(entro)
        assertFalse(modal.value)
        val perfil = LousmFirebase.obtenerPerfil(email)!!
        assertEquals("+58$numero", perfil.phone)
        assertEquals("Ana Prueba", perfil.name)
        assertEquals(email, LousmFirebase.obtenerEmailPorTelefono("+58$numero"))
    }

    @Test
    fun entraConCorreoYClaveYElPerfilCompletoPasaLaVerificacion() = runBlocking {
        val email = correoNuevo()
        Formulario(email, "clave123", registro = true).enviar()
        // Saving a complete profile and then signing out makes the login below start with no
        // session.
        LousmFirebase.guardarPerfilBasico(email, "Luis", "+58${telefonoNuevo()}", "")
        LousmFirebase.cerrarSesion()
        assertNull(LousmFirebase.emailUsuarioActual)

        val login = Formulario(email, "clave123", registro = false)
        login.enviar()
        assertEquals(email, login.correoEntrado)
        assertEquals(email, LousmFirebase.emailUsuarioActual)

        var entro = false
        val modal = mutableStateOf(false)
        verificarPerfilLogin(email, { entro = true }, mutableStateOf(true), modal)
        assertTrue(entro)
        assertFalse(modal.value)
    }

    @Test
    fun claveIncorrectaSeRechazaConSuMensaje() = runBlocking {
        val email = correoNuevo()
        Formulario(email, "clave123", registro = true).enviar()
        LousmFirebase.cerrarSesion()

        val login = Formulario(email, "otraClave", registro = false)
        login.enviar()
        assertNull(login.correoEntrado)
        // A wrong password leaves the callback uncalled and shows this exact message, with loading
        // off and no session open.
        assertEquals("Datos incorrectos o error de red.", login.mensajeError.value)
        assertFalse(login.estaCargando.value)
        assertNull(LousmFirebase.emailUsuarioActual)
    }

    @Test
    fun campoVacioNoIntentaElLogin() {
        val f = Formulario("alguien@lousm.test", "  ", registro = false)
        // Loading is set to false first, so the final assertion proves the blank password stopped
        // submitLogin before it started any attempt.
        f.estaCargando.value = false
        PantallaAuth.submitLogin(CoroutineScope(Dispatchers.Unconfined), f.inputEmail, f.inputPassword, f.mensajeError, f.estaCargando, { f.correoEntrado = it }, f.esRegistroCorreo)
        assertEquals("Llena todos los campos.", f.mensajeError.value)
        assertFalse(f.estaCargando.value)
    }

    @Test
    fun telefonoDeOtraCuentaNoSeRegistra() = runBlocking {
        val numero = telefonoNuevo()
        // Another account already owns this number. The new attempt types it without the 0 and
        // gets the same +58 form, so it must be rejected, the modal stays open and no profile is
        // saved.
        LousmFirebase.guardarPerfilBasico(correoNuevo(), "Otra", "+58$numero", "")
        val email = correoNuevo()
        val error = mutableStateOf("")
        val modal = mutableStateOf(true)
        var entro = false
        registrarTelefonoYEntrar(
            { entro = true }, mutableStateOf(numero), mutableStateOf(ListaPaises.todos.first { it.nombre == "Venezuela" }),
            mutableStateOf(email), error, mutableStateOf(true), mutableStateOf("Yo"), mutableStateOf(""), modal
        )
        assertFalse(entro)
        assertTrue(modal.value)
        assertEquals("Este número de teléfono ya está registrado con otra cuenta.", error.value)
        assertNull(LousmFirebase.obtenerPerfil(email))
    }

    // La página de Google del navegador redirige a 127.0.0.1:11024/auth?email=…&token=…
    private fun navegadorGoogle(email: String, token: String) = Thread {
        // The app's listener may not be open yet, so the thread retries up to 50 times, 100 ms
        // apart. It reads the whole reply so the request completes before the thread ends. The
        // email is URL-encoded and the token is sent as it is.
        repeat(50) {
            try {
                java.net.Socket("127.0.0.1", 11024).use { s ->
                    s.getOutputStream().write("GET /auth?email=${java.net.URLEncoder.encode(email, "UTF-8")}&token=$token HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".toByteArray())
                    s.getInputStream().readBytes()
                }
                return@Thread
            } catch (e: java.io.IOException) { Thread.sleep(100) }
        }
    }.apply { start() }

    @Test
    fun googleEnEscritorioRecibeElCorreoYElTokenEnElPuertoLocal() = runBlocking {
        val email = correoNuevo()
        Formulario(email, "clave123", registro = true).enviar()
        // The token comes from a real session that is then closed, so the Google flow has to open
        // the session by itself.
        val token = LousmFirebase.obtenerIdToken()!!
        LousmFirebase.cerrarSesion()

        val navegador = navegadorGoogle(email, token)

        var correoEntrado: String? = null
        val error = mutableStateOf("")
        // The flow runs on Dispatchers.IO while the browser thread connects. join makes sure the
        // thread has finished before the assertions.
        kotlinx.coroutines.withContext(Dispatchers.IO) { iniciarSesionGoogleConError({ correoEntrado = it }, error, mutableStateOf(true)) }
        navegador.join()
        assertEquals(email, correoEntrado)
        assertEquals("", error.value)
        assertEquals(email, LousmFirebase.emailUsuarioActual)
        assertEquals(token, LousmFirebase.obtenerIdToken())
        LousmFirebase.cerrarSesion()
    }

    @Test
    fun googleNoAbreSesionConUnCorreoQueNoEsElDelToken() = runBlocking {
        Formulario(correoNuevo(), "clave123", registro = true).enviar()
        val tokenDeOtraCuenta = LousmFirebase.obtenerIdToken()!!
        LousmFirebase.cerrarSesion()

        // The email sent does not belong to the token's account. The flow rejects it with this
        // message and opens no session.
        val navegador = navegadorGoogle(correoNuevo(), tokenDeOtraCuenta)
        var entro = false
        val error = mutableStateOf("")
        kotlinx.coroutines.withContext(Dispatchers.IO) { iniciarSesionGoogleConError({ entro = true }, error, mutableStateOf(true)) }
        navegador.join()
        assertFalse(entro)
        assertEquals("Error al conectar con navegador: Petición de autenticación no válida", error.value)
        assertNull(LousmFirebase.emailUsuarioActual)
    }

    @Test
    fun googleSinPuertoLocalMuestraElErrorYApagaLaCarga() = runBlocking {
        // The test holds port 11024 itself, so the app cannot listen there. It must report the
        // error and turn loading off, and use releases the port afterwards.
        java.net.ServerSocket(11024).use {
            val error = mutableStateOf("")
            val cargando = mutableStateOf(true)
            var entro = false
            iniciarSesionGoogleConError({ entro = true }, error, cargando)
            assertFalse(entro)
            assertFalse(cargando.value)
            assertTrue(error.value.startsWith("Error al conectar con navegador:"))
        }
    }

    @Test
    fun actualizacionSoloSiLaPublicadaEsMasNueva() = runBlocking {
        // El JSON publicado en el stub tiene el código 39, el de la versión instalada
        assertNull(GestorActualizacionesKMP.verificar(LousmUrlExternos.VersionDesktop))
        // The published code equals the installed one, so there is no update. The older 1.0.38
        // gets one, with the MSI URL and no Android asset.
        assertFalse(GestorActualizacionesKMP.verificarVersionNube(VERSION_INTERNA_APP).tieneUpdate)

        val anterior = GestorActualizacionesKMP.verificarVersionNube("1.0.38")
        assertTrue(anterior.tieneUpdate)
        assertEquals("https://cursos.example/agencia/descargas/Lousm.msi", anterior.urlDescarga)
        assertNull(anterior.assetAndroid)
    }

    @Test
    fun unaDescargaFallidaDevuelveElBotonDeDescarga() = runBlocking {
        val descargando = mutableStateOf(false)
        // A separate scope is used so its children can be joined. The download to this local
        // address fails, and descargando must go back to false so the download button returns.
        val scope = CoroutineScope(Dispatchers.IO)
        iniciarDescargaActualizacion(scope, descargando, InfoActualizacionRemota(urlDescarga = "http://127.0.0.1:9/Lousm.msi"), mutableStateOf(0f))
        scope.coroutineContext.job.children.forEach { it.join() }
        assertFalse(descargando.value)
    }

    @Test
    fun unaActualizacionPublicadaSinHttpsNoSeDescarga() = runBlocking {
        // Port 0 picks a free port. The request counter stays at 0 when a plain http URL is
        // rejected, which shows the rejection happens before any connection.
        val servidor = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        var descargas = 0
        servidor.createContext("/") { it.sendResponseHeaders(200, 4); it.responseBody.use { b -> b.write(byteArrayOf(1, 2, 3, 4)) }; descargas++ }
        servidor.start()
        try {
            assertTrue(runCatching { GestorActualizacionesKMP.descargarEInstalar("http://127.0.0.1:${servidor.address.port}/Lousm.msi") {} }.isFailure)
            assertEquals(0, descargas)
        } finally {
            servidor.stop(0)
        }
    }
}
