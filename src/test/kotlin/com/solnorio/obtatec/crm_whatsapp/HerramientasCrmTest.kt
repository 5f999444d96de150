/*
 * Runs the CRM tool functions end to end against the local stub server: AI settings, per-chat AI
 * and reply suggestions, Gmail sending, Drive backup and restore, local wipe, the WhatsApp
 * Business catalogue, package sends and flow cloning. Each test creates a new account email, and a
 * chat id where it needs one. It calls the production functions with Compose state holders in
 * place of screen state, then checks both those holders and what the server stored. Order matters
 * inside each test: a setting is saved before it is read back, WhatsApp is linked before the
 * catalogue loads or chats are sent to, Drive is authorized before backup and restore, and the
 * export lock is opened before the import that should succeed.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import com.solnorio.obtatec.ConfiguracionIa
import com.solnorio.obtatec.DriveItem
import com.solnorio.obtatec.LousmFirebase
import com.solnorio.obtatec.MaterialItem
import com.solnorio.obtatec.PaqueteItem
import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.bd.DriverFactory
import com.solnorio.obtatec.crm_whatsapp.StubFlujosCrm.esperar
import com.solnorio.obtatec.ktorClient
import java.io.File
import java.net.Proxy
import java.nio.file.Files
import java.util.Base64
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * IA (configuración, IA por chat y sugerencia), correo, copia en Drive, borrado local, catálogo de
 * WhatsApp Business, envío de paquetes al chat y clonado de flujos, contra el servidor local de stubs/.
 */
class HerramientasCrmTest {
    /**
     * Every test goes through this shared stub object, and the `json` instance below is the one
     * handed to functions that decode server responses.
     */
    private val stub = StubFlujosCrm
    private val json = stub.json

    /**
     * Builds an empty local database for one account; used by the Drive and cloning tests.
     */
    private fun repositorioTemporal(email: String): CrmRepositorio {
        // Must run before DriverFactory is constructed so the database file lands in a fresh
        // temporary directory; the property stays changed for the rest of the JVM.
        System.setProperty("user.home", Files.createTempDirectory("crm-herramientas").toString())
        // inicializarUsuario runs before the repository is returned, so callers get one already
        // bound to this email.
        return CrmRepositorio(DriverFactory()).apply { inicializarUsuario(email) }
    }

