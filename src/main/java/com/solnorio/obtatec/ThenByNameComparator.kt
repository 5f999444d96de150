package com.solnorio.obtatec

import java.util.Comparator

// 2) Segundo criterio: nombre, usando como base el comparator anterior
class ThenByNameComparator(private val previous: Comparator<DriveItem>) : Comparator<DriveItem> {
    /**
     * Names decide only when previous returns 0, e.g. two folders; compared case-insensitively.
     */
    override fun compare(a: DriveItem, b: DriveItem): Int =
        previous.compare(a, b).takeIf { it != 0 }
            ?: compareValues(a.name.lowercase(), b.name.lowercase())
}
