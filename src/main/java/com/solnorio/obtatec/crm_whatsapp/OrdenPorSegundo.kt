/*
 * Orders pairs by the second String only, ignoring the first.
 */
package com.solnorio.obtatec.crm_whatsapp

class OrdenPorSegundo<T> : Comparator<Pair<T, String>> {

    override fun compare(a: Pair<T, String>, b: Pair<T, String>): Int = compareValues(a.second, b.second)

}