    @Test
    fun laConfiguracionDeLaIaSeGuardaYSeLeeDeNuevo() = runBlocking {
        val email = stub.correoNuevo()
        // vip is the tag that the "@VIP" mention in the prompt should resolve to; the settings
        // store its id, "vip".
        val vip = EtiquetaSync("vip", "VIP", "#F8A72B")
        // Only m1 is in the selected-materials list passed below, so the catalogue text must
        // contain this item, with its content, and must not contain "Otro".
        val curso = MaterialItem("m1", "Curso de ventas", 25.0, "https://cursos.example/m1", category = "cursos", type = listOf("pdf"), content = "PDF de 40 páginas", available = true)
        val otro = MaterialItem("m2", "Otro", 5.0, "https://cursos.example/m2", category = "cursos", type = listOf("pdf"), content = "", available = true)
        var proveedorGuardado = ""
        var cerrado = false
        // Starts true so the later assertFalse proves the save cleared the flag.
        val guardando = mutableStateOf(true)

        // Arguments are positional and must follow the function's parameter order. The API key has
        // surrounding spaces and is expected back as "sk-123", so trimming is checked. The prompt
        // mentions @VIP and #ventas, and the single sub-prompt named "ventas" is expected to come
        // back as a name-to-text map.
        guardarConfiguracion(
            listOf(vip), "  sk-123 ", mutableStateMapOf("openai" to "sk-123", "google" to "g-9"), mutableStateListOf("m1"), mutableStateListOf(),
            true, email, listOf(curso, otro), emptyList(), mutableStateOf(TextFieldValue("Atiende a @VIP con #ventas")), mutableStateOf("openai"),
            mutableStateOf("gpt-4o-mini"), mutableStateOf("Atiende a @VIP con #ventas"), mutableStateOf(listOf(SubPrompt("sp_ventas", "ventas", "Ofrece el curso"))),
            mutableStateOf(0.3f), mutableStateOf(true), mutableStateOf(false), mutableStateOf(false), mutableStateOf(false), mutableStateOf(true),
            mutableStateOf(false), mutableStateOf(true), mutableStateOf(false), mutableStateOf(true), mutableStateOf(true), mutableStateOf(true),
            { proveedorGuardado = it }, true, { cerrado = true }, mutableStateOf<ConfiguracionIa?>(null), guardando
        )

        assertTrue(cerrado)
        assertFalse(guardando.value)
        assertEquals("openai", proveedorGuardado)
        // Read straight from LousmFirebase, so the check does not depend on the screen loader
        // tested further down.
        val guardada = LousmFirebase.obtenerConfiguracionIa(email)
        assertEquals("sk-123", guardada.apiKey)
        assertEquals(listOf("vip"), guardada.etiquetasMencionadas)
        assertEquals(mapOf("ventas" to "Ofrece el curso"), guardada.subPrompts)
        // Firestore REST documents wrap each field in its type ("stringValue"); any missing level
        // makes `!!` throw and fails the test.
        val catalogo = stub.documento("user_profiles/$email/crm_config/catalogo_ia")!!["texto"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content
        // Expected line: bullet, title, "$" plus the Double price as Kotlin prints it (25.0), then
        // the content. The backslash keeps "$" literal in the string template.
        assertTrue("• Curso de ventas | \$25.0 | PDF de 40 páginas" in catalogo, catalogo)
        assertFalse("Otro" in catalogo)

        // Leída de nuevo en el constructor, como al abrirlo
        val claves = mutableStateMapOf<String, String>()
        // Provider starts as "google" and the model as empty, so the assertions prove that loading
        // overwrote both with the stored values.
        val proveedor = mutableStateOf("google")
        val modelo = mutableStateOf("")
        val subPrompts = mutableStateOf(emptyList<SubPrompt>())
        val mencionadas = mutableStateOf(emptySet<EtiquetaSync>())
        val materiales = mutableStateListOf<String>()
        val audio = mutableStateOf(false)
        val cargando = mutableStateOf(true)
        // Loads into fresh holders, as the screen does when it opens; cargando starts true and
        // must end false.
        cargarConfiguracionIa(
            email, claves, materiales, mutableStateListOf(), listOf(vip), mutableStateOf(null), proveedor, modelo, mutableStateOf(0f),
            mutableStateOf(false), mutableStateOf(true), mutableStateOf(true), mutableStateOf(true), mutableStateOf(false), mutableStateOf(true),
            audio, mutableStateOf(true), mutableStateOf(false), mutableStateOf(false), mutableStateOf(false), mutableStateOf(TextFieldValue("")),
            mutableStateOf(""), subPrompts, mencionadas, cargando
        )
        assertFalse(cargando.value)
        assertEquals("openai", proveedor.value)
        assertEquals("gpt-4o-mini", modelo.value)
        // Both provider keys saved earlier come back in the map, not just the active one.
        assertEquals(mapOf("openai" to "sk-123", "google" to "g-9"), claves.toMap())
        assertEquals(listOf("m1"), materiales.toList())
        assertEquals(listOf(SubPrompt("sp_ventas", "ventas", "Ofrece el curso")), subPrompts.value)
        assertEquals(setOf(vip), mencionadas.value)
        // audio starts false, so true shows the flag was read from storage.
        assertTrue(audio.value)

        // El interruptor global de la IA solo cambia "activo"
        ActualizarEstadoIA(email, false)()
        // ActualizarEstadoIA(...) builds an action and the trailing () runs it. The unchanged
        // apiKey shows that only "activo" was written.
        val apagada = LousmFirebase.obtenerConfiguracionIa(email)
        assertFalse(apagada.activo)
        assertEquals("sk-123", apagada.apiKey)
    }

    @Test
    fun laIaDeUnChatSeEnciendeYSugiereUnaRespuesta() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        stub.vincular(email)
        // The contact's full name is "Carla Díaz", and the suggestion is expected to greet "Hola
        // Carla" and quote the incoming text.
        stub.entrante(email, jid, "¿Hacen envíos a Maracaibo?", nombre = "Carla Díaz")

        val iaManejando = mutableStateOf(false)
        // The switch is built and invoked at once, then comprobarIaActiva reads it back into
        // iaManejando, which starts false.
        ActualizarIaActiva(email, jid, true, ktorClient)()
        comprobarIaActiva(email, jid, ktorClient, iaManejando)
        assertTrue(iaManejando.value)

        val cargando = mutableStateOf(true)
        val sugerencia = mutableStateOf("")
        obtenerSugerenciaIA(email, jid, null, ktorClient, json, cargando, sugerencia)
        assertFalse(cargando.value)
        // The message argument prints the actual suggestion if the check fails.
        assertTrue(sugerencia.value.startsWith("Hola Carla") && "¿Hacen envíos a Maracaibo?" in sugerencia.value, sugerencia.value)

        // Sin un mensaje al que responder no llega sugerencia y la anterior se queda
        val otroChat = stub.jidNuevo()
        // cargando is set back to true so the next assertion proves the call cleared it even
        // though no suggestion arrived.
        cargando.value = true
        obtenerSugerenciaIA(email, otroChat, null, ktorClient, json, cargando, sugerencia)
        assertFalse(cargando.value)
        // otroChat has no incoming message, so sugerencia keeps the text from the first chat.
        assertTrue(sugerencia.value.startsWith("Hola Carla"))
    }

