/*
 * Loads the materials catalog together with the user's roles and preferences in a single call to
 * LousmFirebase.cargarDatosCatalogo. It first copies every field into the shared CacheMateriales
 * object, then copies the cached values into the Compose states supplied by the caller. Because
 * the cache is filled before any state is touched, code that reads CacheMateriales sees the same
 * values the screen gets. If the server call throws, nothing after it runs, so neither the cache
 * nor the states change.
 */
package com.solnorio.obtatec

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Must run inside a coroutine. The server call runs on the caller's dispatcher, because only the
 * final block switches threads. Each MutableState parameter gets exactly one value from the cache.
 */
suspend fun cargarCatalogoMateriales(
    emailActual: String,
    categoriasDisponibles: MutableState<List<CategoriaMaterial>>,
    tasaCambio: MutableState<Double>,
    tiposDisponibles: MutableState<List<TipoMaterial>>,
    esAdmin: MutableState<Boolean>,
    misAccesos: MutableState<List<String>>,
    lousmCoin: MutableState<Double>,
    claveGmailUsuario: MutableState<String>,
    prefUsarFirmaMaterial: MutableState<Boolean>,
    prefFirmaPaquete: MutableState<String>,
    prefUsarFirmaPaquete: MutableState<Boolean>,
    isPacker: MutableState<Boolean>,
    isPackerExpired: MutableState<String>,
    isBookseller: MutableState<Boolean>,
    isBooksellerExpired: MutableState<String>,
    prefWhatsappSend: MutableState<String>,
    prefCustomMessage: MutableState<String>,
    descuentoCatalogo: MutableState<Double>,
    mostrarTasaCatalogo: MutableState<Boolean>,
    materiales: MutableState<List<MaterialItem>>
) {
    // ========================================================
    // ¡LA MAGIA! UNA SOLA LLAMADA AL SERVIDOR
    // Trae todo: materiales, roles y preferencias
    // ========================================================
    val datos = LousmFirebase.cargarDatosCatalogo(emailActual)

    // Guardamos en el CacheMateriales

    CacheMateriales.categorias = datos.categorias
    CacheMateriales.tasaCambio = datos.tasaCambio
    CacheMateriales.tipos = datos.tipos



    CacheMateriales.esAdmin = datos.esAdmin
    CacheMateriales.misAccesos = datos.misAccesos


    // The result field is named claveGmail, but the cache stores it as claveGmailUsuario.
    CacheMateriales.claveGmailUsuario = datos.claveGmail

    CacheMateriales.prefUsarFirmaMaterial = datos.prefUsarFirmaMaterial
    CacheMateriales.prefFirmaPaquete = datos.prefFirmaPaquete
    CacheMateriales.prefUsarFirmaPaquete = datos.prefUsarFirmaPaquete

    CacheMateriales.isPacker = datos.isPacker
    CacheMateriales.isPackerExpired = datos.isPackerExpired
    CacheMateriales.isBookseller = datos.isBookseller
    CacheMateriales.isBooksellerExpired = datos.isBooksellerExpired


    CacheMateriales.prefWhatsappSend = datos.prefWhatsappSend
    CacheMateriales.prefCustomMessage = datos.prefCustomMessage
    CacheMateriales.descuentoCatalogo = datos.descuentoCatalogo
    CacheMateriales.lousmCoin = datos.lousmCoin
    CacheMateriales.mostrarTasaCatalogo = datos.mostrarTasaCatalogo


    // The material list is the last data field stored, just before the sync flag.
    CacheMateriales.materiales = datos.materiales
    // This flag is set only after every cache field above has been written.
    CacheMateriales.sincronizadoUnaVez = true

    // Una vez listo, lo mandamos a la pantalla en el hilo principal
    withContext(Dispatchers.Main) {
        // States are read back from CacheMateriales rather than datos, so they match whatever the
        // cache holds at this moment.
        categoriasDisponibles.value = CacheMateriales.categorias
        tasaCambio.value = CacheMateriales.tasaCambio
        tiposDisponibles.value = CacheMateriales.tipos
        esAdmin.value = CacheMateriales.esAdmin
        misAccesos.value = CacheMateriales.misAccesos
        lousmCoin.value = CacheMateriales.lousmCoin
        claveGmailUsuario.value = CacheMateriales.claveGmailUsuario
        prefUsarFirmaMaterial.value = CacheMateriales.prefUsarFirmaMaterial
        prefFirmaPaquete.value = CacheMateriales.prefFirmaPaquete
        prefUsarFirmaPaquete.value = CacheMateriales.prefUsarFirmaPaquete
        isPacker.value = CacheMateriales.isPacker
        isPackerExpired.value = CacheMateriales.isPackerExpired
        isBookseller.value = CacheMateriales.isBookseller
        isBooksellerExpired.value = CacheMateriales.isBooksellerExpired
        prefWhatsappSend.value = CacheMateriales.prefWhatsappSend
        prefCustomMessage.value = CacheMateriales.prefCustomMessage
        descuentoCatalogo.value = CacheMateriales.descuentoCatalogo
        mostrarTasaCatalogo.value = CacheMateriales.mostrarTasaCatalogo
        // All state writes happen in this one block on Dispatchers.Main, with the material list
        // last.
        materiales.value = CacheMateriales.materiales
    }
}
