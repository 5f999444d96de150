/*
 * Checks saving, listing, sending and deleting of flow templates (sequences) and menus against the
 * stub server. Blocks with media carry a "local_pending_" marker as their URL, plus a map from
 * block id to (bytes, extension). The tests check that saving turns each marker into a Storage URL
 * that exists, and that CacheCRM mirrors the saved list. Deleting must remove the server document,
 * the cache entry and the Storage files. Sending needs the account linked first and happens
 * asynchronously, so those checks poll with esperar. The menu test follows one contact entering a
 * menu, branching, being taken out and re-entering through the root keyword once the menu engine
 * is on.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import com.solnorio.obtatec.crm_whatsapp.StubFlujosCrm.esperar
import com.solnorio.obtatec.ktorClient
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Secuencias (plantillas) y menús del gestor de flujos contra el servidor local de stubs/: se
 * guardan con sus archivos en Storage, se listan, se envían a un chat y se borran.
 */
class SecuenciasYMenusCrmTest {
    private val stub = StubFlujosCrm
    private val json = stub.json

    @Test
    fun unaSecuenciaGuardadaSeListaYSeEnviaAlChat() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        // Zero delays let all three blocks go out within the polling window.
        val texto = MensajePlantilla(idLocal = "b1", tipo = "texto", texto = "Hola {nombre}", delayMin = "0", delayMax = "0")
        val imagen = MensajePlantilla(idLocal = "b2", tipo = "media", texto = "Catálogo", url = "local_pending_png", delayMin = "0", delayMax = "0")
        val audio = MensajePlantilla(idLocal = "b3", tipo = "audio", url = "local_pending_mp3", delayMin = "0", delayMax = "0")
        // Keys match the idLocal of each pending block, and each extension matches the suffix of
        // that block's marker.
        val pendientes = mutableStateMapOf("b2" to (byteArrayOf(1, 2, 3) to "png"), "b3" to (byteArrayOf(4, 5) to "mp3"))
        var plantillas = emptyList<PlantillaCrm>()
        var cerrado = false
        val guardando = mutableStateOf(true)

        // Positional constructor, then ejecutar(). The tag list ["vip"] is what the contact should
        // later receive.
        GuardarSecuenciaAccion(
            mutableStateListOf(texto, imagen, audio), email, "tpl_1", "Bienvenida", mutableStateListOf("vip"), mutableStateListOf(),
            emptyList(), mutableStateListOf(), ktorClient, emptyList(), pendientes, mutableStateOf(true), mutableStateOf("#12A19A"),
            mutableStateOf(null), EliminarArchivoStorageRef, { plantillas = it }, { }, mutableStateMapOf(), { cerrado = true }, guardando, json
        ).ejecutar()

        // Guardada: los marcadores local_pending_ pasan a URLs de Storage; el audio mp3 se queda
        // como está porque la conversión a OGG no responde
        assertTrue(cerrado)
        assertFalse(guardando.value)
        val guardada = plantillas.single()
        // drop(1) skips the text block; the remaining image and audio blocks must both have URLs.
        val (urlImagen, urlAudio) = guardada.secuencia.drop(1).map { it.url!! }
        assertTrue(urlImagen.startsWith("https://firebasestorage.googleapis.com/") && stub.existeEnStorage(urlImagen), urlImagen)
        // The query string is cut off before checking that the audio kept its .mp3 extension.
        assertTrue(urlAudio.substringBefore("?").endsWith(".mp3") && stub.existeEnStorage(urlAudio), urlAudio)
        assertEquals(guardada, CacheCRM.plantillas.single())

        // Listada por el servidor
        var listadas = emptyList<PlantillaCrm>()
        // loadPlantillas fetches the server list and decodificarPlantillas hands the decoded
        // templates to the callback.
        decodificarPlantillas({ listadas = it }, json, loadPlantillas(ktorClient, email))
        assertEquals(guardada, listadas.single())

