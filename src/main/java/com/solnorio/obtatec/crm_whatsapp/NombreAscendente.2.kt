/*
 * Adds a tie-breaker to another comparator, ordering items it ranks equal by name, ignoring case.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem

class NombreAscendente(private val previous: java.util.Comparator<DriveItem>) : java.util.Comparator<DriveItem> {
    override fun compare(a: DriveItem, b: DriveItem): Int {
        val previousCompare = previous.compare(a, b)
        // Example: names "beta" and "Alpha" compare as "beta" against "alpha", so Alpha sorts
        // first.
        return if (previousCompare != 0) previousCompare else compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
