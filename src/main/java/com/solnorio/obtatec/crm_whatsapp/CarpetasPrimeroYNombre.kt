/*
 * Wraps another comparator and, only when it reports a tie, breaks the tie by comparing names
 * without regard to case.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem

import kotlin.comparisons.compareValues

internal class CarpetasPrimeroYNombre(
    private val anterior: Comparator<DriveItem>
) : Comparator<DriveItem> {

    override fun compare(a: DriveItem, b: DriveItem): Int {
        val principal = anterior.compare(a, b)

        return if (principal != 0) {
            principal
        } else {
            // Lowercasing first makes "beta" and "Beta" tie, while "Alpha" still comes before
            // "beta".
            compareValues(
                a.name.lowercase(),
                b.name.lowercase()
            )
        }
    }
}
