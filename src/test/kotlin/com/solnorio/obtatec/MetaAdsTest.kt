/*
 * Tests the Meta Ads flows against a local server that answers Graph API requests: login, listing
 * ad accounts, publishing a campaign, rolling back a rejected one and deleting campaigns. One
 * access token is shared by the whole class. It is obtained lazily through the native login flow,
 * with a background thread acting as the browser. The graph helpers query accounts and campaigns
 * directly to check server state apart from the UI. The screens are composed headless with
 * ImageComposeScene, and their semantic texts are collected until a condition holds or 15 seconds
 * pass.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URI
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Meta Ads contra el servidor local de stubs/ (bash stubs/start): inicio de sesión, cuentas,
// publicación y borrado de campañas.
class MetaAdsTest {
    companion object {
        // El «navegador»: sigue el diálogo en el puerto de control hasta el puerto local del programa
        private fun navegador(url: String) {
            thread {
                val dialogo = URI(url).toURL().openConnection(Proxy.NO_PROXY) as HttpURLConnection
                dialogo.instanceFollowRedirects = false
                assertEquals(302, dialogo.responseCode)
                val destino = dialogo.getHeaderField("Location")
                (URI(destino).toURL().openConnection(Proxy.NO_PROXY) as HttpURLConnection).inputStream.readBytes()
            }
        }

        /**
         * Lazy, so the first test that uses the token performs the login once and the others reuse
         * it. If the login returns null, !! throws in that test, and because lazy does not cache a
         * thrown exception, the next access retries.
         */
        val token: String by lazy { runBlocking { iniciarSesionMetaNativo(::navegador) }!! }
    }

    /**
     * Blocks on a GET through the shared ktorClient and parses the body as a JSON object, so the
     * tests can query the server directly.
     */
    private fun graph(ruta: String) = runBlocking {
        Json.parseToJsonElement(ktorClient.get("https://graph.facebook.com/v26.0/$ruta").bodyAsText()).jsonObject
    }

    private fun cuenta(): CuentaPublicitaria {
        // Takes the first account under "data". The currency is fixed to "USD" and the remaining
        // constructor values are constants.
        val obj = graph("me/adaccounts?fields=account_id,name&access_token=$token")["data"]!!.jsonArray.first().jsonObject
        return CuentaPublicitaria(obj["account_id"]!!.jsonPrimitive.content, obj["name"]!!.jsonPrimitive.content, "USD", 1, 0.0, 0.0)
    }

    /**
     * limit=500 lets one page hold all campaigns. The result is the ids whose name equals `nombre`
     * exactly, and an empty list means no such campaign remains.
     */
    private fun idsCampanas(cuenta: CuentaPublicitaria, nombre: String) =
        graph("act_${cuenta.id}/campaigns?fields=name&limit=500&access_token=$token")["data"]!!.jsonArray
            .map { it.jsonObject }.filter { it["name"]?.jsonPrimitive?.content == nombre }.map { it["id"]!!.jsonPrimitive.content }

    // Compone la pantalla sin ventana hasta que sus textos cumplen la condición (o pasan 15 s)
    private fun textosEnPantalla(listo: (List<String>) -> Boolean, contenido: @Composable () -> Unit): List<String> {
        // Depth-first: a node's own text entries come before those of its children.
        fun textos(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { textos(it) }
        val escena = ImageComposeScene(900, 1600, content = contenido)
        try {
            val limite = System.currentTimeMillis() + 15_000
            var tiempo = 0L
            while (true) {
                // Each frame advances the scene clock by 16,000,000 ns (16 ms), so time-based
                // effects in the composition move forward between renders.
                escena.render(tiempo)
                tiempo += 16_000_000
                val vistos = escena.semanticsOwners.flatMap { textos(it.unmergedRootSemanticsNode) }
                // Returns the last texts even on timeout, so the caller's assertion message shows
                // what the screen held.
                if (listo(vistos) || System.currentTimeMillis() > limite) return vistos
                // Gives background work 50 ms of real time between frames.
                Thread.sleep(50)
            }
        } finally {
            // Closes the scene whether the loop returns or throws.
            escena.close()
        }
    }

    /**
     * Holds a publish call's outputs. publicando starts true so the tests can check that the flow
     * clears it, and volvio records that the return callback ran.
     */
    private class Publicacion(val publicando: MutableState<Boolean> = mutableStateOf(true), val error: MutableState<String> = mutableStateOf("")) {
        var volvio = false
    }

    /**
     * Publishes with one 64-byte image, the name used for the campaign and a later text field, the
     * first page from obtenerPaginas, the caller's minimum age and "65" as the maximum.
     */
    private fun publicar(cuenta: CuentaPublicitaria, nombre: String, edadMin: String): Publicacion = runBlocking {
        val p = Publicacion()
        publicarCampanaPublicidad(
            cuenta, token, mutableStateOf(listOf(ByteArray(64) { it.toByte() })), mutableStateOf(nombre), mutableStateOf("5"),
            mutableStateOf(obtenerPaginas(token).first()), mutableStateOf(edadMin), mutableStateOf("65"),
            mutableStateOf("¡Hola! Escríbenos"), mutableStateOf(""), mutableStateOf(nombre), { p.volvio = true }, p.publicando, p.error
        )
        p
    }

    @Test
    fun laSesionIniciadaListaSusCuentasConEstadoYDeuda() {
        // Waits for an active account to appear. The account's name must then show in upper case,
        // with its id and a 0.0 USD amount.
        val textos = textosEnPantalla({ "ACTIVA" in it }) { PantallaAds({}, {}, {}, token) }
        val cuenta = cuenta()
        assertTrue(cuenta.nombre.uppercase() in textos, textos.toString())
        assertTrue("ID: ${cuenta.id}" in textos)
        assertTrue("0.0 USD" in textos)
    }

    @Test
    fun otroInicioDeSesionTrasUnaCargaFallidaMuestraLasCuentas() {
        // El primer token no lo reconoce Graph: sin "data" queda el aviso; al entrar con uno válido, la lista
        val tokenActual = mutableStateOf("token-caducado")
        // When the no-accounts notice appears, the condition callback swaps in the valid token.
        // PantallaAds reads tokenActual.value, so the next composition loads with it.
        val textos = textosEnPantalla({
            if ("No se encontraron cuentas vinculadas." in it) tokenActual.value = token
            "ACTIVA" in it
        }) { PantallaAds({}, {}, {}, tokenActual.value) }
        // Confirms that the failed-load notice was actually reached before the accounts showed.
        assertEquals(token, tokenActual.value)
        assertTrue("ACTIVA" in textos, textos.toString())
    }

    @Test
    fun campanaPublicadaSeListaYSeElimina() {
        val cuenta = cuenta()
        val nombre = "Campaña ${System.nanoTime()}"
        val p = publicar(cuenta, nombre, "18")
        assertEquals("", p.error.value)
        assertTrue(p.volvio)
        assertFalse(p.publicando.value)

        // Recién creada, su anuncio está en revisión
        val textos = textosEnPantalla({ nombre in it }) { PantallaCampanas(cuenta, token, {}, {}) }
        assertTrue(nombre in textos, textos.toString())
        assertTrue(textos.any { it.startsWith("EN REVISIÓN") })

        // single asserts that exactly one campaign on the server has this name.
        val id = idsCampanas(cuenta, nombre).single()
        // Built by hand around the server id so eliminarCampana can be called without going
        // through the list screen.
        val campana = CampanaMeta(id, nombre, "", null, 0.0, 0, 0.0, "PENDING_REVIEW")
        val campanas = mutableStateOf(listOf(campana))
        val aBorrar = mutableStateOf<CampanaMeta?>(campana)
        val cargando = mutableStateOf(true)
        val error = mutableStateOf<String?>(null)
        runBlocking { eliminarCampana(campana, token, campanas, aBorrar, cargando, error) }
        assertNull(error.value)
        assertEquals(emptyList(), campanas.value)
        assertNull(aBorrar.value)
        assertFalse(cargando.value)
        assertEquals(emptyList(), idsCampanas(cuenta, nombre))
    }

    @Test
    fun pasoRechazadoDeshaceLaCampanaCreada() {
        val cuenta = cuenta()
        val nombre = "Campaña ${System.nanoTime()}"
        // Meta rechaza el conjunto (edad menor de 18) cuando la campaña ya existe
        val p = publicar(cuenta, nombre, "15")
        assertTrue(p.error.value.startsWith("Conjunto - Edad no válida"), p.error.value)
        assertFalse(p.volvio)
        assertFalse(p.publicando.value)
        assertEquals(emptyList(), idsCampanas(cuenta, nombre))
    }

    @Test
    fun borrarUnaCampanaInexistenteAvisaYCierraElAviso() {
        val campana = CampanaMeta("120200000000000001", "Fantasma", "", null, 0.0, 0, 0.0, "ACTIVE")
        val campanas = mutableStateOf(listOf(campana))
        val aBorrar = mutableStateOf<CampanaMeta?>(campana)
        val error = mutableStateOf<String?>(null)
        runBlocking { eliminarCampana(campana, token, campanas, aBorrar, mutableStateOf(true), error) }
        assertNotNull(error.value)
        assertTrue(error.value!!.startsWith("Error al eliminar: Unsupported delete request"), error.value)
        assertEquals(listOf(campana), campanas.value)
        assertNull(aBorrar.value)
    }
}
