/*
 * Sorts Drive folders ahead of all other items; two items of the same kind tie.
 */
package com.solnorio.obtatec

import java.util.Comparator

object FoldersFirstComparator : Comparator<DriveItem> {
    /**
     * The arguments go in as b, a, so when only a is a folder the result is negative.
     */
    override fun compare(a: DriveItem, b: DriveItem): Int =
        compareValues(b.mimeType == "application/vnd.google-apps.folder",
                      a.mimeType == "application/vnd.google-apps.folder")
}
