/*
 * Keeps the materials catalog, packages, cached Drive listings and user preferences in the fields
 * of a single object that lasts for the whole process. limpiarCache resets both sync flags, all
 * five lists, lousmCoin and the Drive map. It leaves emailSincronizado, the role flags,
 * tasaCambio, descuentoCatalogo and every preference as they are.
 */
package com.solnorio.obtatec

object CacheMateriales {
    var sincronizadoUnaVez = false
    var paquetesSincronizados = false // <--- FILTRO DE MEMORIA PARA PAQUETES
    var emailSincronizado = ""

    var materiales = listOf<com.solnorio.obtatec.MaterialItem>()
    var categorias = listOf<com.solnorio.obtatec.CategoriaMaterial>()
    var tipos = listOf<com.solnorio.obtatec.TipoMaterial>()

    var tasaCambio = 0.0
    var mostrarTasaCatalogo = false
    var esAdmin = false
    var isPacker = false
    var isBookseller = false

    var misAccesos = listOf<String>()

    var isPackerExpired = ""
    var lousmCoin = 0.0
    var isBooksellerExpired = ""

    var claveGmailUsuario: String = ""
    var prefWhatsappSend = "ShareWhatsapp"
    var prefCustomMessage = ""
    var descuentoCatalogo = 0.0
    var prefUsarFirmaMaterial = true
    var prefFirmaPaquete = ""
    var prefUsarFirmaPaquete = true

    // --- LISTAS Y CACHÉ ---
    var misPaquetes = listOf<com.solnorio.obtatec.PaqueteItem>()
    /**
     * Because this is a val, limpiarCache empties the same map in place instead of replacing it.
     */
    val driveCache = mutableMapOf<String, List<com.solnorio.obtatec.DriveItem>>()

    fun limpiarCache() {
        sincronizadoUnaVez = false
        paquetesSincronizados = false
        materiales = emptyList()
        categorias = emptyList()
        tipos = emptyList()
        misAccesos = emptyList()
        lousmCoin = 0.0
        misPaquetes = emptyList()
        driveCache.clear()
    }
}
