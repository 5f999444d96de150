/*
 * Turns a content-type function over sub-prompts into one over list indices by looking each index
 * up in items.
 */
package com.solnorio.obtatec.crm_whatsapp

internal class GestorItemsContentType constructor(
    private val contentType: Function1<SubPrompt, Any>,
    private val items: List<SubPrompt>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return contentType.invoke(items[index])
    }
}
