/*
 * Ranks Drive folders before all other items; two items of the same kind compare as equal.
 */
package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.DriveItem

class CarpetasPrimero : java.util.Comparator<DriveItem> {
    override fun compare(a: DriveItem, b: DriveItem): Int {
        // b is passed first because false sorts below true.
        return compareValues(b.mimeType == "application/vnd.google-apps.folder", a.mimeType == "application/vnd.google-apps.folder")
    }
}
