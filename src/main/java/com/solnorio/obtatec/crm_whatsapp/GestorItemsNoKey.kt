package com.solnorio.obtatec.crm_whatsapp

// Tipo de contenido por defecto: ninguno
internal object GestorItemsNoKey : Function1<Any?, Void?> {
    /**
     * Ignores the index and returns null for every item.
     */
    override fun invoke(index: Any?): Void? {
        return null
    }
}