    @Test
    fun unCorreoConLaClaveDeGmailLlegaALaBandejaDeSalida() = runBlocking {
        val email = stub.correoNuevo()
        // nanoTime makes the subject unique, so the outbox search below finds exactly this email
        // even if the folder holds files from other runs.
        val asunto = "Materiales ${System.nanoTime()}"
        val curso = MaterialItem("m1", "Curso de ventas", 25.0, "https://cursos.example/m1", category = "cursos", type = listOf("pdf"), content = "", available = true)
        val archivo = DriveItem("d1", "Guía.pdf", "application/pdf", "https://drive.google.com/file/d/d1/view")
        // Local function that returns new body and subject holders on each call, so both sends
        // start from the same text.
        fun estado() = listOf(mutableStateOf("Hola,\nte envío el material."), mutableStateOf(asunto))
        val error = mutableStateOf("")
        val enviando = mutableStateOf(true)

        // Sin la clave de aplicación el servidor lo rechaza y se pide guardarla
        val (texto0, asunto0) = estado()
        // First send, before any Gmail app password is stored: the server rejects it, enviando
        // goes from true to false and error gets the exact message.
        enviarCorreoCrm(email, listOf("ana@correo.com"), ktorClient, texto0, mutableStateOf(setOf(curso)), mutableStateOf(emptySet()),
            mutableStateOf(emptySet()), asunto0, mutableStateOf(false), enviando, { }, error)
        assertFalse(enviando.value)
        assertEquals("Falta la Clave de Aplicación. Ve a Ajustes del Sistema para guardarla.", error.value)

        var guardada = false
        // Saved with surrounding spaces. The callback receives a success flag, and the key read
        // back keeps its inner spaces but not the outer ones.
        guardarCredencialCrm(email, " abcd efgh ijkl mnop ", { }, { if (it) guardada = true })
        assertTrue(guardada)
        val clave = mutableStateOf("")
        cargarClaveAppGmail(email, clave)
        assertEquals("abcd efgh ijkl mnop", clave.value)

        val (texto, asuntoEstado) = estado()
        val exito = mutableStateOf(false)
        var cerrado = false
        val materiales = mutableStateOf(setOf(curso))
        // Two recipients, one material and one Drive file. On success the close callback runs and
        // the selected materials are emptied.
        enviarCorreoCrm(email, listOf("ana@correo.com", "luis@correo.com"), ktorClient, texto, materiales, mutableStateOf(emptySet()),
            mutableStateOf(setOf(archivo)), asuntoEstado, exito, mutableStateOf(true), { cerrado = true }, mutableStateOf(""))
        assertTrue(cerrado)
        assertEquals(emptySet(), materiales.value)
        // Reads stubs/.cache/outbox relative to the working directory; single fails if no file, or
        // more than one, has this subject.
        val correo = File("stubs/.cache/outbox").listFiles().orEmpty().map { it.readText() }.single { "Subject: $asunto" in it }
        // Recipients are joined with ", " in one To header, and From is the account email.
        assertTrue("To: ana@correo.com, luis@correo.com" in correo && "From: $email" in correo)
        // The body starts after the first blank line (CRLF CRLF) and is MIME base64; the newline
        // in the text becomes <br> inside a <p>.
        val html = String(Base64.getMimeDecoder().decode(correo.substringAfter("\r\n\r\n").trim()))
        assertTrue("<p>Hola,<br>te envío el material.</p>" in html, html)
        // Materials and Drive files are rendered as links, with their title or file name as the
        // link text.
        assertTrue("<a href=\"https://cursos.example/m1\">Curso de ventas</a>" in html, html)
        assertTrue("<a href=\"https://drive.google.com/file/d/d1/view\">Guía.pdf</a>" in html, html)
    }

