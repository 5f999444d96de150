/*
 * Turns a key function over sub-prompts into one over list indices by looking each index up in
 * items.
 */
package com.solnorio.obtatec.crm_whatsapp

internal class GestorItemsKey constructor(
    private val key: Function1<SubPrompt, Any>,
    private val items: List<SubPrompt>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
