/*
 * Copies a contact's tags into the local repository. It creates the contact if missing, saves each
 * tag's name and color, then calls limpiarYVincularEtiquetasChat with retries. Only after that
 * call succeeds is the trigger bumped on Main, so observers can react. Other failures are printed
 * and dropped.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.MutableState
import com.solnorio.obtatec.bd.CrmRepositorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun SincronizarEtiquetas(
    repositorio: CrmRepositorio,
    numContacto: String,
    tagsList: List<String>,
    listaEtiquetasGlobal: MutableState<List<EtiquetaSync>>,
    triggerEtiquetas: MutableState<Int>
) {
    try {
        val contactoLocal = repositorio.obtenerContactoSync(numContacto)
        if (contactoLocal == null) {
            // Numbers containing "@g.us" are saved as "Grupo".
            val tipoAutomatizado = if (numContacto.contains("@g.us")) "Grupo" else "Contacto"
            repositorio.guardarContacto(numContacto, tipoAutomatizado, null, null)
        }
        for (idTag in tagsList) {
            // The name and color come from the in-memory list. Tags not found there get a fixed
            // default name and color.
            val tagEnRAM = listaEtiquetasGlobal.value.find { it.id == idTag }
            try {
                if (tagEnRAM != null) {
                    repositorio.guardarEtiqueta(idTag, tagEnRAM.nombre, tagEnRAM.colorHex)
                } else {
                    repositorio.guardarEtiqueta(idTag, "Etiqueta Nube", "#888888")
                }
            } catch (e: Exception) {
                // Una etiqueta que no se pudo guardar no detiene el resto
            }
        }
        var exito = false
        var intentos = 0
        // At most four attempts, 400 ms apart. After four failures the function returns without
        // touching the trigger.
        while (intentos < 4 && !exito) {
            try {
                repositorio.limpiarYVincularEtiquetasChat(numContacto, tagsList)
                exito = true
            } catch (e: Exception) {
                intentos++
                delay(400L)
            }
        }
        if (!exito) return
        withContext(Dispatchers.Main) {
            IncrementarTrigger(triggerEtiquetas)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