    @Test
    fun unaCopiaEnDriveDevuelveLosMensajesTrasVaciarLaBaseLocal() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        val repo = repositorioTemporal(email)
        repo.guardarContacto(jid, "Luis", null, null)
        // Two messages for one contact, the second outgoing with sender "me"; both must survive
        // the backup and restore round trip.
        repo.guardarMensaje("W1", jid, "Hola", "2026-12-01T10:00:00Z", false, null, null)
        repo.guardarMensaje("W2", jid, "Buenas, ¿en qué te ayudo?", "2026-12-01T10:01:00Z", true, null, null, remitente = "me")

        // La autorización de Google: el "navegador" sigue la redirección hasta el puerto local
        val navegador = OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build()
        // The callback stands in for a browser: it fetches the URL on a separate thread and
        // returns at once. OkHttp follows redirects by default, so the request reaches the local
        // port and a token can be obtained.
        val token = autorizarDriveEscritorio { url -> thread { navegador.newCall(Request.Builder().url(url).build()).execute().close() } }
        assertNotNull(token)

        var ultimaCopia = ""
        val procesando = mutableStateOf(true)
        // One callback receives the last-backup label, the other the busy flag, which must end
        // false.
        procesarRespaldoDrive(token, email, repo, ktorClient, { ultimaCopia = it }, { procesando.value = it })
        assertFalse(procesando.value)
        assertTrue(ultimaCopia.startsWith("Hoy a las"), ultimaCopia)
        val copias = mutableStateOf(emptyList<DriveBackupInfo>())
        // Exactly one backup is listed for this account, and it is not empty.
        cargarBackupsDeDrive(token, email, ktorClient, { copias.value = it }, { })
        assertEquals(1, copias.value.size)
        assertTrue(copias.value.single().sizeBytes > 0)

        // Borrado local: la base queda vacía y se cierran la alerta y los ajustes
        var alerta = true
        var ajustes = true
        // The two callbacks receive the new values for the alert and settings flags; both must be
        // false.
        vaciarHistorialYOcultarAjustes(repo, { alerta = it }, { ajustes = it })
        assertFalse(alerta || ajustes)
        assertEquals(emptyList(), repo.obtenerMensajesDeChatSync(jid))
        assertNull(repo.obtenerContactoSync(jid))

        // Restore uses the same token and a repository that was just emptied, so the messages and
        // contact can only come from the backup.
        procesarRestauracionDrive(token, email, repo, ktorClient, { ultimaCopia = it }, { procesando.value = it })
        assertEquals("Restaurada exitosamente", ultimaCopia)
        // Messages come back in their original order, W1 then W2.
        assertEquals(listOf("Hola", "Buenas, ¿en qué te ayudo?"), repo.obtenerMensajesDeChatSync(jid).map { it.texto })
        assertEquals("Luis", repo.obtenerContactoSync(jid)?.nombre)

