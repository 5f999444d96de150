package com.solnorio.obtatec.crm_whatsapp

/**
 * Dirección base del servidor del CRM para las rutas /api/crm/… (la misma API que atiende el resto
 * del módulo).
 */
object ConfigConexionNube {
    const val baseUrl = "https://crm-api.example"
}
