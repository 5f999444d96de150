/*
 * Orders DriveItems alphabetically by name, ignoring case through lowercase().
 */
package com.solnorio.obtatec

import java.util.Comparator

object NameComparator : Comparator<DriveItem> {
    override fun compare(a: DriveItem, b: DriveItem): Int =
        compareValues(a.name.lowercase(), b.name.lowercase())
}