        // Borrar la copia la quita de la lista
        borrarBackupDrive(token, copias.value.single().id, email, ktorClient, { copias.value = it }, { })
        assertEquals(emptyList(), copias.value)
    }

    @Test
    fun losProductosDelCatalogoDeWhatsAppSeCarganAlAbrirSuPestana() = runBlocking {
        val email = stub.correoNuevo()
        val lista = mutableStateOf(emptyList<ProductoCatalogoWA>())
        val cargando = mutableStateOf(false)
        val error = mutableStateOf("")
        // Own Job scope: the loader launches into it, so the test polls with esperar instead of
        // expecting the result on return.
        val scope = CoroutineScope(Job())

        // Sin WhatsApp vinculado el servidor lo dice y la lista sigue vacía
        cargarCatalogoSiVacio(3, lista, scope, cargando, error, ktorClient, json, email)
        assertTrue(esperar { !cargando.value })
        assertEquals("WhatsApp no está vinculado", error.value)

        stub.vincular(email)
        // The product list is seeded only after linking, as raw JSON for this account.
        StubFlujosCrm.catalogo(email, """[{"id":"p1","nombre":"Agenda 2027","precio":"15","moneda":"USD","imagenUrl":"https://cdn.example/a.jpg"}]""")
        // With tab 0 no load starts, so cargando stays false right after the call.
        cargarCatalogoSiVacio(0, lista, scope, cargando, error, ktorClient, json, email)
        assertFalse(cargando.value)
        cargarCatalogoSiVacio(3, lista, scope, cargando, error, ktorClient, json, email)
        // Waits for both the flag to drop and the list to fill, since the two updates come from
        // the launched coroutine.
        assertTrue(esperar { !cargando.value && lista.value.isNotEmpty() })
        assertEquals(listOf("Agenda 2027"), lista.value.map { it.nombre })
        // The loaded list is also kept in CacheCRM.catalogoWA.
        assertEquals(lista.value, CacheCRM.catalogoWA)
    }

    @Test
    fun alChatSoloLleganLosMaterialesALosQueLaCuentaTieneAcceso() = runBlocking {
        val email = stub.correoNuevo()
        // Two unique material ids; the index suffix makes them differ even if nanoTime repeats.
        val (conAcceso, sinAcceso) = List(2) { "mat_crm_${System.nanoTime()}_$it" }
        listOf(conAcceso, sinAcceso).forEach { id ->
            stub.sembrar("materiales/$id", """{"id":{"stringValue":"$id"},"title":{"stringValue":"Material $id"},"price":{"doubleValue":3.5},
                "link":{"stringValue":"https://cursos.example/$id"},"category":{"stringValue":"cursos"},"type":{"arrayValue":{"values":[{"stringValue":"pdf"}]}},
                "content":{"stringValue":""},"available":{"booleanValue":true}}""")
        }
        // The profile grants access only to conAcceso.
        stub.sembrar("user_profiles/$email", """{"role":{"stringValue":"user"},"accesos":{"arrayValue":{"values":[{"stringValue":"$conAcceso"}]}}}""")
        var materiales = emptyList<MaterialItem>()
        var cargando = true

        // The first callback takes nine values, and only the sixth (materials) is captured; the
        // second reports the loading flag.
        lanzadoresPesadosCRMCarga(email, { _, _, _, _, _, mats, _, _, _ -> materiales = mats }, { cargando = it })

        assertFalse(cargando)
        // Only the material listed in "accesos" comes back; sinAcceso is filtered out even though
        // it exists and is available.
        assertEquals(listOf(conAcceso), materiales.map { it.id })
    }

    @Test
    fun unPaqueteSeEnviaAlChatConSuSecuenciaDeSeguimiento() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        stub.vincular(email)
        // usarImagenEnvio is true, so the pack's image URL should go out with the text.
        val pack = PaqueteItem("pk1", "Pack docente", "Incluye agendas", linksVinculados = emptyMap(), localImageId = "https://cdn.example/pack.jpg", usarImagenEnvio = true)
        // One follow-up message with zero delay, so it is sent right after the package.
        val seguimiento = PlantillaCrm("tpl_seg", "Seguimiento", secuencia = listOf(MensajePlantilla(idLocal = "s1", texto = "¿Te lo aparto?", delayMin = "0", delayMax = "0")))
        // Starts as 0 and must be null after the send.
        val enviando = mutableStateOf<Int?>(0)
        val scope = CoroutineScope(Job())

        // The lambda receives the follow-up template and sends it through despacharSecuenciaManual
        // in the test scope. Expected chat: the package text with its image, then the follow-up
        // text with no media. Each entry is (direction, text, media URL).
        enviarContenidoCatalogo(null, jid, email, pack, false, "Pack docente: \$30", ktorClient, seguimiento, { tpl ->
            despacharSecuenciaManual(scope, email, jid, tpl, ktorClient, mutableStateMapOf(), jid, mutableStateMapOf())
        }, true, { }, enviando)

        assertNull(enviando.value)
        // Polls because the follow-up goes out asynchronously in the scope.
        assertTrue(esperar { stub.mensajes(email, jid).size == 2 })
        assertEquals(
            listOf(Triple("out", "Pack docente: \$30", "https://cdn.example/pack.jpg"), Triple("out", "¿Te lo aparto?", null)),
            stub.mensajes(email, jid)
        )
    }

    @Test
    fun clonarFlujosRespetaElCandadoDeExportacionDelOrigen() = runBlocking {
        val origen = stub.correoNuevo()
        val destino = stub.correoNuevo()
        // Saves template "tpl_clon" under the origin account, so the export code below has
        // something to copy.
        GuardarSecuenciaAccion(
            mutableStateListOf(MensajePlantilla(idLocal = "c1", texto = "Bienvenido")), origen, "tpl_clon", "Bienvenida", mutableStateListOf(),
            mutableStateListOf(), emptyList(), mutableStateListOf(), ktorClient, emptyList(), mutableStateMapOf(), mutableStateOf(true),
            mutableStateOf("#F8A72B"), mutableStateOf(null), EliminarArchivoStorageRef, { }, { }, mutableStateMapOf(), { }, mutableStateOf(true), json
        ).ejecutar()
        // The code encodes the origin email and the template ids to import.
        val codigo = codigoExportacionCrm(PayloadExportacionCrm(origen, plantillasIds = listOf("tpl_clon")), json)
        val repo = repositorioTemporal(destino)
        val input = mutableStateOf(codigo)
        val importando = mutableStateOf(true)
        val error = mutableStateOf<String?>(null)
        var plantillas = emptyList<PlantillaCrm>()
        var gestorAbierto = false
        // Local suspend function so both import attempts share the same holders and callbacks.
        suspend fun importar() = importarFlujosCrm(
            destino, input, importando, error, ktorClient, json, repo, { }, { plantillas = it }, { }, { }, { }, { }, { }, { gestorAbierto = true }
        )

        // Con el candado cerrado (por defecto) no se copia nada
        importar()
        // The origin's lock is closed by default, so the import fails with this exact message and
        // no templates reach the destination.
        assertEquals("ACCESO DENEGADO: La cuenta origen cerró el candado de exportación.", error.value)
        assertFalse(importando.value)
        assertEquals(0, stub.lista(destino, "plantillas").size)

        // Opens the lock; cargarConfiguracionCrm then reads the permission back into permitido,
        // which starts false.
        guardarPermisoExportacion(origen, true)
        val permitido = mutableStateOf(false)
        cargarConfiguracionCrm(origen, { }, permitido)
        assertTrue(permitido.value)
        // Both holders are reset so the second attempt's results are not confused with the first.
        importando.value = true
        error.value = null
        importar()
        assertNull(error.value)
        assertFalse(importando.value)
        assertTrue(gestorAbierto)
        // After a successful import the code input is cleared, the manager callback runs and the
        // template list holds the cloned template.
        assertEquals("", input.value)
        assertEquals(listOf("Bienvenida"), plantillas.map { it.nombre })
    }
}