        // Enviada al chat abierto: el chat queda ocupado con esta secuencia mientras sale
        stub.vincular(email)
        stub.entrante(email, jid, "buenas", nombre = "Luis")
        val flujos = mutableStateMapOf<String, String>()
        // The chat starts blocked; after dispatch it must be unblocked and mapped to "tpl_1" in
        // flujos.
        val bloqueos = mutableStateMapOf(jid to true)
        despacharSecuenciaManual(CoroutineScope(Job()), email, jid, guardada, ktorClient, bloqueos, jid, flujos)
        assertTrue(esperar(3000) { flujos[jid] == "tpl_1" && bloqueos[jid] == false })
        assertTrue(esperar { stub.mensajes(email, jid).count { it.first == "out" } == 3 })
        val salientes = stub.mensajes(email, jid).filter { it.first == "out" }
        // "{nombre}" is replaced with the name the contact sent, "Luis".
        assertEquals("Hola Luis", salientes[0].second)
        // Media blocks are sent with the Storage URLs saved earlier, found in the third element of
        // each entry.
        assertEquals(urlImagen, salientes[1].third)
        assertEquals(urlAudio, salientes[2].third)
        // La secuencia asigna sus etiquetas al contacto
        assertEquals("vip", stub.documento("user_profiles/$email/crm_contactos/$jid")!!["etiquetas"]!!.jsonObject["arrayValue"]!!
            .jsonObject["values"]!!.jsonArray.single().jsonObject["stringValue"]!!.jsonPrimitive.content)
    }

    @Test
    fun borrarUnaSecuenciaLaQuitaDelServidorDeLaListaYDeStorage() = runBlocking {
        val email = stub.correoNuevo()
        // A single pending jpg block, so the saved template has exactly one Storage file to
        // delete.
        val pendientes = mutableStateMapOf("b1" to (byteArrayOf(9, 9) to "jpg"))
        var plantillas = emptyList<PlantillaCrm>()
        GuardarSecuenciaAccion(
            mutableStateListOf(MensajePlantilla(idLocal = "b1", tipo = "media", url = "local_pending_jpg")), email, "tpl_borrar", "Temporal",
            mutableStateListOf(), mutableStateListOf(), emptyList(), mutableStateListOf(), ktorClient, emptyList(), pendientes,
            mutableStateOf(true), mutableStateOf("#F8A72B"), mutableStateOf(null), EliminarArchivoStorageRef, { plantillas = it }, { },
            mutableStateMapOf(), { }, mutableStateOf(true), json
        ).ejecutar()
        val tpl = plantillas.single()
        val url = tpl.secuencia.single().url!!
        assertTrue(stub.existeEnStorage(url))
        var cerrado = false

        // The first argument selects "plantilla". Only the template list and its setter matter
        // here; the lists for the other kinds are empty, and the last callback closes the dialog.
        eliminarItemCrmEnNube(
            "plantilla", tpl, ktorClient, tpl.id, email, plantillas, { plantillas = it }, emptyList(), { }, emptyList(), { },
            emptyList(), { }, emptyList(), { }, { cerrado = true }
        )

        assertTrue(cerrado)
        assertEquals(emptyList(), plantillas)
        assertEquals(emptyList(), CacheCRM.plantillas)
        assertEquals(0, stub.lista(email, "plantillas").size)
        // Deleting the template also deletes its uploaded file from Storage.
        assertFalse(stub.existeEnStorage(url))
    }

    @Test
    fun unMenuGuardadoRecibeAUnContactoYLoSaca() = runBlocking {
        val email = stub.correoNuevo()
        val jid = stub.jidNuevo()
        // The root's valorEntrada "menu" is the keyword that opens the menu later, and its image
        // is pending upload under key n1.
        val raiz = NodoMenu(idLocal = "n1", valorEntrada = "menu", texto = "Hola, elige: 1 precios", urlMedia = "local_pending_png", tipoMedia = "imagen")
        // Child of n1; an incoming "precios" while inside the menu should produce this node's
        // text.
        val precios = NodoMenu(idLocal = "n2", idPadre = "n1", valorEntrada = "precios", texto = "Lista de precios")
        val pendientes = mutableStateMapOf("n1" to (byteArrayOf(7, 7, 7) to "png"))
        var menus = emptyList<MenuCrm>()
        val guardando = mutableStateOf(true)
        var cerrado = false

        guardarMenusEnNube(
            mutableStateListOf(), mutableStateListOf(raiz, precios), emptyList(), email, ktorClient, mutableStateOf(null),
            mutableStateOf("Principal"), pendientes, mutableStateOf(true), { menus = it }, { cerrado = true }, guardando
        )

        assertTrue(cerrado)
        assertFalse(guardando.value)
        val menu = menus.single()
        assertEquals(menu, CacheCRM.menus.single())
        // The root's media URL is read through obtenerMensajesEfectivos, since the saved node
        // keeps its messages in that form.
        val urlRaiz = menu.nodos.first { it.idLocal == "n1" }.obtenerMensajesEfectivos().single().urlMedia!!
        assertTrue(stub.existeEnStorage(urlRaiz), urlRaiz)
        // The server's only menu document has the same id as the returned menu.
        assertEquals(menu.id, stub.lista(email, "menus").single().jsonObject["id"]!!.jsonPrimitive.content)

        // El contacto entra al menú por su nodo raíz: recibe la raíz y su estado queda guardado
        stub.vincular(email)
        stub.entrante(email, jid, "hola")
        val estados = mutableStateMapOf<String, Map<String, Any>>()
        // Sends the root node to the contact; guardarEstadoMenuContacto then records the session
        // in the local map and in the contact's estadoMenu.
        despacharMenuManual(ktorClient, email, jid, menu.id, "n1")
        guardarEstadoMenuContacto(menu.id, true, email, jid, ktorClient, "n1", estados)
        assertEquals(menu.id, estados[jid]?.get("idMenu"))
        assertTrue(esperar { stub.mensajes(email, jid).any { it.first == "out" && it.third == urlRaiz } })
        // estadoMenu is a Firestore map field, so its values are nested under mapValue.fields.
        val estadoMenu = stub.documento("user_profiles/$email/crm_contactos/$jid")!!["estadoMenu"]!!.jsonObject["mapValue"]!!.jsonObject["fields"]!!.jsonObject
        assertEquals("n1", estadoMenu["idNodoLocal"]!!.jsonObject["stringValue"]!!.jsonPrimitive.content)

        // Dentro del menú, su respuesta lo lleva a la rama
        stub.entrante(email, jid, "precios")
        assertTrue(esperar { stub.mensajes(email, jid).any { it.first == "out" && it.second == "Lista de precios" } })

        // Sacarlo del menú: el servidor olvida la sesión y el estado se borra
        val cancelando = mutableStateOf(true)
        var asignado: Pair<String?, String?>? = null
        // The contact is put back in the menu first, and the wait confirms a server session
        // exists, so its removal can be checked.
        despacharMenuManual(ktorClient, email, jid, menu.id, "n1")
        guardarEstadoMenuContacto(menu.id, true, email, jid, ktorClient, "n1", estados)
        assertTrue(esperar { stub.usuario(email)["sesionesMenu"]!!.jsonObject[jid] != null })
        // The callback must get (null, null) as the assigned menu and node, and cancelando must
        // end false.
        sacarMenuCliente(ktorClient, email, jid, { m, n -> asignado = m to n }, cancelando)
        // Passing null for the menu and node clears the local entry and the contact's estadoMenu.
        guardarEstadoMenuContacto(null, true, email, jid, ktorClient, null, estados)
        assertEquals(null to null, asignado)
        assertFalse(cancelando.value)
        assertNull(estados[jid])
        assertNull(stub.usuario(email)["sesionesMenu"]!!.jsonObject[jid])
        assertNull(stub.documento("user_profiles/$email/crm_contactos/$jid")!!["estadoMenu"])

        // Con el motor de menús encendido, escribir la palabra de la raíz abre el menú (tercera raíz enviada)
        actualizarEstadoMenus(email, true)
        stub.entrante(email, jid, "menu")
        assertTrue(esperar { stub.usuario(email)["sesionesMenu"]!!.jsonObject[jid] != null })
        assertTrue(esperar { stub.mensajes(email, jid).count { it.first == "out" && it.third == urlRaiz } == 3 })
    }

    @Test
    fun borrarUnMenuLoQuitaDelServidorYDeLaCache() = runBlocking {
        val email = stub.correoNuevo()
        var menus = emptyList<MenuCrm>()
        // A one-node menu with no pending media, only so there is something to delete.
        guardarMenusEnNube(
            mutableStateListOf(), mutableStateListOf(NodoMenu(idLocal = "n1", texto = "Hola")), emptyList(), email, ktorClient,
            mutableStateOf(null), mutableStateOf("Uno"), mutableStateMapOf(), mutableStateOf(true), { menus = it }, { }, mutableStateOf(true)
        )
        val menu = menus.single()
        assertNotNull(stub.lista(email, "menus").singleOrNull())

        // The first argument selects "menu", so only the menu list and its setter are used.
        eliminarItemCrmEnNube(
            "menu", menu, ktorClient, menu.id, email, emptyList(), { }, emptyList(), { }, emptyList(), { },
            menus, { menus = it }, emptyList(), { }, { }
        )

        assertEquals(emptyList(), menus)
        assertEquals(emptyList(), CacheCRM.menus)
        // The server list, the caller's list and CacheCRM.menus must all end empty.
        assertEquals(0, stub.lista(email, "menus").size)
    }

    @Test
    fun unConectorGuardadoConservaSuRama() {
        // guardarMenusEnNube pasa cada nodo por sus mensajes efectivos y lo sincroniza con el último
        val conector = NodoMenu(idLocal = "c1", tipoMenu = "menu_conector", idMenuConector = "menu_2", idRamaConector = "rama_3")
        // Runs without a server: a connector node must keep its target menu and branch after being
        // rebuilt from its effective messages.
        val guardado = conector.sincronizarConUltimoMensaje(conector.obtenerMensajesEfectivos())
        assertEquals("menu_2", guardado.idMenuConector)
        assertEquals("rama_3", guardado.idRamaConector)
    }
}
