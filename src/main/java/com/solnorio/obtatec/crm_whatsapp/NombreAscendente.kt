/*
 * Sorts Drive items by name in ascending order, ignoring case, by comparing the lowercased names.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem

import kotlin.comparisons.compareValues

internal class NombreAscendente : Comparator<DriveItem> {
    override fun compare(a: DriveItem, b: DriveItem): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
